package fendato.widget;

import fendato.widget.util.EventMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
  DateSelector lets a user select a date of a particular month.
  */
public class DateSelector extends JPanel {
   /**
     Constructor. Today is selected.
     */
   public DateSelector() {
    // The current date and time are passed on, so today's day of the month starts out selected.
    this(new java.util.Date());
   }

   /**
     Constructor.
   */
   public DateSelector(java.util.Date d) {
      month.setEditable(false);
      // A heavyweight popup is used so that the month list can show above heavyweight components.
      month.setLightWeightPopupEnabled(false);
      year.setEditable(true);
      // The calendar's fields are read in the default zone, so the day shown matches the local
      // date, not UTC.
      cal.setTimeZone(TimeZone.getDefault());
      calendar.setTitle(3);

      JPanel p = new JPanel();
      p.add(month);
      p.add(year);

      setLayout(new BorderLayout());
      add(p, BorderLayout.NORTH);
      add(calendar, BorderLayout.CENTER);

      month.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            // A month change keeps the year and reapplies the same day range to the new month.
            setYearOrMonth(false);
         }
      });

      year.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // The year can change by typing or by action, and both paths move the calendar before
            // listeners hear about it.
            setYearOrMonth(true);
            eventMgr.postEvent(
               new ActionEvent(DateSelector.this,
                  ActionEvent.ACTION_PERFORMED, "Year"));
         }
      });

      year.addTextListener(new TextListener() {
         public void textValueChanged(TextEvent evt) {
            setYearOrMonth(true);
         }
      });

      calendar.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            eventMgr.postEvent(evt);
         }
      });

      calendar.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            eventMgr.postEvent(
               new ActionEvent(DateSelector.this,
                  ActionEvent.ACTION_PERFORMED, "Select"));
         }
      });

      setSelectedDate(d);
   }

   /**
     Set the selected date.
     @param d the selected date.
   */
   public void setSelectedDate(java.util.Date d) {
      // A null date selects today rather than failing.
      cal.setTime(d == null ? new java.util.Date() : d);

      year.setCurrent(cal.get(Calendar.YEAR));
      // The combo index lines up with Calendar.MONTH, which is zero based, so January is 0.
      month.setSelectedIndex(cal.get(Calendar.MONTH));
      calendar.setYear(cal.get(Calendar.YEAR));
      calendar.setMonth(cal.get(Calendar.MONTH));
      // Start and end are the same day, so the selection is a single day.
      calendar.select(cal.get(Calendar.DAY_OF_MONTH),
         cal.get(Calendar.DAY_OF_MONTH));
   }

   /**
     Get the selected date.
   */
   public java.util.Date getSelectedDate() {
      // Time of day is reset to midnight, so 5 March 2020 14:30 comes back as 5 March 2020
      // 00:00:00.000.
      cal.set(getYear(), getMonth(), getDay(), 0, 0, 0);
      cal.set(Calendar.MILLISECOND, 0);

      return cal.getTime();
   }

   public int getYear() {
      return year.getCurrent();
   }

   public int getMonth() {
      return month.getSelectedIndex();
   }

   public int getDay() {
      int day = calendar.getStartDay();

      // When the calendar has no selection (start day 0 or less), day 1 is used so a valid date is
      // still built.
      return day > 0 ? day : 1;
   }

   public static void setMonthNames(String[] mn) { mname = mn; }

   public void setForeground(Color fg) {
      super.setForeground(fg);

      // The superclass constructor can call these setters before the fields are set, so the
      // children are touched only once they exist.
      if(year != null) {
         calendar.setForeground(fg);
         year.setForeground(fg);
         month.setForeground(fg);
      }
   }

   public void setBackground(Color bg) {
      super.setBackground(bg);

      if(year != null) {
         calendar.setBackground(bg);
         year.setBackground(bg);
         month.setBackground(bg);
      }
   }

   public void setFont(Font fnt) {
      super.setFont(fnt);

      if(year != null) {
         calendar.setFont(fnt);
         year.setFont(fnt);
         month.setFont(fnt);
      }
   }

   /**
     Add an ActionListener.

     An ActionEvent is fired when the calendar panel is clicked.
     @param l an action listener.
     @see SCalendar#addActionListener
     */
   public void addActionListener(ActionListener l) {
      eventMgr.addActionListener(l);
   }

   /**
     Remove an action listener.
     @param l the action listener to be removed.
     */
   public void removeActionListener(ActionListener l) {
      eventMgr.removeActionListener(l);
   }

   /**
     Add an ItemListener.
     An event is fired when a day is selected.
     @param l an item listener.
     @see SCalendar#addItemListener
     */
   public void addItemListener(ItemListener l) {
      eventMgr.addItemListener(l);
   }

   /**
     Remove an item listener.
     @param l the item listener to be removed.
     */
   public void removeItemListener(ItemListener l) {
      eventMgr.removeItemListener(l);
   }


   /**
     Move the calendar to the chosen year or month, keeping the selected
     day range, and notify item listeners.
     */
   private void setYearOrMonth(boolean byyear) {
      // The range is read before the month or year changes so the same day numbers can be selected
      // again afterwards.
      int startDay = calendar.getStartDay();
      int endDay = calendar.getEndDay();

      if(byyear) {
         calendar.setYear(year.getCurrent());
      }
      else {
         calendar.setMonth(month.getSelectedIndex());
      }

      calendar.select(startDay, endDay);
      // Item listeners are notified on every year or month change, even when the day numbers stay
      // the same.
      eventMgr.postEvent(new ItemEvent(calendar, ItemEvent.ITEM_STATE_CHANGED,
         "select", ItemEvent.SELECTED));
   }

   protected EventMgr eventMgr = new EventMgr();
   Calendar cal = Calendar.getInstance();
   SCalendar calendar = new SCalendar();
   /**
    * The year spinner accepts only 1900 through 9000.
    */
   fendato.widget.Spinner year = new fendato.widget.Spinner(1900, 9000);
   /**
    * The month names are read when each instance is built, so setMonthNames affects only selectors
    * created after it is called.
    */
   JComboBox month = new JComboBox(mname);

   static String[] mname = {"January", "Feburary", "March", "April", "May",
      "June", "July", "August", "September", "October", "November",
      "December"};
}

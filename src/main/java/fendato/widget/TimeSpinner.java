package fendato.widget;

import fendato.widget.util.EventMgr;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * TimeSpinner lets a user set the time of day with three spinners: hour
 * (0 to 23), minute and second.
 */
public class TimeSpinner extends JPanel implements ItemSelectable {
   /**
    * Create a spinner showing the current time.
    */
   public TimeSpinner() {
      setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      add(hourSp);
      add(new JLabel(" : "));
      add(minuteSp);
      add(new JLabel(" : "));
      add(secondSp);

      TextListener textListener = new TextListener() {
         public void textValueChanged(TextEvent e) {
            // While setDate fills the three spinners, their text events are held back, so the
            // listeners get one event afterwards instead of several.
            if(!adjusting) {
               fireItemEvent();
            }
         }
      };

      ActionListener actionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            eventMgr.postEvent(new ActionEvent(TimeSpinner.this,
               ActionEvent.ACTION_PERFORMED, "Time"));
         }
      };

      hourSp.addTextListener(textListener);
      minuteSp.addTextListener(textListener);
      secondSp.addTextListener(textListener);
      hourSp.addActionListener(actionListener);
      minuteSp.addActionListener(actionListener);
      secondSp.addActionListener(actionListener);

      // This fires an item event before any listener can be added.
      setDate(new Date());
   }

   /**
    * Set the time shown. The date part and the milliseconds are kept, so
    * getDate returns an equal date until the time is changed. A null date
    * shows the current time. Item listeners are told once.
    */
   public void setDate(Date date) {
      // cal keeps the date, the zone and the milliseconds. The spinners hold only hour, minute and
      // second.
      cal.setTime(date == null ? new Date() : date);

      adjusting = true;
      // The Calendar ranges 0 to 23 and 0 to 59 fit the spinner ranges, so nothing is clamped
      // here.
      hourSp.setCurrent(cal.get(Calendar.HOUR_OF_DAY));
      minuteSp.setCurrent(cal.get(Calendar.MINUTE));
      secondSp.setCurrent(cal.get(Calendar.SECOND));
      adjusting = false;

      fireItemEvent();
   }

   /**
    * Get the date last set, with the time of day shown in the spinners.
    */
   public Date getDate() {
      // getDate writes the spinner values into cal, so cal always follows the spinners. Every
      // call, and every item event, returns a new Date.
      cal.set(Calendar.HOUR_OF_DAY, hourSp.getCurrent());
      cal.set(Calendar.MINUTE, minuteSp.getCurrent());
      cal.set(Calendar.SECOND, secondSp.getCurrent());

      return cal.getTime();
   }

   /**
    * Get the hour on the 12 hour clock, 0 to 11 as Calendar.HOUR.
    */
   public int getHour() {
      // For example, 13 gives 1, and both 0 and 12 give 0.
      return hourSp.getCurrent() % 12;
   }

   /**
    * Get the hour of the day, 0 to 23.
    */
   public int getHourOfDay() {
      return hourSp.getCurrent();
   }

   public int getMinute() {
      return minuteSp.getCurrent();
   }

   public int getSecond() {
      return secondSp.getCurrent();
   }

   /**
    * Get Calendar.AM before noon and Calendar.PM from noon.
    */
   public int getAmPm() {
      return hourSp.getCurrent() < 12 ? Calendar.AM : Calendar.PM;
   }

   /**
    * Get the selected date as the only selected object.
    */
   public Object[] getSelectedObjects() {
      return new Object[] {getDate()};
   }

   /**
    * Add an action listener. An ActionEvent is fired when Enter is pressed
    * in one of the spinners.
    */
   public void addActionListener(ActionListener l) {
      eventMgr.addActionListener(l);
   }

   /**
    * Add an item listener. An ItemEvent is fired whenever the time changes.
    */
   public void addItemListener(ItemListener l) {
      eventMgr.addItemListener(l);
   }

   /**
    * Remove an item listener.
    */
   public void removeItemListener(ItemListener l) {
      eventMgr.removeItemListener(l);
   }

   public void setForeground(Color fg) {
      super.setForeground(fg);

      // the superclass constructor calls this before the spinners exist
      if(secondSp != null) {
         hourSp.setForeground(fg);
         minuteSp.setForeground(fg);
         secondSp.setForeground(fg);
      }
   }

   public void setBackground(Color bg) {
      super.setBackground(bg);

      if(secondSp != null) {
         hourSp.setBackground(bg);
         minuteSp.setBackground(bg);
         secondSp.setBackground(bg);
      }
   }

   public void setFont(Font fnt) {
      super.setFont(fnt);

      if(secondSp != null) {
         hourSp.setFont(fnt);
         minuteSp.setFont(fnt);
         secondSp.setFont(fnt);
      }
   }

   private void fireItemEvent() {
      // The item is the Date from getDate(), with the time as shown.
      eventMgr.postEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
         getDate(), ItemEvent.SELECTED));
   }

   Spinner hourSp = new Spinner(0, 23);
   Spinner minuteSp = new Spinner(0, 59);
   Spinner secondSp = new Spinner(0, 59);
   /**
    * This uses the default zone and locale.
    */
   private Calendar cal = Calendar.getInstance();
   private boolean adjusting = false;
   private EventMgr eventMgr = new EventMgr();
}

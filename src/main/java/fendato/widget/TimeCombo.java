/*
 * A non-editable combo field that shows a time and opens a popup holding a TimeSelector. The
 * stored date is the committed value, not the selector: OKListener copies the selector's date into
 * it, formats the field text and posts an action event, while Cancel only closes the popup. init
 * creates the format, selector and buttons that DateWin later places in the popup, so it must run
 * before the menu is built. The hour, minute and other field getters read the selector directly.
 */
package fendato.widget;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class TimeCombo extends ComboBase {
   public TimeCombo() {
      this(11);
   }

   public TimeCombo(int columns) {
      super(columns);
      // The text comes only from setDate, setFormat or the OK listener, never from typing.
      setEditable(false);
   }

   public TimeCombo(String text) {
      super(text);
      setEditable(false);
   }
   public TimeCombo(String text, int columns) {
      super(text, columns);
      setEditable(false);
   }

   public void setFormat(DateFormat fmt) {
      this.fmt = fmt;

      if (date != null) {
         // The text is rebuilt from the stored date, once a time has been chosen.
         setText(" " + fmt.format(getDate()) + " ");
      }
   }

   public DateFormat getFormat() {
      return fmt;
   }

   public void setDate(Date date) {
      this.date = date;

      // The selector is updated before the text, so the popup shows the same value.
      selector.setSelectedDate(date);

      if (date != null) {
         // The spaces pad the text on both sides, so a formatted "10:15:00" is shown as " 10:15:00
         // ".
         setText(" " + fmt.format(date) + " ");
      }
      else
         setText("");
   }

   /**
    * This reads the stored date field, not the selector, so a time picked in the popup shows here
    * only after OK is pressed.
    */
   public Date getDate() {
      return date;
   }

   /**
    * These read the selector, so they reflect a time picked in the popup even before it is
    * committed.
    */
   public int getYear() {
      return selector.getYear();
   }

   public int getMonth() {
      return selector.getMonth();
   }

   public int getDay() {
      return selector.getDay();
   }

   public int getHour() {
      return selector.getHour();
   }

   public int getHourOfDay() {
      return selector.getHourOfDay();
   }

   public int getMinute() {
      return selector.getMinute();
   }

   public int getSecond() {
      return selector.getSecond();
   }

   public int getAmPm() {
      return selector.getAmPm();
   }

   /**
    * DateWin reads this only when it is built; when true the popup gets no OK or Cancel buttons,
    * and an action from the selector alone commits the time.
    */
   public void setDoubleClickSelect(boolean t) {
      this.click2 = t;
   }

   public boolean isDoubleClickSelect() {
      return click2;
   }

   /**
    * One instance is shared by the OK button and the selector itself, so either an OK press or an
    * action posted by the selector commits the date.
    */
   class OKListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         date = selector.getSelectedDate();
         setText(" " + fmt.format(date) + " ");
         popdown();

         // The event's command is the padded field text.
         eventMgr.postEvent(new ActionEvent(TimeCombo.this,
                                            ActionEvent.ACTION_PERFORMED, getText()));
      }
   }

   protected void init() {
      super.init();

      fmt = createDateFormat();
      selector = createSelector();
      // The format is created first, so it exists before any listener can format a date.
      selector.addActionListener(okListener = new OKListener());
      okB = new JButton("OK");
      okB.addActionListener(okListener);
      cancelB = new JButton("Cancel");
      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            popdown();
         }
      } );
   }

   protected JPanel createMenu() {
      return new DateWin(this);
   }

   protected TimeSelector createSelector() {
      return new TimeSelector();
   }

   protected DateFormat createDateFormat() {
      DateFormat fmt = DateFormat.getTimeInstance();
      fmt.setTimeZone(TimeZone.getDefault());
      return fmt;
   }

   /**
    * The popup panel for selecting date
    */
 	private static class DateWin extends JPanel{
      public DateWin(TimeCombo combo) {
         this.timeCombo = combo;

         setLayout(new BorderLayout());
		   JPanel mainp = new JPanel();
		   mainp.setBorder(new CompoundBorder(new EtchedBorder(),
                                            new EmptyBorder(5,9,5,9)));
		   mainp.setLayout(new BorderLayout());

         add(mainp, BorderLayout.CENTER);
		   // The combo's single selector instance is added here; Swing moves a component when it
		   // is added again, so building a second DateWin takes the selector from the first.
		   mainp.add(combo.selector, BorderLayout.CENTER);

         if (!combo.click2) {
            Container p = new Panel();
            p.add(combo.okB);
            p.add(combo.cancelB);

            mainp.add(p, BorderLayout.SOUTH);
         }
	   }

	   private final TimeCombo timeCombo;
 	}

	boolean click2 = false;
	Date date;
	DateFormat fmt;
   TimeSelector selector;
   JButton okB, cancelB;
   ActionListener okListener;
}

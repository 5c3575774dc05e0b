package fendato.widget;

import fendato.widget.util.EventMgr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JComponent;

/**
 * SCalendar shows the days of one month in a grid of weeks, Sunday first,
 * and lets a user pick a day. A range of days can be selected with select().
 */
public class SCalendar extends JComponent implements ItemSelectable {
   /**
    * Create a calendar showing the current month with no day selected.
    */
   public SCalendar() {
      Calendar cal = Calendar.getInstance();

      year = cal.get(Calendar.YEAR);
      month = cal.get(Calendar.MONTH);
      setOpaque(true);
      setBackground(Color.white);

      addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            // getDayAt gives 0 for the title row, empty cells and the leftover pixels right of or
            // below the grid.
            int day = getDayAt(e.getX(), e.getY());

            if(day > 0) {
               // A press selects one day, then tells item listeners, with that day as an Integer
               // item.
               select(day, day);
               eventMgr.postEvent(new ItemEvent(SCalendar.this,
                  ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(day),
                  ItemEvent.SELECTED));
            }
         }

         // This fires on every click, including clicks on the title row or an empty cell.
         public void mouseClicked(MouseEvent e) {
            eventMgr.postEvent(new ActionEvent(SCalendar.this,
               ActionEvent.ACTION_PERFORMED, "Select"));
         }
      });
   }

   /**
    * Set the weekday titles: each column shows the first n letters of its
    * weekday name, e.g. Mon for 3. With 0 no title row is shown.
    */
   public void setTitle(int n) {
      this.title = n;
      revalidate();
      repaint();
   }

   /**
    * Set the year shown.
    */
   public void setYear(int year) {
      this.year = year;
      repaint();
   }

   /**
    * Set the month shown, 0 for January as in Calendar.MONTH.
    */
   public void setMonth(int month) {
      this.month = month;
      repaint();
   }

   /**
    * Select the days from start to end of the month shown. An end past the
    * last day of the month is cut to that day; a start outside the month
    * selects nothing, and getStartDay and getEndDay return 0.
    */
   public void select(int start, int end) {
      int days = getDaysInMonth();

      if(start < 1 || start > days) {
         startDay = endDay = 0;
      }
      else {
         startDay = start;
         // The end is cut to the month and raised to the start. In a 30-day month, select(5, 40)
         // gives 5 to 30 and select(5, 2) gives 5 to 5.
         endDay = Math.max(start, Math.min(end, days));
      }

      repaint();
   }

   /**
    * Get the first selected day of the month, or 0 if none is selected.
    */
   public int getStartDay() {
      return startDay;
   }

   /**
    * Get the last selected day of the month, or 0 if none is selected.
    */
   public int getEndDay() {
      return endDay;
   }

   /**
    * Get the selected days as Integer objects, or null if none is selected.
    */
   public Object[] getSelectedObjects() {
      // startDay is 0 exactly when nothing is selected, since select() sets both ends to 0
      // together.
      if(startDay <= 0) {
         return null;
      }

      Object[] days = new Object[endDay - startDay + 1];

      for(int i = 0; i < days.length; i++) {
         days[i] = Integer.valueOf(startDay + i);
      }

      return days;
   }

   /**
    * Add an action listener. An ActionEvent is fired when the calendar is
    * clicked.
    */
   public void addActionListener(ActionListener l) {
      eventMgr.addActionListener(l);
   }

   /**
    * Add an item listener. An ItemEvent is fired when a day is picked with
    * the mouse.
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

   public Dimension getPreferredSize() {
      FontMetrics fm = getFontMetrics(getFont());
      // Each column is as wide as two digits or the widest title, plus 8 pixels. Each row is the
      // font height plus 4.
      int w = fm.stringWidth("00");

      for(int i = 0; i < 7; i++) {
         w = Math.max(w, fm.stringWidth(getTitle(i)));
      }

      return new Dimension((w + 8) * 7, (fm.getHeight() + 4) * getRows());
   }

   protected void paintComponent(Graphics g) {
      Dimension size = getSize();
      FontMetrics fm = g.getFontMetrics(getFont());
      int cw = size.width / 7;
      int ch = size.height / getRows();
      // row0 is the grid row that holds the first week: 1 below a title row, else 0.
      int row0 = title > 0 ? 1 : 0;

      g.setColor(getBackground());
      g.fillRect(0, 0, size.width, size.height);
      g.setFont(getFont());

      for(int i = 0; i < 7 && row0 > 0; i++) {
         String str = getTitle(i);

         g.setColor(getForeground());
         // This puts the text's middle, between ascent and descent, at the middle of the cell.
         g.drawString(str, i * cw + (cw - fm.stringWidth(str)) / 2,
            (ch + fm.getAscent() - fm.getDescent()) / 2);
      }

      // With no title row, this line is drawn at y -1, above the component.
      g.drawLine(0, ch * row0 - 1, size.width, ch * row0 - 1);

      int first = getFirstWeekday();

      for(int day = 1; day <= getDaysInMonth(); day++) {
         // Cell index first + day - 1 runs across weeks. With first 3 (Wednesday), day 5 is index
         // 7, which is column 0 of the second week.
         int x = ((first + day - 1) % 7) * cw;
         int y = ((first + day - 1) / 7 + row0) * ch;
         String str = Integer.toString(day);

         // With no selection both ends are 0, so no day from 1 up matches.
         if(day >= startDay && day <= endDay) {
            g.setColor(SystemColor.textHighlight);
            g.fillRect(x, y, cw, ch);
            g.setColor(SystemColor.textHighlightText);
         }
         else {
            g.setColor(getForeground());
         }

         g.drawString(str, x + (cw - fm.stringWidth(str)) / 2,
            y + (ch + fm.getAscent() - fm.getDescent()) / 2);
      }
   }

   /**
    * Get the day of the month at a point, or 0 if no day is there.
    */
   private int getDayAt(int x, int y) {
      Dimension size = getSize();
      // Cells are size.width / 7 wide, so the pixels left over on the right give col 7 and are
      // rejected below.
      int col = x / (size.width / 7);
      int row = y / (size.height / getRows()) - (title > 0 ? 1 : 0);
      // This reverses the cell index used in paintComponent.
      int day = row * 7 + col - getFirstWeekday() + 1;

      return (row < 0 || col > 6 || day < 1 || day > getDaysInMonth()) ?
         0 : day;
   }

   /**
    * Number of rows: the title and six weeks.
    */
   private int getRows() {
      // Six weeks always hold a month: at most 6 leading cells plus 31 days is 37 cells, within
      // 42.
      return title > 0 ? 7 : 6;
   }

   private String getTitle(int col) {
      // getWeekdays is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), so column 0
      // maps to Calendar.SUNDAY.
      String name = weekdays[Calendar.SUNDAY + col];

      // Names no longer than title are shown whole.
      return name.length() > title ? name.substring(0, title) : name;
   }

   /**
    * Column of the first day of the month, 0 for Sunday.
    */
   private int getFirstWeekday() {
      Calendar cal = Calendar.getInstance();

      // clear() drops the current time fields, so the calendar holds exactly day 1 of the month
      // shown.
      cal.clear();
      cal.set(year, month, 1);
      // DAY_OF_WEEK runs from SUNDAY 1 to SATURDAY 7, so this gives 0 to 6.
      return cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
   }

   private int getDaysInMonth() {
      Calendar cal = Calendar.getInstance();

      cal.clear();
      cal.set(year, month, 1);
      // This gives 28 to 31, following the year for February.
      return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
   }

   /**
    * These are the names of the default locale, read once when the class loads.
    */
   private static String[] weekdays = new DateFormatSymbols().getWeekdays();
   private int year, month;
   private int startDay = 0, endDay = 0;
   private int title = 3;
   private EventMgr eventMgr = new EventMgr();
}

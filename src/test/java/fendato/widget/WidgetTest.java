/*
 * Tests the widgets of this package in two ways: testSelectionWithMouse shows them in a frame and
 * clicks them with a java.awt.Robot, while the other tests drive the widgets directly or paint
 * them into an image without showing them. The frame and robot fields are set only by the mouse
 * test, and click() relies on both. tearDown disposes the frame after each test. Every date is
 * built by date(), whose month argument is zero-based, so 2 means March.
 */
package fendato.widget;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The bean widgets picked with the mouse (needs a display: run under
 * xvfb-run), and the rules of the layouts, spinner, calendar and tree.
 */
public class WidgetTest {
   @After
   public void tearDown() {
      // JUnit makes a new instance for each test, so frame is still null in every test but the
      // mouse test.
      if(frame != null) {
         frame.dispose();
      }
   }

   /**
    * Picking a day, a time, a time in the combo's popup and the toggle's
    * menu changes what the getters return and tells the listeners.
    */
   @Test
   public void testSelectionWithMouse() throws Exception {
      final DateSelector dateSel = new DateSelector(date(2020, 2, 5, 0, 0, 0));
      final TimeSelector timeSel = new TimeSelector(date(2020, 2, 5, 14, 30, 0));
      final TimeCombo timeCombo = new TimeCombo();
      final ToggleMenuButton toggleB = new ToggleMenuButton("Toggle");
      // One slot per listener, written from the anonymous classes; an empty slot shows that the
      // listener was never called.
      final String[] heard = new String[3];

      timeCombo.setDate(date(2020, 2, 5, 9, 15, 0));
      toggleB.setMenu(new JPopupMenu());
      toggleB.getMenu().add("Item");
      dateSel.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            heard[0] = "date";
         }
      });
      timeSel.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            heard[1] = "time";
         }
      });
      timeCombo.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            heard[2] = e.getActionCommand();
         }
      });

      // The frame is built on the event dispatch thread, and invokeAndWait returns only after it
      // is visible, so the robot can then find screen locations.
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            frame = new JFrame();
            JPanel pane = new JPanel();
            pane.add(dateSel);
            pane.add(timeSel);
            pane.add(timeCombo);
            pane.add(toggleB);
            frame.getContentPane().add(pane);
            frame.pack();
            frame.setVisible(true);
         }
      });
      robot = new Robot();
      robot.waitForIdle();

      // March 2020 starts on a Sunday: the 17th is in the third week, Tuesday
      SCalendar cal = dateSel.calendar;
      // The calendar is treated as a 7 by 7 grid; the middle of column 2 and row 3 lands on
      // Tuesday 17 March, as the assertion after the click checks.
      int cw = cal.getWidth() / 7, ch = cal.getHeight() / 7;
      click(cal, cw * 2 + cw / 2, ch * 3 + ch / 2);
      assertEquals(date(2020, 2, 17, 0, 0, 0), dateSel.getSelectedDate());
      assertEquals("date", heard[0]);

      // One click on the minute spinner's up button moves 14:30 to 14:31; the hour, and with it
      // PM, stays the same.
      click(timeSel.timesp.minuteSp.upB);
      assertEquals(31, timeSel.getMinute());
      assertEquals(date(2020, 2, 5, 14, 31, 0), timeSel.getSelectedDate());
      assertEquals(Calendar.PM, timeSel.getAmPm());
      assertEquals("time", heard[1]);

      // Opening the popup, raising the hour from 9 to 10 and pressing OK must update the text,
      // which is the formatted time with one space on each side, and fire an action whose command
      // is that text.
      click(timeCombo.arrowB);
      click(timeCombo.selector.timesp.hourSp.upB);
      click(timeCombo.okB);
      assertEquals(10, timeCombo.getHourOfDay());
      assertEquals(" " + timeCombo.getFormat().format(
         date(2020, 2, 5, 10, 15, 0)) + " ", timeCombo.getText());
      assertEquals(timeCombo.getText(), heard[2]);

      // A click a third of the way across the button, away from the arrow box, selects the toggle.
      // A click inside the arrow box keeps it selected and shows its menu.
      click(toggleB, toggleB.getWidth() / 3, toggleB.getHeight() / 2);
      assertTrue(toggleB.isSelected());
      click(toggleB, toggleB.arrowBox.x + 2, toggleB.arrowBox.y + 2);
      assertTrue(toggleB.isSelected());
      assertTrue(toggleB.getMenu().isVisible());
   }

   /**
    * An impossible year typed is not taken, and a day that the new month
    * lacks (31 January moved to February) gives the first of the month.
    */
   @Test
   public void testImpossibleDate() {
      DateSelector dateSel = new DateSelector(date(2021, 0, 31, 0, 0, 0));

      // A five-digit year is refused, and the field shows 2021 again.
      dateSel.year.text.setText("12345");
      dateSel.year.text.postActionEvent();
      assertEquals(2021, dateSel.getYear());
      assertEquals("2021", dateSel.year.text.getText());

      // Text typed without an action event must not change the year either.
      dateSel.year.text.setText("20x1");
      assertEquals(2021, dateSel.getYear());

      // Index 1 is February, which has no 31st, so the selection falls back to 1 February 2021.
      dateSel.month.setSelectedIndex(1);
      assertEquals(0, dateSel.calendar.getStartDay());
      assertEquals(date(2021, 1, 1, 0, 0, 0), dateSel.getSelectedDate());

      // a range is cut at the end of the month
      dateSel.calendar.select(20, 31);
      assertEquals(28, dateSel.calendar.getEndDay());
   }

   /**
    * Paths, sorting by compare(), and selecting by path, as the source
    * trees use them.
    */
   @Test
   public void testTreePaths() {
      // The case-insensitive compare puts "query" between "Data View" and "Report"; the assertions
      // below check that order.
      STree tree = new STree() {
         protected int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2);
         }
      };
      final int[] events = new int[1];

      // "^" separates the levels of a path, so this adds Report, then Parameter, then p1.
      tree.add("Report^Parameter^p1").setUserData("p1");
      tree.add("query");
      tree.add("Data View");
      tree.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            events[0]++;
         }
      });

      assertEquals("Data View", tree.getRoot().getChild(0).toString());
      assertEquals("query", tree.getRoot().getChild(1).toString());
      assertEquals("Report", tree.getRoot().getChild(2).toString());
      // A path that skips the Parameter level finds no node.
      assertNull(tree.getRoot().findNode("Report^p1", false));

      tree.setSelected("Report^Parameter^p1", true);
      assertEquals("p1", tree.getSelectedNode().getUserData());
      assertEquals("Report^Parameter^p1", tree.getSelectedPath());
      assertEquals("Parameter", tree.getSelectedNode().getParent().toString());
      // The listener is added after the nodes, so the only event counted is the one from this
      // selection.
      assertEquals(1, events[0]);

      // an empty path selects no node
      tree.setSelected("", true);
      assertNull(tree.getSelectedNode());
      assertEquals(2, events[0]);
   }

   /**
    * The flags of Grid2Layout.at and the alignment of VFlowLayout.
    */
   @Test
   public void testLayouts() {
      Grid2Layout grid = new Grid2Layout(new Insets(1, 2, 3, 4));
      // The values of the last argument are checked only by the anchor, fill and weight they
      // produce.
      GridBagConstraints c = grid.at(1, 0, 1, 1, 17);

      assertEquals(GridBagConstraints.WEST, c.anchor);
      assertEquals(GridBagConstraints.NONE, c.fill);
      assertEquals(0, c.weightx, 0);
      assertEquals(GridBagConstraints.NORTHEAST, grid.at(0, 0, 1, 1, 12).anchor);
      c = grid.at(1, 1, 1, 1, 192);
      assertEquals(GridBagConstraints.BOTH, c.fill);
      assertEquals(1, c.weighty, 0);
      // Without a flag argument the fill is BOTH; setWeightY then clears only weighty. The insets
      // passed to the constructor are carried into every constraint.
      c = grid.at(0, 1, 2, 3).setWeightY(0);
      assertEquals(GridBagConstraints.BOTH, c.fill);
      assertEquals(1, c.gridx);
      assertEquals(3, c.gridwidth);
      assertEquals(0, c.weighty, 0);
      assertEquals(new Insets(1, 2, 3, 4), c.insets);

      JPanel pnl = new JPanel(new VFlowLayout(34, 15, 5));
      JButton b1 = new JButton("A");
      JButton b2 = new JButton("Longer");
      pnl.add(b1);
      pnl.add(b2);
      pnl.setSize(300, 200);
      // With 34 as the first argument, the buttons are centred across the panel and stacked
      // against its bottom edge, with a 5-pixel gap between them and below the lower one.
      pnl.doLayout();
      assertEquals(200 - 5, b2.getY() + b2.getHeight());
      assertEquals(b2.getY() - 5, b1.getY() + b1.getHeight());
      assertEquals((300 - b1.getWidth()) / 2, b1.getX());

      pnl.setLayout(new VFlowLayout(8, 15, 5));
      pnl.doLayout();
      // With 8 as the first argument, the first button sits 15 from the left and 5 from the top.
      assertEquals(new Point(15, 5), b1.getLocation());
   }

   /**
    * The colours and font set on a time combo and a time spinner show in
    * the fields they are made of, as a program paints them.
    */
   @Test
   public void testColorsAndFontReachFields() {
      TimeCombo timeCombo = new TimeCombo();
      JComponent[] widgets = {timeCombo, new TimeSpinner()};

      timeCombo.setDate(date(2020, 2, 5, 9, 15, 0));

      for(int i = 0; i < widgets.length; i++) {
         JComponent comp = widgets[i];

         comp.setForeground(Color.red);
         comp.setBackground(Color.yellow);
         comp.setFont(new Font("Dialog", Font.PLAIN, 24));
         // The preferred size at a 24-point font must be over 30 pixels high, which shows the font
         // reached the size calculation.
         comp.setSize(comp.getPreferredSize());
         assertTrue(comp.getHeight() > 30);
         // These widgets are never shown, so nothing lays out their children; without this call
         // the children would keep a zero size and paint nothing.
         layout(comp);

         BufferedImage img = new BufferedImage(comp.getWidth(),
            comp.getHeight(), BufferedImage.TYPE_INT_RGB);
         Graphics g = img.getGraphics();
         comp.paint(g);
         g.dispose();

         int red = 0, yellow = 0;

         for(int x = 0; x < img.getWidth(); x++) {
            for(int y = 0; y < img.getHeight(); y++) {
               // The mask drops the alpha byte, so only exact pure red and pure yellow pixels are
               // counted.
               int rgb = img.getRGB(x, y) & 0xffffff;
               red += (rgb == 0xff0000) ? 1 : 0;
               yellow += (rgb == 0xffff00) ? 1 : 0;
            }
         }

         assertTrue(comp.getClass() + " text", red > 20);
         // At least ten rows' worth of yellow pixels is required, so a thin border alone does not
         // pass.
         assertTrue(comp.getClass() + " field", yellow > img.getWidth() * 10);
      }
   }

   /**
    * Lays out the container first and then its children, so each child already has its size before
    * its own children are placed.
    */
   private static void layout(Component comp) {
      if(comp instanceof Container) {
         ((Container) comp).doLayout();
         Component[] comps = ((Container) comp).getComponents();

         for(int i = 0; i < comps.length; i++) {
            layout(comps[i]);
         }
      }
   }

   private void click(Component comp) {
      click(comp, comp.getWidth() / 2, comp.getHeight() / 2);
   }

   /**
    * x and y are relative to the component, which must be showing for getLocationOnScreen to work.
    * The delay and waitForIdle let the click's events finish before the caller makes its
    * assertions.
    */
   private void click(Component comp, int x, int y) {
      Point p = comp.getLocationOnScreen();

      robot.mouseMove(p.x + x, p.y + y);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.delay(200);
      robot.waitForIdle();
   }

   /**
    * The calendar uses the default time zone and a 24-hour clock, so date(2020, 2, 5, 14, 30, 0)
    * is 5 March 2020 at 14:30.
    */
   private static Date date(int y, int m, int d, int h, int min, int s) {
      return new GregorianCalendar(y, m, d, h, min, s).getTime();
   }

   private JFrame frame;
   private Robot robot;
}

/*
 * Lets the user pick a color and line style for each of sixteen crosstab grid line types on a copy
 * of a CrosstabGrid, with a preview that draws every line from the grid's current settings. A line
 * type is chosen either from the list or by clicking its line in the preview, and both routes end
 * in setType, which loads that type's color and style into the two combo boxes. Combo changes are
 * written back into the grid at once through update and trigger a repaint. OK stores the last
 * values and closes, while Cancel sets the grid to null before closing.
 */
package fendato.report.design.binding;

import fendato.report.Common;
import fendato.report.design.LineCombo;
import fendato.report.filter.CrosstabGrid;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.internal.Common2D;
import fendato.util.internal.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog provides a grid line format dialog.
 */
class CrosstabGridDialog extends JDialog {
   /**
    * Show the dialog modally and return the edited grid, or null if the
    * dialog was cancelled.
    */
   public static CrosstabGrid show(Component comp, CrosstabGrid bean) {
      // The dialog is made modal before Tool.show so that the call blocks and getGrid is read only
      // after OK or Cancel.
      Frame pwin = Common2D.findFrame(comp);
      CrosstabGridDialog dialog = new CrosstabGridDialog(pwin, bean);
      dialog.setModal(true);
      Tool.show(dialog);

      // This runs after the modal dialog closes. It is the clone holding the edits after OK, or
      // null after Cancel or closing the window.
      return dialog.getGrid();
   }

   /**
    * Create a grid line format dialog.
    */
   public CrosstabGridDialog(Frame parent, CrosstabGrid grid) {
      // Field initializers such as pane, typeLT and the combos have already run after this super
      // call, so they can be laid out below. The grid is still null until the next lines set it.
      super(parent);

      // A null argument gives a default grid to edit. Otherwise edits go to the object clone()
      // returns, and that object is what show hands back.
      if(grid == null) {
         this.grid = new CrosstabGrid();
      }
      else {
         this.grid = (CrosstabGrid) grid.clone();
      }

      setTitle(Catalog.getString("Format Grid Lines"));
      setResizable(false);

      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(pane, BorderLayout.NORTH);

      // The list sits in a fixed 230 by 100 scroller at the lower left, beside the line options
      // and buttons.
      JComponent scroller = new JScrollPane(typeLT);
      scroller.setPreferredSize(new Dimension(230, 100));

      Container south = new JPanel();
      south.setLayout(new BorderLayout(5, 5));
      getContentPane().add(south, BorderLayout.SOUTH);

      south.add(scroller, BorderLayout.WEST);

      Container btnbar = new JPanel();
      btnbar.setLayout(new BorderLayout(5, 5));
      south.add(btnbar, BorderLayout.CENTER);

      Property2Panel p2t = new Property2Panel();
      p2t.add(Catalog.getString("Line Options"), new Object[][]
         {{Catalog.getString("Color"), colorCB},
          {Catalog.getString("Style"), styleCB}});

      btnbar.add(p2t, BorderLayout.CENTER);

      Container ctrl = new JPanel();
      ctrl.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 2));
      btnbar.add(ctrl, BorderLayout.SOUTH);
      ctrl.add(okB);
      ctrl.add(cancelB);

      typeLT.addListSelectionListener(typeListener);
      typeLT.setName("typeLT");

      // Both combos write into the grid on every change and repaint the preview, so the preview
      // tracks edits without waiting for OK. The style combo gets the same handling through its
      // ItemListener.
      colorCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            update();
            pane.repaint();
         }
      });

      ((JComboBox) styleCB).addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            update();
            pane.repaint();
         }
      });

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
      // closing the window cancels, as the Cancel button does
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            cancelListener.actionPerformed(null);
         }
      });

      // No type is selected yet, since currType starts at -1, so this leaves both combos disabled
      // until a list row is chosen.
      setEnabled();
   }

   /**
    * Get the crosstab grid instance from this dialog.
    */
   public CrosstabGrid getGrid() {
      return grid;
   }

   /**
    * The combos are usable only while a line type is selected. A cleared selection makes
    * getSelectedIndex return -1, which disables them again.
    */
   void setEnabled() {
      colorCB.setEnabled(currType >= 0);
      ((JComboBox) styleCB).setEnabled(currType >= 0);
   }

   void setType(int type) {
      // The outgoing type's combo values are saved before currType changes, so they are stored
      // under the old type and not the new one.
      update();
      currType = type;
      // Loading the new type's values into the combos may fire their listeners, which call update
      // against the new currType.
      colorCB.setSelectedColor(grid.getBorderColor(type));
      styleCB.setSelectedLineStyle(grid.getBorder(type));
      setEnabled();
      pane.repaint();
   }

   /**
    * Store the selected style and color into the current line type.
    */
   void update() {
      // With no type selected, nothing is written and the grid keeps its values.
      if(currType >= 0) {
         grid.setBorder(currType, styleCB.getSelectedLineStyle());
         grid.setBorderColor(currType, colorCB.getSelectedColor());
      }
   }

   /**
    * Preview of a crosstab layout on a 6 by 6 cell lattice, 450 by 200 pixels. Outer index i of
    * lines equals the line type and the typeLT row, so a click on any segment of lines[i] selects
    * list row i, and the list listener then calls setType(i).
    */
   static class GridPane extends Component {
      public GridPane(final CrosstabGridDialog dialog) {
         this.dialog = dialog;
         selectListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               for(int i = 0; i < lines.length; i++) {
                  for(int j = 0; j < lines[i].length; j++) {
                     // Hit testing uses each segment's 6-pixel-wide bounds, not the drawn stroke.
                     if(lines[i][j].contains(e.getX(), e.getY())) {
                        dialog.typeLT.setSelectedIndex(i);
                        dialog.typeLT.ensureIndexIsVisible(i);
                        // This break leaves only the inner loop, so the outer loop keeps testing
                        // later types. Where bounds overlap, such as at (161, 31), which lies in
                        // both type 0 and type 1, the highest matching index ends up selected.
                        break;
                     }
                  }
               }
            }
         };

         // With GAP 30, one lattice step is (450-60)/6 = 65 pixels across and (200-60)/6 = 23
         // pixels down, using integer division.
         size = new Dimension(450, 200);

         lines = new GridLine[16][];

         // The arguments are the lattice row (or column) and a start and end step. Type 0 is row 0
         // from column 2 to 6, which gives y=30, x1=160 and x2=420.
         lines[0] = new GridLine[] {
            dialog.new HorizontalGridLine(
               0, 2, 6, size, 0)
         };

         lines[1] = new GridLine[] {
            dialog.new VerticalGridLine(
               2, 0, 2, size, 1)
         };

         lines[2] = new GridLine[] {
            dialog.new VerticalGridLine(
               6, 0, 2, size, 2)
         };

         lines[3] = new GridLine[] {
            dialog.new HorizontalGridLine(
               2, 2, 6, size, 3)
         };

         // Types with inner lines hold several segments, one per lattice position, and they share
         // one type number so that all of them are drawn and hatched together.
         lines[4] = new GridLine[] {
            dialog.new VerticalGridLine(
               3, 1, 2, size, 4),
            dialog.new VerticalGridLine(
               4, 1, 2, size, 4),
            dialog.new VerticalGridLine(
               5, 0, 2, size, 4)
         };

         lines[5] = new GridLine[] {
            dialog.new HorizontalGridLine(
               1, 2, 5, size, 5)
         };

         lines[6] = new GridLine[] {
            dialog.new HorizontalGridLine(
               2, 0, 2, size, 6)
         };

         lines[7] = new GridLine[] {
            dialog.new VerticalGridLine(
               0, 2, 6, size, 7)
         };

         lines[8] = new GridLine[] {
            dialog.new VerticalGridLine(
               2, 2, 6, size, 8)
         };

         lines[9] = new GridLine[] {
            dialog.new HorizontalGridLine(
               6, 0, 2, size, 9)
         };

         lines[10] = new GridLine[] {
            dialog.new VerticalGridLine(
               1, 2, 5, size, 10)
         };

         lines[11] = new GridLine[] {
            dialog.new HorizontalGridLine(
               3, 1, 2, size, 11),
            dialog.new HorizontalGridLine(
               4, 1, 2, size, 11),
            dialog.new HorizontalGridLine(
               5, 0, 2, size, 11)
         };

         lines[12] = new GridLine[] {
            dialog.new VerticalGridLine(
               6, 2, 6, size, 12)
         };

         lines[13] = new GridLine[] {
            dialog.new HorizontalGridLine(
               6, 2, 6, size, 13)
         };

         lines[14] = new GridLine[] {
            dialog.new VerticalGridLine(
               3, 2, 6, size, 14),
            dialog.new VerticalGridLine(
               4, 2, 6, size, 14),
            dialog.new VerticalGridLine(
               5, 2, 6, size, 14)
         };

         lines[15] = new GridLine[] {
            dialog.new HorizontalGridLine(
               3, 2, 6, size, 15),
            dialog.new HorizontalGridLine(
               4, 2, 6, size, 15),
            dialog.new HorizontalGridLine(
               5, 2, 6, size, 15)
         };

         addMouseListener(selectListener);
      }

      /**
       * Lines are drawn in their stored colors and styles, then the selected type is overdrawn
       * with black hatching. GridLine.paint restores the color each time, so the hatching stays
       * black.
       */
      public void paint(Graphics g) {
         Color color = g.getColor();
         Dimension size = getSize();

         g.setColor(Color.white);
         g.fillRect(0, 0, size.width, size.height);

         g.setColor(Color.black);

         for(int i = 0; i < lines.length; i++) {
            for(int j = 0; j < lines[i].length; j++) {
               lines[i][j].paint(g);
            }
         }

         // Hatching is skipped when no type is selected, since currType is -1 then.
         if(dialog.currType >= 0) {
            for(int j = 0; j < lines[dialog.currType].length; j++) {
               lines[dialog.currType][j].paintShade(g);
            }
         }

         // The caller's color is restored, because GridLine.paint and paintShade only restore
         // their own changes.
         g.setColor(color);
      }

      public Dimension getPreferredSize() {
         return size;
      }

      MouseListener selectListener;
      Dimension size;
      GridLine[][] lines;
      final CrosstabGridDialog dialog;
   }

   /**
    * A segment's end points and its hit rectangle are fixed at construction. Its color and style
    * are read from the dialog's grid on every paint, so they follow edits.
    */
   abstract class GridLine {
      /**
       * Paint shade.
       */
      public abstract void paintShade(Graphics g);

      /**
       * Paint line.
       */
      public void paint(Graphics g) {
         Color color = g.getColor();
         g.setColor(
            getGrid().getBorderColor(getType()));
         Common.drawLine(g, x1, y1, x2, y2, 
            getGrid().getBorder(getType()));
         g.setColor(color);
      }

      /**
       * Check if the line contains a point.
       */
      public boolean contains(int x, int y) {
         // Clicks inside the 6-pixel band count even if the drawn line is thinner.
         return bounds.contains(x, y);
      }

      /**
       * Get the grid line type.
       */
      public int getType() {
         return type;
      }

      /**
       * Set the grid line type.
       */
      public void setType(int type) {
         this.type = type;
      }

      protected int x1;
      protected int y1;
      protected int x2;
      protected int y2;
      protected Rectangle bounds;
      /**
       * The type starts at -1 and is set by each subclass constructor.
       */
      private int type = -1;
   }

   class VerticalGridLine extends GridLine {
      public VerticalGridLine(int col, int row1, int row2,
         Dimension size, int type)
      {
         // Column col maps to x = 65*col + 30. For example, column 2 gives x = 160.
         x1 = x2 = ((size.width - 2 * CrosstabGridDialog.GAP) / 6) * col 
            + CrosstabGridDialog.GAP;
         y1 = ((size.height - 2 * CrosstabGridDialog.GAP) / 6) * row1 + 
            CrosstabGridDialog.GAP;
         y2 = ((size.height - 2 * CrosstabGridDialog.GAP) / 6) * row2 + 
            CrosstabGridDialog.GAP;
         // The hit band runs 3 pixels either side of x and spans y1 to y2.
         bounds = new Rectangle(x1 - 3, y1, 6, y2 - y1);
         setType(type);
      }

      public void paintShade(Graphics g) {
         Shape clip = g.getClip();
         g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

         // Strokes 3 pixels apart each rise 3 pixels across the 6-pixel band. The clip set above
         // trims them to the band, and the caller's clip is put back afterwards.
         for(int y = this.y1; y < y2; y += 3) {
            g.drawLine(bounds.x, y, 
               bounds.x + bounds.width, y - 3);
         }

         g.setClip(clip);
      }
   }

   class HorizontalGridLine extends GridLine {
      public HorizontalGridLine(int row, int col1, int col2,
         Dimension size, int type)
      {
         // Row maps to y = 23*row + 30. For example, row 6 gives y = 168.
         y1 = y2 = ((size.height - 2 * CrosstabGridDialog.GAP) / 6) * row + 
            CrosstabGridDialog.GAP;
         x1 = ((size.width - 2 * CrosstabGridDialog.GAP) / 6) * col1 + 
            CrosstabGridDialog.GAP;
         x2 = ((size.width - 2 * CrosstabGridDialog.GAP) / 6) * col2 + 
            CrosstabGridDialog.GAP;
         // The band runs 3 pixels above and below y and spans x1 to x2.
         bounds = new Rectangle(x1, y1 - 3, x2 - x1, 6);
         setType(type);
      }

      public void paintShade(Graphics g) {
         Shape clip = g.getClip();
         g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

         // Each stroke leans 3 pixels left as it crosses the band, giving hatching clipped to the
         // bounds.
         for(int x = this.x1; x < x2; x += 3) {
            g.drawLine(x, bounds.y, 
               x - 3, bounds.y + bounds.height);
         }

         g.setClip(clip);
      }
   }

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // This saves the combos' current values once more before closing, so the grid getGrid
         // returns holds them.
         update();
         dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Setting grid to null makes show return null, which is how a cancel reaches the caller.
         // The event argument is unused, which lets windowClosing pass null.
         grid = null;
         dispose();
      }
   };

   ListSelectionListener typeListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // Selecting a list row, whether by hand or from a preview click, switches the edited
         // type.
         setType(typeLT.getSelectedIndex());
      }
   };

   /**
    * The position in this array is the line type number passed to the grid and used as the outer
    * index of GridPane.lines, so the order must match.
    */
   static final String[] typestrs = {"COLUMN LABEL TOP BORDER",
                                  "COLUMN LABEL LEFT BORDER",
                                  "COLUMN LABEL RIGHT BORDER",
                                  "COLUMN LABEL BOTTOM BORDER",
                                  "COLUMN LABEL VERTICAL LINES",
                                  "COLUMN LABEL HORIZONTAL LINES",
                                  "ROW LABEL TOP BORDER",
                                  "ROW LABEL LEFT BORDER",
                                  "ROW LABEL RIGHT BORDER",
                                  "ROW LABEL BOTTOM BORDER",
                                  "ROW LABEL VERTICAL LINES",
                                  "ROW LABEL HORIZONTAL LINES",
                                  "CELLS RIGHT BORDER",
                                  "CELLS BOTTOM BORDER",
                                  "CELLS VERTICAL LINES",
                                  "CELLS HORIZONTAL LINES"};
   /**
    * This margin, in pixels, surrounds the lattice on every side of the preview.
    */
   static final int GAP = 30;
   int currType = -1;
   CrosstabGrid grid;
   /**
    * This is built during field initialization, before the constructor body assigns grid. It reads
    * the grid only while painting.
    */
   GridPane pane = new GridPane(this);
   JList typeLT = new JList(typestrs);
   ColorComboBox colorCB = new ColorComboBox();
   LineCombo styleCB = new LineCombo(2);
   JButton okB = new JButton(Catalog.getString("OK"));
   JButton cancelB = new JButton(Catalog.getString("Cancel"));
}

package fendato.report;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * PreviewView is the window that previews a report: a tool bar with the
 * print button and the zoom, the tool bar of the preview pane (e.g. the
 * page buttons), and the preview pane with the pages.
 *
 * @see Previewer
 */
public class PreviewView extends JFrame {
   /**
    * Create a preview window showing a preview pane.
    */
   public PreviewView(PreviewPane pane) {
      super(Catalog.getString("Report Preview"));
      this.pane = pane;

      JPanel tools = new JPanel(new BorderLayout());
      JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
      JButton printB = new JButton(Catalog.getString("Print"));
      Component toolbar = pane.getToolbar();

      // The combo box items follow ZOOM_NAMES, so the index of an item is also its index into
      // ZOOMS.
      for(int i = 0; i < ZOOM_NAMES.length; i++) {
         zoomCB.addItem(Catalog.getString(ZOOM_NAMES[i]));
      }

      // Index 4 is 100% (zoom 1). It is selected before the listener is added, so building the
      // window does not zoom the pane.
      zoomCB.setSelectedIndex(4);
      left.add(printB);
      left.add(zoomCB);
      tools.add(left, BorderLayout.WEST);

      if(toolbar != null) {
         tools.add(toolbar, BorderLayout.EAST);
      }

      getContentPane().add(tools, BorderLayout.NORTH);
      getContentPane().add(pane, BorderLayout.CENTER);

      printB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            printAction();
         }
      });
      zoomCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            PreviewView.this.pane.zoom(ZOOMS[zoomCB.getSelectedIndex()]);
         }
      });

      // windowClosed below is only fired once the frame is disposed. Disposing on close makes the
      // close button cancel the pane's layout and honor exitOnClose.
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         public void windowClosed(WindowEvent evt) {
            // stop laying out pages for a closed window
            PreviewView.this.pane.cancel();

            if(exitOnClose) {
               System.exit(0);
            }
         }
      });
   }

   /**
    * Set whether the program exits when the window is closed.
    */
   public void setExitOnClose(boolean exit) {
      this.exitOnClose = exit;
   }

   /**
    * Zoom the pages.
    * @param zoom the zoom, 1 for 100%; -1 to fit the page width into the
    * window, -2 to fit the whole page.
    */
   public void zoom(double zoom) {
      // Matched by exact value. For a zoom not in ZOOMS the combo box keeps its old choice, while
      // the pane still zooms.
      for(int i = 0; i < ZOOMS.length; i++) {
         if(ZOOMS[i] == zoom) {
            zoomCB.setSelectedIndex(i);
         }
      }

      pane.zoom(zoom);
   }

   /**
    * Lay out a report and show its pages. Returns when all the pages are
    * laid out.
    */
   public void print(ReportSheet sheet) {
      pane.print(sheet);
   }

   /**
    * Print the pages shown on a printer.
    */
   public void printAction() {
      pane.printAction();
   }

   /**
    * Size the window to its contents, no larger than the screen.
    */
   public void pack() {
      // The maximum window bounds leave out task bars. E.g. a packed 900x1200 window on 1280x1000
      // bounds ends up 900x1000.
      Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment()
         .getMaximumWindowBounds();

      super.pack();
      setSize(Math.min(getWidth(), screen.width),
              Math.min(getHeight(), screen.height));
   }

   /**
    * ZOOM_NAMES and ZOOMS are parallel arrays, so keep their length and order the same. -1 and -2
    * are the fit modes described at zoom().
    */
   private static final String[] ZOOM_NAMES = {
      "Page Width", "Whole Page", "50%", "75%", "100%", "150%", "200%"};
   private static final double[] ZOOMS = {-1, -2, 0.5, 0.75, 1, 1.5, 2};
   private PreviewPane pane;
   private JComboBox zoomCB = new JComboBox();
   private boolean exitOnClose = false;
}

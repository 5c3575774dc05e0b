package fendato.report;

import fendato.report.j2d.PreviewPane2D;
import fendato.util.Catalog;
import fendato.util.internal.Common2D;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * PagedPreviewPane provides a preview of the report pages.
 *
 * @see PreviewPane
 */
public class PagedPreviewPane extends PreviewPane2D {
   /**
    * Default constructor.
    */
   public PagedPreviewPane() {
      firstpageB = Common2D.createToolButton(this,
				      new String("/fendato/report/images/" +
						 "firstpage.gif"));
      prevpageB = Common2D.createToolButton(this,
				     new String("/fendato/report/images/" +
						"prevpage.gif"));
      nextpageB = Common2D.createToolButton(this,
				     new String("/fendato/report/images/" +
						"nextpage.gif"));
      lastpageB = Common2D.createToolButton(this,
				     new String("/fendato/report/images/" +
						"lastpage.gif"));
      firstpageB.setBorder(null);
      prevpageB.setBorder(null);
      nextpageB.setBorder(null);
      lastpageB.setBorder(null);
      toolbar.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
      toolbar.add(firstpageB);
      toolbar.add(prevpageB);
      toolbar.add(new JLabel("   "));
      JComponent comp;
      toolbar.add(comp = new JLabel(Catalog.getString("Page")));
      comp.setFont(SMALL_FONT);
      toolbar.add(new JLabel(" "));
      toolbar.add(pageTF);
      toolbar.add(new JLabel(" "));
      toolbar.add(comp = new JLabel(Catalog.getString("of")));
      comp.setFont(SMALL_FONT);
      toolbar.add(new JLabel(" "));
      toolbar.add(totalpageLB);
      totalpageLB.setFont(SMALL_FONT);
      toolbar.add(new JLabel("   "));
      toolbar.add(nextpageB);
      toolbar.add(lastpageB);

      pageTF.setFont(SMALL_FONT);
      pageTF.addActionListener(pageListener);
      firstpageB.addActionListener(firstpageListener);
      prevpageB.addActionListener(prevpageListener);
      nextpageB.addActionListener(nextpageListener);
      lastpageB.addActionListener(lastpageListener);
      setEnabled();
   }

   /**
    * Get the toolbar.
    * @return the component returned by this method should be added to
    * the page UI.
    */
   public Component getToolbar() {
      return toolbar;
   }

   /**
    * Print the report.
    * @param pageable the report to print.
    * @param immediate print to a physical printer, override the preview.
    */
   public void print(ReportSheet pageable, boolean immediate) {
      if(!isCancelled()) {
         // A single preview page is created lazily and reused for every report page; only its
         // style page changes.
         if(preview == null) {
            preview = super.addPage(null, 8.5, 11);
         }

         // Earlier pages are cleared before printing restarts so the count and navigation reflect
         // only the new run.
         removeAllStylePages();
	 currpage = 1;

         preview.setPageIndex(currpage - 1);
      }

      // Cancellation is checked again because it may have been set while the pages were being
      // reset.
      if(!isCancelled()) {
         super.print(pageable, immediate);
         setCompleted(true);
      }
   }

   /**
    * Remove all the style pages.
    */
   protected void removeAllStylePages() {
      pages.removeAllElements();
   }

   /**
    * Get the page count.
    */
   public int getPageCount() {
      return pages.size();
   }

   /**
    * Set the number of pages.
    */
   protected void setPageCount(int n) {
      // Growing the vector pads new slots with null, so getStylePage can return null until
      // setStylePage fills them.
      pages.setSize(n);

      if(preview == null) {
         preview = super.addPage(null, 8.5, 11);
      }

      showPageNumber(currpage);
   }

   /**
    * Set the style page.
    */
   public void setStylePage(int idx, StylePage page) {
      pages.setElementAt(page, idx);

      // Only the visible page is redrawn; other indexes are just stored. currpage is 1-based, idx
      // is 0-based.
      if(currpage - 1 == idx && preview != null) {
         preview.setStylePage(page);
         preview.repaint();
      }
   }

   /**
    * Scroll to the specified page.
    */
   public void gotoPage(int page) {
      // The page is clamped to 1..count, so 0 or 99 on a 5-page report becomes 1 or 5.
      currpage = Math.max(Math.min(page, getPageCount()), 1);
      // With no pages the clamp still gives 1, and elementAt(0) on an empty vector throws.
      preview.setStylePage(getStylePage(currpage - 1));
      preview.setPageIndex(currpage - 1);
      showPageNumber(currpage);
      setEnabled();
      preview.repaint();
   }

   /**
    * Get the style pages.
    */
   public Enumeration getStylePages() {
      return pages.elements();
   }

   /**
    * Get the style page of given index
    */
   public StylePage getStylePage(int pageno) {
      return (StylePage) pages.elementAt(pageno);
   }

   /**
    * Get the current page number.
    */
   public int getPageNumber() {
      return currpage;
   }

   /**
    * Show page status on status bar.
    */
   public void showPageNumber(int page) {
      super.showPageNumber(page);
      // A trailing asterisk marks the total as provisional while generation is still running, e.g.
      // "12*".
      totalpageLB.setText("" + getPageCount() + (completed ? "" : "*"));
      pageTF.setText(Integer.toString(page));
      setEnabled();
   }

   /**
    * Called when paging should be done.
    */
   protected void pagingAction(AdjustmentEvent evt) {
   }

   public void removeAll() {
      super.removeAll();
      pages.removeAllElements();
   }

   /**
    * Set the report generation status.
    */
   public void setCompleted(boolean completed) {
      this.completed = completed;
      showPageNumber(currpage);
   }

   /**
    * Get the report generation status.
    */
   public boolean isCompleted() {
      return completed;
   }

   /**
    * Navigation buttons are enabled only when there is a page in that direction.
    */
   private void setEnabled() {
      firstpageB.setEnabled(currpage > 1);
      prevpageB.setEnabled(currpage > 1);
      nextpageB.setEnabled(currpage < getPageCount());
      lastpageB.setEnabled(currpage < getPageCount());
   }

   /**
    * Add a style page.
    */
   protected void addStylePage(StylePage page) {
      pages.addElement(page);
   }

   /**
    * Add a page.
    */
   protected PreviewPage addPage(StylePage page, double w, double h) {
      addStylePage(page);

      if(preview == null) {
         preview = super.addPage(null, 8.5, 11);
      }

      // Only when the page just added lands on the current page number is the preview pointed at
      // it, so the first page shows as soon as it exists.
      if(getPageCount() == currpage) {
         preview.setStylePage(page);

	 repaint();
      }

      // The page count label is refreshed only every 10 pages to limit UI updates during
      // generation.
      if(getPageCount() % 10 == 0) {
         showPageNumber(currpage);
      }

      // Every caller gets the same shared preview page, not one per style page.
      return preview;
   }

   /**
    * Does nothing; the single preview page is reused for all pages.
    */
   protected void removeAllPages() {
   }

   /**
    * Get the specified page.
    */
   public PreviewPage getPage(int i) {
      // A fresh page is built at 8.5 by 11 inches and 72 dpi, so it does not disturb the shared
      // preview.
      PreviewPage page = createPage(8.5, 11, 72);

      // A slot padded by setPageCount may still be null; the page is then left without a style
      // page.
      if(getStylePage(i) != null) {
	 page.setStylePage(getStylePage(i));
      }

      return page;
   }

   /**
    * Action listener on page text field.
    */
   ActionListener pageListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Non-numeric input is ignored and the field keeps its text until the next page change.
         try {
            gotoPage(Integer.parseInt(pageTF.getText()));
         }
         catch(NumberFormatException ex) {
         }
      }
   };

   /**
    * First page button listener.
    */
   ActionListener firstpageListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         gotoPage(1);
      }
   };

   /**
    * Previous page button listener.
    */
   ActionListener prevpageListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(currpage > 1) {
	    gotoPage(currpage - 1);
         }
      }
   };

   /**
    * Next page button listener.
    */
   ActionListener nextpageListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(currpage < getPageCount()) {
	    gotoPage(currpage + 1);
         }
      }
   };

   /**
    * Last page button listener.
    */
   ActionListener lastpageListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(currpage < getPageCount()) {
	    gotoPage(getPageCount());
         }
      }
   };

   static final Font SMALL_FONT = new Font("Dialog", Font.PLAIN, 10);
   private Vector pages = new Vector();
   private PreviewPage preview;
   private int currpage = 1;
   private boolean completed = false;
   private JButton firstpageB;
   private JButton prevpageB;
   private JButton nextpageB;
   private JButton lastpageB;
   private JLabel totalpageLB = new JLabel("1");
   private JTextField pageTF = new JTextField(5);
   private JPanel toolbar = new JPanel();
}

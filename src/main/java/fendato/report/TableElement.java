package fendato.report;

import java.awt.Insets;

/**
 * A table element prints the data of a TableLens as a table. The table
 * layout decides the column widths: fit the content, fit the page, equal
 * widths (StyleConstants TABLE_FIT_CONTENT, TABLE_FIT_PAGE,
 * TABLE_EQUAL_WIDTH, TABLE_FIT_CONTENT_1PP, TABLE_FIT_CONTENT_PAGE). A table
 * wider than a page is continued on the next pages.
 */
public interface TableElement extends ReportElement {
   /**
    * Get the table data.
    */
   public TableLens getTable();

   /**
    * Set the table data.
    */
   public void setTable(TableLens table);

   /**
    * Get the table layout.
    */
   public int getLayout();

   /**
    * Set the table layout.
    */
   public void setLayout(int autosize);

   /**
    * Get the table width in inches, 0 if the width follows the layout.
    */
   public double getTableWidth();

   /**
    * Set the table width in inches.
    */
   public void setTableWidth(double width);

   /**
    * Get the fixed column widths in points, null if the widths follow the
    * layout.
    */
   public int[] getFixedWidths();

   /**
    * Set the fixed column widths in points.
    */
   public void setFixedWidths(int[] widths);

   /**
    * Get the cell padding in points.
    */
   public Insets getPadding();

   /**
    * Set the cell padding in points.
    */
   public void setPadding(Insets padding);

   /**
    * Get the space after the table, in points.
    */
   public int getTableAdvance();

   /**
    * Set the space after the table, in points.
    */
   public void setTableAdvance(int adv);

   /**
    * Check if the rows are kept from being left alone on a page.
    */
   public boolean isOrphanControl();

   /**
    * Set the orphan control of the rows.
    */
   public void setOrphanControl(boolean orphan);

   /**
    * Get the id used to localize the text of a column header.
    * @param header the column header.
    */
   public String getTextID(String header);

   /**
    * Set the id used to localize the text of a column header.
    */
   public void setTextID(String header, String id);

   /**
    * Get the hyperlink of the cells of a column.
    */
   public Hyperlink getHyperlink(String column);

   /**
    * Set the hyperlink of the cells of a column.
    */
   public void setHyperlink(String column, Hyperlink link);
}

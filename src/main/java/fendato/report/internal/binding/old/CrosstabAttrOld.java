/*
 * Stores the settings of an old-format crosstab filter and reads part of them from XML. Row and
 * column header names live in two ordered lists without duplicates. These lists also gate the
 * per-header style maps: a background, foreground or font for a named header is stored only once
 * that name has been added as a header, so addRowHeader or addColHeader must come first. parseXML2
 * fills the header lists, summary columns, one formula, the orders and keepHeader from a crosstab
 * tag. Colours, fonts, group-total suppression and the other flags are set only through their
 * setters.
 */
package fendato.report.internal.binding.old;

import fendato.report.filter.CrosstabGrid;
import fendato.report.internal.XMLException;
import fendato.report.internal.XMLTokenStream;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CrosstabAttrOld extends FilterAttrOld {
   public void setGrid(CrosstabGrid grid) {
      this.grid = grid;
   }

   public CrosstabGrid getGrid() {
      return grid;
   }

   /**
    * Set background of a row header.
    */
   public void setRowBackground(String a, Color b) {
      // A non-empty name that is not yet a row header is dropped silently:
      // setRowBackground("Region", red) before addRowHeader("Region") stores nothing. A null or
      // empty name skips this check and is kept under the key "".
      if(a != null && a.length() > 0 && !rowHeaders.contains(a)) {
	 return;
      }
      // A null colour clears the entry instead of being stored, since Hashtable rejects null
      // values.
      if(b == null) {
	 rowBackground.remove(a==null? "" : a);
      }
      else {
	 rowBackground.put(a==null? "" : a, b);
      }
   }

   /**
    * Get the background of a row header.
    */
   public Color getRowBackground(String a) {
      // Maps a null name to "" so it reads the same entry the setter wrote; returns null when
      // nothing is stored.
      return (Color) rowBackground.get(a==null ? "" : a);
   }

   /**
    * Set background of a col header.
    */
   public void setColBackground(String a, Color b) {
      // Same gate as the row setters, checked against the column header list.
      if(a != null && a.length() > 0 && !colHeaders.contains(a)) {
	 return;
      }

      if(b == null) {
	 colBackground.remove(a==null ? "" : a);
      }
      else {
	 colBackground.put(a==null ? "" : a, b);
      }
   }

   /**
    * Get the background of a column header.
    */
   public Color getColBackground(String a) {
      return (Color) colBackground.get(a==null ? "" : a);
   }

   /**
    * Set foreground of a row header.
    */
   public void setRowForeground(String a, Color b) {
      if(a != null && a.length() > 0 && !rowHeaders.contains(a)) {
	 return;
      }
      if(b == null) {
	 rowForeground.remove(a==null ? "" : a);
      }
      else {
	 rowForeground.put(a==null ? "" : a, b);
      }
   }

   /**
    * Get the foreground of a row header.
    */
   public Color getRowForeground(String a) {
      return (Color) rowForeground.get(a==null ? "" : a);
   }

   /**
    * Set foreground of a col header.
    */
   public void setColForeground(String a, Color b) {
      if(a != null && a.length() > 0 && !colHeaders.contains(a)) {
	 return;
      }
      if(b == null) {
	 colForeground.remove(a==null ? "" : a);
      }
      else {
	 colForeground.put(a==null ? "" : a, b);
      }
   }

   /**
    * Get the foreground of a col header.
    */
   public Color getColForeground(String a) {
      return (Color) colForeground.get(a==null ? "" : a);
   }

   /**
    * Set font of a row header.
    */
   public void setRowFont(String a, Font f) {
      if(a != null && a.length() > 0 && !rowHeaders.contains(a)) {
	 return;
      }
      if(f == null) {
	 rowFont.remove(a==null ? "" : a);
      }
      else {
	 rowFont.put(a==null ? "" : a, f);
      }
   }

   /**
    * Get the font of a row header.
    */
   public Font getRowFont(String a) {
      return (Font) rowFont.get(a==null ? "" : a);
   }

   /**
    * Set font of a col header.
    */
   public void setColFont(String a, Font f) {
      if(a != null && a.length() > 0 && !colHeaders.contains(a)) {
	 return;
      }
      if(f == null) {
	 colFont.remove(a==null ? "" : a);
      }
      else {
	 colFont.put(a==null ? "" : a, f);
      }
   }

   /**
    * Get the font of a column header.
    */
   public Font getColFont(String a) {
      return (Font) colFont.get(a==null ? "" : a);
   }

   /**
    * Add a model col to be used as row header.
    */
   public void addRowHeader(String a) {
      // indexOf compares with equals, so adding a name already present leaves the list and its
      // order unchanged.
      if(rowHeaders.indexOf(a) < 0) {
	 rowHeaders.addElement(a);
      }
   }

   /**
    * Get the model cols used for row headers.
    */
   public String[] getRowHeaders() {
      // Returns a new array in insertion order; changing it does not alter the header list.
      String[] header = new String[rowHeaders.size()];
      rowHeaders.copyInto(header);
      return header;
   }

   /**
    * Add a model col to be used as col header.
    */
   public void addColHeader(String a) {
      if(colHeaders.indexOf(a) < 0) {
	 colHeaders.addElement(a);
      }
   }

   /**
    * Get the model cols used for column header.
    */
   public String[] getColHeaders() {
      String[] header = new String[colHeaders.size()];
      colHeaders.copyInto(header);
      return header;
   }

   /**
    * Set cols to be summarized.
    */
   public void setSummaryCol(String sum) {
      // Appends one column to the summary list unless it is already there; earlier columns are
      // kept.
      if(this.sum.indexOf(sum) < 0) {
	 this.sum.addElement(sum);
      }
   }

   /**
    * Get cols to be summarized.
    */
   public String[] getSummaryCol() {
      String[] sums = new String[sum.size()];
      sum.copyInto(sums);
      return sums;
   }

   /**
    * Set summarized formula.
    */
   public void setFormula(String formula) {
      // Unlike setSummaryCol, this always appends, duplicates included, so the formula list can
      // differ in length from the summary column list.
      this.formula.addElement(formula);
   }

   /**
    * Get summarized formula.
    */
   public String[] getFormula() {
      String[] formulae = new String[formula.size()];
      formula.copyInto(formulae);
      return formulae;
   }

   /**
    * Get summarized formula.
    */
   public String getFormula(int i) {
      // Reads by position; an index outside 0..size-1 makes Vector throw
      // ArrayIndexOutOfBoundsException.
      return (String) formula.elementAt(i);
   }

   public void setRowOrder(int ord) {
      this.orderR = ord;
   }

   public int getRowOrder() {
      return orderR;
   }

   public void setColOrder(int ord) {
      this.orderC = ord;
   }

   public int getColOrder() {
      return orderC;
   }

   public void setKeepColHeader(boolean k) {
      keep = k;
   }

   public boolean isKeepColHeader() {
      return keep;
   }

   public void setFillBlankWithZero(boolean fillwithzero) {
      this.fillwithzero = fillwithzero;
   }

   public boolean isFillBlankWithZero() {
      return fillwithzero;
   }

   public void setRepeatRowLabels(boolean repeatRowLabels) {
      this.repeatRowLabels = repeatRowLabels;
   }

   public boolean isRepeatRowLabels() {
      return repeatRowLabels;
   }

   public void setRowTotalOnTop(boolean rowTotalOnTop) {
      this.rowTotalOnTop = rowTotalOnTop;
   }

   public boolean isRowTotalOnTop() {
      return rowTotalOnTop;
   }

   public void setColumnTotalOnFirst(boolean colTotalOnFirst) {
      this.colTotalOnFirst = colTotalOnFirst;
   }

   public boolean isColumnTotalOnFirst() {
      return colTotalOnFirst;
   }

   public void setPercentageDirection(int percentageDir) {
      // Only 1 and 2 are accepted; any other value is ignored and the previous direction,
      // initially 1, stays.
      if(percentageDir == 1 || percentageDir == 2) {
	 this.percentageDir = percentageDir;
      }
   }

   public int getPercentageDirection() {
      return percentageDir;
   }

   public void setSuppressRowGrandTotal(boolean supRowGrandTotal) {
      this.supRowGrandTotal = supRowGrandTotal;
   }

   public boolean isSuppressRowGrandTotal() {
      return supRowGrandTotal;
   }

   public void setSuppressColumnGrandTotal(boolean supColGrandTotal) {
      this.supColGrandTotal = supColGrandTotal;
   }

   public boolean isSuppressColumnGrandTotal() {
      return supColGrandTotal;
   }

   public void setSuppressRowGroupTotal(String col, boolean b) {
      supRowGroupTotal.put(col, new Boolean(b));
   }

   public void removeSuppressRowGroupTotal(String col) {
      supRowGroupTotal.remove(col);
   }

   public boolean getSuppressRowGroupTotal(String col) {
      Boolean b = (Boolean) supRowGroupTotal.get(col);
      // A column with no entry counts as suppressed, so this returns true until false is set
      // explicitly; removeSuppressRowGroupTotal restores that default.
      return b == null ? true : b.booleanValue();
   }

   public boolean[] getSuppressRowGroupTotal() {
      // Builds one flag per row header, in header order: with headers [A, B] and only A set to
      // false, the result is [false, true]. Entries for names that are not headers are not
      // reported.
      String[] tmp = getRowHeaders();
      boolean[] ret = new boolean[tmp.length];

      for(int i = 0; i < ret.length; i++) {
	 ret[i] = getSuppressRowGroupTotal(tmp[i]);
      }

      return ret;
   }

   public void setSuppressColumnGroupTotal(String col, boolean b) {
      supColGroupTotal.put(col, new Boolean(b));
   }

   public void removeSuppressColumnGroupTotal(String col) {
      supColGroupTotal.remove(col);
   }

   public boolean getSuppressColumnGroupTotal(String col) {
      Boolean b = (Boolean) supColGroupTotal.get(col);
      return b == null ? true : b.booleanValue();
   }

   public boolean[] getSuppressColumnGroupTotal() {
      String[] tmp = getColHeaders();
      boolean[] ret = new boolean[tmp.length];

      for(int i = 0; i < ret.length; i++) {
	 ret[i] = getSuppressColumnGroupTotal(tmp[i]);
      }

      return ret;
   }

   public void parseXML2(XMLTokenStream in)
      throws IOException, XMLException {
      Object obj = in.getToken();

      // text between the tags, such as line breaks, is skipped
      while(obj instanceof String) {
	 obj = in.getToken();
      }

      // Only a crosstab tag is read; if the first tag is anything else, the method returns with
      // the stream just past that tag.
      if(!((XMLTokenStream.Tag) obj).is("crosstab")) {
	 return;
      }

      String order;

      // Both orders go through Integer.parseInt, so a non-numeric value throws
      // NumberFormatException and the rest of the parse is not done.
      if((order = ((XMLTokenStream.Tag) obj).get("orderC")) != null) {
	 orderC = Integer.parseInt(order);
      }
      if((order = ((XMLTokenStream.Tag) obj).get("orderR")) != null) {
	 orderR = Integer.parseInt(order);
      }

      String keepHeader;

      if((keepHeader = ((XMLTokenStream.Tag) obj).get("keepHeader")) !=null){
	 // Only a case-insensitive "true" sets keep; any other present value clears it, and an absent
	 // attribute leaves it unchanged.
	 keep = keepHeader.equalsIgnoreCase("true");
      }

      // The formula attribute is appended as read, with no null check, so each parsed crosstab
      // adds exactly one formula entry.
      setFormula(((XMLTokenStream.Tag) obj).get("formula"));

      // Scans child tags until /crosstab or the end of the stream; text tokens and unknown tags
      // are passed over.
      while((obj = in.getToken()) != null) {
	 if(!(obj instanceof XMLTokenStream.Tag)) {
	    continue;
	 }
	 else if(((XMLTokenStream.Tag) obj).is("/crosstab")) {
	    break;
	 }
	 else if(((XMLTokenStream.Tag) obj).is("rowHeader")) {
	    // The token right after the rowHeader tag is taken as the header name, so the name text
	    // must directly follow the opening tag; colHeader and sumCol below work the same way.
	    addRowHeader((String) in.getToken());
	 }
	 else if(((XMLTokenStream.Tag) obj).is("colHeader")) {
	    addColHeader((String) in.getToken());
	 }
	 else if(((XMLTokenStream.Tag) obj).is("sumCol")) {
	    setSummaryCol((String) in.getToken());
	 }
      }
   }

   /**
    * Besides listing the crosstab's row headers, this list decides which names the row style
    * setters accept.
    */
   private Vector rowHeaders = new Vector();
   private Vector colHeaders = new Vector();
   private Vector sum = new Vector();
   private Vector formula = new Vector();
   private Hashtable supRowGroupTotal = new Hashtable();
   private Hashtable supColGroupTotal = new Hashtable();
   /**
    * Style maps are keyed by header name, with "" standing for a null or empty name.
    */
   private Hashtable rowBackground = new Hashtable();
   private Hashtable colBackground = new Hashtable();
   private Hashtable rowForeground = new Hashtable();
   private Hashtable colForeground = new Hashtable();
   private Hashtable rowFont = new Hashtable();
   private Hashtable colFont = new Hashtable();
   private int orderR = 0;
   private int orderC = 0;
   private boolean keep = false;
   private boolean repeatRowLabels = false;
   private boolean fillwithzero = false;
   private boolean rowTotalOnTop = false;
   private boolean colTotalOnFirst = false;
   private int percentageDir = 1;
   /**
    * Grand totals start suppressed; parseXML2 never changes these.
    */
   private boolean supRowGrandTotal = true;
   private boolean supColGrandTotal = true;
   private CrosstabGrid grid = null;
}

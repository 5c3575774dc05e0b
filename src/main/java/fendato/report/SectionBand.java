package fendato.report;

import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A band of a section: a container of elements at fixed positions. A band
 * is printed as a whole, once for the section (header and footer bands) or
 * once for each row of the section data (content bands). An element may be
 * bound to a column of the data; its value is then set from the row the
 * band is printed for.
 */
public class SectionBand extends FixedContainer {
   /**
    * Create an empty band.
    * @param report the report the elements belong to.
    */
   public SectionBand(ReportSheet report) {
      super(report);
   }

   /**
    * Get the band height in inches.
    */
   public float getHeight() {
      return height;
   }

   /**
    * Set the band height in inches.
    */
   public void setHeight(float inch) {
      this.height = inch;
   }

   /**
    * Check if the band is visible.
    */
   public boolean isVisible() {
      return visible;
   }

   /**
    * Set the visibility of the band.
    */
   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Check if the band height shrinks to the bottom of its lowest element.
    */
   public boolean isShrinkToFit() {
      return shrink;
   }

   /**
    * Set whether the band height shrinks to the bottom of its lowest
    * element.
    */
   public void setShrinkToFit(boolean shrink) {
      this.shrink = shrink;
   }

   /**
    * Check if the band is not printed when all its bound elements are
    * empty.
    */
   public boolean isSuppressBlank() {
      return suppressBlank;
   }

   /**
    * Set whether the band is not printed when all its bound elements are
    * empty.
    */
   public void setSuppressBlank(boolean suppress) {
      this.suppressBlank = suppress;
   }

   /**
    * Check if the band can be split across pages.
    */
   public boolean isBreakable() {
      return breakable;
   }

   /**
    * Set whether the band can be split across pages.
    */
   public void setBreakable(boolean breakable) {
      this.breakable = breakable;
   }

   /**
    * Check if a header band is printed again at the top of each page the
    * section continues on.
    */
   public boolean isRepeatHeader() {
      return repeatHeader;
   }

   /**
    * Set whether a header band is printed again on each page.
    */
   public void setRepeatHeader(boolean repeat) {
      this.repeatHeader = repeat;
   }

   /**
    * Check if the band is printed under the next band (the next band starts
    * at the top of this band).
    */
   public boolean isUnderlay() {
      return underlay;
   }

   /**
    * Set whether the band is printed under the next band.
    */
   public void setUnderlay(boolean underlay) {
      this.underlay = underlay;
   }

   /**
    * Check if a footer band is printed at the bottom of the page.
    */
   public boolean isAtBottom() {
      return atBottom;
   }

   /**
    * Set whether a footer band is printed at the bottom of the page.
    */
   public void setAtBottom(boolean bottom) {
      this.atBottom = bottom;
   }

   /**
    * Check if a group is kept on one page.
    */
   public boolean isKeepTogether() {
      return keepTogether;
   }

   /**
    * Set whether a group is kept on one page.
    */
   public void setKeepTogether(boolean keep) {
      this.keepTogether = keep;
   }

   /**
    * Check if a header band is kept on the page of the band that follows.
    */
   public boolean isOrphanControl() {
      return orphan;
   }

   /**
    * Set whether a header band is kept on the page of the band that
    * follows.
    */
   public void setOrphanControl(boolean orphan) {
      this.orphan = orphan;
   }

   /**
    * Check if a page break comes before the band.
    */
   public boolean isPageBefore() {
      return pageBefore;
   }

   /**
    * Set whether a page break comes before the band.
    */
   public void setPageBefore(boolean before) {
      this.pageBefore = before;
   }

   /**
    * Check if a page break comes after the band.
    */
   public boolean isPageAfter() {
      return pageAfter;
   }

   /**
    * Set whether a page break comes after the band.
    */
   public void setPageAfter(boolean after) {
      this.pageAfter = after;
   }

   /**
    * Get the background color, null if transparent.
    */
   public Color getBackground() {
      return bg;
   }

   /**
    * Set the background color.
    */
   public void setBackground(Color bg) {
      this.bg = bg;
   }

   /**
    * Get the top border line style.
    */
   public int getTopBorder() {
      return topBorder;
   }

   /**
    * Set the top border line style.
    */
   public void setTopBorder(int border) {
      this.topBorder = border;
   }

   /**
    * Get the left border line style.
    */
   public int getLeftBorder() {
      return leftBorder;
   }

   /**
    * Set the left border line style.
    */
   public void setLeftBorder(int border) {
      this.leftBorder = border;
   }

   /**
    * Get the bottom border line style.
    */
   public int getBottomBorder() {
      return bottomBorder;
   }

   /**
    * Set the bottom border line style.
    */
   public void setBottomBorder(int border) {
      this.bottomBorder = border;
   }

   /**
    * Get the right border line style.
    */
   public int getRightBorder() {
      return rightBorder;
   }

   /**
    * Set the right border line style.
    */
   public void setRightBorder(int border) {
      this.rightBorder = border;
   }

   /**
    * Get the top border color.
    */
   public Color getTopBorderColor() {
      return topColor;
   }

   /**
    * Set the top border color.
    */
   public void setTopBorderColor(Color color) {
      this.topColor = color;
   }

   /**
    * Get the left border color.
    */
   public Color getLeftBorderColor() {
      return leftColor;
   }

   /**
    * Set the left border color.
    */
   public void setLeftBorderColor(Color color) {
      this.leftColor = color;
   }

   /**
    * Get the bottom border color.
    */
   public Color getBottomBorderColor() {
      return bottomColor;
   }

   /**
    * Set the bottom border color.
    */
   public void setBottomBorderColor(Color color) {
      this.bottomColor = color;
   }

   /**
    * Get the right border color.
    */
   public Color getRightBorderColor() {
      return rightColor;
   }

   /**
    * Set the right border color.
    */
   public void setRightBorderColor(Color color) {
      this.rightColor = color;
   }

   /**
    * Get the column an element is bound to, null if the element is not
    * bound.
    * @param id the element ID.
    */
   public String getBinding(String id) {
      // Hashtable rejects a null key, so a null ID is answered with null here rather than passed
      // to get.
      return (id == null) ? null : (String) bindings.get(id);
   }

   /**
    * Bind an element to a column. A null column removes the binding.
    * @param id the element ID.
    * @param col the column header.
    */
   public void setBinding(String id, String col) {
      // Hashtable cannot hold a null value, so a null column is stored as the absence of an entry.
      if(col == null) {
         bindings.remove(id);
      }
      else {
         bindings.put(id, col);
      }
   }

   /**
    * Add an element with a separator line on its right side.
    */
   public void addElement(ReportElement elem, Rectangle box, Separator sep) {
      addElement(elem, box);
      // This relies on the two-argument addElement having just appended a null slot to seps, so
      // the last slot belongs to this element and is replaced with its separator.
      seps.setElementAt(sep, seps.size() - 1);
   }

   /**
    * Add an element at a position.
    * @param elem the element.
    * @param box the bounds of the element in points.
    */
   public void addElement(ReportElement elem, Rectangle box) {
      super.addElement(elem, box);
      // seps is kept parallel to the element list, one slot per element, null when it has no
      // separator, so that getSeparator(idx) and removeElement(idx) use the same index as the
      // elements.
      seps.addElement(null);
   }

   /**
    * Get the separator line of an element, null if none.
    */
   public Separator getSeparator(int idx) {
      return (Separator) seps.elementAt(idx);
   }

   /**
    * Remove an element and its binding.
    */
   public void removeElement(int idx) {
      // The binding is looked up through the element's ID, so it must be removed before the
      // element itself; the separator is removed at the same index to keep seps aligned with the
      // elements.
      bindings.remove(getElement(idx).getID());
      seps.removeElementAt(idx);
      super.removeElement(idx);
   }

   /**
    * Remove all elements and bindings.
    */
   public void removeAllElements() {
      // Bindings, separators and elements are cleared together so no binding or separator is left
      // for an element that is gone.
      bindings.clear();
      seps.removeAllElements();
      super.removeAllElements();
   }

   /**
    * Add a text element.
    * @param field the column the text is bound to, null for a fixed text.
    * @param text the text.
    * @param box the bounds of the text in points.
    * @return the ID of the new element.
    */
   public String addText(String field, String text, Rectangle box) {
      TextElementDef elem = new TextElementDef(getReport(), text);

      // The element is added before its binding is set; with a null field, setBinding only removes
      // an entry that does not exist, leaving a fixed text.
      addElement(elem, box);
      setBinding(elem.getID(), field);
      return elem.getID();
   }

   /**
    * Add a text box.
    * @param field the column the text box is bound to, null for a fixed
    * text.
    * @param text the text.
    * @param border the border line style.
    * @param align the alignment of the text in the box.
    * @param box the bounds of the text box in points.
    * @return the ID of the new element.
    */
   public String addTextBox(String field, String text, int border,
                            int align, Rectangle box) {
      TextBoxElementDef elem = new TextBoxElementDef(getReport(), text);

      elem.setBorder(border);
      elem.setTextAlignment(align);
      addElement(elem, box);
      setBinding(elem.getID(), field);
      return elem.getID();
   }

   /**
    * Add a text box with a fixed text.
    * @return the ID of the new element.
    */
   public String addTextBox(String text, int border, int align,
                            Rectangle box) {
      // A null field leaves the text box unbound, so its text is never replaced by a row value.
      return addTextBox(null, text, border, align, box);
   }

   /**
    * Add a table.
    * @param table the table data.
    * @param box the bounds of the table in points.
    * @return the index of the new element.
    */
   public int addTable(TableLens table, Rectangle box) {
      addElement(new TableElementDef(getReport(), table), box);
      // The index returned is the last one, matching how seps assumes each new element goes to the
      // end of the list.
      return getElementCount() - 1;
   }

   /**
    * Add a shape (a line, rectangle or oval) drawn in the band.
    */
   public void addShape(PageLayout.Shape shape) {
      shapes.addElement(shape);
   }

   /**
    * Get the number of shapes.
    */
   public int getShapeCount() {
      return shapes.size();
   }

   /**
    * Get a shape.
    */
   public PageLayout.Shape getShape(int idx) {
      return (PageLayout.Shape) shapes.elementAt(idx);
   }

   /**
    * Set the presenter used to paint the value of a field.
    * @param field the field (column) name.
    * @param presenter the presenter, null to paint the value as text.
    */
   public void setPresenter(String field, Presenter presenter) {
      // Hashtable cannot hold null, so a missing entry means the value is painted as text.
      if(presenter == null) {
         presenters.remove(field);
      }
      else {
         presenters.put(field, presenter);
      }
   }

   /**
    * Get the presenter used to paint the value of a field.
    */
   public Presenter getPresenter(String field) {
      return (Presenter) presenters.get(field);
   }

   /**
    * Get the value of a field in the row the band is printed for.
    */
   public Object getValue(String field) {
      return values.get(field);
   }

   /**
    * Set the value of a field. A null value removes the field.
    */
   public void setValue(String field, Object value) {
      // A null value is kept as a missing key, so getValue returns null for it and getFields never
      // lists it.
      if(value == null) {
         values.remove(field);
      }
      else {
         values.put(field, value);
      }
   }

   /**
    * Get the names of the fields with a value.
    */
   public Enumeration getFields() {
      return values.keys();
   }

   /**
    * Create a copy of the band, with copies of its elements.
    */
   public Object clone() {
      SectionBand band = (SectionBand) super.clone();
      // the element copies keep the IDs of the originals
      band.bindings = (Hashtable) bindings.clone();
      // Separators are copied one by one so that changing a border or color on the copy leaves the
      // original band unchanged.
      band.seps = new Vector();

      for(int i = 0; i < seps.size(); i++) {
         Separator sep = (Separator) seps.elementAt(i);
         band.seps.addElement(sep == null ? null : sep.clone());
      }

      band.shapes = new Vector();

      // Each shape is cloned for the same reason, so the copy can be edited on its own.
      for(int i = 0; i < shapes.size(); i++) {
         band.shapes.addElement(((PageLayout.Shape) shapes.elementAt(i)).clone());
      }

      // This is a shallow copy: the copy and the original share the same Presenter objects.
      band.presenters = (Hashtable) presenters.clone();
      // The copy starts with no row values; values are set again for each row the copy is printed
      // for.
      band.values = new Hashtable();
      return band;
   }

   public String toString() {
      return "SectionBand[" + getElementCount() + "]";
   }

   /**
    * A vertical line on the right side of an element in a band, used to
    * separate the columns of a band.
    */
   public static class Separator implements Serializable, Cloneable {
      /**
       * Create a separator.
       * @param x the x position of the line, in points.
       * @param border the line style.
       * @param color the line color.
       */
      public Separator(int x, int border, Color color) {
         this.x = x;
         this.border = border;
         this.color = color;
      }

      /**
       * Get the x position of the line in points.
       */
      public int getX() {
         return x;
      }

      /**
       * Get the line style.
       */
      public int getBorder() {
         return border;
      }

      /**
       * Set the line style.
       */
      public void setBorder(int border) {
         this.border = border;
      }

      /**
       * Get the line color.
       */
      public Color getColor() {
         return color;
      }

      /**
       * Set the line color.
       */
      public void setColor(Color color) {
         this.color = color;
      }

      public Object clone() {
         try {
            // Separator implements Cloneable, so the null branch is not reached; the fields are an
            // int pair and an immutable Color, so the shallow copy is a full one.
            return super.clone();
         }
         catch(CloneNotSupportedException ex) {
            return null;
         }
      }

      private int x;
      private int border;
      private Color color;
   }

   /**
    * Default band height is a quarter inch.
    */
   private float height = 0.25f;
   private boolean visible = true;
   private boolean shrink = false;
   private boolean suppressBlank = false;
   private boolean breakable = false;
   private boolean repeatHeader = false;
   private boolean underlay = false;
   private boolean atBottom = false;
   private boolean keepTogether = false;
   private boolean orphan = false;
   private boolean pageBefore = false;
   private boolean pageAfter = false;
   private Color bg = null;
   /**
    * 0 is NO_BORDER, so a new band has no border lines drawn until a style is set.
    */
   private int topBorder = 0;
   private int leftBorder = 0;
   private int bottomBorder = 0;
   private int rightBorder = 0;
   private Color topColor = Color.black;
   private Color leftColor = Color.black;
   private Color bottomColor = Color.black;
   private Color rightColor = Color.black;
   private Hashtable bindings = new Hashtable(); // element ID -> column
   private Vector seps = new Vector(); // Separator of each element
   private Vector shapes = new Vector(); // PageLayout.Shape
   private Hashtable presenters = new Hashtable(); // field -> Presenter
   private Hashtable values = new Hashtable(); // field -> value
}

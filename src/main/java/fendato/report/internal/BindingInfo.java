package fendato.report.internal;

import fendato.report.ReportLog;

import java.io.Serializable;

/**
 * BindingInfo records the binding information for an element in the
 * cell according to its location.
 * 
 *
 */
public class BindingInfo implements Serializable, Cloneable {
   /**
    * Constant represents Header type of BindingInfo.
    */
   public static final String HEADER = "Header";
   /**
    * Constant represents Content type of BindingInfo.
    */
   public static final String CONTENT = "Content";
   /**
    * Constant represents Footer type of BindingInfo.
    */
   public static final String FOOTER = "Footer";
   /**
    * Constructor.
    * @param eid id of target element.
    * @param row target row index.
    * @param type type of the elements. Must one of Content, Header,
    * Footer, else Content will be set.
    * @param level group level.
    */
   public BindingInfo(String eid, int row, Object type, int level) {
      // type must be non-null, because findType calls equals on it.
      this.id = eid;
      this.row = row;
      // The level is truncated to a short.
      this.level = (short) level;
      this.type = findType(type);
   }

   /**
    * Get Element ID.
    * @return element id.
    */
   public String getID() {
      return id;
   }

   /**
    * Get target row index.
    * @return target row index.
    */
   public int getRow() {
      return row;
   }

   /**
    * Get type of the elements.
    * @return type of the elements.
    */
   public Object getType() {
      return TYPES[type];
   }

   /**
    * Get group level.
    * @return group level.
    */
   public int getLevel() {
      return level;
   }

   /**
    * Get decimal points.
    * @return binding decimal points.
    */
   public int getDecimalPoints() {
      return decimal == null ? 0 : decimal[0];
   }

   /**
    * Set decimal points.
    * @param decimal binding decimal points.
    */
   public void setDecimalPoints(int decimal) {
      // The decimal array is shared with clones made by clone(int, Object, int), so this change
      // shows in both.
      this.decimal[0] = (short) decimal;
   }

   /**
    * Clone an BindingInfo with given row, type and level, ID
    * keeps the same.
    * @param row new Row index.
    * @param type new type.
    * @param level new level.
    * @return cloned data.
    */
   public BindingInfo clone(int row, Object type, int level) {
      try {
	 BindingInfo info = (BindingInfo) super.clone();
	 info.row = row;
	 info.type = findType(type);
	 info.level = (short) level;
	 return info;
      }
      catch(Exception ex) {
	 ReportLog.print(ex, 3);
	 return null;
      }
   }

   /**
    * Override hashCode().
    * @return hashCode of this object.
    */
   public int hashCode() {
      // Uses only id and row, which equal objects always share; id must be non-null.
      return id.hashCode() + row;
   }

   /**
    * Override equals(Object o).
    * @param o compared object.
    * @return true if equals, false otherwise.
    */
   public boolean equals(Object o) {
      if(o instanceof BindingInfo) {
         BindingInfo info = (BindingInfo) o;
         return (id.equals(info.id) && row == info.row &&
            type == info.type && level == info.level);
      }
      else {
         return false;
      }
   }

   /**
    * Find the Index of type in TYPES array.
    * @param type the type name.
    * @return the index in the TYPES array, 0 if not found.
    */
   private byte findType(Object type) {
      // Indexes into TYPES; any unknown type maps to Content (0).
      if(type.equals(TYPES[0])) {
         return 0;
      }

      if(type.equals(TYPES[1])) {
         return 1;
      }

      if(type.equals(TYPES[2])) {
         return 2;
      }

      return 0;
   }

   private static final String[] TYPES = new String[]{CONTENT, HEADER, FOOTER};
   /**
    * Element ID.
    */
   private String id;
   /**
    * Target row index.
    */
   private int row;
   /**
    * Type of this Element. 0: Content, 1: Header, 2: Footer.
    */
   private byte type;
   /**
    * Group level.
    */
   private short level;
   /**
    * Decimal points.
    */
   private short[] decimal = new short[] {0};
}

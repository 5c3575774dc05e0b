package fendato.report.script;

import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A TableArray shows a table to scripts as an array of rows, each row an
 * array of cells (a TableRow): table[row][col], where col is a column
 * index or a column header, and table.length is the number of rows (the
 * header rows included). Row 0 is the first header row.
 * <p>
 * The cell attributes of the table are arrays of the same form, members of
 * the array of values: table.foreground, background, font, alignment,
 * rowBorder, colBorder, rowBorderColor, colBorderColor, insets and span
 * (e.g. table.background[1][2] = [255, 0, 0]). Border rows and columns
 * start at -1, the border above the first row and left of the first
 * column.
 */
public class TableArray extends ScriptableObject implements ArrayObject {
   /**
    * Create an array of the values of a table.
    * @param table the table.
    */
   public TableArray(TableLens table) {
      this(table, false);
   }

   /**
    * Create an array of the values of a table.
    * @param table the table, null if a subclass gets it from an element.
    * @param data true if the array shows the data of an element (before
    * its binding) rather than the table it prints.
    */
   public TableArray(TableLens table, boolean data) {
      this(table, "Object", Object.class);
      // Set after the delegation, since the three-argument constructor leaves data false.
      this.data = data;
   }

   /**
    * Create an array of a cell attribute of a table.
    * @param table the table.
    * @param property the attribute name, as the getter and setter of the
    * table name it without get and set (e.g. Background).
    * @param pType the attribute type.
    */
   public TableArray(TableLens table, String property, Class pType) {
      this.table = table;
      this.property = property;
      this.pType = pType;
      // Every border attribute name contains "Border", so its rows and columns start at -1.
      this.min = (property.indexOf("Border") >= 0) ? -1 : 0;
   }

   /**
    * Get the table of this array.
    */
   public TableLens getElementTable() {
      return table;
   }

   /**
    * Get the type of the cells.
    */
   public Class getType() {
      return pType;
   }

   /**
    * Get the name of this script object's class.
    */
   public String getClassName() {
      return "Table";
   }

   /**
    * Check if the array has a member: length, or an attribute array.
    */
   public boolean has(String name, Scriptable start) {
      return name.equals("length") || getAttribute(name) >= 0 ||
         super.has(name, start);
   }

   /**
    * Check if the table has a row.
    */
   public boolean has(int row, Scriptable start) {
      TableLens tbl = getElementTable();

      // Row -1 is allowed only for border arrays and is not checked with moreRows.
      return tbl != null && row >= min && (row < 0 || tbl.moreRows(row));
   }

   /**
    * Get the number of rows (length) or an attribute array.
    */
   public Object get(String name, Scriptable start) {
      if(name.equals("length")) {
         return Integer.valueOf(getRowCount());
      }

      int idx = getAttribute(name);

      if(idx >= 0) {
         // A new attribute array on each access. It reads the table through this array, so it
         // follows a table that changes.
         return new AttributeArray(this, ATTRIBUTES[idx], TYPES[idx]);
      }

      return super.get(name, start);
   }

   /**
    * Get a row, an array of the cells of the row.
    */
   public Object get(int row, Scriptable start) {
      if(!has(row, start)) {
         return Undefined.instance;
      }

      // A new row object on each call, so a script holding a row does not see it replaced.
      TableRow obj = new TableRow(getElementTable(), row, property, pType);

      obj.setParentScope(getParentScope());
      return obj;
   }

   /**
    * Set a member. The length and the attribute arrays can not be set.
    */
   public void put(String name, Scriptable start, Object value) {
      if(!name.equals("length") && getAttribute(name) < 0) {
         super.put(name, start, value);
      }
   }

   /**
    * Set a row: the items of an array are set to the cells of the row.
    */
   public void put(int row, Scriptable start, Object value) {
      // Only rows that exist can be set. A value that is not an array is ignored.
      Object row0 = get(row, start);

      if(row0 instanceof TableRow && value instanceof Scriptable &&
         PropertyDescriptor.isArray(value))
      {
         Scriptable arr = (Scriptable) value;
         Object len = arr.get("length", arr);
         // An array without a numeric length sets nothing.
         int n = (len instanceof Number) ? ((Number) len).intValue() : 0;

         for(int i = 0; i < n; i++) {
            ((TableRow) row0).put(i, (TableRow) row0, arr.get(i, arr));
         }
      }
   }

   /**
    * Get the primitive value: true as a boolean, NaN as a number, this
    * object otherwise.
    */
   public Object getDefaultValue(Class hint) {
      return ElementScriptable.getDefaultValue(hint, this);
   }

   /**
    * Get the member names.
    */
   public Object[] getIds() {
      return new Object[] {"length"};
   }

   /**
    * Get the number of rows of the table, the header rows included.
    */
   private int getRowCount() {
      TableLens tbl = getElementTable();

      if(tbl == null) {
         return 0;
      }

      int n = tbl.getRowCount();

      // A negative count means the row count is not known, so rows are counted with moreRows.
      if(n < 0) {
         for(n = 0; tbl.moreRows(n); n++) {
         }
      }

      return n;
   }

   /**
    * Get the index of an attribute array by its member name, -1 if the
    * name is not an attribute or this array is not the array of values.
    */
   private int getAttribute(String name) {
      // Only the array of values has attribute arrays, so table.background.font is not a member.
      if(!property.equals("Object")) {
         return -1;
      }

      for(int i = 0; i < ATTRIBUTES.length; i++) {
         // Case-insensitive, so table.background matches Background.
         if(ATTRIBUTES[i].equalsIgnoreCase(name)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * An attribute array of the table of a value array.
    */
   private static class AttributeArray extends TableArray {
      AttributeArray(TableArray base, String property, Class pType) {
         // The table is null here. Every read goes through getElementTable, which returns the
         // table of the base.
         super(null, property, pType);
         this.base = base;
         // The parent scope of the base is taken once, at creation.
         setParentScope(base.getParentScope());
      }

      public TableLens getElementTable() {
         return base.getElementTable();
      }

      private TableArray base;
   }

   /**
    * ATTRIBUTES and TYPES are parallel arrays: the type of an attribute is at the same index.
    */
   private static final String[] ATTRIBUTES = {
      "Foreground", "Background", "Font", "Alignment", "RowBorder",
      "ColBorder", "RowBorderColor", "ColBorderColor", "Insets", "Span"};
   private static final Class[] TYPES = {
      Color.class, Color.class, Font.class, int.class, int.class, int.class,
      Color.class, Color.class, Insets.class, Dimension.class};

   /**
    * True if the array shows the data of an element before its binding.
    */
   protected boolean data;
   private TableLens table;
   private String property;
   private Class pType;
   private int min;
}

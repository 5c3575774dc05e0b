package fendato.report.script;

import fendato.report.ReportLog;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.AttributeTableLens;
import fendato.report.style.TableStyle;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * TableRow allows script to access a row in a TableLens.
 */
public class TableRow extends ScriptableObject implements ArrayObject {
   /**
    * Create a TableRow.
    * @param table table lens.
    * @param row row number.
    */
   public TableRow(TableLens table, int row) {
      this(table, row, "Object", objectClass == null ?
	 (objectClass = classForName("java.lang.Object")) : objectClass);
   }

   /**
    * Create a TableRow.
    * @param table table lens.
    * @param row row number.
    * @param property the method postfix of setter (without set) and
    * getter (without get).
    * @param pType the type of the property.
    */
   public TableRow(TableLens table, int row, String property, Class pType) {
      this.table = table;
      this.row = row;
      this.property = property;
      this.pType = pType;
      // Border properties also accept index -1, so the lowest valid column index drops to -1 for
      // them; every other property starts at 0.
      this.min = (property.indexOf("Border") >= 0) ? -1 : 0;
      this.length = table.getColCount();
	   
      // find the property method
      while(true) {
	 try {
	    setMethod = table.getClass().getMethod("set" + property, 
         new Class[] { int.class, int.class, pType }); 
	    break;
	 }
	 catch(Throwable exc) {
	    // When the table has no setter for this property, unwrap a TableStyle or a plain
	    // AttributeTableLens and retry on the table it wraps. Any other table stops the search,
	    // leaving setMethod null so writes only log an error.
	    if(table instanceof TableStyle || 
	    table.getClass().equals(
       attributeTableLensClass == null ? 
           (attributeTableLensClass = 
              classForName("fendato.report.lens.AttributeTableLens")) : 
           attributeTableLensClass)) 
	    {
	       // The field is updated along with the local, so reads, writes and the column map all
	       // use the unwrapped table.
	       this.table = table = ((AttributeTableLens) table).getTable();
	    }
	    else {
	       break;
	    }
	 }
      }

      try {
          // The getter is looked up on the TableLens interface rather than the concrete class, so
          // it is found for any table that declares it there. If the lookup fails, getMethod stays
          // null and reads return undefined.
          getMethod = (tableLensClass == null ?
              (tableLensClass = classForName("fendato.report.TableLens")) :
              tableLensClass).getMethod("get" + property,
              new Class[] { int.class, int.class });
      }
      catch(Throwable exc) {
      }

       // map column name to number
      for(int i = 0; i < table.getColCount(); i++) {
	 // Row 0 is taken as the header row: each non-null header text maps to its column index. With
	 // duplicate headers, the last column wins.
	 Object obj = table.getObject(0, i);

	 if(obj != null) {
	    colmap.put(obj.toString(), new Integer(i));
	 }
      }
   }

   public void setRow(int row) {
      this.row = row;
   }

   public Class getType() {
      return pType;
   }

   /**
    * Get the name of the class of this object.
    */
   public String getClassName() {
      return "TableRow";
   }

   /**
    * Test if a name is a defined member of the object.
    */
   public boolean has(String name, Scriptable scope) {
      if(name.equals("length")) {
	 return true;
      }
      return colmap.get(name) != null || super.has(name, scope);
   }

   /**
    * Test if an index is a member of the array.
    */
   public boolean has(int index, Scriptable scope) {
      return index >= min && index < length;
   }

   /**
    * Get the member of the object with the given name.
    */
   public Object get(String name, Scriptable scope) {
      if(name.equals("length")) {
	 return new Integer(length);
      }

      Object col = colmap.get(name);

      // A qualified name such as "T.col" falls back to its part after the last dot, and the match
      // is cached under the full name.
      if(col == null) {
	 String cname = name.substring(name.lastIndexOf('.') + 1);
	 col = colmap.get(cname);

	 if(col != null) {
	    colmap.put(name, col);
	 }
      }

      // colmap holds three kinds of value: an Integer for a column of this table, a TableCol for a
      // column found in a base table, or the string "not found" for a failed lookup.
      if(col instanceof Integer) {
	 if(getMethod != null) {
	    try {
	       return getMethod.invoke(table, new Object[] { new Integer(row), col });
	    }
	    catch(Exception exc) {
	       ReportLog.print(exc, 4);
	    }
	 }
      }
      else {
	 TableCol tcol = findColumn(name);

	 // A negative base row means the filter has no base row for this row, so no value is read from
	 // the base table.
	 if(tcol != null && tcol.getMethod != null && tcol.row >= 0) {
	    try {
	       return tcol.getMethod.invoke(tcol.table, new Object[] { 
					    new Integer(tcol.row), 
					    new Integer(tcol.column) });
	    }
	    catch(Exception exc) {
	       ReportLog.print(exc, 4);
	    }
         }
	 else {
	    // This marker makes findColumn return null at once next time, so the filter chain is not
	    // scanned again. It also keeps the name in getIds.
	    colmap.put(name, "not found");
	    ReportLog.print("Column not found: " + name, 4);
	 }	 
      }

      // On any failure this falls back to an ordinary script property of the same name.
      return super.get(name, scope);
   }

   /**
    * Get the member of this object with the given index.
    */
   public Object get(int index, Scriptable scope) {
      if(index >= min && index < length && getMethod != null) {
	 try {
	    return getMethod.invoke(table, new Object[] { new Integer(row), new Integer(index) });
	 }
	 catch(Exception exc) {
            ReportLog.print(exc, 4);
	 }
      }

      return Undefined.instance;
   }

   /**
    * Put a value in the table.
    * @param name name of the column.
    * @param scope scope.
    * @param val value to add.
    */
   public void put(String name, Scriptable scope, Object val) {
      Object col = colmap.get(name);

      if(col instanceof Integer) {
	 put(((Integer) col).intValue(), scope, val);
	 return;
      }

      TableCol tcol = findColumn(name);

      if(tcol != null && tcol.setMethod != null) {
	 try {
	    tcol.setMethod.invoke(tcol.table, new Object[] { 
				  new Integer(tcol.row), 
				  new Integer(tcol.column), val });
	    return;
	 }
	 catch(Exception exc) {
	    ReportLog.print(exc, 4);
	 }
      }

      if(!name.equals("length")) {
	 super.put(name, scope, val);
      }
   }

   /**
    * Put a value in the table.
    * @param index column index.
    * @param scope scope.
    * @param val value to add.
    */
   public void put(int index, Scriptable scope, Object val) {
      // Only the upper bound is checked here, so the table setter is left to reject an index below
      // min.
      if(setMethod != null && index < length) {
	 try {
	    setMethod.invoke(table, new Object[] { new Integer(row), new Integer(index),
						   PropertyDescriptor.convert(val, pType) });
	 }
	 catch(Exception exc) {
	    ReportLog.print(exc, 4);
	 }
      }
      else {
	 ReportLog.print("Property can not be modified: " + property, 4);
      }
   }

   public Object getDefaultValue(Class typeHint) {
      if(typeHint == ScriptRuntime.BooleanClass) {
         return Boolean.TRUE;
      }
      else if(typeHint == ScriptRuntime.NumberClass) {
         return ScriptRuntime.NaNobj;
      }

      return this;
   }

   /**
    * Get all ids.
    */
   public Object[] getIds() {
      // The extra slot holds "length", which has no entry in colmap.
      Object ids[] = new Object[colmap.size() + 1];
      Enumeration enu = colmap.keys();

      for(int i = 0; enu.hasMoreElements(); i++) {
	 ids[i] = enu.nextElement();
      }

      ids[ids.length - 1] = "length";
      return ids;
   }

   /**
    * Test whether a value is an instance of this object.
    */
   public boolean hasInstance(Scriptable value) { 
      return false;
   }

   /**
    * Get the prototype of this object.
    */
   public Scriptable getPrototype() {
      return prototype;
   }

   /**
    * Set the prototype of this object.
    */
   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   /**
    * Find a TableCol by column name. This will search up the table chain
    * if not found in the current table.
    */
   private TableCol findColumn(String cname) {
      // Any cached entry that is not a TableCol, such as an Integer or the not-found marker,
      // yields null without searching again.
      Object obj = colmap.get(cname);

      if(obj != null) {
	 return (obj instanceof TableCol) ? (TableCol) obj : null;
      }

      TableLens table = this.table;

      // The search walks down the filter chain one level at a time. The row is converted through
      // each filter's getBaseRowIndex at every step, so a match several levels down gets a row
      // mapped through all filters above it.
      int brow = row;

      while(table instanceof TableFilter) {
	 TableFilter tfilter = (TableFilter) table;
	    
	 table = tfilter.getTable();

	 if(brow >= 0) {
	    brow = tfilter.getBaseRowIndex(brow);
	 }

	 for(int i = 0; i < table.getColCount(); i++) {
	    obj = table.getObject(0, i);

	    if(obj != null && obj.toString().equals(cname)) {
	       TableCol tcol = new TableCol();
	       tcol.table = table;
	       tcol.column = i;
	       // The row is captured when the column is first found and cached. A later setRow does
	       // not update this cached base row.
	       tcol.row = brow;

	       try {
		  tcol.getMethod = table.getClass().getMethod("get" + property, 
         new Class[] { int.class, int.class });
	       }
	       catch(Throwable exc)
	       {}

	       try {
		  tcol.setMethod = 
	       table.getClass().getMethod("set" + property, new Class[] { int.class, int.class, pType });
	       }
	       catch(Throwable exc)
	       {}

	       colmap.put(cname, tcol);
	       return tcol;
	    }
	 }
      }

      return null;
   }

   public String toString() {
      return super.toString() + colmap.toString();
   }

   /**
    * Maintain a column descriptor.
    */
   static class TableCol {
      TableLens table;
      Method setMethod = null;
      Method getMethod = null;
      int column = 0;
      int row = 0;

      public String toString() {
	 return table + "[" + column + "]";
      }
   }   

   /**
    * A missing class is rethrown as an Error, so callers need not handle a checked exception.
    */
   static Class classForName(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   Scriptable prototype;
   TableLens table;
   Method setMethod = null;
   Method getMethod = null;
   String property = "Object";
   Class pType = objectClass == null ?
      (objectClass = classForName("java.lang.Object")) : objectClass;
   int row;
   int length;
   int min = 0;
   Hashtable colmap = new Hashtable();

   static Class objectClass;
   static Class attributeTableLensClass;
   static Class tableLensClass;
}

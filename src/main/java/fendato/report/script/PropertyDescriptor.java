package fendato.report.script;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.Painter;
import fendato.report.Position;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.TableLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.lens.TableChartLens;
import fendato.report.painter.ImagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.text.Format;
import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * A PropertyDescriptor describes a property that a script object shows to
 * scripts: the getter and setter methods, the type of the property, and
 * optionally the object the methods are called on and leading arguments
 * passed to them. Values from scripts are converted to the property type
 * before they are set.
 */
public class PropertyDescriptor {
   /**
    * Create a descriptor of a property read and written on the object
    * passed to get and set.
    * @param getM the getter, called with no argument.
    * @param setM the setter, called with the value, null if read only.
    * @param type the property type.
    */
   public PropertyDescriptor(Method getM, Method setM, Class type) {
      this(getM, setM, type, null, null);
   }

   /**
    * Create a descriptor of a property.
    * @param getM the getter.
    * @param setM the setter, null if read only.
    * @param type the property type.
    * @param target the object the methods are called on, null to call
    * them on the object passed to get and set.
    * @param args the arguments passed before the value (e.g. the key of a
    * keyed property), null for none.
    */
   public PropertyDescriptor(Method getM, Method setM, Class type,
                             Object target, Object[] args) {
      this.getM = getM;
      this.setM = setM;
      this.type = type;
      this.target = target;
      // Never null, so set can copy and pass it without a check.
      this.args = (args == null) ? new Object[0] : args;
   }

   /**
    * Create a descriptor of a property whose value is a fixed script
    * object, and whose setter takes the value assigned to the property.
    * @param value the value returned by get.
    * @param setM the setter, null if read only.
    * @param type the type of the values the setter takes.
    */
   public PropertyDescriptor(Object value, Method setM, Class type) {
      this(null, setM, type, null, null);
      // With no getter, get returns this fixed value.
      this.value = value;
   }

   /**
    * Get the property type.
    */
   public Class getType() {
      return type;
   }

   /**
    * Get the property value.
    * @param obj the object (element) the property belongs to.
    */
   public Object get(Object obj) throws Exception {
      if(getM == null) {
         return value;
      }

      // A target set in the constructor overrides the object passed in.
      return getM.invoke((target != null) ? target : obj, args);
   }

   /**
    * Set the property value. The value is converted to the property type.
    * @param obj the object (element) the property belongs to.
    * @param val the value from the script.
    */
   public void set(Object obj, Object val) throws Exception {
      if(setM == null) {
         throw new Exception("Property is read only");
      }

      Object[] params = new Object[args.length + 1];

      System.arraycopy(args, 0, params, 0, args.length);
      // Only the value is converted; the leading arguments are passed as given.
      params[args.length] = convert(val, type);
      setM.invoke((target != null) ? target : obj, params);
   }

   /**
    * Convert a script value to a Java type. Script wrappers are unwrapped,
    * numbers and strings are converted to the primitive types, arrays to
    * Java arrays (item by item), and arrays of numbers to colors
    * ([r, g, b]), insets ([top, left, bottom, right]), dimensions and sizes
    * ([width, height]), positions ([x, y]) and rectangles. A number is an
    * RGB color, a string a font (as StyleFont.toString writes it), a
    * format is [type, pattern], an image is read from a path, URL or
    * bytes, and a table (an array of rows) or chart data (an array of
    * datasets) becomes a table or chart lens. A string names a constant of
    * the type (e.g. 'DEFAULT') or a class whose instance is created.
    * @param val the value.
    * @param type the type to convert to, null or Object for no conversion.
    * @return the converted value.
    */
   public static Object convert(Object val, Class type) {
      val = ScriptEngine.unwrap(val);

      // Script strings can be other CharSequence classes; as Strings they pass the String checks
      // below.
      if(val instanceof CharSequence && !(val instanceof String)) {
         val = val.toString();
      }

      if(type == null || type == Object.class) {
         // Only script arrays are converted, to Object[]; any other value is returned as it is.
         Object[] items = (val instanceof Scriptable) ? toObjects(val) : null;

         return (items == null) ? val : convert(items, Object[].class);
      }

      // Before the null check, so null assigned to a primitive becomes 0, false or '\0'.
      if(type.isPrimitive()) {
         return toPrimitive(val, type);
      }

      if(val == null || type.isInstance(val)) {
         return val;
      }

      if(Number.class.isAssignableFrom(type) || type == Boolean.class ||
         type == Character.class)
      {
         // A Number type not listed, such as BigDecimal, is converted as a double.
         return toPrimitive(val, type == Integer.class ? int.class :
            type == Double.class ? double.class :
            type == Float.class ? float.class :
            type == Long.class ? long.class :
            type == Short.class ? short.class :
            type == Byte.class ? byte.class :
            type == Boolean.class ? boolean.class :
            type == Character.class ? char.class : double.class);
      }

      if(type == String.class) {
         return Context.toString(val);
      }

      // Nested arrays convert recursively. For example, [1, 2] to int[] gives {1, 2}, and 'a' to
      // String[] gives {"a"}.
      if(type.isArray()) {
         Object[] items = toObjects(val);

         if(items == null) {
            items = new Object[] {val};
         }

         Class ctype = type.getComponentType();
         Object arr = Array.newInstance(ctype, items.length);

         for(int i = 0; i < items.length; i++) {
            Array.set(arr, i, convert(items[i], ctype));
         }

         return arr;
      }

      // Checked before the generic array handling, so a TableArray keeps its own table.
      if(val instanceof TableArray && type.isAssignableFrom(TableLens.class)) {
         return ((TableArray) val).getElementTable();
      }

      if(val instanceof TableArray && type == ChartLens.class) {
         return new TableChartLens(((TableArray) val).getElementTable());
      }

      Object[] items = toObjects(val);

      if(items != null) {
         // Null when the type is not made from an array or there are too few items, so the checks
         // below still apply.
         Object obj = fromArray(items, type);

         if(obj != null) {
            return obj;
         }
      }

      if(type == Color.class && val instanceof Number) {
         // Only the low 24 bits are used, e.g. 0xFF0000 (16711680) is red.
         return new Color(((Number) val).intValue());
      }

      if(type == Date.class && val instanceof Number) {
         return new Date(((Number) val).longValue());
      }

      if(type == Image.class && (val instanceof String || val instanceof URL ||
                                 val instanceof byte[]))
      {
         return ScriptEngine.getImage(val);
      }

      if(type == Painter.class && val instanceof Image) {
         return new ImagePainter((Image) val);
      }

      if(val instanceof String) {
         Object obj = fromString((String) val, type);

         if(obj != null) {
            return obj;
         }
      }

      // May throw when the value cannot be converted; set passes it on to the caller, which logs
      // it.
      return Context.jsToJava(val, type);
   }

   /**
    * Check if an object is an array: a Java array, a script array or one
    * of the script array objects.
    */
   public static boolean isArray(Object obj) {
      obj = ScriptEngine.unwrap(obj);

      return obj != null && (obj.getClass().isArray() ||
         obj instanceof NativeArray || obj instanceof ArrayObject);
   }

   /**
    * Get the items of an array as strings. A value that is not an array
    * is an array of one item.
    * @param obj a Java or script array.
    */
   public static String[] splitStr(Object obj) {
      obj = ScriptEngine.unwrap(obj);

      Object[] items = toObjects(obj);

      if(items == null) {
         // Null gives an empty array; a null item below gives "".
         items = (obj == null) ? new Object[0] : new Object[] {obj};
      }

      String[] strs = new String[items.length];

      for(int i = 0; i < items.length; i++) {
         Object item = ScriptEngine.unwrap(items[i]);
         strs[i] = (item == null) ? "" : Context.toString(item);
      }

      return strs;
   }

   /**
    * Get the items of a Java array or a script array (an object with a
    * length and indexed items), null if the object is not an array.
    */
   private static Object[] toObjects(Object val) {
      if(val == null) {
         return null;
      }

      if(val.getClass().isArray()) {
         Object[] items = new Object[Array.getLength(val)];

         for(int i = 0; i < items.length; i++) {
            items[i] = Array.get(val, i);
         }

         return items;
      }

      if(val instanceof Scriptable) {
         Scriptable arr = (Scriptable) val;

         // Only these two classes count; other script objects with a length are not arrays.
         if(!(arr instanceof NativeArray) && !(arr instanceof ArrayObject)) {
            return null;
         }

         Object len = arr.get("length", arr);

         if(!(len instanceof Number)) {
            return null;
         }

         // Items missing from a script array come back as the value get returns for them, not
         // null.
         Object[] items = new Object[((Number) len).intValue()];

         for(int i = 0; i < items.length; i++) {
            items[i] = ScriptEngine.unwrap(arr.get(i, arr));
         }

         return items;
      }

      return null;
   }

   /**
    * Convert a number, string or boolean to a primitive type.
    */
   private static Object toPrimitive(Object val, Class type) {
      if(type == boolean.class) {
         // Script truthiness applies, so "" and 0 become false.
         return Boolean.valueOf(val != null && Context.toBoolean(val));
      }

      if(type == char.class) {
         String str = (val == null) ? "" : Context.toString(val);
         // Only the first character is kept; an empty string gives '\0'.
         return Character.valueOf(str.length() > 0 ? str.charAt(0) : '\0');
      }

      double num = (val == null) ? 0 : Context.toNumber(val);

      // NaN becomes 0, so 'abc' converted to int gives 0.
      if(Double.isNaN(num)) {
         num = 0;
      }

      // Java casts apply: int and long clamp out-of-range values, while short and byte wrap, e.g.
      // 70000 to short gives 4464.
      if(type == int.class) {
         return Integer.valueOf((int) num);
      }
      else if(type == long.class) {
         return Long.valueOf((long) num);
      }
      else if(type == float.class) {
         return Float.valueOf((float) num);
      }
      else if(type == short.class) {
         return Short.valueOf((short) num);
      }
      else if(type == byte.class) {
         return Byte.valueOf((byte) num);
      }

      return Double.valueOf(num);
   }

   /**
    * Make an object of a type from the items of an array, null if the
    * type is not made from an array.
    */
   private static Object fromArray(Object[] items, Class type) {
      // Extra items are ignored; components outside 0 to 255 make the Color constructor throw.
      if(type == Color.class && items.length >= 3) {
         return new Color(toInt(items[0]), toInt(items[1]), toInt(items[2]));
      }
      else if(type == Insets.class && items.length >= 4) {
         return new Insets(toInt(items[0]), toInt(items[1]), toInt(items[2]),
                           toInt(items[3]));
      }
      else if(type == Rectangle.class && items.length >= 4) {
         return new Rectangle(toInt(items[0]), toInt(items[1]),
                              toInt(items[2]), toInt(items[3]));
      }
      else if(type == Dimension.class && items.length >= 2) {
         return new Dimension(toInt(items[0]), toInt(items[1]));
      }
      else if(type == Size.class && items.length >= 2) {
         // Size and Position keep fractions; the other types truncate each item to an int.
         return new Size((float) Context.toNumber(items[0]),
                         (float) Context.toNumber(items[1]));
      }
      else if(type == Position.class && items.length >= 2) {
         return new Position((float) Context.toNumber(items[0]),
                             (float) Context.toNumber(items[1]));
      }
      else if(Format.class.isAssignableFrom(type) && items.length >= 2) {
         // [type, pattern]; further items are ignored.
         return Common.getFormat(Context.toString(items[0]),
                                 Context.toString(items[1]));
      }
      else if(type == TableLens.class) {
         // an array of rows, the first row is the header
         DefaultTableLens table = new DefaultTableLens(items.length, 0);
         int ncol = 0;

         for(int r = 0; r < items.length; r++) {
            Object[] row = toObjects(items[r]);
            row = (row == null) ? new Object[] {items[r]} : row;

            if(row.length > ncol) {
               ncol = row.length;
               table.setColCount(ncol);
            }

            for(int c = 0; c < row.length; c++) {
               table.setObject(r, c, ScriptEngine.unwrap(row[c]));
            }
         }

         return table;
      }
      else if(type == ChartLens.class) {
         // an array of datasets
         int size = 0;

         for(int i = 0; i < items.length; i++) {
            Object[] set = toObjects(items[i]);
            // A dataset that is not an array counts as one value. For example, [[1, 2, 3], 5]
            // gives two datasets of size 3, the second with only its first value set.
            size = Math.max(size, (set == null) ? 1 : set.length);
         }

         DefaultChartLens chart = new DefaultChartLens(items.length, size);

         for(int i = 0; i < items.length; i++) {
            Object[] set = toObjects(items[i]);
            set = (set == null) ? new Object[] {items[i]} : set;

            for(int j = 0; j < set.length; j++) {
               // Non-numeric values become 0 through the NaN rule of toPrimitive.
               chart.setData(i, j, (Number) convert(set[j], Double.class));
            }
         }

         return chart;
      }

      return null;
   }

   /**
    * Make an object of a type from a string: a color code or name, a font,
    * a constant of the type with the name, or an instance of the class
    * with the name. Null if none applies.
    */
   private static Object fromString(String str, Class type) {
      if(type == Color.class) {
         try {
            // Accepts codes such as '#FF0000' or '0xFF0000'; other strings fall through to the
            // constant names of Color, e.g. 'red'.
            return Color.decode(str);
         }
         catch(NumberFormatException ex) {
            // try a color name
         }
      }
      else if(type == Font.class) {
         return StyleFont.decode(str);
      }

      Field[] fields = type.getFields();

      for(int i = 0; i < fields.length; i++) {
         int mod = fields[i].getModifiers();

         // Public static fields only, matched ignoring case; the first match in getFields order
         // wins.
         if(Modifier.isStatic(mod) && fields[i].getName().equalsIgnoreCase(str) &&
            type.isAssignableFrom(fields[i].getType()))
         {
            try {
               return fields[i].get(null);
            }
            catch(Exception ex) {
               // not accessible
            }
         }
      }

      try {
         // Only a class assignable to the type is created, through its public no-argument
         // constructor; any failure gives null.
         Class cls = Class.forName(str);

         if(type.isAssignableFrom(cls)) {
            return cls.newInstance();
         }
      }
      catch(Throwable ex) {
         // not a class name
      }

      return null;
   }

   private static int toInt(Object val) {
      return ((Integer) toPrimitive(ScriptEngine.unwrap(val), int.class)).intValue();
   }

   private Method getM;
   private Method setM;
   private Class type;
   private Object target;
   private Object[] args;
   private Object value;
}

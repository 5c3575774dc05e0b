package fendato.uql;

import fendato.report.Comparer;
import fendato.report.ReportLog;
import fendato.report.filter.DateComparer;
import fendato.report.filter.DateTimeComparer;
import fendato.report.filter.DefaultComparer;
import fendato.report.filter.TimeComparer;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XValueNode;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * This class represents a condition.
 * A general condition should be the comparison condition like:
 * 	between(a,b), great-than a, less-than b, one of (a), equal to (a),
 * 	null and starting with.
 * In terms of types there are: boolean, char, byte, short, integer,
 * double, date, time, timeInstant and string.
 * Note that a condition can contain value(s), depending on the specific
 * comparison.
 *
 * @see ConditionItem
 */
public class Condition implements Serializable, Cloneable {
   /**
    * Equal to.
    */
   public static final int EQUAL_TO = 1;
   /**
    * One of (values).
    */
   public static final int ONE_OF = 2;
   /**
    * Less-than value.
    */
   public static final int LESS_THAN = 3;
   /**
    * Greater-than value.
    */
   public static final int GREATER_THAN = 4;
   /**
    * Between first and second values.
    */
   public static final int BETWEEN = 5;
   /**
    * Starting with value.
    */
   public static final int STARTING_WITH = 6;
   /**
    * Containing value.
    */
   public static final int CONTAINS = 7;
   /**
    * No value, just null.
    */
   public static final int NULL = 8;

   /**
    * Constructor.
    */
   public Condition() {
      this("string"); // default
   }

   /**
    * Constructor.
    * @param type condition type.
    */
   public Condition(String type) {
      // The type must be set before removeAllValues, since later addValue calls convert each value
      // by this type.
      this.type = type;
      op = EQUAL_TO;
      removeAllValues();
   }

   /**
    * Get the type of the condition.
    * @return the type of the condition.
    */
   public String getType() {
      return type;
   }

   /**
    * Set the type of the condition.
    * @param type condition type.
    */
   public void setType(String type) {
      this.type = type;

      // allDateFmt is static, so this choice applies to every Condition and to getDate. A type
      // other than these three leaves the previous format in place.
      if(type.equals("timeInstant")) {
	 allDateFmt = timeInstantFmt;
      }
      else if(type.equals("time")) {
	 allDateFmt = timeFmt;
      }
      else if(type.equals("date")) {
	 allDateFmt = dateFmt;
      }

      // Values already added as strings are parsed again under the new type. Values parsed earlier
      // under another type are left as they are.
      convertType();
   }

   /**
    * Check if the condition is negated. Default is false.
    */
   public boolean isNegated() {
      return negated;
   }

   /**
    * Set the condition to be negated. Default is false.
    * @param negated a boolean flag.
    */
   public void setNegated(boolean negated) {
      this.negated = negated;
   }

   /**
    * Set the operation condition. Default is EQUAL_TO.
    * Resets the equal flag.
    * @param op operation condition.
    */
   public void setOperation(int op) {
      this.op = op;
      // Changing the operation always clears "or equal to", so setEqual has to be called after
      // setOperation, as parseXML does.
      this.equal = false;
   }

   /**
    * Get the operation condition.
    */
   public int getOperation() {
      return op;
   }

   /**
    * Set the equal flag. When this flag is true and the operation condition
    * is GREATER_THAN or LESS_THAN, then 'or equal to' will be added to the
    * comparison.
    * @param equal equal flag.
    */
   public void setEqual(boolean equal) {
      this.equal = equal;
   }

   /**
    * Check if the equal flag is true.
    */
   public boolean isEqual() {
      return equal;
   }

   /**
    * Add a value field. Values' usage depends on the operation conditions.
    * @param value value to add. Objects should be simple wrappers like Integer,
    * Boolean, Float and so on. Complex user defined objects such as those in the
    * built, currently not supported.
    * @see #getObject
    */
   public void addValue(Object value) {
      values.addElement(value);
      // The whole list is converted again on every add. Values that are already converted are not
      // strings, so they are left alone.
      convertType(); // force the values equal to the specified type
   }

   /**
    * Remove all the values.
    */
   public void removeAllValues() {
      values = new Vector();
   }

   /**
    * Get the value number.
    * @return value number.
    */
   public int getValueCount() {
      return values.size();
   }

   /**
    * Get the specified value.
    * @return value object.
    */
   public Object getValue(int i) {
      // An index past the end gives null rather than throwing. A negative index still throws.
      return (i < values.size()) ? values.elementAt(i) : null;
   }

   /**
    * Replace the user variable with actual variable value. This will
    * convert all user variable values
    * in user variable object to normal object.
    * @param table VariableTable use to retrieve variable value.
    */
   public void replaceVariable(VariableTable table) {
      // With a null table nothing is replaced and any variables stay in the list.
      for(int i = 0; table != null && i < getValueCount(); i++) {
         Object value = getValue(i);

         if(value instanceof UserVariable) {
            String name = ((UserVariable) value).getName();

            try {
               Object o = table.get(name);
               // If the lookup throws, the variable is kept, so the list never loses a slot.
               values.setElementAt(getTypedValue(o), i);
            }
	    catch(Exception e) {
               ReportLog.print(e, 4);
            }
         }
	 else if(value instanceof String &&
		 Tool.isVariable((String) value)) {
	    String str = (String) value;
	    // The first two characters and the last one are removed, so "$(x)" gives "x". The same
	    // slicing is used in getAllVariables and in ConditionItem.writeXML.
	    String name = str.substring(2, str.length() - 1);

            try {
               Object o = table.get(name);
               values.setElementAt(getTypedValue(o), i);
            }
	    catch(Exception e) {
               ReportLog.print(e, 4);
            }
	 }
      }
   }

   /**
    * Get the value of a variable given as text (a report parameter) as a
    * value of the condition's type, as a value written in the condition is
    * read, so numbers compare as numbers. Dates are left to the comparer,
    * which reads their text.
    */
   private Object getTypedValue(Object value) {
      return (value instanceof String &&
              ",date,time,timeInstant,".indexOf("," + type + ",") < 0) ?
         getObject(type, (String) value) : value;
   }

   /**
    * Get all the variables from this condition.
    * @return array of UserVariable objects.
    */
   public UserVariable[] getAllVariables() {
      Vector vec = new Vector();

      for(int i = 0; i < getValueCount(); i++) {
         Object value = getValue(i);

	 if(value instanceof String && Tool.isVariable((String) value)) {
	    String str = (String) value;
	    String name = str.substring(2, str.length() - 1);

	    UserVariable var = new UserVariable();
	    XValueNode node = XValueNode.createValueNode(
	       createDefaultValue(type), name);

	    // Built-in variables are skipped, so they are never offered for customization.
	    if(!VariableTable.isBuiltinVariable(name)) {
	       var.setName(name);
	       var.setAlias(name);
	       var.setTypeNode(XSchema.createPrimitiveType(type));
	       var.setValueNode(node);
	       var.setCustomization(true);
	       vec.addElement(var);
	    }
	 }
	 else if(value instanceof UserVariable) {
	    UserVariable var = (UserVariable) value;

	    if(!VariableTable.isBuiltinVariable(var.getName())) {
	       // The value node of the stored UserVariable is changed in place, so callers see the
	       // same object that sits in values.
	       var.setValueNode(XValueNode.createValueNode(
	          createDefaultValue(var.getTypeNode().getType()),
	          var.getName()));
	       var.setCustomization(true);
	       vec.addElement(var);
	    }
	 }
      }

      UserVariable[] vars = new UserVariable[vec.size()];
      vec.copyInto(vars);

      return vars;
   }

   /**
    * Evaluate an object to see if it satisfies to this condition.
    * @param obj object to evaluate.
    * @return true if object satisfies condition, false otherwise.
    */
   public boolean evaluate(Object obj) {
      // Every type other than time, date and timeInstant is compared with DefaultComparer.
      Comparer comparer = new DefaultComparer();

      if(type.equals("time")) {
	 comparer = new TimeComparer(timeFmt);
      }
      else if(type.equals("date")) {
	 comparer = new DateComparer(dateFmt);
      }
      else if(type.equals("timeInstant")) {
	 comparer = new DateTimeComparer(timeInstantFmt);
      }

      boolean result = false;

      // An empty ONE_OF list matches nothing, and the loop stops at the first match.
      if(op == ONE_OF) {
	 for(int i = 0; i < values.size(); i++) {
	    result = comparer.compare(obj, values.elementAt(i)) == 0;

	    if(result == true) {
	       break;
	    }
	 }
      }
      else if(op == LESS_THAN) {
	 if(values.size() > 0) {
	    int j = comparer.compare(obj, values.elementAt(0));
	    // isEqual turns the strict bound into an inclusive one, for example 5 LESS_THAN 5 is true
	    // only when equal is set.
	    result = isEqual() ? (j <= 0) : (j < 0);
	 }
      }
      else if(op == GREATER_THAN) {
	 if(values.size() > 0) {
	    int j = comparer.compare(obj, values.elementAt(0));
	    result = isEqual() ? (j >= 0) : (j > 0);
	 }
	 else {
	    // With no value, GREATER_THAN matches everything, while LESS_THAN and EQUAL_TO match
	    // nothing.
	    result = true;
	 }
      }
      else if(op == EQUAL_TO) {
	 if(values.size() > 0) {
	    result = comparer.compare(obj, values.elementAt(0)) == 0;
	 }
      }
      else if(op == BETWEEN) {
	 // BETWEEN needs two values and always includes both ends. A third value or more is ignored.
	 if(values.size() > 1) {
	    Object min = values.elementAt(0);
	    Object max = values.elementAt(1);
	    result = comparer.compare(obj, min) >= 0 &&
	       comparer.compare(obj, max) <= 0;
	 }
      }
      else if(op == STARTING_WITH) {
	 if(values.size() > 0) {
	    Object str = values.elementAt(0);

	    // STARTING_WITH and CONTAINS only work when both sides are strings. A date or number never
	    // matches.
	    if(obj instanceof String && str instanceof String) {
	       result = ((String) obj).startsWith((String) str);
	    }
	 }
      }
      else if(op == CONTAINS) {
	 if(values.size() > 0) {
	    Object str = values.elementAt(0);

	    if(obj instanceof String && str instanceof String) {
	       result = ((String) obj).indexOf((String) str) >= 0;
	    }
	 }
      }
      else if(op == NULL) {
	 result = (obj == null);
      }

      // Negation is applied last, so a negated condition that has no values becomes true.
      return isNegated() ? !result : result;
   }

   /**
    * Converts this condition to string.
    * @return this condition in text.
    */
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(" [");

      if(negated) {
	 buffer.append(Catalog.getString("is not"));
      }
      else {
	 buffer.append(Catalog.getString("is"));
      }

      buffer.append("]");
      buffer.append(" [");

      if(op == EQUAL_TO) {
	 buffer.append(Catalog.getString("equal to"));
      }
      else if(op == ONE_OF) {
	 buffer.append(Catalog.getString("one of"));
      }
      else if(op == LESS_THAN) {
	 buffer.append(Catalog.getString("less than"));
      }
      else if(op == GREATER_THAN) {
	 buffer.append(Catalog.getString("greater than"));
      }
      else if(op == BETWEEN) {
	 buffer.append(Catalog.getString("between"));
      }
      else if(op == STARTING_WITH) {
	 buffer.append(Catalog.getString("starting with"));
      }
      else if(op == CONTAINS) {
	 buffer.append(Catalog.getString("containing"));
      }
      else if(op == NULL) {
	 buffer.append(Catalog.getString("null"));
      }

      if(equal && (op == LESS_THAN || op == GREATER_THAN)) {
	buffer.append(" " + Catalog.getString("or equal to"));
      }

      buffer.append("]");

      // null has no values
      if(op != NULL) {
	 buffer.append(" [");

	 for(int i = 0; i < values.size(); i++) {
	    buffer.append(getValueString(values.elementAt(i)));

	    if(i < values.size() - 1) {
	       // capacity() measures the buffer size, not the text length, so the cut point only
	       // roughly follows how much has been written. The check runs only between values, and
	       // the first value is always printed.
	       if(buffer.capacity() > 50) {
		  buffer.append("...");
		  break;
	       }

	       buffer.append(",");
	    }
	 }

	 buffer.append("]");
      }

      return buffer.toString();
   }

   /**
    * Clone method.
    * Performs shallow copy.
    */
   public Object clone() {
      try {
	 Condition cond = (Condition) super.clone();
	 // The values Vector is copied so that adding to or removing from the clone leaves this one
	 // alone. The elements themselves are shared, including UserVariables.
	 cond.values = (Vector) values.clone();

         return cond;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }

      // should never happens
      return null;
   }

   /**
    * Converts all values to type specified.
    */
   private void convertType() {
      for(int i = 0; i < values.size(); i++) {
	 Object value = values.get(i);

	 // Only strings are parsed. A string that fails to parse is kept as a string and the error is
	 // logged.
	 if(value instanceof String) {
	 if(type.equals("timeInstant")) {
	    try {
	       value = new Timestamp(
		  timeInstantFmt.parse((String) value).getTime());
	    }
	    catch(Exception ex) {
               ReportLog.print(ex, 3);
	    }
	 }
	 else if(type.equals("date")) {
	    try {
	       value = new Date(
		  dateFmt.parse((String) value).getTime());
	    }
	    catch(Exception ex) {
               ReportLog.print(ex, 3);
	    }
	 }
	 else if(type.equals("time")) {
	    try {
	       value = new Time(
		  timeFmt.parse((String) value).getTime());
	    }
	    catch(Exception ex) {
               ReportLog.print(ex, 3);
	    }
	 }
	 }
	 else if(value instanceof UserVariable) {
	    ((UserVariable) value).setTypeNode(
               XSchema.createPrimitiveType(type));
	 }

	 // Each slot is written back even when nothing changed, so the list always keeps its size and
	 // order.
	 values.setElementAt(value, i);
      }
   }

   /**
    * Reads the object from the input stream.
    */
   private void readObject(ObjectInputStream stream)
      throws ClassNotFoundException, IOException {
      stream.defaultReadObject();
   }

   /**
    * Writes the object to the output stream.
    */
   private void writeObject(ObjectOutputStream stream)
      throws IOException {
      stream.defaultWriteObject();
   }

   /**
    * Create a default value of specific type.
    * @param type value data type.
    * @return default value object.
    */
   private static Object createDefaultValue(String type) {
      // A null or unknown type gives an empty string.
      Object value = ""; // default

      if(type == null) {
	 return value;
      }

      if(type.equals("string") || type.equals("char")) {
	 value = "";
      }
      else if(type.equals("boolean")) {
	 value = new Boolean(true);
      }
      else if(type.equals("byte") || type.equals("double") ||
	 type.equals("integer") || type.equals("float") ||
	 type.equals("long") ||
	 type.equals("short")) {
	 // Every numeric type, double and float included, defaults to an Integer 0.
	 value = new Integer(0);
      }
      else if(type.equals("date") || type.equals("time") ||
	type.equals("timeInstant")) {
	 value = new java.util.Date(System.currentTimeMillis());
      }

      return value;
   }

   /**
    * Get the string representation of the object.
    * @param obj object to get string representation.
    * @return string representation of the object.
    */
   public static String getValueString(Object obj) {
      if(obj == null) {
	 return "";
      }

      // Timestamp and Time are checked after java.sql.Date, and the three are separate subclasses.
      // A plain java.util.Date falls through to toString.
      if(obj instanceof Date) {
	 return dateFmt.format(obj);
      }
      else if(obj instanceof Time) {
	 return timeFmt.format(obj);
      }
      else if(obj instanceof Timestamp) {
	 return timeInstantFmt.format(obj);
      }
      else if(obj instanceof UserVariable) {
	 // This wraps the name in the "$(name)" form that Tool.isVariable values use in the other
	 // methods.
	 return "$(" + ((UserVariable) obj).getName() + ")";
      }

      return obj.toString();
   }

   /**
    * Get the object for a specified string representation.
    * @param type the type of object to create.
    * @param value string representation of object.
    * @param var if true, the object created will be a user variable.
    * @return object created based on text.
    * @see #getValueString
    */
   public static Object getObject(String type, String value, boolean var) {
      if(!var) {
	 return getObject(type, value);
      }

      UserVariable uvar = new UserVariable(value);
      uvar.setTypeNode(XSchema.createPrimitiveType(type));
      return uvar;
   }

   /**
    * Get the object for a specified string representation.
    * @param type the type of object to create.
    * @param text string representation.
    * @return object created based on text.
    * @see #getValueString
    */
   public static Object getObject(String type, String text) {
      Object value = null;

      // An empty or missing text gives the default for the type and logs it instead of throwing.
      if(text == null || text.equals("")) {
	 value = createDefaultValue(type);
	 ReportLog.print(Catalog.getString("Condition value was not set.") +
			 Catalog.getString("Using default value") +
			 "(" + value + ")",
			 2);
	 return value;
      }

      // The check calls type.equals, so a null type throws here once the text is not empty.
      if(type.equals("float") || type.equals("double")) {
	 try {
	    value = Double.valueOf(text);
	 }
	 catch(Exception e) {
	    ReportLog.print(e, 3);
	    return new Double(0);
	 }
      }
      else if(type.equals("byte") || type.equals("short") ||
	      type.equals("integer") || type.equals("long")) {
	 try {
	    value = type.equals("long") ? (Object) Long.valueOf(text) : Integer.valueOf(text);
	 }
	 catch(Exception e) {
	    ReportLog.print(e, 3);
	    return new Integer(0);
	 }
      }
      else if(type.equals("boolean")) {
	 try {
	    // Anything other than "true", ignoring case, gives false.
	    value = Boolean.valueOf(text);
	 }
	 catch(Exception e) {
	    ReportLog.print(e, 3);
	    return Boolean.FALSE;
	 }
      }
      else if(type.equals("timeInstant")) {
	 try {
	    value = new Timestamp(timeInstantFmt.parse(text).getTime());
	 }
	 catch(Exception e) {
	    ReportLog.print(e, 3);
	    return new Timestamp((new java.util.Date()).getTime());
	 }
      }
      else if(type.equals("time")) {
	 try {
	    value = new Time(timeFmt.parse(text).getTime());
	 }
	 catch(Exception e) {
	    ReportLog.print(e, 3);
	    return new Time((new java.util.Date()).getTime());
	 }
      }
      else if(type.equals("date")) {
	 try {
	    value = new Date(dateFmt.parse(text).getTime());
	 }
	 catch(Exception ex) {
	    // An unreadable date falls back to the current date, with no log entry, unlike the other
	    // branches.
	    return new Date((new java.util.Date()).getTime());
	 }
      }
      else {
	 value = text;
      }
      
      return value;
   }

   /**
    * Get the date object.
    * @param text string representation.
    * @return a date object.
    */
   public static java.util.Date getDate(String text) {
      java.util.Date obj = null;
      
      try {
	 // This uses whichever format setType chose last for any Condition. A null text is not caught
	 // here.
	 obj = allDateFmt.parse(text);
      }
      catch (ParseException e) {
	 obj = null;
      }

      // A parse failure gives the current time, never null.
      return obj == null ? new java.util.Date() : obj;
   }

   /**
    * Get the boolean object.
    * @param text string representation.
    * @return a boolean object.
    */
   public static Boolean getBoolean(String text) {
      return ("true".equalsIgnoreCase(text)) ? Boolean.TRUE : Boolean.FALSE;
   }

   /**
    * Id of selected data type for this condition.
    */
   private String type;
   /**
    * The operator being used.
    */
   private int op = EQUAL_TO;
   /**
    * Flag indicating if this operator is a negative one.
    */
   private boolean negated = false;
   /**
    * True when the op is GREATER_THAN or LESS_THAN -> 'or equal to' is implied.
    */
   private boolean equal = false;
   /**
    * Values to be used in this operation.
    */
   private Vector values = new Vector();
   /**
    * Simple date format.
    */
   static final SimpleDateFormat dateFmt =
      new SimpleDateFormat("{'d' ''yyyy-MM-dd''}");
   /**
    * Simple time format.
    */
   static final SimpleDateFormat timeFmt =
      new SimpleDateFormat("{'d' ''HH:mm:ss''}");
   /**
    * Simple timestamp format.
    */
   static final SimpleDateFormat timeInstantFmt =
      new SimpleDateFormat("{'d' ''yyyy-MM-dd HH:mm:ss''}");
   /**
    * Simple all-date formatter.
    */
   static SimpleDateFormat allDateFmt = new SimpleDateFormat();
};

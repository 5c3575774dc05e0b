package fendato.uql.schema;

import fendato.uql.XNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Date;

/**
 * A value node is a leaf of a typed tree. It holds a value of a schema
 * type, converts it from and to text, and may be bound to a variable: a
 * node with a variable name takes its value from the variable table when
 * a query runs. The subclasses hold the primitive types.
 */
public class XValueNode extends XNode {
   /**
    * Create an unnamed value node.
    */
   public XValueNode() {
      super();
   }

   /**
    * Create a value node.
    * @param name node name.
    */
   public XValueNode(String name) {
      super(name);
   }

   /**
    * Create a value node holding a value.
    */
   protected XValueNode(String name, Object value) {
      super(name);
      // The value goes through setValue, so a subclass override of it applies to this constructor
      // too.
      setValue(value);
   }

   /**
    * Create a value node of the type that fits a value: a Boolean gives a
    * BooleanValue, an Integer an IntegerValue, a Date a TimeInstantValue,
    * and so on; any other value gives a StringValue holding its text.
    * @param value the value.
    * @param name the node name.
    */
   public static XValueNode createValueNode(Object value, String name) {
      // The order of these checks decides the type. A subclass of Date, such as
      // java.sql.Timestamp, also gives a TimeInstantValue.
      if(value instanceof Boolean) {
         return new BooleanValue(name, value);
      }
      else if(value instanceof Character) {
         return new CharacterValue(name, value);
      }
      else if(value instanceof Byte) {
         return new ByteValue(name, value);
      }
      else if(value instanceof Short) {
         return new ShortValue(name, value);
      }
      else if(value instanceof Integer) {
         return new IntegerValue(name, value);
      }
      else if(value instanceof Long) {
         return new LongValue(name, value);
      }
      else if(value instanceof Float) {
         return new FloatValue(name, value);
      }
      else if(value instanceof Double) {
         return new DoubleValue(name, value);
      }
      else if(value instanceof Date) {
         return new TimeInstantValue(name, value);
      }

      // A null value gives a StringValue without a value. Any other class, for example BigDecimal,
      // is kept only as its text.
      return new StringValue(name, value == null ? null : value.toString());
   }

   /**
    * Get the schema type of the value, one of the XSchema type codes.
    * @return the type code, or null if the node has no fixed type.
    */
   public String getType() {
      // Subclasses return their type code here.
      return null;
   }

   /**
    * Get the variable the node is bound to.
    * @return the variable name, or null if the node holds a plain value.
    */
   public String getVariable() {
      return variable;
   }

   /**
    * Bind the node to a variable.
    * @param variable the variable name, null for a plain value.
    */
   public void setVariable(String variable) {
      this.variable = variable;
   }

   /**
    * Set the value from its text.
    * @throws ParseException if the text is not a value of the type.
    */
   public void parse(String text) throws ParseException {
      // The base class stores the text unchanged and never throws.
      setValue(text);
   }

   /**
    * Get the text of the value, the form parse() reads.
    * @return the text, or null if there is no value.
    */
   public String format() {
      return getValue() == null ? null : getValue().toString();
   }

   /**
    * The value is written as its formatted text.
    */
   protected String getValueString() {
      // Writing the formatted text keeps the written form the same as what parse reads back.
      return format();
   }

   /**
    * Write the variable binding, and null="true" for a missing value.
    */
   protected void writeAttributes(PrintWriter writer) {
      if(variable != null) {
         writer.print(" variable=\"" + Tool.escape(variable) + "\"");
      }

      // This lets a reader tell a missing value apart from one whose text is empty.
      if(getValue() == null) {
         writer.print(" null=\"true\"");
      }
   }

   private String variable;
}

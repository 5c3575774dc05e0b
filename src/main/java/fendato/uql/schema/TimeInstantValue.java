package fendato.uql.schema;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A value node holding a point in time. Its type is XSchema.TIME_INSTANT
 * (text yyyy-MM-dd HH:mm:ss, value java.sql.Timestamp), XSchema.DATE
 * (yyyy-MM-dd, java.sql.Date) or XSchema.TIME (HH:mm:ss, java.sql.Time).
 */
public class TimeInstantValue extends XValueNode {
   /**
    * Create a value node of the timeInstant type.
    * @param name node name.
    * @param value the value, a java.util.Date.
    */
   public TimeInstantValue(String name, Object value) {
      this(name, value, XSchema.TIME_INSTANT);
   }

   /**
    * Create a value node.
    * @param type XSchema.TIME_INSTANT, XSchema.DATE or XSchema.TIME.
    */
   TimeInstantValue(String name, Object value, String type) {
      super(name, value);
      // Any code other than DATE or TIME is handled as TIME_INSTANT by parse and getFormat.
      this.type = type;
   }

   /**
    * Get the schema type.
    */
   public String getType() {
      return type;
   }

   /**
    * Set the value from its text.
    * @throws ParseException if the text is not in the format of the type.
    */
   public void parse(String text) throws ParseException {
      // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year and does
      // not fail. Text after the pattern is ignored. The default time zone applies.
      Date date = getFormat().parse(text.trim());

      if(type.equals(XSchema.DATE)) {
         setValue(new java.sql.Date(date.getTime()));
      }
      else if(type.equals(XSchema.TIME)) {
         setValue(new Time(date.getTime()));
      }
      else {
         setValue(new Timestamp(date.getTime()));
      }
   }

   /**
    * Get the text of the value in the format of the type.
    */
   public String format() {
      Object value = getValue();

      // A value that is not a Date, null included, falls back to the inherited text form.
      return (value instanceof Date) ? getFormat().format((Date) value) :
         super.format();
   }

   /**
    * A new formatter is made on each call because SimpleDateFormat keeps state and is not
    * thread-safe, so no instance is shared between calls.
    */
   private SimpleDateFormat getFormat() {
      if(type.equals(XSchema.DATE)) {
         return new SimpleDateFormat("yyyy-MM-dd");
      }
      else if(type.equals(XSchema.TIME)) {
         return new SimpleDateFormat("HH:mm:ss");
      }

      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   }

   private String type;
}

package fendato.util;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * DataRW writes the values of one column to an object stream and reads
 * them back, in a compact form where the column holds strings, integers,
 * doubles or dates. A value of another type, even in such a column, is
 * written as a serialized object; a value that can't be serialized makes
 * write throw NotSerializableException.
 */
public class DataRW {
   /**
    * Get the reader/writer for a column type.
    * @param type the column type, null if unknown.
    */
   public static DataRW create(Class type) {
      if(type == String.class) {
         return new DataRW(String.class);
      }
      else if(type == Integer.class || type == Double.class ||
              type == Date.class) {
         return new DataRW(type);
      }

      // Any other column type writes every non-null value as a serialized object.
      return new DataRW(null);
   }

   /**
    * @param type the class written in compact form, null for none.
    */
   private DataRW(Class type) {
      this.type = type;
   }

   /**
    * Write a value.
    */
   public void write(ObjectOutputStream out, Object val) throws Exception {
      if(val == null) {
         out.writeByte(NULL);
      }
      // writeUTF takes at most 65535 bytes, three bytes a char at most
      else if(val.getClass() == type &&
              (type != String.class || ((String) val).length() < 21845))
      {
         // The class must match exactly, so a java.sql.Timestamp in a Date column goes as an
         // object. With the length limit, 21844 chars take at most 65532 bytes.
         out.writeByte(TYPED);

         if(type == String.class) {
            out.writeUTF((String) val);
         }
         else if(type == Integer.class) {
            out.writeInt(((Integer) val).intValue());
         }
         else if(type == Double.class) {
            out.writeDouble(((Double) val).doubleValue());
         }
         else {
            // Only a Date column reaches here; the value is stored as its milliseconds.
            out.writeLong(((Date) val).getTime());
         }
      }
      else {
         out.writeByte(OBJECT);
         out.writeObject(val);
      }
   }

   /**
    * Read a value written by write.
    */
   public Object read(ObjectInputStream in) throws Exception {
      // TYPED values carry no class of their own, so the reader must be created for the same
      // column type as the writer.
      int kind = in.readByte();

      if(kind == NULL) {
         return null;
      }
      else if(kind == OBJECT) {
         return in.readObject();
      }
      else if(type == String.class) {
         return in.readUTF();
      }
      else if(type == Integer.class) {
         return new Integer(in.readInt());
      }
      else if(type == Double.class) {
         return new Double(in.readDouble());
      }

      // A TYPED value in a Date column.
      return new Date(in.readLong());
   }

   private Class type;
   /**
    * The three markers are written as one byte each, before the value.
    */
   private static final int NULL = 0;
   private static final int TYPED = 1;
   private static final int OBJECT = 2;
}

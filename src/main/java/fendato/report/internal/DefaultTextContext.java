package fendato.report.internal;

import fendato.report.ReportElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The element of a text paintable read back from a stream. It holds the
 * attributes the paintable paints with (the ID, type, font, colors,
 * alignment and spacing). Equal contexts are shared through ObjectCache.
 */
public class DefaultTextContext extends BaseElement {
   /**
    * Create an empty context, to be read from a stream.
    */
   public DefaultTextContext() {
   }

   /**
    * Read the attributes written by write().
    */
   public void read(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      // Must read exactly what write() wrote, in the same order.
      readObjectMin(in);
   }

   /**
    * Write the attributes of an element.
    */
   public static void write(ObjectOutputStream out, ReportElement elem)
      throws IOException
   {
      BaseElement.write(out, elem);
   }

   public int hashCode() {
      // The hash uses only fields that equals() also compares, so equal contexts hash alike.
      // ObjectCache sharing depends on this.
      return (getID() == null ? 0 : getID().hashCode()) + getAlignment() +
         (getFont() == null ? 0 : getFont().hashCode());
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof DefaultTextContext)) {
         return false;
      }

      DefaultTextContext ctx = (DefaultTextContext) obj;

      return same(getID(), ctx.getID()) && same(getType(), ctx.getType()) &&
         same(getFont(), ctx.getFont()) &&
         same(getForeground(), ctx.getForeground()) &&
         same(getBackground(), ctx.getBackground()) &&
         getAlignment() == ctx.getAlignment() &&
         getSpacing() == ctx.getSpacing();
   }

   private static boolean same(Object a, Object b) {
      // Null is equal only to null.
      return (a == null) ? b == null : a.equals(b);
   }
}

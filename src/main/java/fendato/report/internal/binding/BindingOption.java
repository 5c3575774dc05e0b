package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.XMLSerializable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * BindingOption describes format or other info attached to a data binding.
 * It is an abstract class.
 */
public abstract class BindingOption implements XMLSerializable, Cloneable, Serializable {
   /**
    * Clear the option to its initial state.
    */
   public void clear() {
   }

   // write a binding option xml section
   public final void writeXML(PrintWriter writer) {
      // The class attribute records the concrete subclass so a reader can tell which option type
      // to create before parsing it back.
      writer.print("<bindingOption class=\"" + DataAttr.getClassName(getClass()) + "\" ");
      // Attributes must be written before the closing bracket of the start tag; CDATA and contents
      // go after it, in the same order parseXML reads them.
      writeAttributes(writer);
      writer.println(">");
      writeCDATA(writer);
      writeContents(writer);
      writer.println("</bindingOption>");
   }

   /**
    * Write all attributes of this object to the printer.
    */
   protected abstract void writeAttributes(PrintWriter writer);

   /**
    * Write a CDATA block in the printer.
    */
   protected void writeCDATA(PrintWriter writer) {
   }

   /**
    * Write contents in the printer. The contents include all sub elements.
    */
   protected void writeContents(PrintWriter writer) {
   }

   /**
    * Parse XML into itself.
    */
   public final void parseXML(Element elem) throws Exception {
      // Without a version or source, the current report version and source 1 are assumed.
      parseXML(elem, ReportSheet.getVersion(), 1);
   }

   /**
    * Parse XML into itself.
    */
   public final void parseXML(Element elem, String version, int source) throws Exception {
      // Reset first so a value absent from the element does not keep whatever was set before
      // parsing.
      clear();
      parseAttributes(elem, version, source);
      parseCDATA(elem, version, source);
      parseContents(elem, version, source);
   }

   /**
    * Parse a <code>Element</code> to create the object.
    * @param elem the root element of the object that to be parsed.
    */
   protected abstract void parseAttributes(Element elem, String version, int source)
      throws Exception;

   /**
    * Parse CDATA of the xml.
    */
   protected void parseCDATA(Element elem, String version, int source) throws Exception {
   }

   /**
    * Parse contents of the xml, the contents may contain sub elements.
    */
   protected void parseContents(Element elem, String version, int source) throws Exception {
   }

   /**
    * Clone the object
    */
   public Object clone() {
      try {
         // A shallow copy: fields holding objects are shared with the original.
         return super.clone();
      }
      catch(Exception e) {
         // On failure the error is logged and null is returned, so callers get null instead of an
         // exception.
         ReportLog.print(e, 4);
         return null;
      }
   }
}

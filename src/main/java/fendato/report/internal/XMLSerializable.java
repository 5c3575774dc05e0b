package fendato.report.internal;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * An object that writes itself as an XML element and reads itself back
 * from the element it wrote.
 */
public interface XMLSerializable {
   /**
    * Write the xml section of this object.
    * @param writer the destination.
    */
   public void writeXML(PrintWriter writer);

   /**
    * Parse the xml element written by writeXML into this object.
    * @param tag the xml element of this object.
    */
   public void parseXML(Element tag) throws Exception;
}

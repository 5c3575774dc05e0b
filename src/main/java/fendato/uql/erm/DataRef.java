package fendato.uql.erm;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * DataRef refers to a piece of data: an attribute of an entity, an
 * expression, or a field of a report binding. It is written to XML as a
 * dataRef element whose class attribute names the implementing class.
 */
public interface DataRef extends Cloneable, Serializable {
   /**
    * Get the entity of the data, null if none.
    */
   public String getEntity();

   /**
    * Get the attribute of the data.
    */
   public String getAttribute();

   /**
    * Get the full name of the data.
    */
   public String getName();

   /**
    * Write the dataRef element.
    */
   public void writeXML(PrintWriter writer);

   /**
    * Read the dataRef element written by writeXML.
    */
   public void parseXML(Element tag) throws Exception;

   /**
    * Clone the data ref.
    */
   public Object clone();
}

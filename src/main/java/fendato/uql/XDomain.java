package fendato.uql;

import java.io.PrintWriter;
import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * A domain holds the cubes defined on a data source. The registry keeps
 * one domain for each data source and writes it in the registry file as
 * a Domain element whose class attribute names the domain class.
 */
public interface XDomain {
   /**
    * Get the name of the data source of the domain.
    */
   public String getDatasource();

   /**
    * Get a cube.
    * @return the cube, or null if the domain has no such cube.
    */
   public XCube getCube(String name);

   /**
    * Get all cubes (XCube).
    */
   public Enumeration getCubes();

   /**
    * Read the domain from a Domain element.
    */
   public void parseXML(Element elem) throws Exception;

   /**
    * Write the domain as a Domain element.
    */
   public void writeXML(PrintWriter writer);

   /**
    * Make a copy of the domain.
    */
   public Object clone();
}

package fendato.report;

import fendato.report.internal.XMLException;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Paintable interface is implemented by objects that can paint themselves
 * on a graphic device.
 */
public interface Paintable extends Serializable {
   /**
    * Paint on the graphics.
    * @param g the graphics device.
    */
   public void paint(Graphics g);

   /**
    * Get the bounds of the object.
    * @return the bounds of the object.
    */
   public Rectangle getBounds();

   /**
    * Set the location of the object in the page.
    * @param loc the page location.
    */
   public void setLocation(Point loc);

   /**
    * Get the location of the object.
    * @return the page location.
    */
   public Point getLocation();

   /**
    * Get the report element related to this Paintable.
    */
   public ReportElement getElement();

   /**
    * Write the XML representation to the print writer.
    */
   public void writeXML(PrintWriter writer);

   /**
    * Parse the XML into this element.
    */
   public void parseXML(Element elem) throws IOException, XMLException;
}

/*
 * Turns a shape element into a PageLayout line, rectangle or oval, chosen by its type attribute,
 * then applies the color and style shared by all three. Each reader sets only the coordinates
 * present in the element, so absent ones keep the new shape's own values. Rectangles and ovals
 * also take an optional fill color.
 */
package fendato.report.io.helper;

import fendato.report.PageLayout;
import fendato.util.Tool;

import java.awt.Color;

import org.w3c.dom.Element;

public class ShapeHelper extends ReportHelper {
   @Override
   public Object read(Element elem, Object obj) throws Exception {
      PageLayout.Shape shape = null;
      String type = Tool.getAttribute(elem, "type");

      // Matching is exact and case-sensitive; any other type leaves shape null, skips color and
      // style, and returns null.
      if(type.equals("line")) {
         shape = readLine(elem);
      }
      else if(type.equals("rectangle")) {
         shape = readRectangle(elem);
      }
      else if(type.equals("oval")) {
         shape = readOval(elem);
      }

      if(shape != null) {
         String color = Tool.getAttribute(elem, "color");

         if(color != null) {
            // Colors are packed RGB integers, e.g. "65280" gives pure green.
            shape.setColor(new Color(Integer.parseInt(color)));
         }
         else {
            shape.setColor(null);
         }

         String style = Tool.getAttribute(elem, "style");

         // Style is set only when given; otherwise the shape keeps its own.
         if(style != null) {
            shape.setStyle(Integer.parseInt(style));
         }
      }

      return shape;
   }

   private PageLayout.Shape readLine(Element elem) {
      PageLayout.Line line = new PageLayout.Line();
      String attr;

      if((attr = Tool.getAttribute(elem, "x1")) != null) {
         line.setX1(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "y1")) != null) {
         line.setY1(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "x2")) != null) {
         line.setX2(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "y2")) != null) {
         line.setY2(Double.valueOf(attr));
      }

      return line;
   }

   private PageLayout.Shape readRectangle(Element elem) {
      PageLayout.Rectangle rect = new PageLayout.Rectangle();
      String attr;

      if((attr = Tool.getAttribute(elem, "x")) != null) {
         rect.setX(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "y")) != null) {
         rect.setY(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "width")) != null) {
         rect.setWidth(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "height")) != null) {
         rect.setHeight(Double.valueOf(attr));
      }

      // The fill color is set only when present, in the same packed RGB form as color.
      if((attr = Tool.getAttribute(elem, "fill")) != null) {
         rect.setFillColor(new Color(Integer.parseInt(attr)));
      }

      return rect;
   }

   private PageLayout.Shape readOval(Element elem) {
      PageLayout.Oval oval = new PageLayout.Oval();
      String attr;

      if((attr = Tool.getAttribute(elem, "x")) != null) {
         oval.setX(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "y")) != null) {
         oval.setY(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "width")) != null) {
         oval.setWidth(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "height")) != null) {
         oval.setHeight(Double.valueOf(attr));
      }

      if((attr = Tool.getAttribute(elem, "fill")) != null) {
         oval.setFillColor(new Color(Integer.parseInt(attr)));
      }

      return oval;
   }
}

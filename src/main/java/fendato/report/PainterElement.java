package fendato.report;

import java.awt.Insets;
import java.awt.Shape;

/**
 * A painter element paints its content with a Painter. The element is
 * placed in the flow of the report (or anchored to a position) and may
 * have text wrapped around it.
 */
public interface PainterElement extends ReportElement, HyperlinkSupport {
   /**
    * Get the painter of the element.
    */
   public Painter getPainter();

   /**
    * Set the painter of the element.
    */
   public void setPainter(Painter painter);

   /**
    * Get the layout option: 0 to print the element on one page, 1 to split
    * an element taller than the page across pages.
    */
   public int getLayout();

   /**
    * Set the layout option.
    */
   public void setLayout(int layout);

   /**
    * Get the text wrapping style, one of the StyleConstants WRAP options.
    */
   public int getWrapping();

   /**
    * Set the text wrapping style.
    */
   public void setWrapping(int wrapping);

   /**
    * Get the rotation of the content in degrees.
    */
   public int getRotation();

   /**
    * Set the rotation of the content in degrees (0, 90, 180 or 270).
    */
   public void setRotation(int rotation);

   /**
    * Get the anchor position in inches, null if the element flows with
    * the other elements.
    */
   public Position getAnchor();

   /**
    * Set the anchor position in inches. A negative y is relative to the
    * bottom of the previous element.
    */
   public void setAnchor(Position anchor);

   /**
    * Get the size of the element in inches, null to use the preferred size
    * of the painter.
    */
   public Size getSize();

   /**
    * Set the size of the element in inches.
    */
   public void setSize(Size size);

   /**
    * Get the space around the element in points, used when text is
    * wrapped around it.
    */
   public Insets getMargin();

   /**
    * Set the space around the element in points.
    */
   public void setMargin(Insets margin);

   /**
    * Set the hyperlink of an area of the element. The area is in the
    * coordinates of the element.
    */
   public void setHyperlink(Shape area, Hyperlink link);

   /**
    * Get the hyperlink of an area of the element.
    */
   public Hyperlink getHyperlink(Shape area);
}

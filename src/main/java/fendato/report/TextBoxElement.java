package fendato.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A text box prints its text inside a box of fixed size. The box may have
 * borders, a shape (rectangle, rounded rectangle, oval), a shadow and
 * padding between the borders and the text.
 */
public interface TextBoxElement extends PainterElement {
   /**
    * Get the text of the box.
    */
   public String getText();

   /**
    * Set the text of the box.
    */
   public void setText(String text);

   /**
    * Get the text lens supplying the text.
    */
   public TextLens getTextLens();

   /**
    * Set the text lens supplying the text.
    */
   public void setTextLens(TextLens text);

   /**
    * Get the border line style, a line style in StyleConstants.
    */
   public int getBorder();

   /**
    * Set the border line style of all four sides.
    */
   public void setBorder(int border);

   /**
    * Get the line styles of the four sides, null if all sides use the
    * border style.
    */
   public Insets getBorders();

   /**
    * Set the line styles of the four sides (top, left, bottom, right).
    */
   public void setBorders(Insets borders);

   /**
    * Get the border color.
    */
   public Color getBorderColor();

   /**
    * Set the border color.
    */
   public void setBorderColor(Color color);

   /**
    * Get the shape of the box, TextBoxElement.BOX_RECTANGLE,
    * BOX_ROUNDED_RECTANGLE or BOX_OVAL.
    */
   public int getShape();

   /**
    * Set the shape of the box.
    */
   public void setShape(int shape);

   /**
    * Get the size of the corner arc of a rounded rectangle, in points.
    */
   public Dimension getCornerSize();

   /**
    * Set the size of the corner arc of a rounded rectangle, in points.
    */
   public void setCornerSize(Dimension corner);

   /**
    * Get the space between the borders and the text, in points.
    */
   public Insets getPadding();

   /**
    * Set the space between the borders and the text, in points.
    */
   public void setPadding(Insets padding);

   /**
    * Get the alignment of the text inside the box.
    */
   public int getTextAlignment();

   /**
    * Set the alignment of the text inside the box.
    */
   public void setTextAlignment(int align);

   /**
    * Check if the text lines are justified.
    */
   public boolean isJustify();

   /**
    * Set whether the text lines are justified.
    */
   public void setJustify(boolean justify);

   /**
    * Check if the box has a shadow.
    */
   public boolean isShadow();

   /**
    * Set whether the box has a shadow.
    */
   public void setShadow(boolean shadow);

   /**
    * Get the id used to localize the text.
    */
   public String getTextID();

   /**
    * Set the id used to localize the text.
    */
   public void setTextID(String id);

   /**
    * A rectangular box.
    */
   public static final int BOX_RECTANGLE = 1;
   /**
    * A box with rounded corners.
    */
   public static final int BOX_ROUNDED_RECTANGLE = 2;
   /**
    * An oval box.
    */
   public static final int BOX_OVAL = 3;
}

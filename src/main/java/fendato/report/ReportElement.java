package fendato.report;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * ReportElement is the common interface of all elements in a report. An
 * element carries its own ID, its text attributes (font, colors, alignment,
 * spacing), its visibility, scripts and user defined properties. The
 * elements are laid out by the report sheet into paintables on pages.
 */
public interface ReportElement extends Cloneable, Serializable {
   /**
    * Get the element ID. The ID is unique in a report.
    */
   public String getID();

   /**
    * Set the element ID.
    */
   public void setID(String id);

   /**
    * Get the full name of the element. For an element inside a bean, the
    * full name is prefixed with the names of the bean elements.
    */
   public String getFullName();

   /**
    * Set the full name of the element.
    */
   public void setFullName(String name);

   /**
    * Get the type name of the element, e.g. Text, Table.
    */
   public String getType();

   /**
    * Get the element alignment, the horizontal and vertical alignment
    * flags in StyleConstants.
    */
   public int getAlignment();

   /**
    * Set the element alignment.
    */
   public void setAlignment(int align);

   /**
    * Get the indentation of the element in inches.
    */
   public double getIndent();

   /**
    * Set the indentation of the element in inches.
    */
   public void setIndent(double indent);

   /**
    * Get the line spacing in points.
    */
   public int getSpacing();

   /**
    * Set the line spacing in points.
    */
   public void setSpacing(int spacing);

   /**
    * Get the element font.
    */
   public Font getFont();

   /**
    * Set the element font.
    */
   public void setFont(Font font);

   /**
    * Get the foreground color.
    */
   public Color getForeground();

   /**
    * Set the foreground color.
    */
   public void setForeground(Color fg);

   /**
    * Get the background color, null if the element is transparent.
    */
   public Color getBackground();

   /**
    * Set the background color.
    */
   public void setBackground(Color bg);

   /**
    * Check if the element is visible. An invisible element is not printed.
    */
   public boolean isVisible();

   /**
    * Set the visibility of the element.
    */
   public void setVisible(boolean vis);

   /**
    * Check if the element is kept on the same page as the next element.
    */
   public boolean isKeepWithNext();

   /**
    * Set whether the element is kept on the same page as the next element.
    */
   public void setKeepWithNext(boolean keep);

   /**
    * Get the element script.
    */
   public String getScript();

   /**
    * Set the element script, executed before the element is printed.
    */
   public void setScript(String script);

   /**
    * Get the onClick script.
    */
   public String getOnClick();

   /**
    * Set the onClick script, executed when the element is clicked in a
    * viewer.
    */
   public void setOnClick(String script);

   /**
    * Get a user defined property.
    */
   public String getProperty(String name);

   /**
    * Set a user defined property. A null value removes the property.
    */
   public void setProperty(String name, String value);

   /**
    * Get the hyperlink target (anchor) name of this element.
    */
   public String getTarget();

   /**
    * Set the hyperlink target (anchor) name of this element.
    */
   public void setTarget(String target);

   /**
    * Get the user object attached to the element.
    */
   public Object getUserObject();

   /**
    * Attach a user object to the element.
    */
   public void setUserObject(Object obj);

   /**
    * Get the CSS class of the element.
    */
   public String getCSSClass();

   /**
    * Set the CSS class of the element.
    */
   public void setCSSClass(String cssClass);

   /**
    * Create a copy of this element.
    */
   public Object clone() throws CloneNotSupportedException;
}

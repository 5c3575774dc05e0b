package fendato.report.chart;

import java.awt.Color;
import java.io.Serializable;

/**
 * A chart target is a line drawn across the plot area at a value of the
 * value axis, with a label next to it. The targets of a chart are kept in
 * its plot descriptor.
 */
public class ChartTarget implements Serializable {
   /**
    * Create a target at value 0, drawn as a thin black line without a label.
    */
   public ChartTarget() {
   }

   /**
    * Get the value on the value axis where the target line is drawn.
    */
   public Number getValue() {
      // Returns the stored object itself; it is a Float unless setValue stored another Number.
      return value;
   }

   /**
    * Set the value on the value axis where the target line is drawn.
    */
   public void setValue(Number value) {
      this.value = value;
   }

   /**
    * Get the line style of the target line, one of the line styles
    * in StyleConstants.
    */
   public int getStyle() {
      return style;
   }

   /**
    * Set the line style of the target line, one of the line styles
    * in StyleConstants.
    */
   public void setStyle(int style) {
      this.style = style;
   }

   /**
    * Get the color of the target line and its label.
    */
   public Color getColor() {
      return color;
   }

   /**
    * Set the color of the target line and its label.
    */
   public void setColor(Color color) {
      // The color is used for both the line and its label; they can't differ.
      this.color = color;
   }

   /**
    * Get the label drawn along the target line.
    */
   public String getLabel() {
      return label;
   }

   /**
    * Set the label drawn along the target line.
    */
   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * The defaults match the no-argument constructor: value 0 as a Float, and an empty label for no
    * label. The class is Serializable, so any field added must be serializable too.
    */
   private Number value = new Float(0);
   private int style = 0x1001; // THIN_LINE
   private Color color = Color.black;
   private String label = "";
}

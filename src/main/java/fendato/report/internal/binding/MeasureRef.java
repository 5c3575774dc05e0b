package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * MeasureRef is a measure of an olap cube selected in a cube binding.
 */
public class MeasureRef extends CubeRef {
   /**
    * Create an empty measure ref.
    */
   public MeasureRef() {
      super();
   }

   /**
    * Get the 80/20 setting: 0 none, 1 ascending, 2 descending.
    */
   public int getEightyTwenty() {
      return eightyTwenty;
   }

   /**
    * Set the 80/20 setting.
    */
   public void setEightyTwenty(int eightyTwenty) {
      this.eightyTwenty = eightyTwenty;
   }

   /**
    * The value is written even when it is 0, so parseAttributes always finds it.
    */
   protected void writeAttributes(PrintWriter writer) {
      super.writeAttributes(writer);
      writer.print(" eightyTwenty=\"" + eightyTwenty + "\"");
   }

   protected void parseAttributes(Element tag) throws Exception {
      super.parseAttributes(tag);
      String val;

      // A missing attribute means 0, no 80/20. A value that is not a number throws
      // NumberFormatException.
      eightyTwenty = (val = Tool.getAttribute(tag, "eightyTwenty")) == null ?
         0 : Integer.parseInt(val);
   }

   private int eightyTwenty = 0;
}

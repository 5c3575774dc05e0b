package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.StyleConstants;
import fendato.report.TabElement;

/**
 * A tab moves the print position to the next tab stop. The tab stops are
 * in inches from the left side of the print area; past the last stop a
 * tab moves to the next line. The space skipped may be filled with a
 * line (the fill style), e.g. a dotted leader.
 */
public class TabElementDef extends BaseElement
   implements TabElement, TabSupport
{
   /**
    * Create a tab that belongs to no report.
    */
   public TabElementDef() {
   }

   /**
    * Create a tab.
    * @param report the report.
    * @param fill the fill style, a line style.
    */
   public TabElementDef(ReportSheet report, int fill) {
      super(report, false);
      this.fill = fill;
   }

   /**
    * Create a tab with its tab stops.
    * @param report the report.
    * @param fill the fill style, a line style.
    * @param stops the tab stops in inches.
    */
   public TabElementDef(ReportSheet report, int fill, double[] stops) {
      this(report, fill);
      // The array is kept as given, not copied. Changing it later changes the stops of this tab,
      // and getTabStops returns this same array.
      this.stops = stops;
   }

   /**
    * Get the fill style.
    */
   public int getFillStyle() {
      return fill;
   }

   /**
    * Set the fill style.
    */
   public void setFillStyle(int fill) {
      this.fill = fill;
   }

   /**
    * Get the tab stops in inches.
    */
   public double[] getTabStops() {
      return stops;
   }

   /**
    * Set the tab stops in inches.
    */
   public void setTabStops(double[] stops) {
      this.stops = stops;
   }

   /**
    * Check if the element after the tab is right aligned at the tab stop.
    */
   public boolean isRightTab() {
      return rightTab;
   }

   /**
    * Set whether the element after the tab is right aligned at the stop.
    */
   public void setRightTab(boolean right) {
      this.rightTab = right;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Tab";
   }

   /**
    * The stops array is copied, so the clone can change its stops in place without changing this
    * tab. A null array stays null in the clone.
    */
   public Object clone() {
      TabElementDef tab = (TabElementDef) super.clone();

      if(stops != null) {
         tab.stops = (double[]) stops.clone();
      }

      return tab;
   }

   /**
    * A new tab draws no fill until a style is set.
    */
   private int fill = StyleConstants.NONE;
   private double[] stops;
   private boolean rightTab = false;
}

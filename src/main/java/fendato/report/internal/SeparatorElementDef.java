package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.SeparatorElement;
import fendato.report.internal.info.ElementInfo;
import fendato.report.internal.info.SeparatorElementInfo;

/**
 * A separator draws a horizontal line across the print area, in a line
 * style. The element alignment places a line shorter than the area.
 */
public class SeparatorElementDef extends BaseElement
   implements SeparatorElement
{
   /**
    * Create a separator that belongs to no report.
    */
   public SeparatorElementDef() {
   }

   /**
    * Create a separator.
    * @param report the report.
    * @param style the line style.
    */
   public SeparatorElementDef(ReportSheet report, int style) {
      super(report, true);
      // The style is kept in the element info, not in a field of this class.
      setStyle(style);
   }

   /**
    * Create the information object of a separator.
    */
   protected ElementInfo createElementInfo() {
      // This info holds the line style and the advance that the accessors below read and write.
      return new SeparatorElementInfo();
   }

   /**
    * Get the line style.
    */
   public int getStyle() {
      return info().getStyle();
   }

   /**
    * Set the line style.
    */
   public void setStyle(int style) {
      info().setStyle(style);
   }

   /**
    * Get the space after the line in points.
    */
   public int getSeparatorAdvance() {
      return info().getSeparatorAdvance();
   }

   /**
    * Set the space after the line in points.
    */
   public void setSeparatorAdvance(int adv) {
      info().setSeparatorAdvance(adv);
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Separator";
   }

   private SeparatorElementInfo info() {
      // The cast holds as long as einfo is the object made by createElementInfo.
      return (SeparatorElementInfo) einfo;
   }
}

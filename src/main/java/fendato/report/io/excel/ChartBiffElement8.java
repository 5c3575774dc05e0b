package fendato.report.io.excel;

import fendato.report.ChartPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * The chart object of a BIFF8 (Excel 97 and later) workbook: a shape of
 * the sheet's drawing showing the chart's picture, which is stored as a
 * PNG in the workbook's drawing group.
 */
public class ChartBiffElement8 extends ChartBiffElement {
   /**
    * Create a chart object.
    * @param chart the chart painter.
    * @param font the default font of the chart.
    * @param size the size of the chart on the report.
    */
   protected ChartBiffElement8(ChartPainter chart, Font font,
                               Dimension size) {
      // create builds this class instead of ChartBiffElement when BiffConstants.getVersion() is
      // BIFF8; size and picture come from the base class.
      super(chart, font, size);
   }

   /**
    * The default colours of chart series (Excel's chart fill colours),
    * which the workbook palette takes for series whose colour is not a
    * plain colour.
    */
   public static final Color[] defaultCols = {
      new Color(0x9999FF), new Color(0x993366), new Color(0xFFFFCC),
      new Color(0xCCFFFF), new Color(0x660066), new Color(0xFF8080),
      new Color(0x0066CC), new Color(0xCCCCFF), new Color(0x000080),
      new Color(0xFF00FF), new Color(0xFFFF00), new Color(0x00FFFF),
      new Color(0x800080), new Color(0x800000), new Color(0x008080),
      new Color(0x0000FF)
   };
}

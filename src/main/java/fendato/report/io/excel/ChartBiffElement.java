package fendato.report.io.excel;

import fendato.report.ChartPainter;
import fendato.report.internal.PainterPaintable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * A chart object of the sheet. The chart is drawn by its painter, in the
 * colours and font of its element, into a picture at twice the report
 * resolution, which the sheet shows at the chart's place.
 */
public class ChartBiffElement extends OBJBiffElement {
   /**
    * Create a chart object.
    * @param chart the chart painter.
    * @param font the default font of the chart.
    * @param size the size of the chart on the report.
    */
   protected ChartBiffElement(ChartPainter chart, Font font, Dimension size) {
      this.chart = chart;
      this.font = font;
      this.size = size;
   }

   /**
    * Create the chart object of a chart in a table cell, drawn in its
    * preferred size.
    * @param biffs the records of the workbook.
    * @param fg the foreground of the chart.
    * @param bg the background of the chart.
    * @param font the font of the chart.
    * @param chart the chart painter.
    */
   public static OBJBiffElement createChartBiffElement(
      BiffElementsHolder biffs, Color fg, Color bg, Font font,
      ChartPainter chart)
   {
      // A preferred size may be negative, and getSize turns it into points.
      return create(fg, bg, font, chart, getSize(chart.getPreferredSize()));
   }

   /**
    * Create the chart object of a chart element, drawn in the size it has
    * on the report.
    * @param biffs the records of the workbook.
    * @param fg the foreground of the chart.
    * @param bg the background of the chart.
    * @param font the font of the chart.
    * @param chart the chart painter.
    * @param pcontainer the paintables of the report, one of which paints
    * the chart.
    */
   public static OBJBiffElement createChartBiffElement(
      BiffElementsHolder biffs, Color fg, Color bg, Font font,
      ChartPainter chart, PaintableContainer pcontainer)
   {
      Vector vec = pcontainer.getPaintableVector();

      for(int i = 0; i < vec.size(); i++) {
         PaintableInfo pinfo = (PaintableInfo) vec.elementAt(i);

         // Matched by identity: the paintable must paint this very painter.
         if(pinfo.getObject() instanceof PainterPaintable &&
            ((PainterPaintable) pinfo.getObject()).getPainter() == chart)
         {
            return create(fg, bg, font, chart,
               getSize(new Dimension(pinfo.getWidth(), pinfo.getHeight())));
         }
      }

      // No paintable paints the chart, so its preferred size is used.
      return createChartBiffElement(biffs, fg, bg, font, chart);
   }

   /**
    * Create the chart object of the current BIFF version.
    */
   private static OBJBiffElement create(Color fg, Color bg, Font font,
                                        ChartPainter chart, Dimension size)
   {
      ChartBiffElement elem =
         (BiffConstants.getVersion() == BiffConstants.BIFF8) ?
         new ChartBiffElement8(chart, font, size) :
         new ChartBiffElement(chart, font, size);

      elem.setForeground(fg);
      elem.setBackground(bg);

      return elem;
   }

   /**
    * Get the size in points of a painter size. A negative size is in
    * thousandths of the printable width of a letter page (6.5 inches).
    */
   private static Dimension getSize(Dimension size) {
      // 468 points is 6.5 inches; -500 gives 500 * 468 / 1000 = 234 points, truncated.
      int w = (size.width < 0) ? -size.width * 468 / 1000 : size.width;
      int h = (size.height < 0) ? -size.height * 468 / 1000 : size.height;

      // At least 1 point each way, since a BufferedImage of zero width or height cannot be made.
      return new Dimension(Math.max(1, w), Math.max(1, h));
   }

   /**
    * Draw the chart into a picture, on the background colour if there is
    * one, transparent otherwise. The picture is made once.
    */
   protected BufferedImage getPicture() {
      // Made once; later changes to the colours do not reach a picture already drawn.
      if(image == null) {
         // ARGB, so areas the chart leaves unpainted stay transparent without a background; a 200
         // x 100 chart gives a 400 x 200 picture.
         image = new BufferedImage(size.width * SCALE, size.height * SCALE,
                                   BufferedImage.TYPE_INT_ARGB);
         Graphics2D g = image.createGraphics();

         // The scale lets the painter draw in report units at twice the resolution.
         g.scale(SCALE, SCALE);
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

         if(bg != null) {
            g.setColor(bg);
            g.fillRect(0, 0, size.width, size.height);
         }

         // Black is used when the element has no foreground.
         g.setColor((fg == null) ? Color.black : fg);

         if(font != null) {
            g.setFont(font);
         }

         chart.paint(g, 0, 0, size.width, size.height);
         g.dispose();
      }

      return image;
   }

   private static final int SCALE = 2;

   private ChartPainter chart;
   private Font font;
   private Dimension size;
   private BufferedImage image;
}

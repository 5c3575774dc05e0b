package fendato.report.chart;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ReportLog;

/**
 * ChartFactory creates chart coordinates and renderers.
 */
public final class ChartFactory {
   /**
    * Create a ChartCoord object from a ChartLens.
    * @param lens the ChartLens.
    * @return the ChartCoord.
    */
   public static final ChartCoord createChartCoord(ChartLens lens,
                                                   ChartElement elem,
                                                   ChartDescriptor cdesc,
                                                   int row) {
      int style = cdesc.getChartStyle(row);
      // a style of 0 falls back to the primary chart style
      style = style != 0 ? style : cdesc.getChartStyle();

      // The coordinate and the renderer both come from the same resolved style, and new instances
      // are made on every call.
      ChartCoord coord = null;

      try {
         Class cls = ChartConfig.getCoord(style);

         // An unknown style gives a null class. The resulting exception, like a failed
         // instantiation or a class of the wrong type, is logged and turns into a null result.
         coord = (ChartCoord) cls.newInstance();
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         return null;
      }

      coord.setChartLens(lens);
      coord.setChartElement(elem);
      coord.setChartDescriptor(cdesc);

      ChartRenderer render = null;

      try {
         Class cls = ChartConfig.getRenderer(style);

         render = (ChartRenderer) cls.newInstance();
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         return null;
      }

      render.setChartLens(lens);
      render.setChartElement(elem);
      render.setChartDescriptor(cdesc);
      // The renderer is attached only after both objects share the same lens, element and
      // descriptor.
      coord.setChartRenderer(render);

      return coord;
   }

   /**
    * Create a ChartRenderer object from a ChartLens.
    * @param lens the ChartLens.
    * @return the ChartRenderer.
    */
   public static ChartRenderer createChartRenderer(ChartLens lens,
                                             ChartElement elem,
                                             ChartDescriptor cdesc, int row) {
      int style = cdesc.getChartStyle(row);
      // As in createChartCoord, 0 means use the primary style. If that is also 0, the lookup fails
      // and null is returned.
      style = style != 0 ? style : cdesc.getChartStyle();

      ChartRenderer render = null;

      try {
         Class cls = ChartConfig.getRenderer(style);

         render = (ChartRenderer) cls.newInstance();
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         return null;
      }

      render.setChartLens(lens);
      render.setChartElement(elem);
      render.setChartDescriptor(cdesc);

      return render;
   }
}

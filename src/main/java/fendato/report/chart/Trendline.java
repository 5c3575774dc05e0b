package fendato.report.chart;

import fendato.report.ChartLens;

import java.awt.Graphics;

/**
 * Abstract superclass for trendline implementations.
 */
public abstract class Trendline {
   /**
    * Paint the trendline.
    * @param g the specified Graphics.
    * @param row the specified series.
    * @param col the specified column.
    * @param studentization <code>true</code> to get student't distribution,
    *                      or <code>false</code> to get normal distribution.
    */
   public abstract void paint(Graphics g, int row, int col,
                              boolean studentization);

   /**
    * Paint the trendline.
    * @param g the specified Graphics.
    * @param row the specified series.
    * @param col the specified column.
    * @param studentization <code>true</code> to get student't distribution,
    *                      or <code>false</code> to get normal distribution.
    * @param global ignore row, calculate the whole data set
    */
   public void paint(Graphics g, int row, int col, boolean studentization,
		     boolean global) {
      // Default ignores the global flag; subclasses that support whole-data-set trendlines
      // override this.
      paint(g, row, col, studentization);
   }

   /**
    * Get the chart model.
    */
   public final ChartLens getChartLens() {
      return lens;
   }

   /**
    * Set the chart model.
    */
   public final void setChartLens(ChartLens lens) {
      this.lens = lens;
   }

   /**
    * Get the coord translator.
    */
   public final CoordTranslator getCoordTranslator() {
      return translator;
   }

   /**
    * Set the coord translator.
    */
   public final void setCoordTranslator(CoordTranslator translator) {
      this.translator = translator;
   }

   /**
    * Both are null until set; paint implementations need them before they can draw.
    */
   protected ChartLens lens; // chart lens
   protected CoordTranslator translator; // coord translator
}

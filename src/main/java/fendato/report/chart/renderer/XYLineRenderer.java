/*
 * Draws XY line charts in which the dataset at index supplies the x values and each of the
 * following count-1 datasets is a y series plotted against it. For each series it walks adjacent
 * point pairs and gathers runs of consecutive non-null y values into coordinate arrays, which are
 * drawn as polylines and broken at each null. Along the way it registers a thin clickable band for
 * every segment and a marker shape for every drawn point, can label each value, and at the end
 * passes the same datasets to the trendline painter.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Implementation of the XY line renderer.
 * This renderer is used to paint XY line charts.
 *
 */
public class XYLineRenderer extends ChartRenderer implements Coord2DRenderer {
   /**
    * Paint the dataset.
    * @param g graphics.
    */
   public int paint(Graphics g, int index) {
      PlotDescriptor pdesc = getChartDescriptor().getPlotDescriptor();
      ChartLens data = getChartLens();
      CoordTranslator trans = getCoordTranslator();
      Color oldc = g.getColor();
      // Number of datasets consumed from index: the first holds x, the rest are y series.
      int count = getDatasetCount(index);

      // Fewer than two leaves no y series to plot; the datasets are still consumed so the caller
      // moves past them.
      if(count < 2) {
         ReportLog.print("XY line charts must have at least 2 datasets.", 4);
         return index + count;
      }

      int psize = (int) pdesc.getPointSize();

      for(int i = index + 1; i < index + count; i++) {
         // Colours are looked up by i-1, so the first y series uses colour slot 0; a value that is
         // not a Color falls back to black.
         g.setColor(pdesc.getColor(i-1) instanceof Color ?
                    (Color) pdesc.getColor(i-1) : Color.black);
         int style = pdesc.getPointStyle(i-1);
         int lineStyle = pdesc.getLineStyle(i-1);

         // A width other than 1 replaces the configured line style with the width OR-ed with a
         // flag bit; further flag bits are added below for every series.
         if(pdesc.getLineWidth(i-1) != 1f) {
            lineStyle = (int) pdesc.getLineWidth(i-1) | 0x1000;
         }

         lineStyle = lineStyle | 0x200000 | 0x1000000;
         // A run holds at most one entry per data point, so these arrays are large enough for any
         // run.
         float[] xelement = new float[data.getDatasetSize()];
         float[] yelement = new float[data.getDatasetSize()];
         int xyIndex = 0;
         // A series is on the secondary axis when a first secondary dataset is set and i is at or
         // past it.
         boolean mid = getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() >= 0 &&
             i >= getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();

         // Each iteration handles the segment from point j-1 to point j; with fewer than two
         // points only the trendlines are drawn.
         for(int j = 1; j < data.getDatasetSize(); j++) {
            Number val0 = data.getData(index, j - 1);
            Number val1 = data.getData(i, j - 1);
            Number val2 = data.getData(index, j);
            Number val3 = data.getData(i, j);

            float x1 = trans.translateX(val0).floatValue();
            float y1 = trans.translateY(val1, mid).floatValue();
            float x2 = trans.translateX(val2).floatValue();
            float y2 = trans.translateY(val3, mid).floatValue();
            // A segment joins a line only when both of its y values are present; the x values are
            // not checked.
            boolean filled = val1 != null && val3 != null;

            if(filled) {
               // The first segment of a run adds both endpoints and later ones add only the end,
               // so a run over points 0 to 3 stores 4 coordinates.
               if(xyIndex == 0) {
                  xelement[xyIndex] = x1;
                  yelement[xyIndex++] = y1;
               }

               xelement[xyIndex] = x2;
               yelement[xyIndex++] = y2;
            }
            else if(xyIndex > 0) {
               Common.drawPolyline(g, xelement, yelement, xyIndex, lineStyle);
               xyIndex = 0;
            }

            // add clickable area
            int[] xs = {(int) x1, (int) x2, (int) x2, (int) x1};
            // Band 4 pixels tall around the segment, registered for every segment, including ones
            // with a null end.
            int[] ys = {(int) y1 - 2, (int) y2 - 2, (int) y2 + 2, (int) y1 + 2};

            getShapeContainer().addShape(i, j,
               new Polygon(xs, ys, 4));

            // draw point
            Polygon poly = null;

            // Markers are drawn at each segment's start; the last point has no following segment,
            // so it is drawn separately when j reaches the end.
            if(val0 != null && val1 != null) {
               poly = Util.drawPoint(g, (int)x1, (int)y1, psize, style);
               getShapeContainer().addShape(i, j - 1, poly);
            }

            if(j == data.getDatasetSize() - 1 && val2 != null && val3 != null) {
               poly = Util.drawPoint(g, (int)x2, (int)y2, psize, style);
               getShapeContainer().addShape(i, j, poly);
            }

            Color oldc2 = g.getColor();

            if(pdesc.isShowValue()){
               if(val1 != null){
                  String text = getValueLabel(val1);
                  g.setColor(getChartElement().getForeground());
                  g.setFont(getChartElement().getFont());
                  g.getFontMetrics();
                  // Half the point size is added so the label clears the marker.
                  int offset2 = pdesc.getValueLabelOffset() + psize / 2;
                  double rot = pdesc.getValueRotation();
                  // label alignment flags: 32 bottom, 1 left, 4 right, 2 center
                  int va = 32;

                  if(rot < 0.0) {
                     va = va | 1;
                  }
                  else if(rot > 0.0) {
                     va = va | 4;
                  }
                  else {
                     va = va | 2;
                  }

                  ChartUtil.drawLabel(g, text, x1, y1 - offset2, rot, va);
               }

               if(j == data.getDatasetSize() - 1 && val3 != null){
                  String text = getValueLabel(val3);
                  g.setColor(getChartElement().getForeground());
                  g.setFont(getChartElement().getFont());
                  g.getFontMetrics();
                  int offset2 = pdesc.getValueLabelOffset() + psize / 2;
                  double rot = pdesc.getValueRotation();
                  int va = 32;

                  if(rot < 0.0) {
                     va = va | 1;
                  }
                  else if(rot > 0.0) {
                     va = va | 4;
                  }
                  else {
                     va = va | 2;
                  }

                  ChartUtil.drawLabel(g, text, x2, y2 - offset2, rot, va);
               }
            }

            // The label branch changes the colour; restoring it keeps the series colour for the
            // polyline below.
            g.setColor(oldc2);

            if(xyIndex > 0) {
               // The run so far is drawn after each segment, which also draws the final run when
               // no gap follows it.
               Common.drawPolyline(g, xelement, yelement, xyIndex, lineStyle);
            }
         }
      }

      // Trendlines get the first y dataset, the number of y series and the x dataset.
      paintTrendlines(g, index + 1, count - 1, index);
      g.setColor(oldc);
      // Returns the first dataset index after this chart's group.
      return index + count;
   }
}

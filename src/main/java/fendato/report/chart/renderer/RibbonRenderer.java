/*
 * Paints each dataset in a group as a 3D ribbon. Every pair of neighbouring samples becomes a
 * parallelogram that is pushed right and up by the translator's depth, filled in a brightened or
 * darkened dataset color, and outlined. Ribbons after the first are drawn over a running union of
 * the earlier ribbons, and the part they overlap is painted half transparent. Value labels are
 * collected during the pass and drawn after all ribbons, followed by trendlines.
 * setVisibleDatapoints must be called before paint, because the sample count starts at 0 and no
 * ribbons or labels are drawn until it is set.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.util.ArrayList;

import javax.vecmath.Point2d;

public class RibbonRenderer extends ChartRenderer implements ScalarCoordRenderer {
   /**
    * Paint data onto the graph.
    */
   @Override
   public int paint(Graphics g, int idx) {
      PlotDescriptor plot = getChartDescriptor().getPlotDescriptor();
      ChartLens lens = getChartLens();
      CoordTranslator trans = getCoordTranslator();
      Color oc = g.getColor(); // save original color before we started
      int num = getDatasetCount(idx);
      // Union of the areas of every finished dataset. It grows only after a dataset's last
      // segment, so a ribbon never counts as overlapping its own neighbouring segments.
      Area overlap = new Area();
      ArrayList labels = new ArrayList(); // labels are drawn after all shapes

      for(int i = idx; i < idx + num; i++) {
         Area totAr = new Area();

         if(plot.getColor(i) instanceof Color) {
            g.setColor((Color) plot.getColor(i));
         }

         int style = plot.getLineStyle(i);

         // A line width other than 1 replaces the line style with the truncated width combined
         // with flag 0x1000, so a width of 2.5 gives 0x1002.
         if(plot.getLineWidth(i) != 1) {
            style = ((int) plot.getLineWidth(i)) | 0x1000;
         }

         // These two flags are added to every outline style, whichever branch above ran.
         style |= 0x200000 | 0x1000000;

         boolean secondary = getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() >= 0 &&
                 i >= getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();

         // Each pass joins sample j-1 to sample j, so dsize samples give dsize-1 segments; with
         // fewer than two samples the body never runs.
         for(int j = 1; j < dsize; j++) {
            Number prev = (Number) lens.getData(i, j - 1);
            Number val2 = (Number) lens.getData(i, j);
            float sx = trans.translateX(new Integer(j - 1)).floatValue();
            float sy = trans.translateY(prev, secondary).floatValue();
            float ex = trans.translateX(new Integer(j)).floatValue();
            float ey = trans.translateY(val2, secondary).floatValue();

            // A segment is drawn only when both ends have values, so a null sample leaves a gap on
            // both sides of it.
            if(prev != null && val2 != null) {
               // The corners are the front edge, then the same edge shifted right by the depth and
               // up by the depth, which gives the receding top face.
               Polygon shape = new Polygon();
               shape.addPoint((int) sx, (int) sy);
               shape.addPoint((int) ex, (int) ey);
               shape.addPoint((int) (ex + trans.getDepth()), (int) (ey - trans.getDepth()));
               shape.addPoint((int) (sx + trans.getDepth()), (int) (sy - trans.getDepth()));
               getShapeContainer().addShape(i, j, shape);
               // The shade depends on direction: when ey is at least sy the brighter color is
               // used, otherwise the darker one.
               Object brush = ey >= sy ? ChartUtil.brighten(plot.getColor(i)) :
                  ChartUtil.darken(plot.getColor(i));

               // The first dataset has nothing under it, so it is filled in one step.
               if(i == idx) {
                  Common.fill(g, shape, brush);
               }
               else {
                  // use fixed graphics
                  Graphics2D g2d = ChartUtil.getGraphics2D(g); // for transparent color
                  Color oc2 = g2d.getColor();
                  Area inner = new Area(shape);
                  inner.intersect(overlap);

                  // draw overlap with transparent color
                  if(brush instanceof Color) {
                     // The brush's red, green and blue are reused with alpha 0.5, so earlier
                     // ribbons show through where this segment covers them.
                     float[] colors = ((Color) brush).getColorComponents(null);
                     g2d.setColor(new Color(colors[0], colors[1], colors[2], .5f));
                     g2d.fill(inner);
                     // Switches back to the opaque brush for the part that lies outside the
                     // overlap.
                     g2d.setColor((Color) brush);
                  }
                  else {
                     // A brush that is not a plain Color is not made transparent here, so the
                     // whole shape is filled instead.
                     Common.fill(g2d, shape, brush);
                  }

                  // remove overlap from shape
                  inner = new Area(shape);
                  inner.subtract(overlap);

                  // draw shape without overlap
                  if(brush instanceof Color) {
                     g2d.fill(inner);
                     g2d.setColor(oc2);
                  }
                  else {
                     Common.fill(g2d, shape, brush);
                  }
               }

               // The area added to the overlap has its front edge shifted one pixel toward larger
               // y than the painted shape, so later ribbons also treat that pixel row as overlap.
               totAr.add(
                       new Area(
                               new Polygon(
                                       new int[]{(int) sx, (int) ex,
                                               (int) (ex + trans.getDepth()),
                                               (int) (sx + trans.getDepth())},
                                       new int[]{(int) (sy + 1), (int) (ey + 1),
                                               (int) (ey - trans.getDepth()),
                                               (int) (sy - trans.getDepth())},
                                       4)));

               // The outline visits all four corners and returns to the first, which is why there
               // are five points.
               Common.drawPolyline(g, new float[] {sx, ex, ex + trans.getDepth(),
                  sx + trans.getDepth(), sx}, new float[] {sy, ey,
                  ey - trans.getDepth(), sy - trans.getDepth(), sy}, 5, style);
            }

            // Each segment labels its start value, and only the last segment also labels its end,
            // so every non-null sample gets exactly one label, including samples next to null
            // gaps.
            if(plot.isShowValue()) {
               if(prev != null) {
                  String label = getValueLabel(prev);
                  Common.getFontMetrics(getChartElement().getFont());
                  int m = plot.getValueLabelOffset();
                  // The label is placed the configured offset above the point in screen
                  // coordinates.
                  labels.add(new Object[] {new Point2d(sx, sy - m), label});
               }

               if(j == dsize - 1 && val2 != null) {
                  String label = getValueLabel(val2);
                  Common.getFontMetrics(getChartElement().getFont());
                  int m = plot.getValueLabelOffset();
                  labels.add(new Object[] {new Point2d(ex, ey - m), label});
               }
            }
         }

         overlap.add(totAr);
      }

      g.setColor(getChartElement().getForeground());
      g.setFont(getChartElement().getFont());

      for(int i = 0; i < labels.size(); i++) {
         Object[] arr = (Object[]) labels.get(i);
         Point2d loc = (Point2d) arr[0];
         String label = (String) arr[1];
         double rotation = plot.getValueRotation();
         // label alignment flags
         int mod = 32;

         // The alignment bits follow the sign of the rotation: negative adds 1, positive adds 4
         // and zero adds 2, so a rotation of -45 gives 33.
         if(rotation < 0) {
            mod |= 1;
         }
         else if(rotation > 0) {
            mod |= 4;
         }
         else {
            mod |= 2;
         }

         ChartUtil.drawLabel(g, label, loc.x, loc.y, rotation, mod);
      }

      paintTrendlines(g, idx, num, -1);
      g.setColor(oc); // restore to original color before we started
      // Returns the first dataset index after this group.
      return idx + num;
   }

   /**
    * Set the number of visible points.
    */
   @Override
   public void setVisibleDatapoints(int size) {
      // Stores the sample count that paint iterates over; it has to be set before paint, since it
      // starts at 0.
      this.dsize = size;
   }

   private int dsize = 0;
}

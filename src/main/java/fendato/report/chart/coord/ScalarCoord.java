/*
 * Paints a category chart's axes: numeric primary and optional secondary y axes, an x axis whose
 * datapoints sit in equal-width slots, grid lines, target lines and the plot background, in flat
 * or 3D depth form. calculateClientBounds lays out the plot rectangle, the 3D depth and
 * visibleDatapoints. It must run first, because the anonymous translator divides the client width
 * by visibleDatapoints and scales values into the client height. paintAxes is called in two passes
 * selected by primary2D: one draws the x axis, its labels and the target lines; the other draws
 * the y axes and vertical grid lines. Every painting method works on a translated, clipped copy of
 * the Graphics, so pixel positions are relative to getBounds().
 */
package fendato.report.chart.coord;

import fendato.report.Common;
import fendato.report.chart.ChartConfig;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.ChartTarget;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.renderer.ScalarCoordRenderer;
import fendato.report.internal.MetaImage;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.Format;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Coordinate with scalar y axes and evenly spaced x axis labels.
 */
public class ScalarCoord extends Coord1D {
   /**
    * Paint the axes of this coord.
    */
   protected void paintAxes(Graphics g, boolean primary2D) {
      CoordDescriptor cdesc;

      // With primary2D false, this pass draws the x axis, labels and ticks through paintXAxis(g,
      // false), then overlays each plot target. With primary2D true, the else branch draws the y
      // axes and then the vertical grid lines.
      if(!primary2D) {
         // paint the x axis and its labels
         paintXAxis(g, false);
         Rectangle bounds = getBounds();
         Rectangle cbounds = getClientBounds();
         // Target lines are drawn on a copy translated to the bounds origin and clipped to the
         // bounds, so coordinates below are relative to getBounds(). Disposing the copy leaves g's
         // transform and clip unchanged.
         Graphics tg = g.create();
         tg.translate(bounds.x, bounds.y);
         tg.clipRect(0, 0, bounds.width, bounds.height);
         float yAdj = Common.getLineAdjustment(tg);
         double xstart;
         // xstart is 5 pixels left of the client area, the same left edge that paintYAxis and
         // paintXAxis use for their axis lines.
         xstart = cbounds.x - bounds.x - 5;

         // paint target lines
         for(int i = 0; i < getChartDescriptor().getPlotDescriptor().getTargetCount(); i++) {
            ChartTarget target = getChartDescriptor().getPlotDescriptor().getTargetAt(i);
            // The current color is saved so each target's color can be reset at the end of its
            // iteration, keeping it from carrying into the next target.
            Color oldc = tg.getColor();

            tg.setColor(target.getColor());

            // In 3D a target becomes three strokes: a diagonal up-right by getDepth() pixels, a
            // horizontal across the front face, and a matching diagonal at the right end. Its
            // label starts one depth to the right and is raised by the font descent so it sits
            // above the line.
            if(isEffect3D()) {
               float x = (float) xstart;
               float y = translateY(target.getValue(), false).floatValue() + yAdj;
               float x2 = x + getDepth();
               float y2 = y - getDepth();
               // rightX spans the client width plus the 5-pixel left gap, plus 4 more pixels when
               // the secondary y axis has a nonzero label width.
               float rightX = x + cbounds.width + 5 +
                  (getSecondaryYLabelWidth() > 0 ? 4 : 0);

               // depth line
               Common.drawLine(tg, x, y, x2, y2, target.getStyle());
               // horizontal line
               Common.drawLine(tg, x, y, rightX, y, target.getStyle());
               // draw the label
               Common.drawString(tg, target.getLabel(), x + getDepth(),
                                  y - tg.getFontMetrics().getDescent());
               // depth line at the right
               Common.drawLine(tg, rightX, y, rightX + getDepth(), y - getDepth(), target.getStyle());
            }
            else {
               // In 2D the target is a single horizontal line from xstart to one pixel before the
               // right gap, with the label 5 pixels in from the axis.
               float y = translateY(target.getValue(), false).floatValue() + yAdj;

               // horizontal line
               Common.drawHLine(tg, Math.round(y), (float) xstart,
                                 (float) (cbounds.x + cbounds.width + 5 -
                                          bounds.x - 1), target.getStyle(), 0, 0);
               // draw the label
               Common.drawString(tg, target.getLabel(), (float) (xstart + 5),
                                  y - tg.getFontMetrics().getDescent());
            }

            tg.setColor(oldc);
         }

         tg.dispose();
      }
      else {
         cdesc = (CoordDescriptor) getChartDescriptor().getCoordDescriptor();
         // paint the primary y axis
         paintYAxis(g, false);

         // paint the secondary y axis
         if(cdesc.getFirstDatasetOfSecondaryAxis() != -1 &&
            cdesc.getFirstDatasetOfSecondaryAxis() < getChartLens().getDatasetCount()) {
            paintYAxis(g, true);
         }

         // paint the vertical grid lines
         paintXAxis(g, true);
      }
   }

   /**
    * Paint the y axis.
    */
   protected void paintYAxis(Graphics g, boolean secondary) {
      // Each setting below is chosen per axis, so one routine serves the left axis (dir -1, ticks
      // and labels pointing left) and the right axis (dir 1).
      CoordDescriptor cdesc = (CoordDescriptor) getChartDescriptor().getCoordDescriptor();
      Rectangle bounds = getBounds(), cbounds = getClientBounds();
      FontMetrics metrics = Common.getFontMetrics(getChartElement().getFont());
      Graphics ctx = g.create();

      // translate the graphics for clipping
      ctx.translate(bounds.x, bounds.y);
      ctx.clipRect(0, 0, bounds.width, bounds.height);
      float yAdj = Common.getLineAdjustment(ctx);

      // get the common axis settings
      Format fmt = secondary ? cdesc.getSecondaryYAxisFormat() :
         cdesc.getYAxisFormat();
      double rotation = secondary ? cdesc.getSecondaryYLabelRotation() :
         cdesc.getYLabelRotation();
      double inc = secondary ? getSecondaryYIncrement() : getYIncrement();
      double val = secondary ? getSecondaryYStart(inc) : getYStart(inc);
      double startVal = val;
      // For the secondary axis, the line sits 5 pixels past the client area's right edge, less one
      // pixel. For the primary axis, the next line moves it to 5 pixels left of the client area.
      double xstart = secondary ? cbounds.x + cbounds.width + 5 - bounds.x - 1 :
         0;
      xstart = secondary ? xstart : cbounds.x - bounds.x - 5;
      double max = secondary ? getSecondaryYMax() : getYMax();
      boolean logscale = secondary ? cdesc.isSecondaryLogarithmicYScale() :
         cdesc.isLogarithmicYScale();
      boolean ticks = secondary ? cdesc.isSecondaryYAxisTick() : cdesc.isYAxisTick();
      int dir = secondary ? 1 : -1;
      Number minor = secondary ? cdesc.getSecondaryMinorIncrement() : cdesc.getMinorIncrement();
      // On a log scale the start value becomes convertToLogMin's result. startVal is set again
      // after this, so the minor-tick spacing uses the same base as the major steps.
      val = logscale ? convertToLogMin(val) : val;
      startVal = val;

      // check to see if minor is set to zero
      if(minor != null && minor.doubleValue() == 0.0) {
         minor = null;
      }

      ctx.setFont(getChartElement().getFont());

      boolean e3d = isEffect3D();

      // paint background lines
      if(!secondary && getChartDescriptor().getBackgroundImage() != null &&
         getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly()) {
         Image img = getChartDescriptor().getBackgroundImage();

         // unwrap the meta image
         if(img instanceof MetaImage) {
            img = ((MetaImage) img).getImage();
         }

         if(img != null) {
            // The image is waited for before its width and height are used as the divisors of the
            // scale factors.
            Common.waitForImage(img);

            Graphics2D g2d2 = ChartUtil.createGraphics2D(ctx);

            // In 3D the image is drawn twice: first as the left side wall, then as the back face.
            // The transform applies scale, then shear, then translation to each point. The scale
            // fits the image to depth by client height; shear(0, -1) lifts each point by its x
            // offset. For a depth of 10, the wall's right edge rises 10 pixels, meeting the depth
            // line.
            if(e3d) {
               AffineTransform oT = g2d2.getTransform();
               AffineTransform nT = new AffineTransform();
               double x = cbounds.x - bounds.x - 5;
               double y = cbounds.y - bounds.y;
               double w = getDepth();
               double h = cbounds.height;

               nT.setToTranslation(x, y);
               nT.shear(0, -1);
               nT.scale(w / img.getWidth(null),
                  h / img.getHeight(null));

               g2d2.transform(nT);
               g2d2.drawImage(img, 0, 0, null);
               g2d2.setTransform(oT);
               // The back face starts one depth right of and one depth above the front-left
               // corner, matching the offset of the depth lines.
               x = x + getDepth();
               y = y - getDepth();
               // The face spans the client width, the 5-pixel gap and 5 more pixels when a
               // secondary axis has label width; the same widths recur wherever the plot area's
               // right edge is computed.
               w = cbounds.width + 5 + (getSecondaryYLabelWidth() > 0 ? 5 : 0);
               h = cbounds.height;
               nT.setToTranslation(x, y);
               nT.scale(w / img.getWidth(null),
                  h /img.getHeight(null));

               g2d2.transform(nT);
               g2d2.drawImage(img, 0, 0, null);
            }
            else {
               AffineTransform nT = new AffineTransform();
               double x = cbounds.x - bounds.x - 5;
               double y = cbounds.y - bounds.y;
               double w = cbounds.width + 5 + (getSecondaryYLabelWidth() > 0 ? 5 : 0);
               double h = cbounds.height;

               nT.setToTranslation(x, y);
               nT.scale(w / img.getWidth(null),
                  h /img.getHeight(null));

               g2d2.transform(nT);
               g2d2.drawImage(img, 0, 0, null);
            }

            g2d2.dispose();
         }
      }
      else if(!secondary && getChartElement().getBackground() != null &&
         getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly()) {
         // The 3D fill is a six-point outline. It runs from the front-left top up one depth,
         // across the back top, down the back right, back to the front-left bottom via the depth
         // offset. This covers the side wall and back face together.
         if(e3d) {
            Polygon poly = new Polygon();
            int dep = getDepth();
            int x = (int) xstart;
            int y = cbounds.y - bounds.y;

            poly.addPoint(x, y);
            poly.addPoint(x + dep, y - dep);
            poly.addPoint(x + cbounds.width + 5 +
                          (getSecondaryYLabelWidth() > 0 ? 5 : 0) + dep, y - dep);
            poly.addPoint(x + cbounds.width + 5 +
                          (getSecondaryYLabelWidth() > 0 ? 5 : 0) + dep,
                          y + cbounds.height - dep);
            poly.addPoint(x + dep, y + cbounds.height - dep);
            poly.addPoint(x, y + cbounds.height);

            Common.fill(ctx, poly, getChartElement().getBackground());
         }
         else {
            Color prevc = ctx.getColor();
            ctx.setColor(getChartElement().getBackground());
            ctx.fillRect(cbounds.x - bounds.x - 5, cbounds.y - bounds.y,
                          cbounds.width + 5 +
                          (getSecondaryYLabelWidth() > 0 ? 5 : 0), cbounds.height);
            ctx.setColor(prevc);
         }
      }

      // The straight axis line is drawn for the primary axis and, in 2D only, for the secondary
      // axis. In 3D the vertical at x plus depth drawn further down stands in for it.
      if((!secondary) || (secondary && !e3d)) {
         // vline
         Common.drawVLine(ctx, (float) xstart, cbounds.y - bounds.y,
                           cbounds.y + cbounds.height - bounds.y,
                           cdesc.getAxisLineStyle(), 0, 0);

         // paint the border of the secondary y-axis
         if(!e3d && getChartDescriptor().getPlotDescriptor().isPlotAreaBorder()) {
            Common.drawVLine(ctx, cbounds.x + cbounds.width - (bounds.x + 1) +
                              (getSecondaryYLabelWidth() > 0 ? 5 : 0), cbounds.y - bounds.y,
                              cbounds.y + cbounds.height - bounds.y,
                              cdesc.getAxisLineStyle(), 0, 0);
         }
      }

      // In 3D the primary pass closes the back face with a vertical line at its right edge,
      // shifted up by the depth.
      if(!secondary && e3d) {
         // closing vertical line
         Common.drawVLine(ctx, (float) (xstart + cbounds.width + getDepth() + 5 +
                                        (getSecondaryYLabelWidth() > 0 ? 5 : 0) - 1),
                           cbounds.y - bounds.y - getDepth(),
                           cbounds.y + cbounds.height - bounds.y - getDepth(),
                           cdesc.getAxisLineStyle(), 0, 0);
      }

      // In 3D each axis gets a diagonal from its bottom end up-right by the depth, and a vertical
      // at x plus depth. Only the primary axis also gets the top diagonal.
      if(e3d) {
         // paint depth line and closing vertical line
         float x = (float) xstart;
         float y = cbounds.y + cbounds.height - bounds.y;

         Common.drawLine(ctx, x, y, x + getDepth(), y - getDepth(),
                         cdesc.getAxisLineStyle());

         float y2 = cbounds.y - bounds.y;
         float y3 = y2 - getDepth();

         if(!secondary) {
            Common.drawLine(ctx, x, y2, x + getDepth(), y3,
                            cdesc.getAxisLineStyle());
         }

         Common.drawVLine(ctx, x + getDepth(), y3, y3 + cbounds.height,
                          cdesc.getAxisLineStyle(), 0, 0);
      }

      // For linear scales calculateMinSpace may widen the step so successive labels are at least 5
      // pixels apart. Log scales keep their multiplicative step.
      if(!logscale) {
         inc = calculateMinSpace(bounds.height, val, max, inc);
      }

      // The 1e-15 margin lets the last label at max be drawn despite rounding drift: adding 0.1
      // ten times gives 0.9999999999999999, which is still accepted for a max of 1.0.
      while(val <= max + 0.000000000000001) {
         // y axis grid line
         float yval = translateY(new Double(val), secondary).floatValue();
         String label = fmt != null ? fmt.format(new Double(val)) :
            Tool.toString(new Double(val));
         // lindex marks the decimal point, or the last character when there is none, so length -
         // lindex - 1 counts decimals. For "12.345678" that is 9 - 2 - 1 = 6; for "120" it is 0.
         int lindex = label.indexOf('.');
         lindex = (lindex == -1) ? label.length() - 1 : lindex;

         // Only unformatted labels with more than four decimals are shortened, and the rounding
         // depends on the step size.
         if(fmt == null && (label.length() - lindex - 1) > 4) {
            if(inc >= 1) {
               // Rounds to two decimal places, e.g. 12.345678 becomes 12.35.
               label = Tool.toString(new Double(Math.rint(val * 100) / 100));
            }
            else {
               // For a fractional step, the digits in the step's string raise the precision. A
               // step printed as "0.05" has 2 digits, so num becomes 100 * 10 * 10 = 10000 and
               // labels keep four decimals.
               String str = Tool.toString(new Double(inc));
               int dind = str.indexOf('.');
               int digits = str.length() - dind - 1;
               long num = 100;

               for(int i = 0; i < digits; i++) {
                  num *= 10;
               }

               label = Tool.toString(new Double(Math.rint(val * num) / num));
            }
         }

         metrics.stringWidth(label);

         // draw tick mask
         if(ticks) {
            // A tick is a 3-pixel stroke from the axis outward, toward dir. On the 3D secondary
            // axis it is moved right and up by the depth so it sits on the back vertical.
            Common.drawHLine(ctx,
                              Math.round(yval + yAdj - ((e3d && secondary) ?
                                                        getDepth() : 0)),
                              (float) (xstart + ((e3d && secondary) ?
                                                 getDepth() : 0)),
                              (float) (xstart + ((e3d && secondary) ?
                                                 getDepth() : 0) + (3 * dir)),
                              cdesc.getAxisLineStyle(), 0, 0);
         }

         // Grid lines are skipped at the origin, where the x axis line already lies, and for a
         // grid style of 0. Only the primary axis draws them.
         int style = getChartDescriptor().getPlotDescriptor().getGridStyle();

         if(yval != getTranslatedYOrigin() && style != 0 &&
            !secondary) {
            // In 3D a grid line runs diagonally up the side wall by the depth and then across the
            // back face at that raised height.
            if(e3d) {
               float x = (float) xstart;
               float y = yval + yAdj;
               float x2 = x + getDepth();
               float y2 = y - getDepth();

               Common.drawLine(ctx, x, y, x2, y2, style);
               Common.drawLine(ctx, x2, y2, x2 +
                               cbounds.width + 5 + (getSecondaryYLabelWidth() > 0 ? 5 : 0), y2, style);
            }
            else {
               Common.drawHLine(ctx, Math.round(yval + yAdj), (float) xstart,
                                 (float) (cbounds.x + cbounds.width + 5 - bounds.x - 1),
                                 style, 0, 0);
            }
         }

         // draw label
         int position = 16 | (secondary ? 1 : 4);
         ChartUtil.drawLabel(ctx, label, (xstart + ((e3d && secondary) ?
                                                    getDepth() : 0)) - ((secondary ? -1 : 1)) * 5,
                             yval + yAdj - ((e3d && secondary) ? getDepth() : 0),
                             rotation, position);

         // draw minor tick marks
         if(minor != null && ticks) {
            // Minor ticks go from val up to val + inc and stop below max. Their spacing is widened
            // by calculateMinSpace under the same 5-pixel minimum, using startVal so every
            // interval gets the same spacing.
            double mval = calculateMinSpace(bounds.height, startVal, max,
               minor.doubleValue());

            mval += val;

            while(mval < (val + inc) && mval < max) {
               Common.drawHLine(ctx,
                  Math.round(translateY(new Double(mval), secondary).floatValue() +
                  yAdj - ((e3d && secondary) ? getDepth() : 0)),
                  (float) (xstart + ((e3d && secondary) ? getDepth() : 0)),
                  (float) (xstart + ((e3d && secondary) ? getDepth() : 0) + (3 * dir)), cdesc.getAxisLineStyle(), 0, 0);
               mval += calculateMinSpace(bounds.height, startVal, max, minor.doubleValue());
            }
         }

         // Log steps multiply by inc for non-negative values and divide for negative ones. With
         // inc 10, 1 goes to 10 and then 100, and 0 jumps to 10. -100 goes to -10 and then -1; -1
         // is turned into 0 so the sequence can pass into the positive values.
         if(logscale) {
            if(val >= 0) {
               val = val == 0 ? 10 : val * inc;
            }
            else {
               val = val / inc;
            }

            if(val == -1) {
               val = 0;
            }
         }
         else {
            val = val + inc;
         }
      }

      ctx.dispose();
   }

   /**
    * Returns an increment that keeps steps at least 5 pixels apart over height. With a height of
    * 200, a range of 0 to 100 and inc 1, one step is 200 * 1 / 100 = 2 pixels, so it returns 5 /
    * 200 * 100 = 2.5. Larger increments are returned unchanged.
    */
   private double calculateMinSpace(int height, double min, double max,
                                    double inc) {
      double tmp1 = (height * inc) / (max - min);
      double tmp2 = 5;

      if(tmp1 < tmp2) {
         return (tmp2 / height) * (max - min);
      }

      return inc;
   }

   /**
    * Paint the x axis.
    */
   protected void paintXAxis(Graphics g) {
      // Calls the grid pass, which draws vertical grid lines and the 3D floor but no labels.
      paintXAxis(g, true);
   }

   /**
    * secondary true selects the grid pass, which draws the 3D floor and the vertical grid lines.
    * false selects the axis pass, which draws the horizontal axis lines, the x labels and the
    * ticks.
    */
   private void paintXAxis(Graphics g, boolean secondary) {
      CoordDescriptor cdesc = (CoordDescriptor) getChartDescriptor().getCoordDescriptor();
      Rectangle bounds = getBounds(), cbounds = getClientBounds();
      FontMetrics metrics = Common.getFontMetrics(getChartElement().getFont());
      Graphics ctx = g.create();

      // translate the graphics for clipping
      ctx.translate(bounds.x, bounds.y);
      ctx.clipRect(0, 0, bounds.width, bounds.height);
      float yAdj = Common.getLineAdjustment(ctx);

      double xstart, xend, yval, tmp;
      int position;
      String label;

      // yval is the origin's y relative to bounds, and tmp is the client area's bottom edge. xend
      // runs past the client width by the 5-pixel gap, plus 5 when a secondary axis has label
      // width.
      yval = getTranslatedYOrigin();
      xstart = cbounds.x - bounds.x - 5;
      xend = xstart + cbounds.width + 5 + (getSecondaryYLabelWidth() > 0 ? 5 : 0);
      tmp = cbounds.y + cbounds.height - bounds.y;

      if(!secondary) {
         // axis
         Common.drawHLine(ctx, Math.round((float) yval + yAdj), (float) xstart, (float) xend,
                           cdesc.getAxisLineStyle(), 0, 0);

         // When the origin is not at the bottom, for example with negative values, the bottom edge
         // gets its own line as well.
         if(yval != tmp) {
            Common.drawHLine(ctx, Math.round((float) tmp + yAdj), (float) xstart, (float) xend,
                              cdesc.getAxisLineStyle(), 0, 0);
         }

         // no plot area border in the 3D case
         if(!isEffect3D() && getChartDescriptor().getPlotDescriptor().isPlotAreaBorder()) {
            Common.drawHLine(ctx, cbounds.y - bounds.y, (float) xstart, (float) xend,
                              cdesc.getAxisLineStyle(), 0, 0);
         }
      }

      // In 3D the grid pass draws the floor. It adds horizontal lines one depth up at the back, a
      // parallelogram filled with a darkened background color, and the diagonal at the right end.
      if(isEffect3D() && secondary) {
         // draw side plot's depth line and closing horizontal line
         float x = (float) (xstart + getDepth());
         float y = (float) (yval - cbounds.height - getDepth());
         float x2 = (float) (xend + getDepth()) - 1;

         Common.drawHLine(ctx, Math.round(y), x, x2, cdesc.getAxisLineStyle(), 0, 0);
         Common.drawHLine(ctx, Math.round((float) (yval - getDepth())), x, x2,
                           cdesc.getAxisLineStyle(), 0, 0);

         if(yval != tmp) {
            Common.drawHLine(ctx, Math.round((float) (tmp - getDepth())), x, x2,
                              cdesc.getAxisLineStyle(), 0, 0);
         }

         // fill poly
         Polygon poly = new Polygon();
         int sx = (int) (xstart + 1);
         int ex = (int) (xend - 1);

         poly.addPoint(sx, (int) yval);
         poly.addPoint(ex, (int) yval);
         poly.addPoint((int) (xend + getDepth() - 1), (int) (yval - getDepth() + 1));
         poly.addPoint((int) (xstart + getDepth() + 1), (int) (yval - getDepth() + 1));

         Color bg = getChartElement().getBackground();

         // With no background color, white is darkened for the floor fill.
         bg = (bg == null) ? Color.white : bg;

         Common.fill(ctx, poly, ChartUtil.darken(bg));

         // draw horizontal line of the depth
         Common.drawLine(ctx, (float) xend, (float) yval,
                          (float) xend + getDepth() - 1,
                          (float) yval - getDepth() + 1,
                          cdesc.getAxisLineStyle());
      }

      // lastend is the right end of the last label drawn and is updated only when a label is
      // drawn. start and end keep their last values when labels are hidden.
      float start = 0;
      float end = 0;
      label = "";
      float lastend = 0;
      // end of the label painted before the current one
      float prevend = 0;

      double xlblrotation = cdesc.getXLabelRotation();
      Format fmt = cdesc.getXAxisFormat();

      // i indexes labels in the chart lens, and j is the slot index handed to the translator; both
      // advance together.
      for(int i = 0, j = 0; i < visibleDatapoints; i++, j++) {
         // paint x axis labels
         if(!cdesc.isHideXLabels()) {
            // draw xtick labels
            label = getChartLens().getLabel(i);

            // A format is applied only to labels that parse as numbers. Non-numeric labels raise
            // NumberFormatException and are shown as they are.
            if(fmt != null && label != null) {
               try {
                  label = fmt.format(Double.valueOf(label));
               }
               catch(NumberFormatException ex) {
                  // ignore, show label directly
               }
            }

            // A null label counts as 1 pixel wide so the width arithmetic still works; null labels
            // are not drawn.
            int width = (label == null) ? 1 :
               (int) Common.stringWidth(label, ctx.getFont(), metrics);

            // end is the slot center relative to bounds. start is the label's left edge: half the
            // text width left of center, or half the font height when rotated, since a rotated
            // label's horizontal extent comes from its height.
            end = getCoordTranslator().translateX(new Double(j)).floatValue() -
               bounds.x;

            if(xlblrotation != 0) {
               start = end - (metrics.getHeight() / 2f);
            }
            else {
               start = end - (width / 2);
            }

            int yval2 = 0;

            // The labels go below the client area when bottom placement is set, or at a given y
            // value when getXAxisLabelAt is non-null; otherwise they go just below the origin
            // line.
            if(cdesc.isXAxisLabelBottom()) {
               yval2 = (int) (tmp + 3);
            }
            else if(cdesc.getXAxisLabelAt() != null) {
               yval2 = translateY(cdesc.getXAxisLabelAt(), false).intValue();
            }
            else {
               yval2 = (int) (yval + 3);
            }

            // skip labels overlapping the previous one if requested
            if(label != null && (start >= lastend + 2 ||
               !cdesc.isHideOverlappedXLabels())) {
               position = 8;

               // The position flags vary with the sign of the rotation. lastend advances by the
               // font height for rotated labels and by the text width for flat ones.
               if(xlblrotation != 0) {
                  if(xlblrotation < 0) {
                     position |= 4;
                  }
                  else {
                     position |= 1;
                  }

                  lastend = start + metrics.getHeight();
               }
               else {
                  lastend = start + width;
                  position |= 2;
               }

               if(!secondary) {
                  ChartUtil.drawLabel(ctx, label, end + i - j, yval2,
                                      xlblrotation, position);
               }
            }
         }

         // draw xtick
         if(cdesc.isXAxisTick()) {
            // With overlap hiding on, a tick is drawn only when this slot's start clears prevend,
            // the end recorded before this slot's label was processed, by 2 pixels.
            if(start >= prevend + 2 || !cdesc.isHideOverlappedXLabels()) {
               if(!secondary) {
                  Common.drawVLine(ctx, end + i - j + yAdj, (float) yval,
                                    (float) yval + 3, cdesc.getAxisLineStyle(), 0, 0);
               }
            }
         }

         if(secondary) {
            // draw vertical grid lines
            int verticalGridStyle =
               getChartDescriptor().getPlotDescriptor().getVerticalGridStyle();

            // In 3D a vertical grid line is moved right by the depth so it lies on the back face.
            if(isEffect3D()) {
               Common.drawVLine(ctx, end + i - j + yAdj + getDepth(), (float)
                                 (yval - (double) cbounds.height - getDepth()),
                                 (float) cbounds.height - getDepth(), verticalGridStyle, 0, 0);
            }
            else {
               Common.drawVLine(ctx, end + i - j + yAdj, (float) yval - cbounds.height,
                                 cbounds.height, verticalGridStyle, 0, 0);
            }
         }

         // prevend takes lastend here so the next slot's tick test sees the label end recorded up
         // to this slot.
         prevend = lastend;
      }

      ctx.dispose();
   }

   protected CoordTranslator getCoordTranslator() throws IllegalStateException {
      // Returns the anonymous translator below, which reads this coord's current client bounds,
      // depth and visibleDatapoints at each call.
      return translator;
   }

   /**
    * Check if a renderer is supported by this coordinate system.
    */
   protected boolean isRendererSupported(ChartRenderer renderer) {
      // Only ScalarCoordRenderer instances are accepted; calculateClientBounds casts the chart
      // renderer to that type.
      return renderer instanceof ScalarCoordRenderer;
   }

   /**
    * Calculate client bounds.
    */
   protected void calculateClientBounds() {
      // Unrotated y labels are centered on their tick, so half their height can hang below the
      // bottom of the plot. The x label band is made at least that tall for both y axes.
      setXLabelHeight(Math.max(getXLabelHeight(),
         (getChartDescriptor().getCoordDescriptor().getYLabelRotation() ==
          0) ? getYLabelHeight() / 2 : getYLabelHeight()));
      setXLabelHeight(Math.max(getXLabelHeight(),
         (getChartDescriptor().getCoordDescriptor().getSecondaryYLabelRotation() ==
          0) ? getSecondaryYLabelHeight() / 2 : getSecondaryYLabelHeight()));

      Rectangle cb = new Rectangle();

      calculateClientBounds(cb);

      boolean recalculate = false;
      double rotation = getChartDescriptor().getCoordDescriptor().getXLabelRotation();

      // After a first layout, the last slot's center plus half the x label width (the full width
      // when rotated) is checked against the right edge. If the overflow exceeds the secondary
      // label width, that width is raised to the overflow.
      Number xnum = getCoordTranslator().translateX(new Integer(
         getVisibleDatapoints() - 1));
      int x = xnum.intValue();
      int tmp = (rotation == 0) ? getXLabelWidth() / 2 : getXLabelWidth();

      if(rotation >= 0) {
         // make room for the last label on the right
         if(x + tmp > cb.x + cb.width) {
            if(x + tmp - (cb.x + cb.width) > getSecondaryYLabelWidth()) {
               setSecondaryYLabelWidth(x + tmp - (cb.x + cb.width));
               recalculate = true;
            }
         }
      }

      xnum = getCoordTranslator().translateX(new Integer(0));
      x = xnum.intValue();

      // The first slot gets the same check on the left. For a center at 60, half-width 30 and cb.x
      // 50, the overflow is 50 - 30 = 20, which becomes the y label width if it is larger.
      if(rotation <= 0) {
         // make room for the first label on the left
         if(x - tmp < cb.x) {
            if(cb.x - (x - tmp) > getYLabelWidth()) {
               setYLabelWidth(cb.x - (x - tmp));
               recalculate = true;
            }
         }
      }

      // The layout is redone at most once after widening. Widening the label areas narrows the
      // client area, which also moves the slot centers.
      if(recalculate) {
         calculateClientBounds(cb);
      }
   }

   /**
    * Lays out the plot inside the bounds, leaving room for labels. With bounds width 500, y label
    * width 40 and no secondary labels, r.x is b.x + 49 and r.width is 451; the bottom loses the x
    * label height plus 1.
    */
   private void calculateClientBounds(Rectangle r) {
      Rectangle b = getBounds();
      int depth = 0;

      r.x = b.x + getYLabelWidth() + 5 + 4;
      r.y = b.y;
      r.width = b.width - getYLabelWidth() - 5 - 4 - (getSecondaryYLabelWidth() > 0 ?
                                                      getSecondaryYLabelWidth() + 5 + 4 : 0);
      r.height = b.height - getXLabelHeight() - 1;

      // get information on the bars
      int width = ChartUtil.getDatasetCount(0, getChartLens(), getChartDescriptor());
      boolean ascalar = false;
      int barDatasetCount = getChartLens().getDatasetCount();

      // Some chart styles set ascalar, which is passed to the bar size calculation. Style 7 and
      // stacked styles make all datasets share one bar slot for the depth calculation.
      for(int i = 0; i < getChartLens().getDatasetCount(); i++) {
         int style = getChartDescriptor().getChartStyle(i);

         if(style == 5 ||
            style == 1 || style == 2 ||
            style == 18 || style == 30 || style == 26)
         {
            ascalar = true;
         }
         else if(style == 7 ||
                 ChartConfig.isStack(style))
         {
            barDatasetCount = 1;
         }
      }

      if(isEffect3D()) {
         PlotDescriptor pdesc = getChartDescriptor().getPlotDescriptor();

         // Depth is the larger client side divided by three times the bars per slot times the
         // datapoints, capped at half the maximum bar width. For 400 by 300, 2 bars, 10 points and
         // a maximum of 20, that is min(6.67, 10), which is 6 after truncation.
         depth = (int) Math.min((double) Math.max(r.width, r.height) /
            (barDatasetCount * 3 * getChartLens().getDatasetSize()),
            pdesc.getMaxBarWidth() / 2);
         r.y += depth;
         r.height -= depth;
         r.width -= depth;
      }

      // first of all, set the client bounds
      setClientBounds(r);
      setDepth(depth);

      float[] bwidths = ChartUtil.calculateBarDimensions(
         width, getChartLens().getDatasetSize(), getChartDescriptor(), r, ascalar);

      // The visible datapoint count is derived from the bar widths that fit in r.width and is also
      // given to the renderer, so labels, ticks and bars cover the same slots.
      visibleDatapoints = ChartUtil.getVisibleDatapoints(
         width, getChartLens().getDatasetSize(), bwidths, r.width);
      // report to the renderer
      ((ScalarCoordRenderer) getChartRenderer()).setVisibleDatapoints(
         visibleDatapoints);
   }

   /**
    * Translate y.
    */
   protected final Number translateY(Number y, boolean secondary) {
      // Converts the translator's absolute pixel to one relative to getBounds(), matching the
      // translated Graphics copies used for painting.
      y = new Float(getCoordTranslator().translateY(y, secondary).floatValue()
                    - getBounds().y);

      return y;
   }

   /**
    * Get the translated y location of the origin.
    */
   private int getTranslatedYOrigin() {
      // The origin's y is shifted by bounds.y, like the output of translateY.
      return getYOrigin() - getBounds().y;
   }

   /**
    * Get the number of datapoints that are visible on the chart.
    */
   protected final int getVisibleDatapoints() {
      return visibleDatapoints;
   }

   /**
    * Set the number of visible datapoints.
    */
   protected final void setVisibleDatapoints(int visibleDatapoints) {
      this.visibleDatapoints = visibleDatapoints;
   }

   /**
    * Maps datapoint indexes and values to absolute pixels inside the client area; 3D points and
    * getZStart are not supported.
    */
   CoordTranslator translator = new CoordTranslator() {
      public Number translateX(Number x) {
         CoordDescriptor cdesc =
            getChartDescriptor().getCoordDescriptor();
         Rectangle cbounds = getClientBounds();
         int len = visibleDatapoints;
         double w = cbounds.width - cdesc.getXAxisLeftGap()
            - cdesc.getXAxisRightGap();
         // ws equals w / len, so each index lands at the center of its slot. With a width of 400,
         // no gaps and 4 points, ws is 100, and indexes 0 to 3 map to cbounds.x + 50, 150, 250 and
         // 350.
         double ws =  w - (w / len) * (len - 1);
         double xloc = cbounds.x + cdesc.getXAxisLeftGap() + ws / 2 + (x.floatValue() *
            w / len);

         return new Float(xloc);
      }

      public Number translateY(Number y, boolean secondary) {
         Rectangle cbounds = getClientBounds();
         CoordDescriptor cdesc =
            getChartDescriptor().getCoordDescriptor();
         Common.getFontMetrics(getChartElement().getFont());
         double inc = secondary ? getSecondaryYIncrement() : getYIncrement();
         double yStart = secondary ? getSecondaryYStart(inc) : getYStart();
         double yMax = secondary ? getSecondaryYMax() : getYMax();
         boolean logscale = secondary ? cdesc.isSecondaryLogarithmicYScale() :
            cdesc.isLogarithmicYScale();
         double min = secondary ? getSecondaryYLogMinimum() : getYLogMinimum();
         double max = secondary ? getSecondaryYLogMaximum() : getYLogMaximum();
         // A null value maps to 0, and the NaN check below also maps NaN to 0, since NaN is the
         // only value not equal to itself.
         double yvalue = (y == null) ? 0 : y.doubleValue();
         double factor = 1;
         int height = cbounds.height;
         int lblheight = secondary ? getSecondaryYLabelHeight() : getYLabelHeight();
         int ybase = 0;

         // check for NaN
         yvalue = (yvalue != yvalue) ? 0 : yvalue;

         // The value's fraction of the axis range is measured up from the bottom of the client
         // area; the top label height is left unused. With y 10, height 200, label height 20 and a
         // range of 0 to 100, the value 50 maps to 10 + 200 - 0.5 * 180 = 120. Log scales use the
         // log of the value within the log minimum and maximum instead.
         return new Float(cbounds.y + height -
            factor * ((logscale ? (log(yvalue) - min) / (max - min) :
                      (yvalue - yStart) / (yMax - yStart))) * (height - lblheight));
      }

      public int getDepth() {
         return ScalarCoord.this.getDepth();
      }

      public Point2d translatePoint(double x, double y, boolean secondary) {
         // A 2D point combines translateX on x with translateY on y for the chosen axis; both
         // results are absolute pixels.
         return new Point2d(translateX(new Float(x)).floatValue(),
                        translateY(new Float(y), secondary).floatValue());
      }

      public Point2d translatePoint(Point3d point) {
         throw new UnsupportedOperationException(
            "Translator does not support 3D coordinates.");
      }

      public double getXStart() {
         return ScalarCoord.this.getXStart(ScalarCoord.this.getXIncrement());
      }

      public double getYStart() {
         return ScalarCoord.this.getYStart(ScalarCoord.this.getYIncrement());
      }

      public double getZStart() {
         throw new UnsupportedOperationException(
            "Translator does not support 3D coordinates.");
      }
   };

   private int visibleDatapoints = 0;
}

/*
 * Lays out and paints a chart grid in which the category axis runs vertically and the value axis
 * runs horizontally. calculateClientBounds sizes the plot area from the label sizes. It then asks
 * the shared translator where the end labels would fall, and if they overflow it enlarges the
 * label margins and recomputes the bounds once. The translator maps dataset indexes to vertical
 * pixels and values to horizontal pixels from the current client bounds, so bounds must be set
 * before any translation or painting. paintAxes works in two passes: without the third flag it
 * draws the category axis, its labels and the plot targets; with it, it draws the value axes, the
 * 3D depth edges and the grid lines.
 */
package fendato.report.chart.coord;

import fendato.report.Common;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.ChartTarget;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.renderer.InvertedCoordRenderer;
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
 * InvertedCoord defines the inverted coordinate system, which
 * uses the two 1D coordinates, inverts their positions. The
 * horizontal axis draws vertical charts and the vertical axis
 * draws horizontal charts.
 *
 */
public class InvertedCoord extends Coord1D {
   /**
    * Get the translator used when rendering this chart.
    * @return the translator.
    */
   @Override
   protected CoordTranslator getCoordTranslator() throws IllegalStateException {
      // Returns the same translator instance on every call, the one the painting methods below
      // also use directly.
      return translator;
   }

   /**
    * Check whether the renderer is supported.
    * @return <tt>true</tt> if supported; <tt>false</tt> otherwise.
    */
   protected boolean isRendererSupported(ChartRenderer renderer) {
      // Accepts only renderers that are InvertedCoordRenderer instances, subclasses included; any
      // other renderer type is reported as unsupported.
      return renderer instanceof InvertedCoordRenderer;
   }

   /**
    * Calculate the client bounds based on the coord format
    * and the client rectangle.
    */
   protected void calculateClientBounds() {
      // adjusts the width of the label, which is at the originating point
      int m = Math.max(getXLabelWidth(),
         getChartDescriptor().getCoordDescriptor().getYLabelRotation() == 0 ?
            getYLabelWidth() / 2 : getYLabelWidth());
      // The left margin holds at least half of an unrotated value label, or all of a rotated one,
      // so a label at the axis origin has room. Example: X label width 30 and an unrotated Y label
      // width of 80 give 40.
      setXLabelWidth(m);
      // Widens again for the secondary value labels by the same half-or-whole rule; the result
      // never drops below the width set just before.
      setXLabelWidth(Math.max(m,
         getChartDescriptor().getCoordDescriptor().getSecondaryYLabelRotation()
         == 0 ? getSecondaryYLabelWidth() / 2 : getSecondaryYLabelWidth()));
      Rectangle bounds = new Rectangle();

      // This first pass, with no extra right margin, also stores the client bounds that the
      // translator reads in the checks below; without it the translations would use stale bounds.
      calculateClientBounds(bounds, 0);

      // check whether client bounds is within the bounds specified
      int w = 0;
      // redo records whether any margin grew; w holds extra space to reserve on the right for
      // labels that run past the right edge.
      boolean redo = false;
      double rotation = getChartDescriptor().getCoordDescriptor().getYLabelRotation();
      // Horizontal pixel of the maximum primary value, where the rightmost value label sits.
      int top = getCoordTranslator().translateY(new Double(getYMax()), false).intValue();
      // Half the label width when labels are unrotated, the whole width when they are rotated.
      int elbl = rotation == 0 ? getYLabelWidth() / 2 : getYLabelWidth();

      if(rotation >= 0) {
         // adjusts the width of the label on the right if necessary
         int mx = top + elbl;

         // Example: top 390, elbl 40 and bounds ending at 400 give an overflow w of 30 pixels.
         if(mx > bounds.x + bounds.width) {
            w = mx - (bounds.x + bounds.width);
            redo = true;
         }
      }

      double inc = getYIncrement();
      // Now the pixel of the first tick, where the leftmost value label sits.
      top = getCoordTranslator().translateY(new Double(getYStart(inc)), false).intValue();

      if(rotation <= 0) {
         // adjusts the width of the label on the left if necessary
         int mx = top - elbl;

         // Grows the left label margin only when the overflow is larger than the margin already
         // reserved.
         if(mx < bounds.x && bounds.x - mx > getXLabelWidth()) {
            setXLabelWidth(bounds.x - mx);
            redo = true;
         }
      }

      // adjusts the height of the label, which is at the last point
      rotation = getChartDescriptor().getCoordDescriptor().getXLabelRotation();

      // With negative rotation the last category's label reaches below the plot, so the bottom
      // margin grows when the label passes the bottom by more than the current label height.
      if(rotation < 0) {
         int mx = getCoordTranslator().translateX(
            new Integer(getChartLens().getDatasetSize() - 1)).intValue() +
               getXLabelHeight();

         if(mx > bounds.y + bounds.height && mx - (bounds.y + bounds.height) >
            getYLabelHeight())
         {
            setYLabelHeight(mx - (bounds.y + bounds.height));
            redo = true;
         }
      }
      else if(rotation > 0) {
         // adjusts the height of the label, which is at the originating point
         int mx = getCoordTranslator().translateX(new Integer(0)).intValue() -
                      getXLabelHeight();

         // With positive rotation the first category's label reaches above the plot, and the top
         // margin (the secondary label height) grows instead.
         if(bounds.y > mx && bounds.y - mx > getSecondaryYLabelHeight()) {
            setSecondaryYLabelHeight(bounds.y - mx);
            redo = true;
         }
      }

      int fidx = getChartDescriptor().getCoordDescriptor()
         .getFirstDatasetOfSecondaryAxis();

      // The secondary axis is checked only when a valid first dataset index is configured; -1
      // means there is none.
      if(fidx != -1 && fidx < getChartLens().getDatasetCount()) {
         rotation = getChartDescriptor().getCoordDescriptor().getSecondaryYLabelRotation();
         top = getCoordTranslator().translateY(new Double(getSecondaryYMax()), true).intValue();
         elbl = rotation == 0 ? getYLabelWidth() / 2 : getYLabelWidth();

         // For the secondary axis the sides are mirrored: rotation at or below zero is checked on
         // the right, rotation at or above zero on the left.
         if(rotation <= 0) {
            // adjusts the width of the label on the right if necessary
            int mx = top + elbl;

            if(mx > bounds.x + bounds.width) {
               // Keeps the larger of the primary and secondary right overflows, so one
               // recomputation reserves room for both.
               w = Math.max(w, mx - (bounds.x + bounds.width));
               redo = true;
            }
         }

         inc = getSecondaryYIncrement();
         top = getCoordTranslator().translateY(
            new Double(getSecondaryYStart(inc)), true).intValue();

         if(rotation >= 0) {
            // adjusts the width of the label on the left if necessary
            int mx = top - elbl;

            if(mx < bounds.x && bounds.x - mx > getXLabelWidth()) {
               setXLabelWidth(Math.max(getXLabelWidth(), bounds.x - mx));
               redo = true;
            }
         }
      }

      // Bounds are recomputed at most once; the new bounds are not checked again for overflow.
      if(redo) {
         calculateClientBounds(bounds, w);
      }
   }

   /**
    * Fills the given rectangle from the element bounds minus the label margins; w trims extra
    * width on the right.
    */
   private void calculateClientBounds(Rectangle bounds, int w) {
      // sets the client bounds
      Rectangle rect = getBounds();
      int d = 0;

      // The left margin is the X label width plus a 9 pixel gap (5 and 4) before the plot.
      bounds.x = rect.x + getXLabelWidth() + 5 + 4;
      // A top margin of the secondary label height plus one pixel is reserved only when that
      // height is positive.
      bounds.y = rect.y + (getSecondaryYLabelHeight() > 0 ?
         getSecondaryYLabelHeight() + 1 : 0);
      bounds.width = rect.width - getXLabelWidth() - 5 - 4 - w;
      bounds.height = rect.height - getYLabelHeight() - 1
         - (getSecondaryYLabelHeight() > 0 ? getSecondaryYLabelHeight() + 1 : 0);

      // Example for 3D: a 400 by 300 area gives depth 30, so the plot moves down 30 and loses 30
      // of both height and width to the depth faces.
      if(isEffect3D()) {
         // 3D depth is about 420 / 5500 of the larger dimension
         d = (int) (Math.max(bounds.width, bounds.height) * 0.076);
         bounds.y += d;
         bounds.height -= d;
         bounds.width -= d;
      }

      // Depth is set to 0 when 3D is off, so an earlier 3D depth does not carry over.
      setDepth(d);
      setClientBounds(bounds);
   }

   /**
    * Paint background and axes.
    */
   protected void paintAxes(Graphics g, boolean third) {
      // The first pass draws the category axis and the plot targets; the later pass, with third
      // set, draws the value axes plus the 3D and grid parts of the category axis.
      if(!third) {
         paintXAxis(g, false);
         Rectangle bounds = getBounds();
         Rectangle rect = getClientBounds();
         // Targets are drawn on a copy translated to the element origin and clipped to its size,
         // so positions below subtract bounds.x and bounds.y.
         Graphics g2d = g.create();
         g2d.translate(bounds.x, bounds.y);
         g2d.clipRect(0, 0, bounds.width, bounds.height);
         float delta = Common.getLineAdjustment(g2d);
         // Bottom edge of the plot plus one pixel, in the translated frame; target lines rise from
         // here.
         double y = rect.y + rect.height - bounds.y + 1;

         for(int i = 0; i < getChartDescriptor().getPlotDescriptor()
             .getTargetCount(); i++)
         {
            ChartTarget target = getChartDescriptor().getPlotDescriptor().getTargetAt(i);
            Color oc = g2d.getColor();
            // The target value becomes a horizontal pixel through the primary value axis.
            float x = translator.translateY(target.getValue(), false).floatValue() + delta - bounds.x;

            g2d.setColor(target.getColor());
            // The line spans the plot height, reaching one pixel further when the secondary labels
            // have width.
            Common.drawVLine(g2d, x, (float) y,
               (float) (y - rect.height - (getSecondaryYLabelWidth() > 0 ? 1 : 0)),
               target.getStyle(), 0, 0);
            Graphics g3d = g2d.create();
            g3d.translate((int) (x - g2d.getFontMetrics().getDescent()),
               (int) (y - 5));
            // Rotating by minus a quarter turn makes the label read upward along the line,
            // starting 5 pixels above the bottom and shifted left by the font descent.
            Common.rotate(g3d, -Math.PI / 2);
            Common.drawString(g3d, target.getLabel(), 0f, 0f);
            g3d.dispose();
            // Restores the color so the next target and later drawing do not inherit this target's
            // color.
            g2d.setColor(oc);
         }

         // Returning here keeps the value axes out of the first pass.
         return;
      }

      CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();

      paintYAxis(g, false);

      // The secondary axis is painted only for a valid first-dataset index, the same check
      // calculateClientBounds makes.
      if(coordDesc.getFirstDatasetOfSecondaryAxis() != -1 &&
         coordDesc.getFirstDatasetOfSecondaryAxis() < getChartLens().getDatasetCount())
      {
         paintYAxis(g, true);
      }

      // The category axis comes last in this pass, so its depth edges and grid lines lie over the
      // background filled by paintYAxis.
      paintXAxis(g, true);
   }

   /**
    * Paint the x axis.
    */
   protected void paintXAxis(Graphics g, boolean third) {
      CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();
      Rectangle bounds = getBounds();
      Rectangle rect = getClientBounds();
      FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());
      float delta = Common.getLineAdjustment(g);
      // Horizontal pixel of the value origin; although it is named y, it is where the vertical
      // category axis is drawn.
      double y = getYOrigin();
      double x = y - rect.x + bounds.x;
      boolean effect3D = isEffect3D();

      if(!third) {
         // draw x-axis
         Common.drawVLine(g, (float) y, rect.y, rect.y + rect.height,
            coordDesc.getAxisLineStyle(), 0, 0);

         // draw plot border
         if(!effect3D && getChartDescriptor().getPlotDescriptor().isPlotAreaBorder()) {
            // The right-hand border moves one pixel left when no secondary labels are reserved.
            Common.drawVLine(
               g, rect.x + rect.width -
               (getSecondaryYLabelWidth() > 0 ? 0 : 1),
               rect.y, rect.y + rect.height,
               coordDesc.getAxisLineStyle(), 0, 0);
         }

         g.setFont(getChartElement().getFont());
      }

      // draw amount of 3D depth to plot if 3D is on
      if(effect3D && third) {
         // The 3D depth edges are two diagonals that rise up and right by the depth from the
         // bottom and top of the axis, then a back vertical line joining their ends.
         float x1 = (float) y;
         float y1 = rect.y + rect.height - bounds.y;
         float x2 = x1 + getDepth();
         float y2 = y1 - getDepth();

         Common.drawLine(g, x1, y1, x2, y2, coordDesc.getAxisLineStyle());

         x1 = (float) y;
         y1 = rect.y - bounds.y;
         x2 = x1 + getDepth();
         y2 = y1 - getDepth();

         Common.drawLine(g, x1, y1, x2, y2, coordDesc.getAxisLineStyle());

         x1 = (float) y + getDepth();
         y1 = rect.y - bounds.y - getDepth();
         x2 = x1;
         y2 = y1 + rect.height;
         Common.drawVLine(g, x1, y1, y2, coordDesc.getAxisLineStyle(), 0, 0);
      }

      float x1 = 0;
      String val = "";
      int lastw = 0;
      double rot = coordDesc.getXLabelRotation();

      Format format = coordDesc.getXAxisFormat();

      // i and k advance together, so k is the dataset index used for positioning.
      for(int i = 0, k = 0; i < getChartLens().getDatasetSize(); i++, k++) {
         // draw labels
         if(!coordDesc.isHideXLabels()) {
            val = getChartLens().getLabel(i);

            // Labels are reformatted only when they parse as numbers; otherwise the
            // NumberFormatException is ignored and the raw label is drawn.
            if(format != null && val != null) {
               try {
                  val = format.format(Double.valueOf(val));
               }
               catch(NumberFormatException ex) {
               }
            }

            // Vertical pixel at the centre of this category's band.
            x1 = translateX(new Double(k)).floatValue();

            double labely;

            // The label's horizontal position is 8 pixels left of the plot, or at a configured
            // value on the value axis, or 8 pixels left of the axis line.
            if(coordDesc.isXAxisLabelBottom()) {
               labely = rect.x - 3 - 5; // left side
            }
            else if(coordDesc.getXAxisLabelAt() != null) {
               labely = translator.translateY(coordDesc.getXAxisLabelAt(), false).doubleValue();
            }
            else {
               labely = y - 3 - 5;
            }

            if(val != null) {
               double tx = labely;
               double ty = x1 + delta;

               if(!third) {
                  // Labels are drawn only in the first pass, so the later pass does not draw them
                  // twice.
                  ChartUtil.drawLabel(g, val, tx, ty, rot, 20);
               }

               if(rot == 0) {
                  lastw = k;
               }
            }
         }
         // draw xaxis scale lines
         if(!third && coordDesc.isXAxisTick()) {
            // With 250 or more datasets only every fourth tick is drawn; each tick is 3 pixels
            // long and extends left from the axis.
            if(getChartLens().getDatasetSize() >= 250) {
               if(k % 4 == 0) {
                  Common.drawHLine(g, Math.round(x1 + delta), (float) y,
                     (float) y - 3, coordDesc.getAxisLineStyle(), 0, 0);
               }
            }
            else {
               Common.drawHLine(g, Math.round(x1 + delta), (float) y,
                  (float) y - 3, coordDesc.getAxisLineStyle(), 0, 0);
            }
         }

         if(third) {
            // In the later pass a grid line crosses the full client width at each category
            // position when the grid style is non-zero.
            int vg = getChartDescriptor().getPlotDescriptor().getVerticalGridStyle();

            if(vg != 0) {
               Common.drawHLine(g, Math.round(x1 + delta), rect.x, rect.x + rect.width,
                  vg, 0, 0);
            }
         }
      }
   }

   /**
    * Paint the y axis. Draw axis line, tick marks, tick labels and grid lines.
    */
   protected void paintYAxis(Graphics g, boolean second) {
      CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();
      Rectangle bounds = getBounds();
      Rectangle rect = getClientBounds();
      FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());
      // Works in a copy translated to the element origin and clipped, which is disposed at the
      // end, so positions below subtract bounds.
      Graphics g2d = g.create();
      g2d.translate(bounds.x, bounds.y);
      g2d.clipRect(0, 0, bounds.width, bounds.height);
      float delta = Common.getLineAdjustment(g2d);
      Format format = second ? coordDesc.getSecondaryYAxisFormat() :
         coordDesc.getYAxisFormat();
      double rot = second ? coordDesc.getSecondaryYLabelRotation() :
         coordDesc.getYLabelRotation();
      double inc = second ? getSecondaryYIncrement() : getYIncrement();
      double start = second ? getSecondaryYStart(inc) : getYStart(inc);
      double minor = 0;
      Number dsminor = null;

      double x = start;
      // The primary axis sits one pixel below the plot and the secondary one pixel above it;
      // tickDir points primary ticks down and secondary ticks up.
      double y = second ? rect.y - 1 - bounds.y : rect.y + rect.height - bounds.y + 1;
      double sx = rect.x - bounds.x;
      double ex = sx + rect.width;
      double ymax = second ? getSecondaryYMax() : getYMax();
      boolean logscale = second ? coordDesc.isSecondaryLogarithmicYScale() :
         coordDesc.isLogarithmicYScale();
      boolean rangeAxis = second ? coordDesc.isSecondaryYAxisTick() :
         coordDesc.isYAxisTick();
      int tickDir = second ? -1 : 1;
      boolean effect3D = isEffect3D();

      dsminor = second ? coordDesc.getSecondaryMinorIncrement() :
         coordDesc.getMinorIncrement();

      if(logscale) {
         // For a log scale the first tick value is converted by convertToLogMin before the loop.
         x = convertToLogMin(start);
      }

      // A zero minor increment is treated as none; the minor tick loop adds it at each step and
      // would otherwise never end.
      if(dsminor != null && dsminor.doubleValue() == 0) {
         dsminor = null;
      }

      g2d.setFont(getChartElement().getFont());

      // Create a background for the graph
      if(!second && getChartDescriptor().getBackgroundImage() != null
         && getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly())
      {
         // The background is painted only in the primary pass, and only when the plot area alone
         // carries it.
         Image img = getChartDescriptor().getBackgroundImage();

         if(img instanceof MetaImage) {
            // A MetaImage is unwrapped to its image; if that is null, the image drawing is
            // skipped.
            img = ((MetaImage) img).getImage();
         }

         if(img != null) {
            // Waits for the image so the width and height read next are known.
            Common.waitForImage(img);

            Graphics2D g3d = ChartUtil.createGraphics2D(g2d);
            AffineTransform transform = new AffineTransform();
            double sx2 = 0;
            double sy2 = 0;
            double imgX2 = (double)img.getWidth(null);
            double imgY2 = (double)img.getHeight(null);

            // draw background for 3D effect
            if(effect3D) {
               // In 3D the image is drawn twice: sheared onto a side face as wide as the depth,
               // then scaled onto the front face shifted up and right by the depth.
               AffineTransform nt = g3d.getTransform();
               AffineTransform sidet = new AffineTransform();

               sx2 = rect.x - bounds.x - 5;
               sy2 = rect.y - bounds.y;
               imgX2 = (double)getDepth();
               imgY2 = (double)rect.height;

               sidet.setToTranslation(sx2, sy2);
               // shear(0, -1) raises each point by its x offset, turning the rectangle into the
               // slanted side face.
               sidet.shear(0, -1);
               sidet.scale(imgX2 / img.getWidth(null), imgY2 / img.getHeight(null));
               g3d.transform(sidet);
               g3d.drawImage(img, 0, 0, null);
               // Restores the transform so the front face is not also sheared.
               g3d.setTransform(nt);

               sx2 += getDepth();
               sy2 -= getDepth();
               // The face width covers the client width plus 5 pixels on the left, and 5 more when
               // secondary labels are present.
               imgX2 = (double)rect.width + 5 +
                  (getSecondaryYLabelWidth() > 0 ? 5 : 0);

               sidet.setToTranslation(sx2, sy2);
               sidet.scale(imgX2 / img.getWidth(null), imgY2 / img.getHeight(null));
               g3d.transform(sidet);
            }
            else {
               sx2 = rect.x - bounds.x - 5;
               sy2 = rect.y - bounds.y;
               imgX2 = (double)rect.width + 5 +
                  (getSecondaryYLabelWidth() > 0 ? 5 : 0);
               imgY2 = (double)rect.height;

               transform.setToTranslation(sx2, sy2);
               transform.scale(imgX2 / img.getWidth(null), imgY2 / img.getHeight(null));
               g3d.transform(transform);
            }

            // draw the background image
            g3d.drawImage(img, 0, 0, null);
            g3d.dispose();
         }
      }
      else if(!second && getChartElement().getBackground() != null
         && getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly())
      {
         if(effect3D) {
            // Without an image, a 3D background is a six-point polygon running from the front
            // top-left corner round to the front bottom-left, covering the side and back faces.
            Polygon poly = new Polygon();
            int depth = getDepth();
            int x1 = (int) sx;
            int y1 = rect.y - bounds.y;
            poly.addPoint(x1, y1);
            poly.addPoint(x1 + depth, y1 - depth);
            poly.addPoint(x1 + rect.width + 5 +
               (getSecondaryYLabelWidth() > 0 ? 5 : 0) + depth, y1 - depth);
            poly.addPoint(x1 + rect.width + 5 +
               (getSecondaryYLabelWidth() > 0 ? 5 : 0) + depth,
               y1 + rect.height - depth);
            poly.addPoint(x1 + depth, y1 + rect.height - depth);
            poly.addPoint(x1, y1 + rect.height);
            Common.fill(g2d, poly, getChartElement().getBackground());
         }
         else {
            Color c = g2d.getColor();
            g2d.setColor(getChartElement().getBackground());
            g2d.fillRect(rect.x - bounds.x - 5, bounds.y - rect.y,
               rect.width + 5 + (getSecondaryYLabelWidth() > 0 ? 5 : 0),
               rect.height);
            g2d.setColor(c);
         }
      }

      // Draw y axis
      if(!effect3D) {
         // The axis line and the plot border are drawn only without 3D.
         Common.drawHLine(g2d, Math.round((float) y), (float) sx, (float) ex,
            coordDesc.getAxisLineStyle(), 0, 0);

         // draw plot border
         if(getChartDescriptor().getPlotDescriptor().isPlotAreaBorder()) {
            Common.drawHLine(g2d, Math.round(rect.y - bounds.y -
               (getSecondaryYLabelWidth() > 0 ? 1 : 0)), (float) sx,
               (float) ex, coordDesc.getAxisLineStyle(), 0, 0);
         }
      }

      // Show axis label
      while(x <= ymax + 1e-15) {
         // Each tick value becomes a horizontal pixel in the translated frame; the 1e-15 slack in
         // the loop condition keeps a final tick that rounding puts just past ymax.
         float x1 = translator.translateY(new Double(x), second).floatValue() -
            bounds.x;
         String val = format != null ? format.format(new Double(x)) :
            Tool.toString(new Double(x));
         int idx = val.indexOf('.');
         // Without a decimal point idx becomes the last index, so the count of decimal digits
         // below is zero.
         idx = idx == -1 ? val.length() - 1 : idx;

         // limit the number of decimal digits of unformatted labels
         if(format == null && (val.length() - idx) - 1 > 4) {
            // Unformatted labels with more than four decimals are rounded: to two decimals when
            // the increment is at least 1, otherwise to two more decimals than the increment's
            // text shows.
            if(inc >= 1.0) {
               val = Tool.toString(new Double(Math.rint(x * 100) / 100));
            }
            else {
               String tmp = Tool.toString(new Double(inc));
               int count = tmp.length() - tmp.indexOf('.') - 1;
               long ndx = 100;

               for(int j = 0; j < count; j++) {
                  ndx *= 10;
               }

               // Example: increment text 0.05 gives count 2 and ndx 10000, so 0.15000000000000002
               // is shown as 0.15.
               val = Tool.toString(new Double((Math.rint(x * ndx) / ndx)));
            }
         }

         int w = fm.stringWidth(val);

         if(rangeAxis) {
            Common.drawVLine(g2d, x1 + delta, (float) y,
               (float) (y + 3 * tickDir), coordDesc.getAxisLineStyle(), 0, 0);
         }

         // Grid lines cross the plot height at each tick, only in the primary pass and only
         // without 3D.
         int vg = getChartDescriptor().getPlotDescriptor().getGridStyle();

         // draw horizontal grid line
         if(x1 != y && vg != 0 && !second &&
            !effect3D)
         {
            Common.drawVLine(g2d, x1 + delta, (float) y,
               (float) (y - rect.height), vg, 0, 0);
         }

         double tx = x1;
         double ty = y + 5 * tickDir;
         // Alignment is 8 for the primary axis and 32 for the secondary, combined with a flag
         // chosen by the sign of the rotation and mirrored between the two axes.
         int align = second ? 32 : 8;

         if(rot < 0) {
            int pos = align | (second ? 1 : 4);

            ChartUtil.drawLabel(g2d, val, tx, ty, rot, pos);
         }
         else if (rot > 0) {
            int pos = align | (second ? 4 : 1);

            ChartUtil.drawLabel(g2d, val, tx, ty, rot, pos);
         }
         else {
            // Unrotated labels take flag 2 on both axes.
            ChartUtil.drawLabel(g2d, val, tx, ty, rot, align | 2);
         }

         if(dsminor != null && rangeAxis) {
            // Minor ticks fill the gap after each major tick, stopping before the next major tick
            // and before ymax.
            minor = dsminor.doubleValue();

            for(double x2 = x + minor;
                x2 < x + inc && x2 < ymax;
                x2 += minor)
            {
               Common.drawVLine(g2d,
                  translator.translateY(new Double(x2), second).floatValue()
                  - bounds.x + delta, (float) y,
                  (float) (y + 3 * tickDir), coordDesc.getAxisLineStyle(),
                  0, 0);
            }
         }

         // On a log scale inc acts as a multiplier. With inc 10 the ticks go -100, -10, 0, 10,
         // 100: values below -10 are divided, values from -10 up to 0 jump to 0, and 0 jumps to
         // 10.
         if(logscale) {
            if(x < -10) {
               x = x / inc;
            }
            else if(x < 0) {
               x = 0;
            }
            else if(x == 0) {
               x = 10;
            }
            else if(x > 0) {
               x = x * inc;
            }
         }
         else {
            // A linear scale steps by the increment.
            x += inc;
         }
      }

      // Disposes the copy made at the start.
      g2d.dispose();
   }

   /**
    * Utility method to translate a X value to real X position.
    */
   protected final Number translateX(Number val) {
      // Wraps the translator's category position in a Float; the method is final, so subclasses
      // cannot change how categories map.
      return new Float(getCoordTranslator().translateX(val).floatValue());
   }

   /**
    * Used through getCoordTranslator and also directly by the painting methods; it reads the
    * bounds and axis settings on every call and keeps no state of its own.
    */
   CoordTranslator translator = new CoordTranslator() {
      public Number translateX(Number number) {
         Rectangle bounds = getClientBounds();
         int ds = getChartLens().getDatasetSize();
         double height = bounds.height;
         // Each category gets an equal band of height/ds and sits at the centre of its band, so
         // offset is half a band. Example: height 100 with 4 datasets gives bands of 25 and offset
         // 12.5, so index 1 maps to bounds.y + 37.5.
         double offset = (height - height / ds * (ds - 1)) / 2;

         return new Float(bounds.y + offset + number.floatValue() *
            (double) bounds.height / ds);
      }

      public Number translateY(Number number, boolean second) {
         Rectangle bounds = getClientBounds();
         CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();
         FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());
         double inc = second ? getSecondaryYIncrement() : getYIncrement();
         double start = second ? getSecondaryYStart(inc) : getYStart();
         double ymax = second ? getSecondaryYMax() : getYMax();
         boolean logscale = second ? coordDesc.isSecondaryLogarithmicYScale() :
            coordDesc.isLogarithmicYScale();
         double logymin = second ? getSecondaryYLogMinimum() : getYLogMinimum();
         double logymax = second ? getSecondaryYLogMaximum() : getYLogMaximum();
         double x = number == null ? 0D : number.doubleValue();
         int dir = 1;

         int elbl = second ? getSecondaryYLabelWidth()
            : getYLabelWidth();

         // The axis length is the client width less half the label width.
         int w = bounds.width - elbl / 2;
         int y = bounds.x;

         // a NaN value is treated as 0
         if(x != x) {
            x = 0;
         }

         if(logscale) {
            // For a log scale the start is converted before the value is clamped to it.
            start = convertToLogMin(start);
         }

         // clamp the value into the axis range
         x = x < start ? start : x;

         x = x > ymax ? ymax : x;

         // Log positions come from log(x) placed between the log minimum and maximum; linear
         // positions from the fraction of the span from start to ymax.
         double xpos = logscale ?
            ((log(x) - logymin) / (logymax - logymin)) :
            (double) (x - start) / (ymax - start);

         // Example: start 0, ymax 100, client width 200 and label width 20 give w 190, so value 50
         // maps to bounds.x + 95; values outside the range clamp to the ends.
         return new Float(y + dir * xpos * w);
      }
      
      /**
       * Get the depth of the 3D area.
       * @return the depth of the 3D area.
       */
      public int getDepth() {
         // Delegates to the enclosing coord, whose depth calculateClientBounds sets.
         return InvertedCoord.this.getDepth();
      }
      
      /**
       * Translate to a 2-dimensional point according to the default coord system.
       * @param x an x value.
       * @param y a y value.
       * @param isSecondYAxis <code>true</code> if using second Y axis.
       * @return the translated 2-dimensional point.
       */
      public Point2d translatePoint(double x, double y, boolean isSecondYAxis) {
         // The point's x holds the category pixel, which is vertical here, and its y holds the
         // value pixel, which is horizontal.
         return new Point2d(this.translateX(new Float(x)).floatValue(),
                            this.translateY(new Float(y),
                                            isSecondYAxis).floatValue());
      }
      
      public Point2d translatePoint(Point3d point) {
         // Only 2D translation is supported; a 3D point always throws.
         throw new UnsupportedOperationException(
            "Translator does not support 3D coordinates.");  
      }
      
      public double getXStart() {
         // Starts are computed from the enclosing coord's current increments on every call.
         return InvertedCoord.this.getXStart(InvertedCoord.this.getXIncrement());
      }
      
      public double getYStart() {
         return InvertedCoord.this.getYStart(InvertedCoord.this.getYIncrement());
      }
      
      public double getZStart() {
         // This coord has no Z axis, so the call always throws.
         throw new UnsupportedOperationException(
            "Translator does not support 3D coordinates.");
      }
   };
}

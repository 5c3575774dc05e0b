/*
 * Lays out and paints a three-axis chart coordinate system by projecting (x, y, z) values onto a
 * 2D area. In that area y runs right from an origin, z runs up, and x shifts along a diagonal
 * weighted by xcos and xsin. layout() must run first: it merges the x and y ranges, computes the z
 * range, sizes the client area, and sets the origin, axis lengths and x weights that the private
 * translator reads. paintAxes() then draws the floor, back wall and side wall with their
 * background image or fill, edges, ticks, labels and grid lines. Every corner goes through the
 * translator, which turns each value into a 0..1 ratio per axis (linear or logarithmic) before
 * projecting it.
 */
package fendato.report.chart.coord;

import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartCoord;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.renderer.Coord3DRenderer;
import fendato.report.internal.MetaImage;
import fendato.util.Tool;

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
import javax.vecmath.Vector2d;

/**
 * This is a 3-dimensional coordinate implementation.
 */
public class Coord3D extends ChartCoord {
   /**
    * Constructor.
    */
   public Coord3D() {
   }

   /**
    * Lay out this elements.
    */
   protected void layout() {
      // Returns before any field is set when fewer than three datasets exist, so origin and
      // clientBounds stay null; paintAxes applies the same check.
      if(getChartLens().getDatasetCount() < 3) {
         ReportLog.print(
            "3D charts must have at least 3 datasets", 4);
         return;
      }

      //adjust min and max
      calculateXRange();
      calculatePrimaryYRange();
      calculateZRange();
      // Merges x and y into one shared span: the smaller minimum and the larger maximum become
      // both axes' bounds. For x 0..40 and y 10..100, both become 0..100. The line below reads the
      // merged value, so the order matters.
      setXMin(Math.min(getXMin(), getYMin()));
      setYMin(getXMin());
      setXMax(Math.max(getXMax(), getYMax()));
      setYMax(getXMax());

      //x and y axis start position
      yStart = getYStart(getYIncrement());
      xStart = getXStart(getXIncrement());
      FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());

      //client area size
      Rectangle bounds = getBounds();
      // Margins reserve room for labels: half an x label on the left, and on the right the wider
      // of the x and z labels plus 8 pixels, which is the 3-pixel tick and 5-pixel gap that
      // paintZAxis uses. The bottom leaves one text line plus 8 pixels.
      int left = getMaxXLabelWidth() / 2;   //left buffer.
      int right = Math.max(getMaxXLabelWidth(), getMaxZLabelWidth()) + 5 + 3;
      int top = fm.getHeight() / 2;
      int bottom = fm.getHeight() + 5 + 3;

      clientBounds = new Rectangle();
      clientBounds.x = bounds.x + left;
      clientBounds.y = bounds.y + top;
      clientBounds.width = bounds.width - left - right;
      clientBounds.height = bounds.height - top - bottom;

      // The renderer gets the same client rectangle, so plotted data and axes share one area.
      getChartRenderer().setBounds(clientBounds);

      // The origin sits at the horizontal center, two thirds down; y spans half the width and z
      // two thirds of the height. For client (0,0,300,300) this gives origin (150,200),
      // yAxisLength 150, zAxisLength 200, and the translator's vertical reach for x is 300 - 200 =
      // 100.
      origin = new Point2d(
         clientBounds.x + clientBounds.width / 2,
         clientBounds.y + 2 * clientBounds.height / 3);
      yAxisLength = clientBounds.width / 2.0;
      zAxisLength = 2 * clientBounds.height / 3.0;

      //the angle between the y-axis and x-axis
      Vector2d v1 = new Vector2d(origin);
      v1.sub(new Point2d(clientBounds.x, clientBounds.y));
      Vector2d v2 = new Vector2d(origin);
      v2.sub(new Point2d(0, -1));
      xcos = v1.dot(v2) / (v1.length() * v2.length());
      // xsin reuses v2 from the step before: v1 becomes the top-left corner plus that vector, and
      // xsin is the cosine of its angle with the origin shifted by (1,0). translatePoint scales
      // x's vertical shift by it.
      v1.set(clientBounds.x, clientBounds.y);
      v1.add(v2);
      v2 = new Vector2d(origin);
      v2.add(new Point2d(1, 0));
      xsin = v1.dot(v2) / (v1.length() * v2.length());
   }

   /**
    * Paint axis for the coordinate.
    * @param g the specified graphics context.
    */
   protected void paintAxes(Graphics g) {
      // Same dataset guard as layout(), so painting is skipped exactly when layout returned early.
      if(getChartLens().getDatasetCount() < 3) {
         ReportLog.print(
            "3D charts must have least 3 datasets", 4);
         return;
      }

      // Each call fills one plane (floor, back wall, side wall) before drawing its edges, so later
      // calls paint over earlier ones where they overlap.
      paintXAxis(g);
      paintYAxis(g);
      paintZAxis(g);
   }

   /**
    * Paint x-axis for the coordinate.
    * @param g the specified graphics context.
    */
   private void paintXAxis(Graphics g) {
      CoordDescriptor cdesc = getChartDescriptor().getCoordDescriptor();
      int style = cdesc.getAxisLineStyle();

      g.setColor(getChartElement().getForeground());
      g.setFont(getChartElement().getFont());
      FontMetrics fm = g.getFontMetrics();

      //line
      Point2d p1 = translator.translatePoint(new Point3d(xStart, getYMax(),
                                                         zStart));
      Point2d p2 = translator.translatePoint(new Point3d(getXMax(), getYMax(),
                                                         zStart));

      // A background image takes precedence over the background color; either is drawn only when
      // the plot descriptor limits the background to the plot.
      if(getChartDescriptor().getBackgroundImage() != null &&
         getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly())
      {
         Image img = getChartDescriptor().getBackgroundImage();

         // A MetaImage is unwrapped to its image; a null result skips the image and does not fall
         // back to the color fill.
         if(img instanceof MetaImage) {
            img = ((MetaImage) img).getImage();
         }

         if(img != null) {
            // Waits for loading so getWidth and getHeight return real sizes for the scale below.
            Common.waitForImage(img);
            Graphics2D g2d = ChartUtil.createGraphics2D(g);
            // Maps the image onto the floor. It translates to the (xStart, yStart) corner and
            // scales the width to the span to the (xStart, yMax) corner and the height to the
            // vertical drop to (xMax, yStart). The horizontal shear slides each row so the bottom
            // row reaches the (xMax, yStart) corner. The Graphics2D copy is disposed, so the
            // transform never reaches g.
            AffineTransform tx = new AffineTransform();
            Point2d pa = translator.translatePoint(new Point3d(
               xStart, yStart, zStart));
            double x = pa.x;
            double y = pa.y;
            pa = translator.translatePoint(new Point3d(getXMax(), yStart,
                                                      zStart));
            double shearX = x - pa.x;
            double shearY = pa.y - y;
            tx.setToTranslation(x, y);
            tx.shear(-1.0 * shearX / shearY, 0);
            tx.scale((p1.x - x) / img.getWidth(null),
                     shearY / img.getHeight(null));
            g2d.transform(tx);
            g2d.drawImage(img, 0, 0, null);
            g2d.dispose();
         }
      }
      else if(getChartElement().getBackground() != null &&
              getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly())
      {
         // The color fallback fills the same four floor corners as a polygon, truncated to int
         // pixels.
         Polygon pol = new Polygon();
         pol.addPoint((int) p1.x, (int) p1.y);
         pol.addPoint((int) p2.x, (int) p2.y);

         Point2d p3 = translator.translatePoint(new Point3d(getXMax(), yStart, zStart));
         pol.addPoint((int) p3.x, (int) p3.y);

         Point2d p4 = translator.translatePoint(new Point3d(xStart, yStart, zStart));
         pol.addPoint((int) p4.x, (int) p4.y);
         Common.fill(g, pol, getChartElement().getBackground());
      }

      // Draws the floor's two x-direction edges, first at y = yMax, then at y = yStart.
      Common.drawLine(g, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y,
                      style);

      p1 = translator.translatePoint(new Point3d(xStart, yStart, zStart));
      p2 = translator.translatePoint(new Point3d(getXMax(), yStart, zStart));
      Common.drawLine(g, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y,
                      style);

      //ticks and grid lines
      double inc = getXIncrement();

      // Steps by the increment while not past the maximum; the tick at exactly xMax gets no mark,
      // label or grid line because the body needs pos < xMax. For xStart 0, xMax 100 and increment
      // 25, ticks fall at 0, 25, 50 and 75.
      for(double pos = xStart; pos <= getXMax(); pos += inc) {
         Point2d p = translator.translatePoint(new Point3d(pos, getYMax(),
                                                           zStart));
         float xpos = (float) p.x;
         float ypos = (float) p.y;
         float xpos2 = xpos;
         // Each tick hangs 3 pixels below its edge point, and its label is centered under it, one
         // text line below the tick end.
         float ypos2 = ypos + 3;

         if(pos < getXMax()) {
            Common.drawLine(g, xpos, ypos, xpos2, ypos2, style);
            //use the axis Format to convert a number to string
            Format fmt = cdesc.getXAxisFormat();
            String str = (fmt != null) ?
               fmt.format(new Float((float) pos)) :
               Tool.toString(new Float((float) pos));
            Common.drawString(g, str, xpos - fm.stringWidth(str) / 2.0f,
                              ypos + 3 + fm.getHeight() - fm.getDescent());

            if(pos < getXMax()) {
               int style2 = getChartDescriptor().getPlotDescriptor().
                  getGridStyle();

               // A grid style of 0 draws nothing; any other style draws a horizontal line of
               // yAxisLength pixels leftward from the tick.
               if(style2 != 0) {
                  Common.drawLine(g, xpos, ypos, (float) (xpos - yAxisLength),
                                  ypos, style2);
               }
            }
         }
      }
   }

   /**
    * Paint y-axis for the coordinate.
    * @param g the specified graphics context.
    */
   private void paintYAxis(Graphics g) {
      CoordDescriptor cdesc = getChartDescriptor().getCoordDescriptor();
      int style = cdesc.getAxisLineStyle();

      g.setColor(getChartElement().getForeground());
      g.setFont(getChartElement().getFont());
      FontMetrics fm = g.getFontMetrics();

      //line
      Point2d p1 = translator.translatePoint(new Point3d(getXMax(), yStart,
                                                         zStart));
      Point2d p2 = translator.translatePoint(new Point3d(getXMax(), getYMax(),
                                                         zStart));

      if(getChartDescriptor().getBackgroundImage() != null &&
         getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly())
      {
         Image img = getChartDescriptor().getBackgroundImage();

         if(img instanceof MetaImage) {
            img = ((MetaImage) img).getImage();
         }

         if(img != null) {
            Common.waitForImage(img);
            Graphics2D g2d = ChartUtil.createGraphics2D(g);
            AffineTransform tx = new AffineTransform();
            // When x's ratio at xStart is 0, as on a linear scale, the back wall projects to an
            // axis-aligned rectangle. So the image is translated to its (yStart, zMax) corner and
            // scaled to the span to the (yMax, zStart) corner, with no shear.
            Point2d pa = translator.translatePoint(new Point3d(
               xStart, yStart, zMax));
            double x = pa.x;
            double y = pa.y;
            pa = translator.translatePoint(new Point3d(xStart, getYMax(),
                                                       zStart));
            double shearX = pa.x - x;
            double shearY = pa.y - y;
            tx.setToTranslation(x, y);
            tx.scale(shearX / img.getWidth(null),
                     shearY / img.getHeight(null));
            g2d.transform(tx);
            g2d.drawImage(img, 0, 0, null);
            g2d.dispose();
         }
      }
      else if(getChartElement().getBackground() != null &&
              getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly())
      {
         // The color fallback fills the back wall's four corners at x = xStart.
         Polygon pol = new Polygon();
         Point2d p3 = translator.translatePoint(new Point3d(xStart, yStart, zStart));
         pol.addPoint((int) p3.x, (int) p3.y);
         p3 = translator.translatePoint(new Point3d(xStart, getYMax(), zStart));
         pol.addPoint((int) p3.x, (int) p3.y);
         p3 = translator.translatePoint(new Point3d(xStart, getYMax(), zMax));
         pol.addPoint((int) p3.x, (int) p3.y);
         p3 = translator.translatePoint(new Point3d(xStart, yStart, zMax));
         pol.addPoint((int) p3.x, (int) p3.y);
         Common.fill(g, pol, getChartElement().getBackground());
      }

      // Draws the two y-direction floor edges, at x = xMax and at x = xStart.
      Common.drawLine(g, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y,
                      style);

      p1 = translator.translatePoint(new Point3d(xStart, yStart, zStart));
      p2 = translator.translatePoint(new Point3d(xStart, getYMax(), zStart));
      Common.drawLine(g, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y,
                      style);

      //ticks and grid lines
      //when drawing grid line for the back plates, also draw the bottom
      //lines.
      double inc = getYIncrement();

      // Unlike the x axis, every tick up to and including yMax gets a mark and label; only grid
      // lines stop before yMax.
      for(double ypos1 = yStart; ypos1 <= getYMax(); ypos1 += inc) {
         Point2d p = translator.translatePoint(new Point3d(getXMax(), ypos1,
                                                           zStart));
         float xpos = (float) p.x;
         float ypos = (float) p.y;
         Common.drawLine(g, xpos, ypos, xpos, ypos + 3, style);

         //use the axis Format to convert a number to string
         Format fmt = cdesc.getYAxisFormat();
         String str = (fmt != null) ?
            fmt.format(new Float((float) ypos1)) :
            Tool.toString(new Float((float) ypos1));
         Common.drawString(g, str, xpos - fm.stringWidth(str) / 2.0f,
                           ypos + 3 + fm.getHeight() - fm.getDescent());

         // Grid lines here use the vertical grid style: they run from the tick across the floor to
         // x = xStart, then up the back wall to zMax.
         if(ypos1 < getYMax()) {
            int style2 = getChartDescriptor().getPlotDescriptor().
               getVerticalGridStyle();

            if(style2 != 0) {
               p1 = translator.translatePoint(new Point3d(xStart, ypos1,
                                                          zStart));
               Common.drawLine(g, xpos, ypos, (float) p1.x, (float) p1.y, style2);

               p1 = translator.translatePoint(new Point3d(xStart, ypos1,
                                                          zStart));
               p2 = translator.translatePoint(new Point3d(xStart, ypos1, zMax));
               Common.drawLine(g, (float) p1.x, (float) p1.y, (float) p2.x,
                               (float) p2.y, style2);
            }
         }
      }
   }

   /**
    * Paint z-axis for the coordinate.
    * @param g the specified graphics context.
    */
   private void paintZAxis(Graphics g) {
      CoordDescriptor cdesc = getChartDescriptor().getCoordDescriptor();
      int style = cdesc.getAxisLineStyle();

      g.setColor(getChartElement().getForeground());
      g.setFont(getChartElement().getFont());
      FontMetrics fm = g.getFontMetrics();

      //line
      Point2d p1 = translator.translatePoint(new Point3d(xStart, getYMax(),
                                                         zStart));
      Point2d p2 = translator.translatePoint(new Point3d(xStart, getYMax(),
                                                         zMax));

      if(getChartDescriptor().getBackgroundImage() != null &&
         getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly())
      {
         Image img = getChartDescriptor().getBackgroundImage();

         if(img instanceof MetaImage) {
            img = ((MetaImage) img).getImage();
         }

         if(img != null) {
            Common.waitForImage(img);
            Graphics2D g2d = ChartUtil.createGraphics2D(g);
            AffineTransform tx = new AffineTransform();
            // Maps the image onto the side wall (y = yStart), translated to its (xMax, zMax)
            // corner. Here shearY holds the horizontal distance and shearX the vertical distance
            // between that point and (xStart, yStart, zStart); the vertical shear uses their
            // ratio. The width is scaled to that horizontal distance and the height to the back
            // wall's height, the drop from (xStart, yStart, zMax) to (xStart, yMax, zStart).
            Point2d pa = translator.translatePoint(new Point3d(
               getXMax(), yStart, zMax));
            double x = pa.x;
            double y = pa.y;
            pa = translator.translatePoint(new Point3d(xStart, yStart, zStart));
            double shearY = pa.x - x;
            double shearX = pa.y - y;
            tx.setToTranslation(x, y);
            tx.shear(0, -1.0 * shearX / shearY);
            pa = translator.translatePoint(new Point3d(xStart, yStart, zMax));
            double y2 = pa.y;
            pa = translator.translatePoint(
               new Point3d(xStart, getYMax(), zStart));
            double imgH = pa.y - y2;
            tx.scale(shearY / img.getWidth(null),
                     imgH / img.getHeight(null));
            g2d.transform(tx);
            g2d.drawImage(img, 0, 0, null);
            g2d.dispose();
         }
      }
      else if(getChartElement().getBackground() != null &&
              getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly())
      {
         // The color fallback fills the side wall's four corners at y = yStart.
         Polygon pol = new Polygon();
         Point2d p3 = translator.translatePoint(new Point3d(xStart, yStart, zStart));
         pol.addPoint((int) p3.x, (int) p3.y);
         p3 = translator.translatePoint(new Point3d(xStart, yStart, zMax));
         pol.addPoint((int) p3.x, (int) p3.y);
         p3 = translator.translatePoint(new Point3d(getXMax(), yStart, zMax));
         pol.addPoint((int) p3.x, (int) p3.y);

         p3 = translator.translatePoint(new Point3d(getXMax(), yStart, zStart));
         pol.addPoint((int) p3.x, (int) p3.y);
         Common.fill(g, pol, getChartElement().getBackground());
      }

      // Draws three z edges: at (xStart, yMax), (xStart, yStart) and (xMax, yStart).
      Common.drawLine(g, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y,
                      style);

      p1 = translator.translatePoint(new Point3d(xStart, yStart, zStart));
      p2 = translator.translatePoint(new Point3d(xStart, yStart, zMax));
      Common.drawLine(g, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y,
                      style);

      p1 = translator.translatePoint(new Point3d(getXMax(), yStart, zStart));
      p2 = translator.translatePoint(new Point3d(getXMax(), yStart, zMax));
      Common.drawLine(g, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y,
                      style);

      //ticks and grid lines
      double inc = getZIncrement();
      // Ticks start at getZStart(inc), which can differ from the zStart field that the edges use.
      double start = getZStart(inc);

      // For start 0, zMax 100 and increment 20, ticks fall at 0, 20 and on up to 100. Each gets a
      // 3-pixel tick to the right and a label 8 pixels right, vertically centered on the tick.
      for(double zpos = start; zpos <= zMax; zpos += inc) {
         Point2d p = translator.translatePoint(new Point3d(xStart, getYMax(),
                                                           zpos));
         float xpos = (float) p.x;
         float ypos = (float) p.y;

         Common.drawLine(g, xpos, ypos, xpos + 3, ypos, style);

         //use the axis Format to convert a number to string
         Format fmt = cdesc.getZAxisFormat();
         String str = (fmt != null) ?
            fmt.format(new Float((float) zpos)) :
            Tool.toString(new Float((float) zpos));
         Common.drawString(g, str, xpos + 3 + 5,
                           ypos + fm.getHeight() / 2.0f - fm.getDescent());

         // The first tick gets no grid line. Later ticks, when the style is nonzero, draw a line
         // across the back wall to (xStart, yStart) and then along the side wall to (xMax,
         // yStart).
         if(zpos > start) {
            int style2 = getChartDescriptor().getPlotDescriptor().
               getGridStyle();

            if(style2 != 0) {
               p1 = translator.translatePoint(new Point3d(xStart, yStart, zpos));
               Common.drawLine(g, xpos, ypos, (float) p1.x, (float) p1.y, style2);

               p2 = translator.translatePoint(new Point3d(getXMax(), yStart,
                                                          zpos));

               Common.drawLine(g, (float) p2.x, (float) p2.y, (float) p1.x,
                               (float) p1.y, style2);
            }
         }
      }
   }

   /**
    * Get the coordinate translate.
    * @return the coordinate translator.
    */
   protected CoordTranslator getCoordTranslator() throws IllegalStateException {
     // The returned translator projects correctly only after layout() has set origin and
     // clientBounds; the declared IllegalStateException is not thrown here.
     return translator;
   }

   /**
    * Check if the renderer is supported in this coordinate system.
    * @param renderer the specified chart renderer.
    * @return <tt>true</tt> if supported, <tt>false</tt> otherwise.
    */
   protected boolean isRendererSupported(ChartRenderer renderer) {
      // Only Coord3DRenderer renderers can draw on this coordinate.
      return (renderer instanceof Coord3DRenderer);
   }

   /**
    * Get the client bounds of the plot area.
    * @return client bounds.
    */
   protected Rectangle getClientBounds() {
      // Null until layout() gets past its dataset check.
      return clientBounds;
   }

   /**
    * The primary range uses the inherited getMaximum and getMinimum with arguments (1, 1); the z
    * range uses (2, 2).
    */
   protected double calculatePrimaryMax() {
      return getMaximum(1, 1);
   }

   protected double calculatePrimaryMin() {
      return getMinimum(1, 1);
   }

   protected void calculateZRange() {
      ChartDescriptor desc = getChartDescriptor();

      // With no primary dataset the z range defaults to 0..1 and no log bounds are computed.
      if(getLastPrimaryDataset() < 0) {
         zMax = 1;
         zStart = 0;
         return;
      }

      zMax = getMaximum(2, 2);
      zStart = getMinimum(2, 2);

      // Explicit descriptor limits replace the data bounds.
      if(desc.getCoordDescriptor().getZMaximum() != null) {
         zMax = desc.getCoordDescriptor().getZMaximum().doubleValue();
      }

      if(desc.getCoordDescriptor().getZMinimum() != null) {
         zStart = desc.getCoordDescriptor().getZMinimum().doubleValue();
      }
      //if the start is not 0, adjust it so that it's not
      //larger than 1/2 of the max value. The start should not be too
      //large that is on the top/right of the plot
      else {
         // A data-derived start is capped at half the maximum, truncated to int: data 80..100
         // gives min(80, 50) = 50, which the last step then resets to 0 on a linear axis. On a log
         // scale a start of 0 becomes 1 instead.
         if(desc.getCoordDescriptor().isLogarithmicZScale() && zStart == 0) {
            zStart = 1;
         }
         else {
            zStart = Math.min(zStart, (int) (zMax / 2));
         }
      }

      if(desc.getCoordDescriptor().isLogarithmicZScale()) {
         // A negative start on a log axis logs a warning and falls back to getPositiveMinimum(2,
         // 3), capped at 1: 0.2 stays 0.2, while 3 becomes 1.
         if(zStart < 0) {
            ReportLog.print("Negative values cannot be plotted correctly on" +
                            " an axis with a logarithmic scale", 3);

            //For logarithmic scale, use the positive minimum value as the
            //axis start value if it is below 1
            double Zstart1 = getPositiveMinimum(2, 3);
            zStart = (Zstart1 < 1) ? Zstart1 : 1;
         }

         // Pads the maximum by 5% of the span, passes both bounds through getLogValue, and widens
         // the span to at least 10; zStart 1 with zMax 5 gives zMax 11. It then stores the logs
         // that getZRatio uses, and equal logs get a gap of 1 so that denominator is not zero.
         if(zStart >= 0) {
            double diff = (zMax - zStart) * .05;
            zMax = getLogValue(zMax, true) + diff;
            zStart = getLogValue(zStart, false);

            if(zMax - zStart < 10) {
               zMax = zStart + 10;
            }

            zLogMax = log(zMax);
            zLogMin = log(zStart);

            if(zLogMin == zLogMax) {
               zLogMax = zLogMin + 1;
            }
         }
      }

      // On a linear axis without an explicit minimum, a start in 0..250 (exclusive) is reset to 0.
      // A zero maximum becomes 1.
      zMax = (zMax == 0) ? 1 : zMax;
      zStart = (desc.getCoordDescriptor().getZMinimum() == null &&
         !desc.getCoordDescriptor().isLogarithmicZScale() &&
         zStart > 0 && zStart < 250) ? 0 : zStart;
   }

   /**
    * The width is the wider of the formatted zMax and zStart labels, projected by the rotation,
    * plus one 'M' of padding. The rotation is taken as radians, converted to degrees, reduced mod
    * 360 and converted back, so 7 becomes about 0.717. At rotation 0 the result is the wider label
    * plus 'M'.
    */
   protected int getMaxZLabelWidth() {
      ChartDescriptor desc = getChartDescriptor();
      Format fmt = desc.getCoordDescriptor().getZAxisFormat();
      String max = (fmt != null) ?
         fmt.format(new Double(zMax)) : Tool.toString(new Double(zMax));
      String min = (fmt != null) ?
         fmt.format(new Double(zStart)) : Tool.toString(new Double(zStart));
      double degree = desc.getCoordDescriptor().getZLabelRotation();
      double rot = ((degree * 180 / Math.PI) % 360) * Math.PI / 180;
      FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());

      return (int) (Math.abs(Math.cos(rot) * Math.max(
         fm.stringWidth(max), fm.stringWidth(min))) + Math.abs(
         Math.sin(rot) * fm.getHeight()) + fm.charWidth('M'));
   }

   /**
    * Same as the width with sine and cosine swapped: at rotation 0 it is one text line plus an 'M'
    * width.
    */
   protected int getMaxZLabelHeight() {
      ChartDescriptor desc = getChartDescriptor();
      Format fmt = desc.getCoordDescriptor().getZAxisFormat();
      String max = (fmt != null) ?
         fmt.format(new Double(zMax)) : Tool.toString(new Double(zMax));
      String min = (fmt != null) ?
         fmt.format(new Double(zStart)) : Tool.toString(new Double(zStart));
      double degree = desc.getCoordDescriptor().getZLabelRotation();
      double rot = ((degree * 180 / Math.PI) % 360) * Math.PI / 180;
      FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());

      return (int) (Math.abs(Math.sin(rot) * Math.max(
         fm.stringWidth(max), fm.stringWidth(min))) + Math.abs(
         Math.cos(rot) * fm.getHeight()) + fm.charWidth('M'));
   }

   protected double getZIncrement() {
      ChartDescriptor desc = getChartDescriptor();
      // Delegates to the inherited getIncrement with the descriptor's explicit increment, the z
      // range and the log bounds; on a linear scale zLogMin and zLogMax keep whatever they last
      // held.
      double inc = getIncrement(
         desc.getCoordDescriptor().getZIncrement(), zStart,
         zMax, desc.getCoordDescriptor().isLogarithmicZScale(), zLogMin,
         zLogMax);
      return inc;
   }

   protected double getZStart(double inc) {
      ChartDescriptor desc = getChartDescriptor();
      // Passes zStart as both range arguments, together with the explicit minimum, zMax and the
      // increment, to the inherited getStartValue.
      return getStartValue(desc.getCoordDescriptor().getZMinimum(), zStart,
         zStart, zMax, inc, desc.getCoordDescriptor().isLogarithmicZScale());
   }

   /**
    * Check if this coordinate is valid.
    * @return <tt>true</tt> if is valid, <tt>false</tt> otherwise.
    */
   public boolean isValid() {
      // Valid only with exactly three datasets, stricter than the at-least-three guard in layout()
      // and paintAxes().
      if(getChartLens().getDatasetCount() != 3) {
         ReportLog.print(
            "3D charts must have 3 datasets.", 3);
         return false;
      }

      return true;
   }

   /**
    * Maps a value to its fraction of the x range. The linear case is (v - xStart) / (xMax -
    * xStart), so 50 in 0..200 gives 0.25. On a log scale any value at or below 0 is treated as 1
    * and the fraction uses the log bounds.
    */
   private final double getXRatio(double v) {
      double ratio;

      if(getChartDescriptor().getCoordDescriptor().isLogarithmicXScale()) {
         if(v <= 0) {
            v = 1;
         }

         ratio = 1.0 * ((log(v) - getXLogMinimum()) /
            (getXLogMaximum() - getXLogMinimum()));
      }
      else {
         ratio = 1.0 * ((v - xStart) / (getXMax() - xStart));
      }

      return ratio;
   }

   /**
    * Same rule as for x, using yStart, getYMax() and the inherited y log bounds.
    */
   private final double getYRatio(double v) {
      double ratio;

      if(getChartDescriptor().getCoordDescriptor().isLogarithmicYScale()) {
         if(v <= 0) {
            v = 1;
         }

         ratio = 1.0 * ((log(v) - getYLogMinimum()) /
            (getYLogMaximum() - getYLogMinimum()));
      }
      else {
         ratio = 1.0 * ((v - yStart) / (getYMax() - yStart));
      }

      return ratio;
   }

   /**
    * Same rule, but the log case uses the zLogMin and zLogMax stored by calculateZRange.
    */
   private final double getZRatio(double v) {
      double ratio;

      if(getChartDescriptor().getCoordDescriptor().isLogarithmicZScale()) {
         if(v <= 0) {
            v = 1;
         }

         ratio = 1.0 * ((log(v) - zLogMin) / (zLogMax - zLogMin));
      }
      else {
         ratio = 1.0 * ((v - zStart) / (zMax - zStart));
      }

      return ratio;
   }

   /**
    * Coord translator. The dimensions of the drawing area are
    * between (0,0) (height,length). Since the axises on this
    * coordinate are specified as a 3D position. Diagona lines are
    * drawn to connect the corresponding 3D position. The 2D
    * drawing area dimension is converted into the new plane.
    */
   private CoordTranslator translator = new CoordTranslator() {
      /**
       * Translate x value to screen position.
       * @param x x value.
       */
      public Number translateX(Number x) {
         // Only the 3D translatePoint and the start getters do real work: the 2D entry points and
         // getDepth throw, and translateY returns -1 for any input.
         throw new UnsupportedOperationException(
            "Translator does not support 2D coordinates.");
      }

      /**
       * Translate y value to screen position.
       * @param y y value.
       */
      public Number translateY(Number y, boolean scale) {
         return new Integer(-1);
      }

      /**
       * Get depth of each row.
       */
      public int getDepth() {
         throw new UnsupportedOperationException(
            "Translator does not support 3D effect.");
      }

      /**
       * Translate 2D position to screen position.
       * @param x x value.
       * @param y y value.
       * @param scale whether scale is used.
       */
      public Point2d translatePoint(double x, double y, boolean scale) {
         throw new UnsupportedOperationException(
            "Translator does not support 2D coordinates.");
      }

      /**
       * Translate 3D position to screen position.
       * @param pos specified 3D position.
       * @return coresponding 2D screen position.
       */
      public Point2d translatePoint(Point3d pos) {
         // The y ratio moves right by up to yAxisLength and the z ratio up by up to zAxisLength.
         // The x ratio shifts left by yAxisLength·xcos and down by (height − zAxisLength)·xsin.
         // With origin (150,200), yAxisLength 150, zAxisLength 200 and height 300, ratios y 1, z
         // 0.5 and x 0 give (300, 100).
         double xr = getXRatio(pos.x);
         double p1 = origin.x + getYRatio(pos.y) * yAxisLength -
            xr * yAxisLength * xcos;
         double p2 = origin.y - getZRatio(pos.z) * zAxisLength +
            xr * (clientBounds.height - zAxisLength) * xsin;

         return new Point2d(p1, p2);
      }

      /**
       * Get mininum x position.
       * @return minimum x position.
       */
      public double getXStart() {
         // Recomputes the start from the current increment instead of reading the cached xStart
         // and yStart fields; the z start returns the field itself.
         return Coord3D.this.getXStart(Coord3D.this.getXIncrement());
      }

      /**
       * Get mininum y position.
       * @return minimum y position.
       */
      public double getYStart() {
         return Coord3D.this.getYStart(Coord3D.this.getYIncrement());
      }

      /**
       * Get mininum z position.
       * @return minimum z position.
       */
      public double getZStart() {
         return Coord3D.this.zStart;
      }
   };

   /**
    * Range state written by layout() and calculateZRange() and read by the ratio methods, the
    * painters and the translator.
    */
   private double zStart = 0;
   private double zMax = 0;
   private double yStart = 0;
   private double xStart = 0;
   /**
    * Log bounds of the z range, set only on a logarithmic z scale.
    */
   private double zLogMin = 0.0, zLogMax = 0.0;
   private double zAxisLength = 0;
   private double yAxisLength = 0;
   /**
    * Projection state set by layout(); null or zero until it gets past its dataset check.
    */
   private Point2d origin = null;
   private Rectangle clientBounds = null;
   private double xcos = 0;
   private double xsin = 0;
}

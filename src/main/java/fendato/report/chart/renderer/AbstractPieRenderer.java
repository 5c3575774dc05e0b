/*
 * Draws a pie chart for one data index of the chart lens, either flat or tilted into a cylinder
 * according to the subclass's getPieAngle, then adds slice labels and optional value or percentage
 * text. paint first sums absolute values through getTotal. When there are no rows or the total is
 * zero, it draws an empty outline with a "No Data" label. Otherwise it groups labels into four
 * quadrant columns by each slice's mid angle, sizes the pie through getMaxPieBounds to fit the
 * space between those columns, and paints the bottom outline, the side walls, the top slices, the
 * borders and finally the labels. renderSlices and renderSides walk the same cumulative angles, so
 * walls line up with slices, and each filled slice is registered with the shape container under
 * its data index and slice index.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;
import fendato.util.Catalog;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Base renderer for flat and 3D pie charts.
 */
public abstract class AbstractPieRenderer extends ChartRenderer implements PieCoordRenderer {
   /**
    * Paint the content of the chart.
    */
   @Override
   public int paint(Graphics g, int dataIndex) {
      ChartDescriptor chartDescriptor = getChartDescriptor();
      ChartLens lens = getChartLens();
      Graphics2D g2 = ChartUtil.getGraphics2D(g);
      g2.setFont(getChartElement().getFont());

      double ratio = 0;
      // Converted to radians once and reused below: zero gives a flat pie, and a positive value
      // gives a tilted pie whose walls are one eighth of the pie height deep.
      final double angle = Math.toRadians(getPieAngle());

      // No data available.
      if(lens.getDatasetSize() == 0 || getTotal(dataIndex) == 0) {
         // Both an empty lens and a zero total take this branch, because dividing by a zero total
         // further down would turn every slice angle into NaN or infinity.
         g2.setColor(getChartElement().getForeground());
         RectangularShape shape = getMaxPieBounds(getBounds());

         if(angle > 0) {
            ratio = shape.getHeight() / 8;
         }

         // draw the background ellipse
         shape = new Ellipse2D.Double(shape.getX(), shape.getY(),
            shape.getWidth(), shape.getHeight());
         g2.draw(shape);

         if(ratio > 0) {
            // For a tilted pie, two vertical edges of depth ratio plus a lower half arc shifted
            // down by ratio turn the flat ellipse into the outline of a cylinder.
            Line2D line = new Line2D.Double(shape.getX(), shape.getCenterY(),
               shape.getX(), shape.getCenterY() + ratio);
            // draw the line at the left edge of the pie
            g2.draw(line);
            // draw the line at the right edge of the pie
            line.setLine(shape.getX() + shape.getWidth(), shape.getCenterY(),
               shape.getX() + shape.getWidth(), shape.getCenterY() + ratio);
            g2.draw(line);
            // draw the bottom half ellipse connecting the two side lines
            g2.draw(new Arc2D.Double(shape.getX(), shape.getY() + ratio,
               shape.getWidth(), shape.getHeight(), 180, 180, Arc2D.OPEN));
         }

         // The placeholder text is looked up through Catalog and centred on the outline ellipse.
         ChartUtil.drawLabel(g, Catalog.getString("No Data"), shape.getCenterX(),
            shape.getCenterY(), 0, 18);
         // The next data index is returned here too, so callers advance the same way as after a
         // full paint.
         return dataIndex + 1;
      }

      FontMetrics metrics = g2.getFontMetrics();
      double total = 0, sum = 0;
      total = getTotal(dataIndex);
      // endAngle[i] is the cumulative angle in radians at which slice i ends, counted from the 3
      // o'clock direction going counterclockwise on screen.
      double[] endAngle = new double[lens.getDatasetSize()];
      String[] label = new String[lens.getDatasetSize()];
      Rectangle bounds = getBounds();
      // One extra pixel over the font height keeps stacked label rows from touching.
      double stringHeight = metrics.getHeight() + 1;
      double boxMargin = 3;
      double lineLength = 3;
      // labels grouped by quadrant, with the bounds of each group
      ArrayList[] labels = {new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()};
      // Each group starts as a zero-size box at one corner of the bounds: 0 top right, 1 top left,
      // 2 bottom left, 3 bottom right. The loop grows each box toward the interior, so right boxes
      // keep their right edge and lower boxes keep their bottom edge.
      Rectangle2D.Double[] stringBounds =
         {new Rectangle2D.Double(bounds.x + bounds.width, bounds.y, 0, 0), // upper right corner
          new Rectangle2D.Double(bounds.x, bounds.y, 0, 0), // upper left corner
          new Rectangle2D.Double(bounds.x, bounds.y + bounds.height, 0, 0), // lower left corner
          new Rectangle2D.Double(bounds.x + bounds.width, bounds.y + bounds.height, 0, 0)}; // lower right corner

      for(int i = 0; i < endAngle.length; i++) {
         // A null value counts as zero. A value that is not a Number fails the cast with a
         // ClassCastException. Negative values contribute their magnitude.
         Number val = (Number) lens.getData(dataIndex, i);
         sum += Math.abs(val == null ? 0 : val.doubleValue());
         // calculate ending angle
         endAngle[i] = i < endAngle.length - 1 ? sum * 2 * Math.PI / total : 2 * Math.PI;
         // The last end angle is pinned to exactly 2π so rounding cannot leave a gap. For example,
         // values 1, 1, 2 give end angles π/2, π, 2π and mid angles π/4, 3π/4, 3π/2. The third mid
         // angle fails the < 3π/2 test and falls into group 3.
         double stA = i > 0 ? endAngle[i - 1] : 0;
         double avgAngle = stA + (endAngle[i] - stA) / 2;
         label[i] = "";
         // get string bounds

         if(getChartDescriptor().getPlotDescriptor().isShowPieLabels()) {
            // When pie labels are hidden, every slice keeps an empty label that still adds a row
            // of stringHeight, so the column layout stays the same either way. A non-String label
            // fails this cast.
            label[i] = (String) lens.getLabel(i);

            if(label[i] == null) {
               label[i] = "";
            }
         }

         int width = metrics.stringWidth(label[i]);

         // The quadrant is chosen by the slice's mid angle. A boundary value belongs to the later
         // quadrant, so a mid angle of exactly π/2 goes to the left upper group.
         if(avgAngle >= 0 && avgAngle < Math.PI / 2) { // right upper
            // order is reversed, important!!
            labels[0].add(0, label[i]);
            // In this quadrant, angles rise from 3 o'clock upward, so inserting at the front makes
            // the list read top to bottom. The later index mapping, size - j - 1, depends on this
            // reversed order.
            stringBounds[0].height += stringHeight;

            if(width > stringBounds[0].width) {
               // Right-hand boxes are anchored at the right edge of the bounds, so widening moves
               // x left by the extra width.
               stringBounds[0].x -= width - stringBounds[0].width;
               stringBounds[0].width = width;
            }
         }
         else if(avgAngle >= Math.PI / 2 && avgAngle < Math.PI) { // left upper
            // From 12 o'clock toward 9 o'clock the slices already run top to bottom, so they are
            // appended in order.
            labels[1].add(label[i]);
            stringBounds[1].height += stringHeight;

            if(width > stringBounds[1].width) {
               stringBounds[1].width = width;
            }
         }
         else if(avgAngle >= Math.PI && avgAngle < 3 * Math.PI / 2) { // left lower
            labels[2].add(label[i]);
            // Lower boxes are anchored at the bottom edge, so y moves up by one row for each row
            // added.
            stringBounds[2].y -= stringHeight;
            stringBounds[2].height += stringHeight;

            if(width > stringBounds[2].width) {
               stringBounds[2].width = width;
            }
         }
         else { // right lower
            // order is reversed, important!!
            labels[3].add(0, label[i]);
            // From 6 o'clock back up to 3 o'clock the slices run bottom to top, so front insertion
            // again yields top-to-bottom order.
            stringBounds[3].y -= stringHeight;
            stringBounds[3].height += stringHeight;

            if(width > stringBounds[3].width) {
               stringBounds[3].x -= width - stringBounds[3].width;
               stringBounds[3].width = width;
            }
         }
      }

      // With leader lines, labels sit in side columns joined to their slices by lines. Without
      // them, each label is placed next to its own slice.
      boolean lineType = getChartDescriptor().getPlotDescriptor().isLeaderLine();

      // area for the pie
      double validLeft = 0;

      // Horizontally, the pie may use only the span between the right edges of the left columns
      // and the left edges of the right columns. Vertically, it starts with the full bounds.
      if(stringBounds[1] != null || stringBounds[2] != null) {
         validLeft = Math.max(stringBounds[1] != null ? stringBounds[1].getMaxX() : 0,
            stringBounds[2] != null ? stringBounds[2].getMaxX() : 0);
      }

      double validRight = bounds.getMaxX();

      if(stringBounds[0] != null || stringBounds[3] != null) {
         validRight = Math.min(stringBounds[0] != null ? stringBounds[0].getMinX() : bounds.getMaxX(),
            stringBounds[3] != null ? stringBounds[3].getMinX() : bounds.getMaxX());
      }

      double validTop = bounds.getY();
      double validBottom = bounds.getMaxY();

      // Leader lines take boxMargin from each side of the area. Without leader lines, one font
      // height is kept free at the top and bottom for labels placed beside the slices.
      Rectangle2D.Double validArea = new Rectangle2D.Double(validLeft + (lineType ? boxMargin : 0),
         validTop + (lineType ? 0 : metrics.getHeight()),
         (validRight - validLeft) - (lineType ? 2 * boxMargin : 0),
         (validBottom - validTop) - (lineType ? 0 : 2 * metrics.getHeight()));

      // When the label columns squeeze the pie below a third of the bounds width, the area is
      // widened. This is skipped for a flat area that is no taller than it is wide, and for a
      // tilted area whose width already equals the fit width that getMaxPieBounds derives from its
      // height.
      if(validArea.getWidth() < bounds.getWidth() / 3) {
         if(!((angle == 0 && validArea.getHeight() <= validArea.getWidth()) ||
            (angle > 0 && validArea.getWidth() == 8 * validArea.getHeight() / (9 * Math.cos(angle))))) {
            // Half the shortfall goes to each side. For example, bounds 300 wide and an area 60
            // wide give temp 20, so the left columns move 20 left, the right columns move 20
            // right, and the area becomes 100 wide.
            double temp = (bounds.getWidth() / 3 - validArea.getWidth()) / 2;

            for(int i = 0; i < stringBounds.length; i++) {
               if(stringBounds[i] != null) {
                  stringBounds[i].x += temp * (i == 1 || i == 2 ? -1 : 1);
               }
            }

            validArea = new Rectangle2D.Double(validArea.getX() - temp,
               validArea.getY(),
               validArea.getWidth() + 2 * temp,
               validArea.getHeight());
         }
      }

      // The largest pie box, with the tilt applied, that is centred in the area left for the pie.
      RectangularShape shape = getMaxPieBounds(validArea);

      // With leader lines, each label row is projected onto its slice's bisector, and min keeps
      // the shortest projection. If that is less than the pie radius, the pie shrinks so its edge
      // stops short of every label along the bisectors.
      if(lineType) {
         double min = Double.MAX_VALUE;

         for(int i = 0; i < stringBounds.length; i++) {
            Rectangle2D.Double string = stringBounds[i];

            if(string == null) {
               continue;
            }

            if(i == 0 || i == 3) {
               // Right columns start boxMargin to the right of the pie, and left columns end
               // boxMargin to its left.
               string.x = shape.getMaxX() + boxMargin;
            }
            else {
               string.x = shape.getX() - string.width - boxMargin;
            }

            double sy = string.y + metrics.getAscent();
            int start = 0;

            // Mid angles never decrease with the slice index, so the groups hold consecutive
            // slices in order 0 to 3. start, the count of slices in the earlier groups, is
            // therefore the index of this group's first slice.
            for(int j = 0; j < i && labels[j] != null; j++) {
               start += labels[j].size();
            }

            for(int j = 0; j < labels[i].size(); j++) {
               int width = metrics.stringWidth((String) labels[i].get(j));
               int offset = j;
               int index;

               // For the two reversed groups, row j maps back to slice start + size - 1 - j.
               if(i == 0 || i == 3) {
                  offset = labels[i].size() - j - 1;
               }

               index = start + offset;

               double leftEdge = string.x + (i == 1 || i == 2 ? string.width: 0);
               double distance = Point2D.distance(shape.getCenterX(), shape.getCenterY(), leftEdge, sy);
               double angleBisector = endAngle[index] - (endAngle[index] - (index == 0 ? 0 : endAngle[index - 1])) / 2;
               double angleContour = 0;
               double angleCorrespond = 0;

               if(i == 0) {
                  // Screen y is flipped to get the direction of the label's inner edge as seen
                  // from the centre. atan only covers -π/2 to π/2, so π is added for the left
                  // columns and 2π for the lower right column to compare in the same 0 to 2π range
                  // as the bisector.
                  angleCorrespond = Math.atan((shape.getCenterY() - sy) / (leftEdge - shape.getCenterX()));
               }
               else if(i == 1 || i == 2) {
                  angleCorrespond = Math.PI + Math.atan((shape.getCenterY() - sy) / (leftEdge - shape.getCenterX()));
               }
               else {
                  angleCorrespond = 2 * Math.PI + Math.atan((shape.getCenterY() - sy) / (leftEdge - shape.getCenterX()));
               }

               // cos(angleContour) scales the label distance down to its projection onto the slice
               // bisector.
               angleContour = Math.abs(angleCorrespond - angleBisector);

               // For a tilted pie, only rows whose baseline lies on the far side of the bisector
               // point of the lowered ellipse are measured: below that point for the upper groups,
               // above it for the lower groups.
               if(angle > 0) {
                  Ellipse2D ellipse = new Ellipse2D.Double(shape.getX(),
                     shape.getY() + shape.getHeight() / 8,
                     shape.getWidth(), shape.getHeight());

                  // check whether the string will touch the contour
                  if(!((i < 2 && sy <= getPerimeterPoint(ellipse,
                     angleBisector).getY()) ||
                     (i > 1 && sy >= getPerimeterPoint(ellipse,
                     angleBisector).getY()))) {

                     // The projected point is split along the bisector into x and y components so
                     // the tilt can stretch only the x part.
                     double deltaX = distance * Math.cos(angleContour) *
                        Math.cos(angleBisector);
                     double deltaY = distance * Math.cos(angleContour) *
                        Math.sin(angleBisector);
                     // Radius along the bisector, scaled by the tilt; with no tilt cos is 1 and
                     // this reduces to the plain distance.
                     double ellipseDistance =
                        Math.sqrt((Math.pow(deltaX, 2) *
                                   Math.pow(Math.cos(angle), 2) +
                                   Math.pow(deltaY, 2)) /
                                  Math.pow(Math.cos(angle), 2));

                     min = Math.min(min, ellipseDistance);
                  }
               }
               else {
                  // For a flat pie, the projection onto the bisector is used directly as the
                  // allowed radius.
                  double ellipseDistance = distance * Math.cos(angleContour);
                  min = Math.min(min, ellipseDistance);
               }

               sy += stringHeight;
            }
         }

         // The pie only ever shrinks here. For example, min 50 against a pie 140 wide rebuilds it
         // inside a 100 by 100 square centred on the area, and getMaxPieBounds reapplies the tilt.
         if(min < shape.getWidth()/ 2) {
            shape = getMaxPieBounds(new Rectangle2D.Double(validArea.getCenterX() - min,
               validArea.getCenterY() - min,
               min * 2, min * 2));
         }
      }

      double shapeWidth = shape.getWidth();
      double shapeHeight = shape.getHeight();

      if(angle > 0) {
         // Wall depth is one eighth of the final pie height. It stays zero for a flat pie, which
         // skips every 3D step below.
         ratio = shapeHeight / 8;
      }

      Ellipse2D pie = null;
      Point2D center = new Point2D.Double(shape.getCenterX(), shape.getCenterY());

      // A border line style of 0 turns off every outline: the bottom ellipse, the walls and the
      // slices.
      boolean stroke = chartDescriptor.getPlotDescriptor().getPieBorderLineStyle() != 0;
      // if plot having depth, draw three dimensional effect
      if(ratio > 0) {
         // draw bottom ellipse
         pie = new Ellipse2D.Double(shape.getX(), shape.getY() + ratio,
            shapeWidth, shapeHeight);

         // draw the boundary of bottom ellipse
         if(stroke) {
            // Drawn first, so the walls and the top face painted afterwards cover all of this
            // outline except the lower front edge.
            drawSlices(g2, pie, dataIndex);
         }

         // draw cylinder surfaces
         fillSides(g2, pie, ratio, dataIndex);

         if(stroke) {
            drawSides(g2, pie, ratio, dataIndex);
         }
      }

      // The top face sits at the pie box itself, while the bottom ellipse above is offset down by
      // ratio.
      pie = new Ellipse2D.Double(shape.getX(), shape.getY(),
         shapeWidth, shapeHeight);
      fillSlices(g2, pie, dataIndex);

      if(stroke) {
         drawSlices(g2, pie, dataIndex);
      }

      // Labels and leader lines use the element's foreground colour.
      g2.setColor(getChartElement().getForeground());

      // draw the labels
      Rectangle2D.Double prevStr = null;

      for(int i = 0; i < stringBounds.length; i++) {
         Rectangle2D.Double string = stringBounds[i];

         if(string == null) {
            continue;
         }

         // This row walk repeats the layout pass, so row j resolves to the same slice index used
         // when the pie was sized.
         double sy = string.y + metrics.getAscent();
         int start = 0;

         for(int j = 0; j < i && labels[j] != null; j++) {
            start += labels[j].size();
         }

         for(int j = 0; j < labels[i].size(); j++) {
            String str = (String) labels[i].get(j);
            int wd = metrics.stringWidth(str);
            int offset = j;
            int index;

            if(i == 0 || i == 3) {
               offset = labels[i].size() - j - 1;
            }

            index = start + offset;

            double factor = endAngle[index] - (endAngle[index] -
               (index == 0 ? 0 : endAngle[index - 1])) / 2;
            // The line target is the bisector point on the top face. For the lower groups it moves
            // down by the wall depth so lines meet the visible bottom rim.
            Point2D point = getPerimeterPoint(pie, factor);

            if(i == 2 || i == 3) {
               point.setLocation(point.getX(), point.getY() + ratio);
            }

            if(lineType) {
               // Text in the left columns is right-aligned by adding the unused column width,
               // string.width - wd.
               double sx = string.x + (i == 1 || i == 2 ? string.width - wd : 0);
               // sy1 is roughly the vertical middle of the text row, where the leader line
               // attaches.
               double sy1 = sy - metrics.getHeight() / 2.0 + metrics.getDescent();
               g2.drawString(str, (float) sx, (float) sy);

               // A one-pixel gap, then a horizontal stub of lineLength, then a line from the
               // stub's end to the perimeter point.
               double sx1 = sx + (i == 1 || i == 2 ? wd + 1 : -1); // keep a gap between text and line
               double ex = sx1 + (i == 1 || i == 2 ? 1 : -1) * lineLength;
               g2.draw(new Line2D.Double(sx1, sy1, ex, sy1));
               g2.draw(new Line2D.Double(ex, sy1, point.getX(), point.getY()));
            }
            else {
               double centerY = center.getY() + (i == 2 || i == 3 ? ratio : 0);
               double theta = Math.atan(centerY - point.getY() /
                  point.getX() - centerY);
               double sx = point.getX() + Math.cos(theta) * lineLength;
               double sy1 = point.getY() + Math.sin(theta) * lineLength;

               // Labels on the left half move left by their width plus 5 so the text ends near the
               // slice. Lower-half labels drop by the ascent plus 3, and upper-half labels rise 2.
               if(factor > Math.PI / 2 && factor < 3 * Math.PI / 2) {
                  sx -= wd + 5;
               }

               if(factor > Math.PI) {
                  sy1 += metrics.getAscent() + 3;
               }
               else {
                  sy1 -= 2;
               }

               g2.drawString(str, (float) sx, (float) sy1);
            }

            //draw values
            if(chartDescriptor.getPlotDescriptor().isShowValue() ||
               chartDescriptor.getPlotDescriptor().isShowPercentage()) {
               // The value is read with the slice index recovered from the row, not with the row
               // number.
               Number val = (Number) lens.getData(dataIndex, index);

               // A null value draws no value text for that slice.
               if(val != null) {
                  String strPtg = null;

                  if(chartDescriptor.getPlotDescriptor().isShowPercentage()) {
                     // When both value and percentage are enabled, the percentage wins. It is the
                     // magnitude divided by the total, so 50 of 200 gives 0.25, which the default
                     // percent format shows as 25%.
                     float percent = new Float(Math.abs(val.floatValue()) / total).floatValue();
                     strPtg = getValuePercentage(new Float(percent));
                  }
                  else {
                     strPtg = getValueLabel(val);
                  }

                  // Value text is centred two thirds of the way from the pie centre to the rim
                  // along the bisector.
                  point = getPerimeterPoint(pie, factor);
                  double x = pie.getCenterX() + 2 * (point.getX() - pie.getCenterX()) / 3;
                  double y = pie.getCenterY() - 2 * (pie.getCenterY() - point.getY()) / 3;
                  Rectangle2D.Double str1 = new Rectangle2D.Double(x - metrics.stringWidth(strPtg) / 2.0,
                     y - metrics.getAscent() / 2.0,
                     metrics.stringWidth(strPtg),
                     metrics.getHeight());

                  // Only the previous value box is checked. On overlap, the text is pushed outward
                  // one font height along the bisector, subtracting the sine because screen y
                  // grows downward.
                  if(prevStr != null && str1.intersects(prevStr)) {
                     x += Math.cos(factor) * metrics.getHeight();
                     y -= Math.sin(factor) * metrics.getHeight();
                     str1.setFrame(x - metrics.stringWidth(strPtg) / 2.0,
                        y - metrics.getAscent() / 2.0,
                        metrics.stringWidth(strPtg), metrics.getHeight());
                  }

                  // prevStr carries over between groups, so the first value of a group is compared
                  // with the last value of the group before it.
                  prevStr = str1;
                  ChartUtil.drawLabel(g2, strPtg, x, y,
                     chartDescriptor.getPlotDescriptor().getValueRotation(), 18);
               }
            }

            sy += stringHeight;
         }
      }

      return dataIndex + 1;
   }

   /**
    * Get Value Percentage String.
    */
   private String getValuePercentage(Number val) {
      // A null number gives an empty string. The plot's own value format, when set, replaces the
      // default percent format.
      if(val == null) {
         return "";
      }

      Format valueFormat = descriptor.getPlotDescriptor().getValueFormat();

      if(valueFormat == null) {
         valueFormat = PERCENT_FORMAT;
      }

      return valueFormat.format(val);
   }

   /**
    * Draw the pie chart slices.
    */
   private void drawSlices(Graphics2D g, Ellipse2D ellipse, int dataIndex) {
      renderSlices(g, ellipse, dataIndex, false);
   }

   /**
    * Fill the pie chart slices.
    */
   private void fillSlices(Graphics2D g, Ellipse2D ellipse, int dataIndex) {
      renderSlices(g, ellipse, dataIndex, true);
   }

   /**
    * Render the pie chart slices.
    */
   private void renderSlices(Graphics2D g, Ellipse2D ellipse, int dataIndex, boolean fill) {
      // Slices are laid out from angle 0 counterclockwise in dataset order, each spanning value ×
      // 2π / total. Filling paints each slice with its series colour and registers a polygon.
      // Outlining draws the arc and two radial edges.
      ChartDescriptor desc = getChartDescriptor();
      ChartLens lens = getChartLens();
      double total = getTotal(dataIndex);

      double start = 0;
      Arc2D slice = new Arc2D.Double(ellipse.getFrame(), 0, 0, Arc2D.PIE);
      double px = ellipse.getX() + ellipse.getWidth() / 2;
      double py = ellipse.getY() + ellipse.getHeight() / 2;
      // size times ratio gives the vertical radius. For a 200 by 100 ellipse, size is 100 and
      // ratio is 0.5, so the y radius is 50.
      double size = Math.max(ellipse.getWidth(), ellipse.getHeight()) / 2;
      double ratio = ellipse.getHeight() / ellipse.getWidth();

      for(int i = 0; i < lens.getDatasetSize(); i++) {
         double value = Util.doubleValue(lens.getData(dataIndex, i), 0);
         value = Math.abs(value);

         // Zero slices are skipped. They would have zero extent, so start stays consistent without
         // them.
         if(value == 0) {
            continue;
         }

         // slice extent in radians
         double arc = value * 2 * Math.PI / total;
         slice.setAngleStart(Math.toDegrees(start));
         slice.setAngleExtent(Math.toDegrees(arc));

         if(fill) {
            Common.fill(g, slice, desc.getPlotDescriptor().getColor(i));

            Polygon sector = new Polygon();
            sector.addPoint((int) px, (int) py);

            // The polygon samples the arc every 0.05 radians while j < arc. An arc of 0.12 adds
            // points at 0, 0.05 and 0.10, then closes back at the centre.
            for(double j = 0; j < arc; j += 0.05) {
               double delta = Math.min(j, arc);
               sector.addPoint((int) (px + Math.cos(delta +
                  start) * size),
                  (int) (py - Math.sin(delta +
                  start) * size * ratio));
            }

            sector.addPoint((int) px, (int) py);
            // The polygon is stored under this data index and slice index.
            getShapeContainer().addShape(dataIndex, i, sector);
         }
         else {
            g.setColor(desc.getPlotDescriptor().getPieBorderColor());
            int lineStyle = desc.getPlotDescriptor().getPieBorderLineStyle();
            Common.drawArc(g, (float) ellipse.getX(),
               (float) ellipse.getY(),
               (float) ellipse.getWidth(),
               (float) ellipse.getHeight(),
               (float) Math.toDegrees(start),
               (float) Math.toDegrees(arc),
               lineStyle);

            // Radial edges run from the arc's start and end points to the ellipse centre.
            Point2D point = slice.getStartPoint();
            Common.drawLine(g, (float) point.getX(), (float) point.getY(),
               (float) ellipse.getCenterX(),
               (float) ellipse.getCenterY(),
               lineStyle);
            point = slice.getEndPoint();
            Common.drawLine(g, (float) point.getX(), (float) point.getY(),
               (float) ellipse.getCenterX(),
               (float) ellipse.getCenterY(),
               lineStyle);
         }

         start += arc;
      }
   }

   /**
    * Draw the sides of the piechart.
    */
   private void drawSides(Graphics2D g, Ellipse2D ellipse, double ratio, int dataIndex) {
      renderSides(g, ellipse, ratio, dataIndex, false);
   }

   /**
    * Fill the sides of the piechart.
    */
   private void fillSides(Graphics2D g, Ellipse2D ellipse, double ratio, int dataIndex) {
      renderSides(g, ellipse, ratio, dataIndex, true);
   }

   /**
    * Render the sides of the piechart.
    */
   private void renderSides(Graphics2D g, Ellipse2D ellipse, double ratio,
      int dataIndex, boolean fill) {
      // Only the front half of the pie, angles π to 2π (the lower half on screen), has visible
      // walls. The ellipse passed in is the bottom face, and each wall reaches up by ratio to the
      // top face.
      ChartDescriptor desc = getChartDescriptor();
      ChartLens lens = getChartLens();
      double total = getTotal(dataIndex);
      double value;
      double start = 0;
      Arc2D side = new Arc2D.Double(ellipse.getFrame(), 0, 0,
         fill ? Arc2D.PIE : Arc2D.OPEN);
      Vector vector = new Vector();

      for(int i = 0; i < lens.getDatasetSize(); i++) {
         value = Util.doubleValue(lens.getData(dataIndex, i), 0);
         value = Math.abs(value);
         double arc = value * 2 * Math.PI / total;

         if(value == 0) {
            continue;
         }

         // slices entirely in the rear half have no visible side
         if(start + arc < Math.PI) {
            start += arc;
            continue;
         }

         // the current arc passes front and back half, we only need the
         // part in the front half
         if(start < Math.PI) {
            // Clipping example: a slice from 3π/4 to 5π/4 has arc π/2. It becomes start π with arc
            // π/4.
            arc -= Math.PI - start;
            start = Math.PI;
         }

         // degrees
         side.setAngleStart(Math.toDegrees(start));
         side.setAngleExtent(Math.toDegrees(arc));
         // start now holds the slice end, so the outline below uses start - arc for the clipped
         // beginning.
         start += arc;

         // draw side
         Point2D[] points = new Point2D[4];
         // Four corners: bottom end, top end, top start, bottom start, which together form the
         // visible wall quad.
         points[0] = side.getEndPoint();
         points[1] = new Point2D.Double(side.getEndPoint().getX(),
            side.getEndPoint().getY() - ratio);
         points[2] = new Point2D.Double(side.getStartPoint().getX(),
            side.getStartPoint().getY() - ratio);
         points[3] = side.getStartPoint();

         if(fill) {
            // Walls use a darker shade of the slice colour so they read as shaded sides.
            Object color = ChartUtil.darken(desc.getPlotDescriptor().
                getColor(i));
            // Each wall's bottom sector is filled now, while its quad is saved and painted only
            // after all sectors, so a later sector fill cannot cover an earlier wall.
            Common.fill(g, side, color);
            Polygon shape = new Polygon();

            for(int j = 0; j < points.length; j++) {
               shape.addPoint((int) Math.rint(points[j].getX()),
                  (int) Math.rint(points[j].getY()));
            }

            vector.add(new Object[] {shape, color});
         }
         else {
            // The outline is the clipped bottom arc plus the two vertical edges of the wall.
            g.setColor(desc.getPlotDescriptor().getPieBorderColor());
            int lineStyle = desc.getPlotDescriptor().getPieBorderLineStyle();
            Common.drawArc(g, (float) ellipse.getX(),
               (float) ellipse.getY(),
               (float) ellipse.getWidth(),
               (float) ellipse.getHeight(),
               (float) Math.toDegrees(start - arc),
               (float) Math.toDegrees(arc),
               lineStyle);
            Common.drawLine(g, (float) points[0].getX(),
               (float) points[0].getY(),
               (float) points[1].getX(),
               (float) points[1].getY(),
               lineStyle);
            Common.drawLine(g, (float) points[2].getX(),
               (float) points[2].getY(),
               (float) points[3].getX(),
               (float) points[3].getY(),
               lineStyle);
         }
      }

      for(int i = 0; i < vector.size(); i++) {
         Object[] sides = (Object[]) vector.get(i);
         Common.fill(g, (Shape) sides[0], sides[1]);
      }
   }

   /**
    * Get the point on the edge of the ellipse for a starting angle.
    */
   private final Point2D getPerimeterPoint(Ellipse2D e, double theta) {
      // The angle is negated because screen y grows downward. For example, theta π/2 gives the
      // top-centre point, with x at the centre and y at the top edge.
      double px = e.getX() + (0.5 + Math.cos(-theta) * .5) * e.getWidth();
      double py = e.getY() + (0.5 + Math.sin(-theta) * .5) * e.getHeight();
      return new Point2D.Double(px, py);
   }

   /**
    * Get the sum of all the values for a data index.
    * @param index the data index.
    */
   private final double getTotal(int index) {
      // Values are read through Util.doubleValue with 0 as its fallback argument and added by
      // magnitude, so -3 and 3 each add 3.
      ChartLens lens = getChartLens();
      double total = 0;

      for(int i = 0; i < lens.getDatasetSize(); i++) {
         double value = Util.doubleValue(lens.getData(index, i), 0);
         value = Math.abs(value);
         total += value;
      }

      return total == 0 ? 0 : total;
   }

   /**
    * Get the maximum size of the pie if the regular space is too big.
    */
   private Rectangle2D getMaxPieBounds(Rectangle2D rect) {
      double pinch = 0;
      double width = 0, height = 0, ratio = 0;
      double angle = Math.toRadians(getPieAngle());

      // A flat pie is a square as large as the shorter side of rect.
      if(angle == 0) {
         width = height =
            Math.min(rect.getWidth(), rect.getHeight());
      }
      else {
         // A tilted pie has height equal to width × cos(angle) plus a wall of height/8, so its
         // full height is 9/8 of that. For rect 300 × 180 at 60°, 8 × 180 / 4.5 = 320 exceeds 300,
         // so the width is 300, the height 150 and the wall 18.75.
         width = 8.0 * rect.getHeight() / (9 * Math.cos(angle)) <= rect.getWidth() ?
            8 * rect.getHeight() / (9 * Math.cos(angle)) : rect.getWidth();
         height = width * Math.cos(angle);
         ratio = height / 8;
      }

      // Both sides have a floor of 20, even when that exceeds rect.
      width = Math.max(20, width);
      height = Math.max(20, height);
      // The box is centred in rect, then raised by half the wall depth so the top face and its
      // walls together sit centred.
      return new Rectangle2D.Double(
         rect.getX() + rect.getWidth() / 2 - width / 2 - pinch,
         rect.getY() + rect.getHeight() / 2 - height / 2 - ratio / 2,
         width, height);
   }

   /**
    * Get the angle of the pie.
    */
   protected abstract double getPieAngle();

   /**
    * Shared default used for percentages when the plot has no value format. It multiplies by 100
    * and adds a percent sign for the default locale.
    */
   private static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();
}

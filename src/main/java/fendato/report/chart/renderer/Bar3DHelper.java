/*
 * Draws one 3D bar from its front rectangle. The front is filled with the given image or color,
 * the right side face is darkened and the top face is brightened. Both faces are offset depth
 * pixels up and right. Only the top face is added to the shape container, under the same
 * (datasetIdx, k) key the caller used for the front. With paintBorder, the front and both faces
 * are outlined in the foreground color.
 */
package fendato.report.chart.renderer;

import fendato.report.Common;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.internal.ShapeContainer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Helper class to draw 3 D bar.
 */

public class Bar3DHelper {
  public Bar3DHelper() {
  }

  public void draw3DBar(Rectangle rect, int depth, Graphics g,
                        Object line, boolean paintBorder,
                        Color foreground, ShapeContainer shapes,
                        int datasetIdx, int k) {
    ChartUtil.fillRect(g, rect, line, true);
    Polygon poly = new Polygon();
    // The right face runs from the front's right edge to the same edge moved depth right and up.
    // For example, a rect of (10, 50, 20, 30) with depth 5 gives (30,50), (35,45), (35,75),
    // (30,80).
    poly.addPoint(rect.x + rect.width, rect.y);
    poly.addPoint(rect.x + rect.width + depth, rect.y - depth);
    poly.addPoint(rect.x + rect.width + depth, rect.y + rect.height - depth);
    poly.addPoint(rect.x + rect.width, rect.y + rect.height);
    Common.fill(g, poly, ChartUtil.darken(line));

    // The top face is a parallelogram from the front's top edge to that edge moved depth right and
    // up.
    poly = new Polygon();
    poly.addPoint(rect.x, rect.y);
    poly.addPoint(rect.x + depth, rect.y - depth);
    poly.addPoint(rect.x + rect.width + depth, rect.y - depth);
    poly.addPoint(rect.x + rect.width, rect.y);
    Common.fill(g, poly, ChartUtil.brighten(line));
    // The top face is registered so the visible top of the bar maps back to this data point.
    shapes.addShape(datasetIdx, k, poly);

    // The outlines repeat the same corner sequences as the two fills, so each border matches its
    // face exactly.
    if(paintBorder) {
      g.setColor(foreground);
      g.drawRect(rect.x, rect.y, rect.width, rect.height);

      poly = new Polygon();
      poly.addPoint(rect.x + rect.width, rect.y);
      poly.addPoint(rect.x + rect.width + depth, rect.y - depth);
      poly.addPoint(rect.x + rect.width + depth, rect.y + rect.height - depth);
      poly.addPoint(rect.x + rect.width, rect.y + rect.height);
      g.drawPolygon(poly);

      poly = new Polygon();
      poly.addPoint(rect.x, rect.y);
      poly.addPoint(rect.x + depth, rect.y - depth);
      poly.addPoint(rect.x + rect.width + depth, rect.y - depth);
      poly.addPoint(rect.x + rect.width, rect.y);
      g.drawPolygon(poly);
    }
  }
}

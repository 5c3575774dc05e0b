/*
 * Works out where a chart legend goes and how many rows and columns it needs, then draws one
 * symbol and one label per legend item. getBounds must run before paint, because it fills the
 * shared label list, item count and row/column grid that paint reads. getBounds takes labels from
 * the descriptor, the lens or a numbered fallback, measures them with the chart font, and returns
 * a rectangle inside the chart bounds. paint lays items out row by row in that grid inside the
 * given pixel box, picking an image, point, line or filled square for each. setYDataset and
 * setBubble change which datasets become items, so they must be set before getBounds.
 */
package fendato.report.chart.internal;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.PlotDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.util.ArrayList;

/**
 * LegendPainter calculates the layout of a chart legend and paints the
 * legend symbols and labels.
 */
public class LegendPainter {
   /**
    * Constructor.
    */
   public LegendPainter(ChartLens lens, ChartElement chart, 
		 		ChartDescriptor descriptor) {
      // Only the references are kept; no layout happens until getBounds runs.
      this.lens = lens;
      this.chart = chart;
      this.descriptor = descriptor;
   }

   // Calculate the bound of the legend.
   // @param chartBounds, the available rectangle bounds of the chart.
   public Rectangle getBounds(Rectangle chartBounds) {
      // Position 0 means no legend. For 1 and 4 items stack in columns; otherwise they run along
      // rows.
      int prop = descriptor.getLegendPosition();
      Rectangle legendBounds = null;
      Image image = null;
      legendCnt = 0;
      legendLabels.clear();

      // With no datasets the grid starts as 1x1. Every nonzero position resets it below.
      if(lens.getDatasetCount() == 0) {
         legendBounds = new Rectangle(79, 19);
         legendDim = new Dimension(1, 1);
      }
      else {
         legendDim = new Dimension();
      }

      // This return happens before labels are rebuilt, so the label list stays empty and the count
      // stays 0.
      if(prop == 0) {
         // No legend returns a 0-size rectangle.
         return new Rectangle(0, 0);
      }

      // whether the legend has to be vertical (left or right position).
      boolean vertical = (prop == 1) || (prop == 4);
      // whether the legend color is TexturePaint
      boolean texture = descriptor.getPlotDescriptor().getColor(0) 
         instanceof TexturePaint;
      // One text line of the chart font is the row height for every size calculation below.
      int height = (int)
         Common.getHeight(chart.getFont(), null);

      // for flat dataset chart, each legend item is labeled by
      // the lens label of its index.
      if(Common.isFlatDatasetChart(lens, descriptor)) {
         // Flat charts get one item per value in a dataset rather than one per dataset.
         legendCnt = lens.getDatasetSize();
         legendLabels.ensureCapacity(legendCnt);

         for(int i = 0; i < legendCnt; i++) {
            // Descriptor labels are used only when the chart has no section; otherwise the lens
            // labels come first.
            String label = chart.getSection() == null ? 
               descriptor.getLegendLabel(i) : null;

            if(label == null) {
               label = lens.getLabel(i); 
            }

            if(label == null) {
               label = "Column(" + i + ")";
            }

            legendLabels.add(label);
         }
      }
      else {
         // Datasets before yDataset are skipped, so len counts only the remaining ones.
         int len = lens.getDatasetCount() - yDataset;

         // stacked style shows a single legend item
         if(descriptor.getChartStyle() == 29) {
            legendCnt = len > 0 ? 1 : 0;
         }
         else {
            // Bubble charts use two datasets per item. For example, 5 datasets with yDataset 1
            // give len 4 and 2 items. The max keeps the count at zero if yDataset exceeds the
            // dataset count.
            legendCnt = Math.max(0, bubble ? len / 2 : len);
         }

         int step = bubble ? 2 : 1; // bubble has size+color as one dataset

         legendLabels.ensureCapacity(legendCnt);

         // i walks lens dataset indexes starting at yDataset while j walks legend label indexes.
         // With bubble and yDataset 1 and len 4, i takes 1 and 3 while j takes 0 and 1.
         for(int i = yDataset, j = 0; i < len + yDataset; i += step, j++) {
            String label = chart.getSection() == null ? 
               descriptor.getLegendLabel(j) : null;

            if(label == null) {
               label = lens.getDatasetLabel(i);
            }

            if(label == null) {
               label = "Dataset(" + i + ")";
            }

            legendLabels.add(label);
         }
      }

      // Get the proper size of the legend.
      int totalwidth = 0;
      // iw ends up as the width of one grid column. pW and pH hold the column and row counts when
      // the legend needs more than one line.
      int iw = 0;
      int space = 3;
      int pW = 0;
      int pH = 0;

      for(int i = 0; i < legendCnt; i++) {
         float strwidth = Common.stringWidth((String)legendLabels.get(i), 
            chart.getFont());

         // Each item is counted as its label width plus a 15 px square plus a 3 px gap.
         totalwidth += (int) strwidth + 15 + space; // sq 15*15
         iw = Math.max(iw, (int) strwidth);
      }

      // add label + legend square + 2: 
      // 3x3 buffer at the beginning, 3 x 3 buffer at the end
      iw += 18 + 3;
      // Column width is capped at 40 below half the chart width for column layouts, or 40 below
      // the full width otherwise.
      iw = Math.min(iw, (vertical ? chartBounds.width / 2 : 
         chartBounds.width) - 40);

      if(vertical) {
         // Example: chart height 100, row height 12 and 10 items. The budget starts at 90 and
         // drops by 12 per item. After seven items it is 6, below 12, so count becomes 7.
         int maxHeight = chartBounds.height - 10;
         int count = 0;

         for(count = 0; count < legendCnt; count++) {
            maxHeight -= height;
            
            if(maxHeight < height) {
               count++;
               break;
            }
         }

         // Enough height was left, so all items fit in one column.
         if(maxHeight >= height) {
            legendDim.width = 1;
            legendDim.height = legendCnt;
         }
         else {
            pH = count;
            // Continuing the example, 7 rows give ceil(10/7) = 2 columns.
            pW = (int)Math.ceil((double) legendCnt / pH);
            legendDim.height = pH;
            legendDim.width = pW;

            int x = chartBounds.x + 5;
            int y = chartBounds.y + 5;
            int w = Math.min(iw * pW, 
               chartBounds.x + chartBounds.width - x);
            // The multi-column legend is anchored 5 px in from the top left and takes nearly the
            // full chart height.
            int h = Math.min(chartBounds.y + chartBounds.height -
               y - 10,
                             Math.max(chartBounds.height - 10, 0));

            Rectangle legendBound = new Rectangle(x, y, w, h);

            // right legend, move the columns to the right side
            if(prop == 4) {
               // For position 4 the box is pushed to the right edge with a 10 px margin, but never
               // left of the chart.
               legendBound.x = Math.max(chartBounds.x, chartBounds.x +
                  chartBounds.width - legendBound.width - 10);
               legendBound.width = Math.min(legendBound.width,
                  chartBounds.x + chartBounds.width - legendBound.x - 10);
            }

            return legendBound;
         }
               
         if(prop == 4) {
            int x = Math.max(0, chartBounds.x + chartBounds.width - 
               iw - 5);
            // The single column is centred vertically: half the leftover height plus 5. With 3
            // items and height 100, leftover is 54, so y is 32 px down and h is 36, three rows.
            int y = Math.min(chartBounds.y + maxHeight / 2 + 5,
               chartBounds.y + chartBounds.height);
            int w = Math.min(iw, chartBounds.x + chartBounds.width - 
               x);
            int h = Math.min(chartBounds.y + chartBounds.height -
               y - 10,
                             Math.max(chartBounds.height - maxHeight 
                             - 10, 0));

            return new Rectangle(x, y, w, h);
         }
         else {
            int x = chartBounds.x + 5;
            int y = chartBounds.y + maxHeight / 2 + 5;
            int w = Math.min(iw, chartBounds.x + chartBounds.width - 
               x);
            int h = Math.min(chartBounds.y + chartBounds.height -
               y - 10, 
               Math.max(chartBounds.height - maxHeight - 10, 0));
            
            return new Rectangle(x, y, w, h);
         }
      }
      else {
         // Rows get the chart width minus a 10 px margin.
         int maxWidth = chartBounds.width - 10;
         int count = 0;
         // whether all the legend items fit in one row
         boolean oneRow = true;

         // If the summed widths overflow, as many fixed-width columns are taken as fit. Example:
         // width 300 and iw 61 give 290, 229, 168, 107, 46, so 4 columns. If every item still fits
         // after subtracting, oneRow stays true.
         if(totalwidth > maxWidth) {
            for(count = 0; count < legendCnt; count++) {
               if(maxWidth < iw) {
                  oneRow = false;
                  break;
               }

               maxWidth -= iw;
            }
         }
         else {
            maxWidth -= totalwidth;
         }

         Rectangle legendBound;

         if(!oneRow) {
            pW = count;
            // Example: 10 items in 4 columns give ceil(10/4) = 3 rows.
            pH = (int)Math.ceil((double) legendCnt / pW);
            legendDim.width = pW;
            legendDim.height = pH;

            int x = chartBounds.x + 5;
            int y = chartBounds.y + 5;
            int w = Math.min(iw * pW, 
               chartBounds.x + chartBounds.width - x);
            int h = Math.min(chartBounds.height - 10,
                             Math.max(height * pH + 5, 0));

            legendBound = new Rectangle(x, y, w, h);

            // bottom legend
            if(prop == 32) {
               // For position 32 the box moves to the bottom edge, leaving 5 px and staying inside
               // the chart.
               legendBound.y = Math.max(chartBounds.y, chartBounds.y +
                  chartBounds.height - legendBound.height - 5);
            }
         }
         else {
            legendDim.height = 1;
            legendDim.width = legendCnt;

            // top legend
            if(prop == 8) {
               // maxWidth now holds the unused width. Example: three 58 px items on width 300
               // (chart x 0) leave 116, so w = 300 - 116 - 10 = 174. The x chosen here is replaced
               // by the centring below.
               int x = Math.max(chartBounds.x, maxWidth / 2 + 5);
               int w = Math.min(
                  Math.max(0, chartBounds.x + chartBounds.width - 
                  maxWidth - 10), chartBounds.x + chartBounds.width - x);
               int y = chartBounds.y + 5;
               int h = Math.min(chartBounds.height - 10,
                                Math.max(0, height + 5));

               legendBound = new Rectangle(x, y, w, h);
            }
            else {
               int x = Math.max(chartBounds.x, maxWidth / 2 + 5);
               int w = Math.min(
                  Math.max(0, chartBounds.x + chartBounds.width - 
                  maxWidth - 10), chartBounds.x + chartBounds.width - x);
               // For other positions the single row sits one text line plus 10 px above the chart
               // bottom, but not above its top.
               int y = chartBounds.y + chartBounds.height - height - 10;
               y = Math.max(chartBounds.y, y);

               int h = Math.min(chartBounds.height - 10,
                                Math.max(0, height + 5));
               legendBound = new Rectangle(x, y, w, h);
            }
         }

         // center the legend horizontally
         legendBound.x = chartBounds.x + (chartBounds.width - 
            legendBound.width) / 2;
         // Centred example: (300 - 174) / 2 puts x at 63.
         return legendBound;
      }
   }

   /**
    * draw legend
    */
   public void paint(Graphics g0, int x, int y, int pW, int pH) {
      // Position 0 draws nothing, matching the empty rectangle from getBounds.
      if(descriptor.getLegendPosition() == 0) {
         return;
      }

      // The border, clips, translation and colours go to a copy, which is disposed on both exits,
      // so the caller's Graphics is unchanged.
      Graphics g = g0.create();
      int lborder = descriptor.getLegendBorder();
      int lwidth = (int) Common.getLineWidth(lborder);

      // draw the legend border and clip
      g.translate(x, y);
      // Half the border width, rounded up. A nonzero border style whose width maps to 0 still gets
      // 1, so the first clip leaves room for a stroke centred on the box edge.
      int halfLine = (lwidth + 1) / 2;

      if(halfLine == 0 && lborder != 0) {
         halfLine = 1;
      }

      g.clipRect(-halfLine, -halfLine, pW + 2 * halfLine,
         pH + 2 * halfLine); // clip to panel
      g.setColor(chart.getForeground());

      if(lborder != 0) {
         Common.drawRect(g, 0, 0, pW, pH - 1, lborder, lborder, lborder, 
            lborder);
      }

      g.setFont(chart.getFont());
      // The second clip keeps symbols and labels inside the border.
      g.clipRect(1, 1, pW - 2, pH - 2);

      int cellWidth = 0;
      int[] labelWidths = new int[legendCnt];
      int packedWidth = 0;
      String[] labels = new String[legendCnt];

      // Both the summed width and the widest label are needed: one row advances by each label's
      // width, while a grid uses the widest for every column.
      for(int i = 0; i < legendCnt; i++) {
         int labelWidth = (int) Common.stringWidth(
            (String) legendLabels.get(i), g.getFont());

         packedWidth += labelWidth;
         labelWidths[i] = labelWidth;
         cellWidth = Math.max(cellWidth, labelWidth);
      }

      int h = legendDim.height;
      int w = legendDim.width;

      // A grid with no rows or columns draws only the border.
      if(h <= 0 || w <= 0) {
         g.dispose();
         return;
      }
            
      // height of one legend row
      int cellHeight = (pH - 3 * (h + 1) - 2 * lwidth) / h;
      int symSize;
                  
      if(h == 1) {
         // In one row the width left after every label and gap is shared among the items, then
         // limited by row height. It never drops below 5 px.
         symSize = Math.min((pW - packedWidth - 3 * (2 * w + 1) -
            2 * lwidth) / w, cellHeight);
         symSize = Math.max(symSize, 5);// smallest size
      }
      else {
         // In a grid each column's share of the width, minus the widest label and a gap, sets the
         // symbol size.
         symSize = Math.min((pW - 3 * (w + 1) - 2 *
            lwidth) / w - cellWidth - 3, cellHeight);
         symSize = Math.max(symSize, 5); // smallest size
      }

      int wdiff = (pW - packedWidth) / (w + 1);
      int labelidx = 0;
      int cidx = 0;
      // When this count is 0, points and filled squares are skipped; only images and the style-23
      // branch still draw.
      int csize = ChartUtil.getStyleCount(lens, descriptor);

      for(int r = 0; r < h; r++) {
         int x1 = 3 + lwidth; // x start point 
         // Rows are spaced cellHeight + 3 apart, starting inside the border.
         int y1 = r * (cellHeight + 3) + 3 + lwidth; // y start point

         for(int c = 0; c < w; c++) { // for each legend
            // The last row may be partly filled once every item is drawn.
            if(labelidx >= legendCnt) {
               break;
            }

            String name = (String) legendLabels.get(labelidx);

            if(name == null) {
               name = "Dataset(" + labelidx + ")";
            }
                        
            // The square symbol is centred vertically in its row.
            Rectangle rect = new Rectangle(x1, y1 + (cellHeight - symSize) /
               2, symSize, symSize);
            Object lsym = descriptor.getPlotDescriptor().getBarImage(
               labelidx); // first get dataset image
            // A dataset image takes priority over its colour or paint.
            lsym = lsym != null ? lsym : 
               descriptor.getPlotDescriptor().getColor(labelidx);
            // A per-dataset style of 0 falls back to the chart-wide style.
            int chartstyle = (descriptor.getChartStyle(cidx) == 0) ?
               descriptor.getChartStyle() :
               descriptor.getChartStyle(cidx);

            if(lsym instanceof Image) {// draw proper image in the legend
               ChartUtil.fillRect(g, rect, lsym, true);
            }
            else if(csize > 0 && descriptor.isDrawPoints()) {
               // if dataset image is not defined, draw bullet
               // with same color as the dataset, instead of line color
               g.setColor(lsym instanceof Color ? (Color) lsym : Color.black);

               // no point style, draw a line instead
               if(descriptor.getPlotDescriptor().getPointStyle(labelidx) == 0)
               {
                  int half = symSize / 2;
                  int cx = rect.x + symSize / 2;
                  int cy = rect.y + symSize / 2;
                  PlotDescriptor plotDesc = descriptor.getPlotDescriptor();

                  Common.drawLine(g, cx - half, cy, cx + half, cy, 
                                    plotDesc.getLineStyle(labelidx) 
                                    | (int) plotDesc.getLineWidth(labelidx) 
                                       & 0xf);
               }
               else {
                  Common.drawPoint(g, rect.x + symSize / 2, 
                     rect.y + symSize / 2, symSize,
                     descriptor.getPlotDescriptor().getPointStyle(labelidx));
               }
            }
            else if(chartstyle == 23) {
               if(lsym instanceof Image) {
                  ChartUtil.fillRect(g, rect, lsym, true);
                  Common.drawPoint(g, rect.x + symSize / 2, 
                     rect.y + symSize / 2, symSize, 907);
               }
               else if(lsym instanceof TexturePaint) {
                  Common.fill(g, rect, lsym);
                  g.drawOval(rect.x, rect.y, rect.width, rect.height);
               }
               else {
                  g.setColor((Color) lsym);
                  Common.drawPoint(g, rect.x + symSize / 2, 
                     rect.y + symSize / 2, symSize, 907);
               }
            }
            else if(csize > 0 && chartstyle != 17 &&
               chartstyle != 26 && 
               chartstyle != 29)
            {
               Common.fill(g, rect, lsym);

               if(lsym instanceof TexturePaint) {
                  g.drawRect(rect.x, rect.y, rect.width, rect.height);
               }
            }

            // The foreground is restored before the label, since the symbol branches change the
            // colour.
            g.setColor(chart.getForeground());

            FontMetrics currFontMetrics = Common.getFontMetrics(
               chart.getFont());
            labelidx++;

            // For flat charts cidx stays 0, so every item uses the first dataset's style.
            if(!Common.isFlatDatasetChart(lens, descriptor)) {
               cidx++;
            }

            // The label starts 3 px after the symbol. Its baseline centres the font height in the
            // row.
            Common.drawString(g, name, 
               x1 + symSize + 3, y1 + (cellHeight - currFontMetrics.getHeight()) 
               / 2 + currFontMetrics.getAscent()); // draw label

            if(h == 1) {
               // One row advances by this label's own width; grid columns advance by the widest
               // label, so they line up.
               x1 += symSize + 3 * 2 +
                  currFontMetrics.stringWidth(name); // next label start
            }
            else {
               x1 += symSize + 3 * 2 + cellWidth;
            }
         }
      }

      g.dispose();
   }

   /**
    * Set the index of the first dataset shown in the legend.
    */
   public void setYDataset(int yDataset) {
      this.yDataset = yDataset;
   }

   /**
    * Set whether each legend item represents a bubble size/color dataset
    * pair.
    */
   public void setBubble(boolean bubble) {
      this.bubble = bubble;
   }

   /**
    * Source of dataset counts and labels for getBounds and paint.
    */
   private ChartLens lens = null;
   // store the properties of the chart graph, not for cell level property
   private ChartElement chart = null;
   /**
    * Supplies the legend position, border, labels, styles and per-dataset colours, images and
    * point styles.
    */
   private ChartDescriptor descriptor = null;
   // for aggregate y range type, need to exclude yrange if it's put in Y 
   private int yDataset = 0;
   // for bubble chart, each legend represents a size/color pair
   private boolean bubble = false;
   // keep legend labels
   private ArrayList legendLabels = new ArrayList();
   // count legend items (not same as dataset count)
   private int legendCnt = 0;
   // Dimension holds the number of rows and columns in the legend.
   private Dimension legendDim = null;

   private static final int LEGEND_GAP = 3;
}

package fendato.report;

import fendato.report.chart.ChartConfig;
import fendato.report.chart.ChartCoord;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.ChartFactory;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.internal.LegendPainter;
import fendato.report.chart.internal.ShapeContainer;
import fendato.report.internal.BaseElement;
import fendato.report.internal.Bounds;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.MetaImage;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ChartOption;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.lens.SubTableLens;
import fendato.report.lens.TableChartLens;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * ChartPainter is used to draw a chart within a rectangle.
 */
public class ChartPainter implements Painter, Cloneable {
   /**
    * Constant for the gap between the border and the element.
    */
   public static final int BORDER_GAP = 5;
   /**
    * Create an unitialized ChartPainter.
    */
   protected ChartPainter() {
   }

   /**
    * Create a new ChartPainter.
    */
   public ChartPainter(ChartLens lens, ChartElement chart,
                       ChartDescriptor descriptor)
   {
      this.lens = lens;
      this.chart = chart;
      this.descriptor = descriptor;
   }

   /**
    * Get the preferred size of the component.
    */
   public Dimension getPreferredSize() {
      // Both dimensions are negative, so this is not a pixel size; callers that test for negative
      // sizes get the values -1000 and -500 instead of fixed pixels.
      return new Dimension(-1000, -500);
   }

   /**
    * Check if the painter is scalable.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * Draw the painter content in a graphics context.
    * @param g the specified <code>Graphics</code> context
    * @param x the x position of the painter
    * @param y the y position of the painter
    * @param w the width to draw this element
    * @param h the height to draw this element
    */
   @Override
   public void paint(Graphics g, int x, int y, int w, int h) {
      Graphics g2 = null;
      BufferedImage image = null;

      // draw on a translated and clipped copy of the graphics
      try {
         // Called only for its exception: if the context cannot be used as a Graphics2D, the catch
         // below switches to drawing on an offscreen image.
         ChartUtil.getGraphics2D(g);
         g2 = g.create();
         g2.translate(x, y);
         g2.clipRect(0, 0, w, h);
      }
      // if the graphics can't be used, draw on an image instead
      catch(RuntimeException ex) {
         // The fallback image is w by h and is drawn back at (x, y) after painting, so the result
         // lands in the same place as the translated path.
         image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
         g2 = image.getGraphics();
         g2.setColor(Color.black);
      }

      if(chart.getFont() != null) {
         g2.setFont(chart.getFont());
      }

      paint(g2, w, h);
      // The copy or image graphics is disposed here; the caller's graphics g is never disposed.
      g2.dispose();

      if(image != null) {
         g.drawImage(image, x, y, null);
      }
   }

   /**
    * Paint the chart.
    */
   private void paint(Graphics g, int w, int h) {
      Rectangle bounds = new Rectangle(0, 0, w, h);
      // The shape container is replaced on every paint, so getShapes and locate only report shapes
      // from the most recent paint.
      shapes = new ShapeContainer();
      LegendPainter legendPainter =
         new LegendPainter(lens, chart, descriptor);
      Class coordClass = ChartConfig.getCoord(descriptor.getChartStyle());

      // use background image?
      if(descriptor.getBackgroundImage() != null &&
         !descriptor.getPlotDescriptor().isBackgroundPlotOnly())
      {
         Image bg = descriptor.getBackgroundImage();

         if(bg instanceof MetaImage) {
            bg = ((MetaImage) bg).getImage();
         }

         if(bg != null) {
            Common.waitForImage(bg);

            int ww = bg.getWidth(null);
            int hh = bg.getHeight(null);

            if(ww > 0 && hh > 0) {
               // Tiles the image from the origin until the whole area is covered; the ww > 0 and
               // hh > 0 check keeps the loops from never ending on an image with no size.
               for(int i = 0; i < w; i += ww) {
                  for(int j = 0; j < h; j += hh) {
                     g.drawImage(bg, i, j, null);
                  }
               }
            }
         }
      }
      // draw background
      else if(chart.getBackground() != null &&
         !descriptor.getPlotDescriptor().isBackgroundPlotOnly())
      {
         final Color original = g.getColor();
         g.setColor(chart.getBackground());
         g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
         g.setColor(original);
      }

      // draw chart border
      if(descriptor.getBorderStyle() != 0) {
         final Color original = g.getColor();
         final Color bcolor = descriptor.getBorderColor();

         g.setColor(bcolor == null ? chart.getForeground() : bcolor);
         Common.drawRect(g, bounds.x, bounds.y, bounds.width, bounds.height,
            descriptor.getBorderStyle());
         g.setColor(original);
      }

      // check valid chart type
      if(coordClass == null) {
         ReportLog.print(
            "No coordinate class for chart type " +
             descriptor.getChartStyle(), 3);
         return;
      }

      // configure the y axis for 2d/3d charts
      if((coord3DClass == null ? coord3DClass =
         classForName("fendato.report.chart.coord.Coord3D") : coord3DClass)
         .isAssignableFrom(coordClass))
      {
         // 3D coordinates use dataset 2 for the legend's y values and 2D coordinates use dataset
         // 1; any other coordinate type leaves the legend's default.
         legendPainter.setYDataset(2);
      }
      else if(
         (coord2DClass == null ? coord2DClass =
         classForName("fendato.report.chart.coord.Coord2D") : coord2DClass)
         .isAssignableFrom(coordClass))
      {
         legendPainter.setYDataset(1);
      }

      // The legend is placed and painted before the plot area is sized, because the space left for
      // the chart is worked out from the legend's bounds.
      Rectangle legendBounds = legendPainter.getBounds(bounds);

      legendPainter.paint(g, legendBounds.x, legendBounds.y,
         legendBounds.width, legendBounds.height);

      // adjust bounds
      switch(descriptor.getLegendPosition()) {
      case 1: // legend on the left
         // Example: bounds 0..400 wide and a legend at x=5, width 60 give width 400-65-5=330 and a
         // new x of 70.
         bounds.width = bounds.x + bounds.width - legendBounds.x -
            legendBounds.width - BORDER_GAP;
         bounds.x = legendBounds.x + legendBounds.width + BORDER_GAP;
         break;
      case 4: // legend on the right
         bounds.width = legendBounds.x - bounds.x - BORDER_GAP;
         break;
      case 8: // legend on the top
         bounds.height = bounds.y + bounds.height - legendBounds.y -
            legendBounds.height - BORDER_GAP;
         bounds.y = legendBounds.y + legendBounds.height + BORDER_GAP;
         break;
      case 32: // legend on the bottom
         bounds.height = legendBounds.y - bounds.y - BORDER_GAP;
         break;
      default:
         break;
      }

      // paints chart's x title
      Font titlefont = descriptor.getTitleFont();
      titlefont = titlefont != null ? titlefont : chart.getFont();
      // All three titles are measured against the same bounds, which already exclude the legend.
      // The shrinking below then carves each title's space out of those bounds.
      Rectangle rect1 = drawXTitle(g, titlefont, bounds);
      Rectangle rect2 = drawYTitle(g, titlefont, bounds);
      Rectangle rect3 = drawSecondaryYTitle(g, titlefont, bounds);


      ChartCoord rh = ChartFactory.createChartCoord(
               lens, chart, descriptor, 0);

      if(rh == null) {
         ReportLog.print("Coordinate renderer was not created", 4);
         return;
      }

      // update bounds
      if(rect1.height > 0) {
         // Takes effect only when an x title was drawn; the plot then ends BORDER_GAP above the
         // title's top edge.
         bounds.height = rect1.y - bounds.y - BORDER_GAP;
      }

      if(rect2.width > 0) {
         bounds.width = bounds.x + bounds.width - rect2.x - rect2.width -
            BORDER_GAP;
         bounds.x = rect2.x + rect2.width + BORDER_GAP;
      }

      // In an inverted chart the secondary title sits at the top, so the height shrinks; otherwise
      // it sits on the right, so the width shrinks.
      if(ChartUtil.isInverted(descriptor) && rect3.height > 0) {
         bounds.height = bounds.y + bounds.height - rect3.y - rect3.height -
            BORDER_GAP;
         bounds.y = rect3.y + rect3.height + BORDER_GAP;
      }
      else if(rect3.width > 0) {
         bounds.width = rect3.x - bounds.x - BORDER_GAP;
      }

      // Clamps the plot area to the painter's area and to non-negative sizes, since large titles
      // or a large legend can push the bounds negative.
      bounds.x = Math.max(0, bounds.x);
      bounds.width = Math.min(Math.max(0, bounds.width), w - bounds.x);
      bounds.y = Math.max(0, bounds.y);
      bounds.height = Math.min(Math.max(0, bounds.height), h - bounds.y);

      // Invalid data leaves the plot area empty except for a centred message. Shapes stay empty,
      // so locate finds nothing.
      if(!rh.isValid()) {
         final String msg = Catalog.getString("Invalid Data");
         g.setColor(chart.getForeground());
         g.setFont(chart.getFont());

         FontMetrics fm = g.getFontMetrics();
         g.drawString(msg, bounds.x + (bounds.width - fm.stringWidth(msg)) / 2,
                      bounds.y + (bounds.height - fm.getAscent()) / 2);
         return;
      }

      // paints chart content
      rh.setBounds(bounds);
      rh.setShapeContainer(shapes);
      rh.paint(g);
   }

   /**
    * Draw the x title in a rectangle and return the bounds.
    */
   private Rectangle drawXTitle(Graphics g, Font font, Rectangle r) {
      // In an inverted chart the axes swap, so the title drawn along the bottom is the y title.
      String label = ChartUtil.isInverted(descriptor) ? descriptor.getYTitle() :
         descriptor.getXTitle();

      FontMetrics fm = Common.getFontMetrics(font);
      String sa[] = Tool.split(label, '\n');
      int height =
         label == null || label.length() ==0
         ? 0
         : fm.getHeight() * sa.length + 10;
      int width = 0;

      // the width is the widest line
      for(int i = 0; label != null && label.length() > 0 && i < sa.length; i++) {
         width = Math.max(width, (int) Common.stringWidth(sa[i], font, fm));
      }

      // The 10 pixels of padding are added even to an empty label, so the returned width is never
      // zero.
      width += 10;

      // limit the title size
      if(width > r.width) {
         width = r.width;
      }

      // The title never takes more than a third of the available height; lines that don't fit are
      // clipped by paintText.
      if(height > r.height / 3) {
         height = r.height / 3;
      }

      for(int i = 0; i < sa.length; i++) {
         // Each line is clipped to the final width and ends in "..." once it is cut.
         sa[i] = Tool.clipString(sa[i], width, font, fm, "...");
      }

      label = Tool.concat(sa, '\n');

      final int LEFT = r.x + (r.width - width) / 2;
      final int TOP = r.y + r.height - height - BORDER_GAP;
      final Rectangle bounds = new Rectangle(LEFT, TOP, width, height);

      // paints the text
      Font original = g.getFont();
      g.setFont(font);
      Common.paintText(g, label, new Bounds(LEFT, TOP, width, height), 18,
                       true, false, 0);
      g.setFont(original);
      return bounds;
   }

   /**
    * Draw the y title in a rectangle and return the bounds.
    */
    private Rectangle drawYTitle(Graphics g, Font font, Rectangle r) {
      String label = ChartUtil.isInverted(descriptor) ? descriptor.getXTitle() :
         descriptor.getYTitle();
      Rectangle bounds = null;

      if(label != null && label.trim().length() > 0) {
         // Collapses runs of whitespace, including newlines, into single spaces, so the y title is
         // always laid out as one flowing line.
         StringTokenizer wordTokenizer = new StringTokenizer(label);
         String newlabel = "";

         while(wordTokenizer.hasMoreElements()) {
            String token = wordTokenizer.nextToken();
            newlabel += token + " ";
         }

         label = newlabel.trim();

         FontMetrics fm = Common.getFontMetrics(font);

         final double rotate = descriptor.getYTitleRotation();
         int width = 0;
         int height = 0;

         if(rotate == 0) {
            // simulate a word wrapped text box to get the bounds
            height = 5;
            int ss = 0;
            StringTokenizer tk = new StringTokenizer(label);
            boolean first = true;

            while(tk.hasMoreElements()) {
               String s = tk.nextToken();
               width = Math.max(width, (int) Common.stringWidth(s, font));

               if(width > r.width / 2) {
                  height += (fm.getHeight() + 5) *
                      (int) Math.ceil((double) width / Math.max(1, r.width / 2));
                  width = r.width / 2;
               }
               else {
                  height += fm.getHeight() + 5;
               }

               // Once the simulated height passes the area, the label is cut after the current
               // word and "..." is appended; ss counts characters including the single separating
               // spaces.
               if(height > r.height) {
                  first = false;
                  ss = ss + s.length();
                  break;
               }

               ss = ss + s.length() + 1;
            }

            label = first ? label :
                                 label.substring(0, ss) + "...";
         }
         else {
            // measure the text using the given rotation
            width = ChartUtil.stringWidth(label, font, rotate);
            height = ChartUtil.stringHeight(label, font, rotate) + BORDER_GAP * 2;
         }

         width += 10;

         final int LEFT = r.x;
         final int TOP = r.y + (r.height - height) / 2;

         bounds = new Rectangle(LEFT, TOP, width, height);

         Font original = g.getFont();
         g.setFont(font);

         // rotated text
         if(rotate != 0) {
            final Graphics g0 = g.create();

            // graphics point to the bottom left corner of the text
            int y = TOP;

            // For these angles the text runs upward from its baseline, so the origin moves to the
            // bottom of the box.
            if(rotate > Math.PI || (rotate < 0 && rotate > -Math.PI)) {
               y += height;
            }

            g0.translate(LEFT + getAdjustment(label, rotate, font), y);
            Common.rotate(g0, rotate);
            Common.drawString(g0, label, 0F, 0F);
            g0.dispose();
         }
         else {
            Common.paintText(g, label, new Bounds(LEFT, TOP, width, height),
               18, true, false, 0);
         }

         g.setFont(original);
      }
      else {
         // An empty rectangle has width 0, which tells paint there is no y title and leaves the
         // plot's x position alone.
         bounds = new Rectangle();
      }

      return bounds;
   }

   /**
    * Draw the second y title in a rectangle and return the bounds.
    */
   private Rectangle drawSecondaryYTitle(Graphics g, Font font, Rectangle r) {
      String label = descriptor.getSecondaryYTitle();
      Rectangle bounds = null;

      // The secondary title is drawn only when some dataset is mapped to the secondary axis,
      // meaning the first dataset index is 0 or above.
      if(label == null || label.length() <= 0 ||
         descriptor.getCoordDescriptor().getFirstDatasetOfSecondaryAxis() < 0)
      {
         return new Rectangle();
      }

      int width = 0, height = 0;

      FontMetrics fm = Common.getFontMetrics(font);
      // In an inverted chart the secondary title is always drawn horizontally, whatever rotation
      // is configured.
      double rotate = 0;

      if(ChartUtil.isInverted(descriptor)) {
         width = (int) Common.stringWidth(label, font, fm);
         height = fm.getHeight() + BORDER_GAP * 2;
      }
      else {
         rotate = descriptor.getSecondaryYTitleRotation();

         if(rotate == 0) {
            // simulate a word wrapped text box to get the bounds
            height = 5;
            int ss = 0;
            StringTokenizer tk = new StringTokenizer(label);
            boolean first = true;

            while(tk.hasMoreElements()) {
               String s = tk.nextToken();
               width = Math.max(width, (int) Common.stringWidth(s, font));

               if(width > r.width / 2) {
                  height += (fm.getHeight() + 5) *
                      (int) Math.ceil((double) width / Math.max(1, r.width / 2));
                  width = r.width / 2;
               }
               else {
                  height += fm.getHeight() + 5;
               }

               if(height > r.height) {
                  first = false;
                  ss = ss + s.length();
                  break;
               }

               ss += s.length() + 1;
            }

            label = first ? label : label.substring(0, ss) + "...";
         }
         else {
            // measure the text using the given rotation
            width = ChartUtil.stringWidth(label, font, rotate);
            height = ChartUtil.stringHeight(label, font, rotate) + BORDER_GAP * 2;
         }
      }

      width += 10;

      // centered on top when inverted, otherwise on the right side
      final int LEFT = ChartUtil.isInverted(descriptor) ?
         r.x + (r.width - width) / 2 : r.x + r.width - width;
      final int TOP = ChartUtil.isInverted(descriptor) ? r.y : r.y + (r.height - height) / 2;

      bounds = new Rectangle(LEFT, TOP, width, height);

      Font original = g.getFont();
      g.setFont(font);

      // rotated text
      if(rotate != 0) {
         final Graphics g0 = g.create();
         // As with the y title, the origin moves to the bottom of the box for upward angles.
         int y = TOP;

         if(rotate > Math.PI || (rotate < 0 && rotate > -Math.PI)) {
            y += height;
         }

         g0.translate(LEFT + getAdjustment(label, rotate, font), y);
         Common.rotate(g0, rotate);
         Common.drawString(g0, label, 0F, 0F);
         g0.dispose();
      }
      else {
         Common.paintText(g, label, new Bounds(LEFT, TOP, width, height),
            18, true, false, 0);
      }

      g.setFont(original);

      return bounds;
   }

   /**
    * Get the x offset of the origin for drawing rotated text.
    */
   private int getAdjustment(String v, double rotate, Font font) {
      FontMetrics fm = Common.getFontMetrics(font);

      double width = Common.stringWidth(v, font);
      int adjustment = 0;

      // move graphics origin based on the rotation angle

      // reduce rotate to whole degrees within one turn
      rotate = ((int) (rotate * 180 / Math.PI) % 360) * Math.PI / 180;

      if(rotate >= 0 && rotate < Math.PI / 2) {
         // 1st quadrant
         adjustment = (int) (Math.sin(rotate) * fm.getAscent());
      }
      else if(rotate >= Math.PI / 2 && rotate < Math.PI) {
         // 2nd quadrant
         adjustment = (int) (Math.sin(rotate) * fm.getAscent() -
            Math.cos(rotate) * width);
      }
      else if(rotate >= Math.PI && rotate < Math.PI * 3 / 2) {
         // 3rd quadrant
         adjustment = (int) (-Math.cos(rotate) * width -
            Math.sin(rotate) * fm.getAscent());
      }
      else {
         // 4th quadrant or negative angle
         adjustment = (int) (-Math.sin(rotate) * fm.getAscent());
      }

      return adjustment;
   }

   /**
    * Get the shape at the specified location.
    */
   public Shape[] getShapes(int ds, int idx) {
      if(shapes == null) {
         return new Shape[0];
      }

      // When both indexes are given, the container answers directly. A negative value acts as a
      // wildcard over all datasets or all data points of the current lens.
      if(ds >= 0 && idx >= 0) {
         return shapes.getShapes(ds, idx);
      }

      ChartLens lens = getChartLens();
      List all = new ArrayList();
      List allData = new ArrayList();
      List allDs = new ArrayList();

      if(ds < 0) {
         for(int i = 0; i < lens.getDatasetCount(); i++) {
            allDs.add(new Integer(i));
         }
      }
      else {
         allDs.add(new Integer(ds));
      }

      if(idx < 0) {
         for(int i = 0; i < lens.getDatasetSize(); i++) {
            allData.add(new Integer(i));
         }
      }
      else {
         allData.add(new Integer(idx));
      }

      for(int i = 0; i < allDs.size(); i++) {
         for(int j = 0; j < allData.size(); j++) {
            ds = ((Integer) allDs.get(i)).intValue();
            idx = ((Integer) allData.get(j)).intValue();
            all.addAll(Arrays.asList(shapes.getShapes(ds, idx)));
         }
      }

      return (Shape[]) all.toArray(new Shape[all.size()]);
   }

   /**
    * Locate shape at the specified point.
    * @return the position index if shape found, <code>null</code> otherwise.
    */
   public Point locate(int x, int y) {
      if(shapes == null) {
         return null;
      }

      Point loc = shapes.locate(x, y);
      // The container reports the point as (index, dataset); it is swapped here so callers get x =
      // dataset and y = index.
      return loc == null ? null : new Point(loc.y, loc.x);
   }

   /**
    * Set the group set.
    */
   public void setGroupSet(HashMap groupSet) {
      this.groupSet = groupSet;
   }

   /**
    * Get the group set.
    * @hidden
    */
   public HashMap getGroupSet() {
      return groupSet;
   }

   /**
    * Reset cell binding lens.
    */
   public void refresh() {
      SectionElementDef def = (SectionElementDef) ((ChartElementDef) chart).getSection();
      BindingAttr bindingAttr = ((ChartElementDef) chart).getBindingAttr();

      // The rows are refiltered only for a bound chart inside a section whose band level is above
      // 0 and whose source matches the section's source.
      if(bindingAttr == null || def == null || bindingAttr.isBlank()) {
         return;
      }

      SourceAttr sourceAttr = bindingAttr.getSourceAttr();
      SourceAttr sourceAttr2 = def.getSourceAttr();

      String bandLevel = sourceAttr.getProperty("bandlevel");

      if(bandLevel == null || Integer.parseInt(bandLevel) <= 0 ||
         !sourceAttr.getSource().equals(sourceAttr2.getSource()))
      {
         return;
      }

      inSectionHeader = true;

      // search for new row and set base table
      chart.getLevel();
      GroupAttr groupAttr = (GroupAttr) def.getSummaryAttr();
      TableLens base = def.getFilterBaseTable();
      HashMap colmap = new HashMap();

      Iterator it = groupSet.keySet().iterator();

      while(it.hasNext()) {
         String key = (String) it.next();

         colmap.put(key, new Integer(Util.findColumn(base, key)));
      }

      ArrayList rows = new ArrayList();

      // Data rows start at 1, skipping the header row, and are kept when every group column equals
      // the groupSet value. A null cell matches only a null value.
      for(int i = 1; base.moreRows(i); i++) {
         boolean match = true;
         Iterator cols = colmap.keySet().iterator();

         while(cols.hasNext()) {
            String key = (String) cols.next();

            Object val = base.getObject(i, ((Integer) colmap.get(key)).intValue());

            if(val == null ? groupSet.get(key) != null : !val.equals(groupSet.get(key))) {
               match = false;
               break;
            }
         }

         if(match) {
            rows.add(new Integer(i));
         }
      }

      // This identity column map is built but never passed on; SubTableLens gets null for its
      // columns.
      int[] columns = new int[base.getColCount()];

      for(int i = 0; i < base.getColCount(); i++) {
         columns[i] = i;
      }

      int[] rowmap = new int[rows.size()];

      for(int i = 0; i < rows.size(); i++) {
         rowmap[i] = ((Integer) rows.get(i)).intValue();
      }

      SubTableLens sTable = new SubTableLens(base, rowmap, null);
      SummaryAttr oldSummaryAttr = ((ChartElementDef) chart).getSummaryAttr();
      TableLens newtable = null;

      if(oldSummaryAttr instanceof CrosstabAttr) {
         newtable = ((CrosstabAttr) oldSummaryAttr).createFilter(sTable,
               ((BaseElement) chart).getReport(), (ChartOption) bindingAttr.getBindingOption());
      }
      else {
         newtable = oldSummaryAttr.createFilter(sTable, ((BaseElement) chart).getReport());
      }

      // Replaces the lens that painting, the legend and getShapes use.
      setChartLens(new TableChartLens(newtable));
   }

   /**
    * Set the chart lens.
    * @hidden
    */
   protected void setChartLens(ChartLens lens) {
      this.lens = lens;
   }

   /**
    * Get the chart descriptor.
    * @return the chart descriptor.
    * @hidden
    */
   public ChartDescriptor getChartDescriptor() {
      return descriptor;
   }

   /**
    * Get the chart lens.
    * @return the chart lens.
    * @hidden
    */
   public ChartLens getChartLens() {
      return lens;
   }

   /**
    * Get the cloned object.
    */
   @Override
   public Object clone() {
      try {
         // This is a shallow copy: the clone shares the lens, descriptor, chart, shapes and
         // groupSet.
         ChartPainter nb = (ChartPainter) super.clone();
         return nb;
      }
      catch(Exception e) {
         ReportLog.print(e, 4);
      }

      return null;
   }

   /**
    * Get the class for name.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
         // A missing class is turned into an Error so it isn't treated as an ordinary exception by
         // paint's callers.
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   private ChartDescriptor descriptor = null;
   private ChartLens lens = null;
   private ChartElement chart = null;
   private ShapeContainer shapes = null;
   private HashMap groupSet;
   protected boolean inSectionHeader = false;
   static Class coord3DClass, coord2DClass;

}

/*
 * Turns one laid-out report page into HTML. The constructor reads scale ratios, offsets and font
 * settings from ReportEnv. layoutPage snaps the edges of each top-level paintable onto shared x
 * and y grid lines and records which paintable starts in which grid cell. writeStyles emits one
 * CSS rule per paintable and may bake shapes and the page background into a single image.
 * writePage walks the cell matrix and emits nested HTML tables whose cells delegate to
 * writePaintable; sections and grids get their own inner grids through writeContainer. layoutPage
 * must run before writePage because writePage reads matrix, and pagebg is only set by writeStyles;
 * subclasses supply image storage and URIs.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.PageLayout;
import fendato.report.Paintable;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.StylePage;
import fendato.report.TableLens;
import fendato.report.TextBoxElement;
import fendato.report.painter.ComponentPainter;
import fendato.report.painter.HTMLSource;
import fendato.report.painter.ImagePainter;
import fendato.report.painter.PresenterPainter;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * HTMLWriter is used for generating HTML pages for a report.
 */
public abstract class HTMLWriter {
   /**
    * Maps lower-cased Java font names to the face names written in HTML and CSS; getFontName
    * returns the font's own name when a name has no entry here.
    */
   private static Hashtable fontnames = new Hashtable();

   static {
      fontnames.put("dialog", "Helvetica");
      fontnames.put("dialoginput", "Courier");
      fontnames.put("serif", "Times");
      fontnames.put("sansserif", "Helvetica");
      fontnames.put("monospaced", "Courier");
      fontnames.put("timesroman", "Times");
      fontnames.put("courier", "Courier");
      fontnames.put("helvetica", "Helvetica");
   }

   /**
    * Constructor of HTMLWriter
    */
   public HTMLWriter(StylePage page, int pn) {
      // pn becomes part of every divArea element id and CSS selector, so cells and their style
      // rules from different pages stay distinct.
      this.page = page;
      this.pn = pn;
      // Defaults used unless a ReportEnv property below overrides them: page coordinates are
      // stretched 1.3 horizontally and 1.2 vertically, and fonts use two ratios that feed the size
      // curve in calculateFontFactors.
      this.xratio = 1.3;
      this.yratio = 1.2;
      this.fontratio = 0.85;
      this.lfontratio = 0.75;
      this.tableratio = 1.3;
      this.yoffset = 0;
      this.xoffset = 0;
      this.pagebg = null;
      this.fontPt = "pt";
      this.scaleimage = false;
      this.spanmap = new Hashtable();
      this.xv = new Vector();
      this.yv = new Vector();
      this.sectionVec = new Vector();
      this.currmap = 1;
      this.stylecache = new Hashtable();
      this.cssTable = true;
      this.fontexp = 1.0;
      this.fontcoeff = 1.0;

      // A malformed number in any of these properties throws NumberFormatException from
      // Double.valueOf or Integer.parseInt, and construction fails.
      String prop = ReportEnv.getProperty("html.ratio.x");

      if(prop != null) {
         xratio = (Double.valueOf(prop)).doubleValue();
      }

      prop = ReportEnv.getProperty("html.ratio.y");

      if(prop != null) {
         yratio = (Double.valueOf(prop)).doubleValue();
      }

      prop = ReportEnv.getProperty("html.ratio.table");

      if(prop != null) {
         tableratio = (Double.valueOf(prop)).doubleValue();
      }

      prop = ReportEnv.getProperty("html.offset.x");

      if(prop != null) {
         xoffset = Integer.parseInt(prop);
      }

      prop = ReportEnv.getProperty("html.offset.y");

      if(prop != null) {
         yoffset = Integer.parseInt(prop);
      }

      prop = ReportEnv.getProperty("font.size.logical");

      // Turning logical font sizes off switches the unit to px and resets both font ratios to 1.0;
      // html.ratio.font and html.ratio.bigFont are read afterwards, so they still win when set.
      if(prop != null && prop.equalsIgnoreCase("false")) {
         this.fontPt = "px";
         fontratio = 1.0;
         lfontratio = 1.0;
      }

      prop = ReportEnv.getProperty("html.ratio.font");

      if(prop != null) {
         fontratio = Double.valueOf(prop);
      }

      prop = ReportEnv.getProperty("html.ratio.bigFont");

      if(prop != null) {
         lfontratio = Double.valueOf(prop);
      }

      prop = ReportEnv.getProperty("html.image.scale");

      if(prop != null) {
         scaleimage = prop.equalsIgnoreCase("true");
      }

      // Must come last: fontexp and fontcoeff are derived from the final fontratio and lfontratio
      // values.
      calculateFontFactors();
   }

   /**
    * Set if use CSS to render tables.
    */
   public void setTableCSS(boolean tableCSS) {
      // Changes how writeStyles, writeTextBox, writeTable and writeContainer render borders; when
      // false, a non-empty grid is painted into the page background image instead of being styled,
      // so this should be set before writeStyles runs.
      this.cssTable = tableCSS;
   }

   /**
    * Check if use CSS to render tables.
    */
   public boolean isTableCSS() {
      return cssTable;
   }

   /**
    * Layout the page.
    */
   protected void layoutPage() {
      // First pass: every section and grid gets its own entry in sectionVec, in page order.
      // Element 0 of each entry is the container; findContainer later appends the indices of the
      // paintables it holds.
      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable paintable = page.getPaintable(i);

         if(paintable instanceof ShapePaintable) {
            continue;
         }
         // create a container entry for sections and grids
         else if(paintable instanceof SectionPaintable ||
                 paintable instanceof GridPaintable)
         {
            Vector v = new Vector();
            v.add(paintable);
            sectionVec.add(v);
         }
      }

      // Seeds both grid-line lists with the page origin so the first column and row start at the
      // page edge.
      xv.addElement(new Integer(0));
      yv.addElement(new Integer(0));

      // Second pass collects grid lines from top-level paintables only. Zero-sized ones are
      // skipped, and anything inside an earlier container (including a nested section or grid) is
      // registered with that container through save=true and kept off the page grid.
      for(int i = 0; i < page.getPaintableCount(); i++) {
         if(page.getPaintable(i) instanceof ShapePaintable) {
            continue;
         }

         Rectangle rect = page.getPaintable(i).getBounds();

         if(rect.width == 0 || rect.height == 0) {
            continue;
         }

         if(findContainer(i, true) != null) {
            continue;
         }

         // Passes both edges of the bounds; adjust snaps each onto an existing line or inserts it
         // in sorted order.
         int[] tx = {rect.x, rect.x + rect.width};
         int[] ty = {rect.y, rect.y + rect.height};

         adjust(xv, yv, tx, ty);
      }

      // Splits wide column gaps into narrower ones, with a minimum piece width of 5, before the
      // cell arrays are sized.
      breakCells(xv, yv, 5);
      // One cell per gap between neighbouring grid lines, rows first. The value -1 marks a cell
      // where no paintable starts.
      matrix = new int[yv.size() - 1][xv.size() - 1];
      spans = new Dimension[yv.size() - 1][xv.size() - 1];

      for(int i = 0; i < matrix.length; i++) {
         for(int j = 0; j < matrix[i].length; j++) {
            matrix[i][j] = -1;
         }
      }

      // Third pass places each top-level paintable. save=false here, so container entries are not
      // appended a second time.
      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable paintable = page.getPaintable(i);

         if(paintable instanceof ShapePaintable) {
            continue;
         }

         Rectangle rect = paintable.getBounds();

         if(rect.width == 0 || rect.height == 0) {
            continue;
         }

         if(findContainer(i, false) != null) {
            continue;
         }

         // Start indices use comp=true, which excludes the last grid line so the result is always
         // a cell index. End indices may reach the last line. Example: xv=[0,100,200] and x=100
         // with width 100 gives xn=1, xn2=2 and colspan 1.
         int yn = find(yv, rect.y, 0, true);
         int xn = find(xv, rect.x, 0, true);
         int yn2 = find(yv, rect.y + rect.height, yn, false);
         int xn2 = find(xv, rect.x + rect.width, xn, false);
         int rowspan = yn2 - yn;
         int colspan = xn2 - xn;
         // Stores the paintable's page index at its top-left cell; a later paintable starting in
         // the same cell overwrites it.
         matrix[yn][xn] = i;

         // spans holds (colspan, rowspan) at the origin cell. Every covered cell other than the
         // origin goes into spanmap as Point(column, row), which makes writePage skip it.
         if(rowspan > 0 || colspan > 0) {
            spans[yn][xn] = new Dimension(colspan, rowspan);

            for(int x = 0; x < rowspan; x++) {
               for(int y = 0; y < colspan; y++) {
                  if(x > 0 || y > 0) {
                     spanmap.put(new Point(xn + y, yn + x), "");
                  }
               }
            }
         }
      }

      // Collapses each row's trailing empty cells into one colspan cell before writePage reads the
      // matrix.
      postProcess(matrix);
   }

   // negative values indicate column span; precedence must be given to
   // negative numbers otherwise some items get lost
   private static void postProcess(int[][] m) {
      // Scans each row from the right. Inside a trailing run of empty cells, every cell but the
      // leftmost becomes MIN_VALUE (written as nothing) and the leftmost becomes minus the run
      // length. Example: [5,-1,-1,-1] becomes [5,-3,MIN,MIN], which writePage writes as one TD
      // with colspan=3. The scan stops at the first cell that breaks the run, so interior gaps
      // keep -1.
      for(int r = 0; r < m.length; r++) {
         int cnt = 1;

         for(int c = m[r].length - 1; c > 0 ; c--) {
            if(m[r][c] < 0 && m[r][c - 1] < 0) {
               m[r][c] = Integer.MIN_VALUE;
               cnt++;
            }
            else {
               if(m[r][c] < 0) {
                  m[r][c] = -cnt;
               }

               break;
            }
         }
      }
   }

   /**
    * Write a paintable.
    *
    * @param writer an instance of PrintWriter.
    * @param index the index of the paintable in the page.
    */
   protected void writePaintable(PrintWriter writer, int index) {
      // The caller has already printed an unfinished "<TD ..." tag. Each branch below adds
      // attributes where needed and then prints the closing ">" before any content.
      if(!(page.getPaintable(index) instanceof BasePaintable)) {
         return;
      }

      BasePaintable bobj = (BasePaintable) page.getPaintable(index);
      ReportElement elem = bobj.getElement();

      // Paintables without a report element only close the tag; grids then emit their nested
      // table.
      if(elem == null) {
         writer.print(">");

         if(bobj instanceof GridPaintable) {
            writeGrid(writer, (GridPaintable) bobj);
         }

         return;
      }

      boolean isTextBox = false;
      String linkStart = null;
      Hyperlink.Ref hlink = null;
      Enumeration hlinkArea = null;
      boolean scale = false;

      // Only an unrotated TextPainter whose shape value is 1 is written as an HTML text table;
      // every other painter goes through writePainter.
      if(bobj instanceof PainterPaintable) {
         Painter pt = ((PainterPaintable) bobj).getPainter();

         isTextBox = pt instanceof TextPainter &&
            ((TextPainter) pt).getShape() == 1 &&
            ((PainterPaintable) bobj).getRotation() == 0;

         hlink = ((PainterPaintable) bobj).getHyperlink();
         hlinkArea = ((PainterPaintable) bobj).getHyperlinkAreas();
         scale = pt.isScalable();
      }
      else if(bobj instanceof TextPaintable) {
         hlink = ((TextPaintable) bobj).getHyperlink();
         int align = ((TextPaintable) bobj).getAlignment();

         // Bit 2 selects centre alignment and bit 4 or 0x80 selects right alignment; writeTextBox
         // and writeCell apply the same bit tests.
         if((align & 2) != 0) {
            writer.print(" align=center");
         }
         else if((align & 4) != 0 ||
                 (align & 0x80) != 0)
         {
            writer.print(" align=right");
         }

         // Adds a class=sizeN attribute whose TD.sizeN rule is emitted by writeStyles.
         writer.print(" " + getCellFontSpec(elem.getFont(), null));
      }

      writer.print(">");

      // Text and painter paintables with a group level get an anchor named target<index>_0. Tables
      // get per-row anchors in writeTable instead.
      if(!(bobj instanceof TablePaintable)) {
         if((bobj instanceof TextPaintable &&
             ((TextPaintable) bobj).getGroupLevel() >= 0) ||
            (bobj instanceof PainterPaintable &&
             ((PainterPaintable) bobj).getGroupLevel() >= 0))
         {
            writer.println("<a name=\"target" + index +
                           "_0\">");
         }
      }

      if(bobj.getTarget() != null) {
         writer.print("<a name='" + bobj.getTarget() + "'>");
      }

      if(hlink != null) {
         // The complete start tag is kept so writeTextBox can repeat it inside its own cell and so
         // the text branch can decide whether to drop a black colour.
         linkStart = "<a href=\"" + Util.createURL(hlink) + "\">";
         writer.print(linkStart);
      }

      // Only peeks with hasMoreElements, so the map loop below still sees every area. currmap is
      // shared across the whole writer, which gives each map a distinct name.
      String usem = hlinkArea != null && hlinkArea.hasMoreElements() ?
         "#map" + currmap : null;

      if(bobj instanceof PainterPaintable) {
         Painter pt = ((PainterPaintable) bobj).getPainter();

         if(isTextBox) {
            writeTextBox(writer, (PainterPaintable) bobj, (TextPainter) pt,
                         elem, linkStart);
         }
         else {
            // if the painter is FieldPainter
            // we create an <input> tag here

            writePainter(writer, (PainterPaintable) bobj, index, usem);
         }
      }
      else if(bobj instanceof SectionPaintable) {
         writeSection(writer, (SectionPaintable) bobj);
      }
      else if(bobj instanceof SeparatorPaintable) {
         writeSeparator(writer, (SeparatorPaintable) bobj);
      }
      else if(bobj instanceof TablePaintable) {
         TableLens tbl = ((TablePaintable) bobj).getTable();
         writeTable(writer, (TablePaintable) bobj, tbl, index, -1);
      }
      else if(bobj instanceof TabPaintable) {
         // A tab with fill 0 writes nothing. Otherwise the tab line is painted to an image; the
         // align value 36 contains bit 0x20 and none of bits 8 or 0x10, so writePainter adds
         // ALIGN=BOTTOM.
         if(((TabPaintable) bobj).getFill() != 0) {
            TabPainter tp = new TabPainter((TabPaintable) bobj);
            writePainter(writer, tp, elem.getForeground(),
                         elem.getBackground(), 36,
                         null, tp.getPreferredSize());
         }
      }
      else if(bobj instanceof TextPaintable) {
         TextPaintable tobj = (TextPaintable) bobj;
         String txtx = tobj.getText();

         // Font style bit 0x400 upper-cases the text before it is written.
         if((tobj.getFont().getStyle() & 0x400) != 0) {
            txtx = txtx.toUpperCase();
         }

         // OK to change the color? if linkStart and color == black.
         Color color = tobj.getForeground();

         // Drops an explicit black colour on linked text, so writeText emits no COLOR attribute
         // and the link's own colour shows.
         if(linkStart != null && color != null && color.equals(Color.black)) {
            color = null;
         }

         writeText(writer, tobj, txtx, elem.getFont(), color);
         writer.println("<table border=0 width=100% cellpadding=0 cellspacing=1><tr><td></td></tr></table>");
      }

      if(linkStart != null) {
         writer.print("</a>");
      }

      // The map follows the image that references it via usemap. Each region asks the paintable
      // for its own hyperlink, and the painter's scalability flag decides whether coordinates are
      // stretched to match the scaled image.
      if(usem != null) {
         writer.flush();
         writer.println("<MAP name=\"map" + currmap + "\">");

         while(hlinkArea.hasMoreElements()) {
            Shape region = (Shape) hlinkArea.nextElement();
            Hyperlink.Ref href = ((PainterPaintable) bobj).getHyperlink(region);
            writeMap(writer, region, Util.createURL(href), null, scale);
         }

         writer.println("</MAP>");
         ++currmap;
      }
   }

   /**
    * Write the shape in the area clickable for hyperlink
    * @param writer the PrintWriter being written to
    * @param shape the Shape object designating the region
    * @param href the URL of the hyperlink
    * @param alt the alternative text of the hyperlink
    * @param scale true to scale the coordinates by the page ratios
    */
   protected void writeMap(PrintWriter writer, Shape shape, String href,
      String alt, boolean scale) {
      // Coordinates are multiplied by the page ratios only when scale is true. Example:
      // Rectangle(10,20,30,40) with the default ratios gives coords 13, 24, 52 and 72, printed as
      // doubles.
      double sx = (scale) ? xratio : 1;
      double sy = (scale) ? yratio : 1;

      if(href != null) {
         writer.print("<AREA href='" + href + "' ");
      }
      else {
         // Without a URL the area is still written but points at a no-op javascript link.
         writer.print("<AREA href='javascript: void()' ");
      }

      if(alt != null) {
         writer.print("alt='" + alt + "' ");
      }

      // Shapes other than Rectangle, Polygon or Ellipse2D get an unfinished AREA tag with no shape
      // or coords.
      if(shape instanceof Rectangle) {
         Rectangle rect = (Rectangle) shape;
         writer.println("shape=\"rect\" coords=\"" + rect.x * sx + "," + rect.y * sy +
            "," + (rect.x + rect.width)  * sx + "," +
            (rect.y + rect.height) * sy + "\">");
      }
      else if(shape instanceof Polygon) {
         Polygon poly = (Polygon) shape;
         writer.print("shape=\"poly\" coords=\"");

         for(int i = 0; i < poly.npoints; i++) {
            if(i > 0) {
               writer.print(",");
            }

            writer.print(poly.xpoints[i] * sx + "," + poly.ypoints[i] * sy);
         }

         writer.println("\">");
      }
      else if(shape instanceof Ellipse2D) {
         // The ellipse becomes a circle centred on its bounds with radius half the larger side;
         // bounds 40x20 at the origin give centre 20,10 and radius 20.0 unscaled.
         Rectangle rect = shape.getBounds();

         // an ellipse is written as a circle
         writer.println("shape=\"circle\" coords=\"" +
                        (rect.x + rect.width / 2) * sx + "," +
                        (rect.y + rect.height / 2) * sy + "," +
                        Math.max(rect.width,rect.height) * sx / 2 + "\">");
      }
   }

   /**
    * Write styles for the html page.
    *
    * @param writer an instance of PrintWriter.
    */
   protected void writeStyles(PrintWriter writer) {
      // The background property is read as a hex colour, with or without a leading '#', and is
      // used only when the page has no background of its own.
      String bgcolor = ReportEnv.getProperty("html.background", "FFFFFF");

      // The background image size includes the offsets, because the content is translated by them
      // before painting.
      int w = (int) (page.getPageDimension().width * xratio) + xoffset;
      int h = (int) (page.getPageDimension().height * yratio) + yoffset;

      Vector shapes = new Vector(); // ShapePaintable's
      GridPaintable grid = null;

      if(bgcolor.startsWith("#")) {
         bgcolor = bgcolor.substring(1);
      }

      // Collects every scaled font size used on the page so that a TD.sizeN rule exists for each
      // class getCellFontSpec can produce.
      BitSet fontSizeSet = new BitSet();

      pagebg = page.getBackground();

      if(pagebg == null) {
         pagebg = new Color(Integer.parseInt(bgcolor, 16));
      }

      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable paintable = page.getPaintable(i);
         boolean isSeparator = false;

         // Every paintable, shapes and grids included, gets a rule keyed by its index. The rule is
         // closed at the end of this loop body with a z-index of 2 for separators and 1 for
         // everything else.
         startPaintableStyle(writer, i, paintable);

         if(paintable instanceof ShapePaintable) {
            shapes.addElement(paintable);
         }
         else if(paintable instanceof GridPaintable) {
            grid = (GridPaintable) paintable;
         }
         else if(paintable instanceof TextPaintable ||
                 paintable instanceof TablePaintable)
         {
            Font font = paintable.getElement().getFont();
            Color bg = paintable.getElement().getBackground();

            // A TextPaintable's own font and background override those of its element.
            if(paintable instanceof TextPaintable) {
               font = ((TextPaintable) paintable).getFont();
               bg = ((TextPaintable) paintable).getBackground();
            }

            if(font != null) {
               writer.print( " Font-Family: " + getFontName(font) + ";");
               writer.print( " Font-Size: " +
                  getFontSize(font.getSize()) + fontPt + ";");

               if((font.getStyle() & 0x200) != 0) {
                  writer.print(" Font-Variant: small-caps;");
               }

               // Records the scaled size rather than the point size, matching the number
               // getCellFontSpec puts in class names.
               fontSizeSet.set(getFontSize(font.getSize()));
            }

            if(bg != null) {
               writer.print(" Background-Color: #" + Tool.colorToHTMLString(bg)
                  + ";");
            }
         }
         else if(paintable instanceof PainterPaintable) {
            Painter pt = ((PainterPaintable) paintable).getPainter();

            if(pt instanceof TextPainter) {
               fontSizeSet.set(getFontSize(((TextPainter) pt).getFont().getSize()));
            }
         }
         else if(paintable instanceof SeparatorPaintable) {
            isSeparator = true;
         }

         // Walks the table's cells up to the end of the printed region, skipping the rows and
         // columns that lie after the header rows or columns but before the region, and records
         // each cell font size.
         if(paintable instanceof TablePaintable) {
            TableLens tbl = ((TablePaintable) paintable).getTable();
            Rectangle region = ((TablePaintable) paintable).getTableRegion();

            for(int x = 0; x < region.y + region.height; x++) {
               // not print region? (fixed header or footer)
               if(x > tbl.getHeaderRowCount() && x < region.y) {
                  continue;
               }

               for(int y = 0; y < region.x + region.width; y++) {
                  if(y > tbl.getHeaderColCount() && y < region.x) {
                     continue;
                  }

                  Font font = tbl.getFont(x, y);

                  if(font != null) {
                     fontSizeSet.set(getFontSize(font.getSize()));
                  }
               }
            }
         }

         writer.println("; z-index: " + (isSeparator ? 2 : 1) + "}");
      }

      // formally set the fonts here
      for(int i = 1; i < 100; i++) {
         if(fontSizeSet.get(i)) {
            writer.println("TD.size" + i + " { Font-Size: " + i + fontPt + "}");
         }
      }

      // A composite background image is built only when the page has shapes, or when CSS tables
      // are off and a non-empty grid exists. Grid lines then come from the picture rather than
      // cell borders.
      if(shapes.size() > 0 || !cssTable && grid != null && !grid.isEmpty()) {
         Image img = Common.createImage(w, h);
         Graphics g = img.getGraphics();
         // The image starts white, then the page's own background is painted over it.
         g.setColor(Color.white);
         g.fillRect(0, 0, w, h);
         
         // put background from page
         if(pagebg instanceof Color) {
            g.setColor((Color) pagebg);
            g.fillRect(0, 0, w, h);
         }
         else if(pagebg instanceof Image) {
            Image bgimg = (Image) pagebg;
            
            // A MetaImage is unwrapped to its underlying image before waiting and drawing.
            if(bgimg instanceof MetaImage) {
               bgimg = ((MetaImage) bgimg).getImage();
            }

            // The image must be fully loaded before its width and height are read; unloaded sizes
            // are not positive, and tiling then draws nothing.
            Common.waitForImage(bgimg);

            int iw = bgimg.getWidth(null);
            int ih = bgimg.getHeight(null);

            // tiled background
            if(page.getBackgroundLayout() == 1) {
               if(iw > 0 && ih > 0) {
                  for(int x = 0; x < w; x += iw) {
                     for(int y = 0; y < h; y += ih) {
                        g.drawImage(bgimg, x, y, null);
                     }
                  }
               }
            }
            else {
               g.drawImage(bgimg, (w - iw) / 2, (h - ih) / 2, null);
            }
         }
         else {
            Color bg = null;

            try {
               bg = new Color(Integer.parseInt(bgcolor));
            }
            catch(Throwable ex) {
               bg = Color.white;
            }

            g.setColor(bg);
            g.fillRect(0, 0, w, h);
         }

         // Shifts drawing by the offsets; page.paintBg, the shapes and the grid are then drawn in
         // ratio-scaled page coordinates.
         g.translate(xoffset, yoffset);
         page.paintBg(g, xratio, yratio);

         for(int i = 0; i < shapes.size(); i++) {
            ShapePaintable shape = (ShapePaintable) shapes.elementAt(i);
            PageLayout.Shape shapeobj = shape.getShape();

            // The shape's scale is set only while painting and reset to 1.0 afterwards, so later
            // painting of the same shape object is unscaled.
            shapeobj.setScale(xratio, yratio);
            shape.paint(g);
            shapeobj.setScale(1.0, 1.0);
         }

         if(!cssTable && grid != null) {
            // The grid is cloned before scaling so the page's own grid keeps its bounds for
            // writeGrid.
            GridPaintable grid2 = (GridPaintable) grid.clone();
            grid2.scale(xratio, yratio);
            grid2.paint(g);
         }

         g.dispose();
         // The composite image replaces pagebg, so writePage writes it as the page table's
         // background image.
         pagebg = img;
      }
   }

   /**
    * Start generating style for a paintable.
    * @param writer the PrintWriter to write to.
    * @param index the index of the paintable.
    * @param paintable the paintable.
    */
   protected void startPaintableStyle(PrintWriter writer, int index,
                                      Paintable paintable)
   {
      // Opens a rule such as "#divArea2_5 {" for page 2, paintable 5, matching the TD id writePage
      // and writeContainer emit. Overrides must leave the rule open, because writeStyles adds
      // properties and the closing brace.
      writer.print("#divArea" + pn + "_" + index + " {");
   }

   /**
    * Write a separator.
    *
    * @param writer an instance of PrintWriter.
    * @param sp an instance of Separator.
    */
   protected void writeSeparator(PrintWriter writer, SeparatorPaintable sp) {
      int style = sp.getStyle();
      // The HR height is the style's line width rounded up.
      int width = (int) Math.ceil(Common.getLineWidth(style));
      String css = "";

      // Style 0 writes no rule at all.
      if(style == 0) {
         return;
      }

      // These dashed, dotted and double codes are the same ones getBorderStyle maps to those CSS
      // styles; any other style gets a plain HR.
      if(style == 4145 || style == 4193 || style == 4241) {
         css = " style=\"BORDER-TOP-COLOR: black; " +
            "BORDER-TOP-STYLE: dashed; \"";
      }
      else if(style == 4113) {
         css = " style=\"BORDER-TOP-COLOR: black; " +
            "BORDER-TOP-STYLE: dotted; \"";
      }
      else if(style == 8195) {
         css = " style=\"BORDER-TOP-COLOR: black; " +
            "BORDER-TOP-STYLE: double; \"";
      }

      // Either of bits 0x4000 and 0x8000 selects a shaded rule; otherwise NOSHADE is added.
      boolean shadow = ((style & 0x4000) != 0 ||
                        (style & 0x8000) != 0);

      if(shadow) {
         writer.print("<HR SIZE=\"" + width + "\" WIDTH=\"100%\"" + css + ">");
      }
      else {
         writer.print("<HR NOSHADE SIZE=\"" + width + "\" WIDTH=\"100%\"" + css + " >");
      }
   }

   /**
    * Write code for the painter.
    * Field painters are written as form controls. HTMLSource painters
    * write the code returned by getHTML(). Other painters are written
    * as an image and code is generated accordingly.
    *
    * @param writer an instance of PrintWriter.
    * @param pa an instance of PainterPobject.
    * @param index the index of the paintable in the page.
    * @param usem the usemap string
    * @see fendato.report.painter.HTMLSource
    */
   protected void writePainter(PrintWriter writer, PainterPaintable pa,
                               int index, String usem)
   {
      // preparePainter supplies the painter that is rendered; all branches below use this result
      // instead of getPainter.
      Painter pt = pa.preparePainter();

      if(pt instanceof FieldPainter) {
         ReportElement elem = pa.getElement();
         // Form controls share one inline style made of the scaled font size with a fixed font
         // list, plus the paintable's background and foreground colours when present.
         String css = "font: " + getFontSize(elem.getFont().getSize()) +
            " verdana, arial, helvetica, sans-serif; ";

         if(pa.getBackground() != null) {
            css += " background-color: #" +
               Tool.colorToHTMLString(pa.getBackground()) + ";";
         }

         if(pa.getForeground() != null) {
            css += " color: #" +
               Tool.colorToHTMLString(pa.getForeground()) + ";";
         }

         String disablestr = "";

         if(!((FieldPainter) pt).isEnabled()) {
            disablestr = "disabled";
         }

         // field painters are always disabled in compose time
         if(isComposeTime()) {
            disablestr = "disabled";
         }

         String onchangestr = ((FieldPainter) pt).isSubmitOnChange() && !isComposeTime() ?
            "onChange=\"submitRequest(this.form)\"" : "";

         FieldPainter fp = (FieldPainter) pt;
         Enumeration hiddens = fp.getHiddenFieldNames();

         // Hidden fields are written ahead of the control so they are submitted with the same
         // form. Names beginning with _Db_User or _Db_Password are left out of the page.
         while(hiddens.hasMoreElements()) {
            String hiddenField = (String) hiddens.nextElement();

            // the database login info is not exposed in the HTML source
            if(hiddenField.startsWith("_Db_User") ||
               hiddenField.startsWith("_Db_Password")) {
               continue;
            }

            Object value = fp.getHiddenField(hiddenField);
            writer.println("<INPUT type=hidden name=\"" + encodeAttr(hiddenField) +
                           "\" value=\"" + encodeAttr(value) + "\">");
         }

         if(pt instanceof ButtonPainter) {
            ButtonPainter buttonp = (ButtonPainter) pt;
            writer.println("<INPUT type=\"submit\" name=\"" + encodeAttr(buttonp.getName()) +
               "\" style=\"" + css +
               "\" value=\"" + encodeAttr(buttonp.getText()) + "\" " + disablestr +
                           ">");
         }
         else if(pt instanceof ImageButtonPainter) {
            ImageButtonPainter buttonp = (ImageButtonPainter) pt;
            // The rendered image of the paintable is preferred; the painter's resource URI is used
            // only when writeImage returns null for an empty paintable.
            String img = writeImage(pa);
            String src = getResourceURI(buttonp.getResource());

            if(img != null) {
               src = getImageURI(img);
            }

            writer.println("<INPUT type=\"image\" name=\"" + encodeAttr(buttonp.getName()) +
               "\" value=\"" + encodeAttr(buttonp.getName()) +
               "\" src=\"" + src + "\" " + disablestr + " border=0>");
         }
         else if(pt instanceof RadioButtonPainter) {
            RadioButtonPainter buttonp = (RadioButtonPainter) pt;
            String checked = (buttonp.isSelected()) ? "checked" : "";
            // Radio buttons and check boxes submit on click rather than change, and only when
            // submit-on-change is active.
            String onClick = (onchangestr.length() == 0)?"":"onClick=\"submitRequest(this.form)\""; 
            writer.println("<INPUT type=\"radio\" name=\"" + encodeAttr(buttonp.getGroup()) +
               "\" style=\"" + css +
               "\" value=\"" + encodeAttr(buttonp.getName()) + 
               "\" " + checked + " " + disablestr + " " + onClick + "><span style=\"" + css + "\">" +
               encodeText(buttonp.getText()) + "</span>");
         }
         else if(pt instanceof CheckBoxPainter) {
            CheckBoxPainter buttonp = (CheckBoxPainter) pt;
            String checked = (buttonp.isSelected()) ? "checked" : "";
            String onClick = (onchangestr.length() == 0)?"":"onClick=\"submitRequest(this.form)\""; 
            writer.println("<INPUT type=\"checkbox\" name=\"" + encodeAttr(buttonp.getName()) +
               "\" style=\"" + css +
               "\" value=\"" + encodeAttr(buttonp.getName()) + 
               "\" " + checked + " " + disablestr + " " + onClick + "><span style=\"" + css + "\">" +
               encodeText(buttonp.getText()) + "</span>");
         }
         else if(pt instanceof ChoicePainter) {
            ChoicePainter choicep = (ChoicePainter) pt;

            writer.println("<SELECT name=\"" + encodeAttr(choicep.getName()) +
               "\" style=\"" + css + "\" " + disablestr + " " 
               + onchangestr + ">");

            Object[] choices = choicep.getChoices();
            Object[] values = choicep.getValues();

            for(int i = 0; i < choices.length; i++) {
               // values may be shorter than choices; a choice without a value submits its label.
               // An option is selected when the selected item equals its value or has the same
               // string form, so an Integer 3 matches a value "3".
               Object value = (i < values.length) ? values[i] : choices[i];
               String selected =
                  (value != null && choicep.getSelectedItem() != null && 
                  (choicep.getSelectedItem().equals(value) ||
                  (choicep.getSelectedItem().toString()).equals(value.toString())))
                  ? "selected" : "";

               writer.println("<OPTION " + selected + " value=\"" + encodeAttr(value) +
                          "\">" + encodeText(choices[i]) + "</OPTION>");
            }

            writer.println("</SELECT>");
         }
         else if(pt instanceof ListPainter) {
            ListPainter listp = (ListPainter) pt;

            writer.println("<SELECT multiple=true name=\"" + encodeAttr(listp.getName()) +
               "\" style=\"" + css + "\" " + disablestr + " " 
               + onchangestr + ">");

            Object[] choices = listp.getChoices();
            Object[] values = listp.getValues();
            Object[] svalues = listp.getSelectedItems();
            // List selection is matched only through the set's equals and hashCode, unlike the
            // string comparison used for choices.
            Set<Object> svs = new HashSet<>();

            if(svalues != null) {
               for(int i = 0; i < svalues.length; i++) {
                  svs.add(svalues[i]);
               }
            }

            for(int i = 0; i < choices.length; i++) {
               Object value = (i < values.length) ? values[i] : choices[i];
               String selected = svs.contains(value) ? "selected" : "";

               writer.println("<OPTION " + selected + " value=\"" + encodeAttr(value) + "\">" +
                  encodeText(choices[i]) + "</OPTION>");
            }

            writer.println("</SELECT>");
         }
         else if(pt instanceof DateComboPainter) {
            DateComboPainter datep = (DateComboPainter) pt;
            writer.println("<INPUT type=text name=\"" + encodeAttr(datep.getName()) +
               "\" value=\"" + encodeAttr(DateComboPainter.format(datep.getDate())) + "\" " + disablestr + ">");
         }
         else if(pt instanceof TextFieldPainter) {
            TextFieldPainter textp = (TextFieldPainter) pt;
            writer.println("<INPUT type=\"text\" name=\"" + encodeAttr(textp.getName()) +
               "\" style=\"" + css + "\" value=\"" +
               Tool.encodeHTMLAttribute(textp.getText()) + "\" size=\"" + textp.getCols() +
               "\" " + disablestr + " " + onchangestr + ">");
         }
         else if(pt instanceof TextAreaPainter) {
            TextAreaPainter textp = (TextAreaPainter) pt;
            writer.print("<TEXTAREA name=\"" + encodeAttr(textp.getName()) +
               "\" style=\"" + css + "\" rows=" + textp.getRows() + " cols=" +
               textp.getCols() + " " + disablestr + ">");
            // The text area body is encoded as HTML text, while names and values elsewhere use
            // attribute encoding.
            writer.print(Tool.encodeHTML(textp.getText()));
            writer.println("</TEXTAREA>");
         }
      }
      else if(pt instanceof HTMLSource) {
         // HTMLSource markup is inserted verbatim.
         writer.println(((HTMLSource) pt).getHTML());
      }
      else {
         ReportElement elem = pa.getElement();
         String src = null;
         Rectangle bounds = pa.getBounds();
         String aname = null;
         boolean notempty = false;

         // An image painter without an image writes nothing after the cell tag. Other painters are
         // rasterised from the paintable, and a zero-sized paintable yields a null name and no IMG
         // tag.
         if(pt instanceof ImagePainter) {
            Image img = ((ImagePainter) pt).getImage();

            if(img == null) {
               return;
            }

            src = writeImage(img);
            notempty = true;
         }
         else {
            src = writeImage(pa);
         }

         // getPainterSpecialTag returns null here. When an override returns a tag, it wraps the
         // image, the closing </A> follows it, and the element ID is used as alt text.
         aname = getPainterSpecialTag(pa);
         String aname2 = (aname != null) ? "</A>" : "";
         String openTag = (aname != null) ? (" alt=\"" +
            pa.getElement().getID() + "\"") : "";

         if(aname != null) {
            writer.print(aname);
         }

         if(src != null) {
            writer.print("<IMG SRC=\"" + getImageURI(src) +
               "\" BORDER=0 VSPACE=0 HSPACE=0" + openTag);

            if(notempty) {
               // Explicit width and height are written only for image painters, and only when
               // html.image.scale is on or the element has a set size; the bounds are scaled by
               // the page ratios.
               boolean hsized = (elem instanceof PainterElement) &&
                  ((PainterElement) elem).getSize() != null;

               if(scaleimage || hsized) {
                  writer.print(" width=" + ((int) (bounds.width * xratio)) +
                               " height=" + ((int) (bounds.height * yratio)));
               }
            }

            if(usem != null) {
               writer.print(" usemap=\"" + usem + "\">");
            }
            else {
               writer.print(">");
            }
         }

         writer.println(aname2);
      }
   }

   /**
    * Write code for the painter.
    * The painter is painted to an image and an IMG tag is generated
    * for it.
    * @param writer the PrintWriter to write to.
    * @param pt the intance of a painter to be printed
    * @param foreground a color object that denotes the foreground color
    *        used in the image file generation
    * @param background a color object that denotes the background color
    *        used in the image file generation
    * @param align the alignment stored in the StyleConstant
    * @param spacing in the HSPACE and the VSPACE in the HTML file
    * @param preferredSize a dimension object that denotes the size of
    *        the image file to be generated
    */
   protected void writePainter(PrintWriter writer, Painter pt, Color foreground,
                               Color background, int align, Insets spacing,
                               java.awt.Dimension preferredSize)
   {
      String src = null;
      // The image is the preferred size, or the painter's own preferred size when none is given.
      // Passing true makes writeImage stretch it by the page ratios.
      src = writeImage(pt, (preferredSize == null) ? pt.getPreferredSize() : preferredSize,
         foreground, background, true);
      writer.print("<IMG SRC=\"" + getImageURI(src) + "\"");

      // Bits 8, 0x10 and 0x20 map to TOP, MIDDLE and BOTTOM, and the first set bit wins.
      if((align & 8) != 0) {
         writer.print(" ALIGN=TOP");
      }
      else if((align & 0x10) != 0) {
         writer.print(" ALIGN=MIDDLE");
      }
      else if((align & 0x20) != 0) {
         writer.print(" ALIGN=BOTTOM");
      }

      if(spacing != null) {
         // HSPACE and VSPACE apply to both sides, so the larger of each pair of insets is used.
         writer.print(" HSPACE=" + (Math.max(spacing.left, spacing.right)) +
            " VSPACE=" + (Math.max(spacing.top, spacing.bottom)));
      }
      else {
         writer.print(" HSPACE=0 VSPACE=0");
      }

      writer.println(" BORDER=0>");
   }

   /**
    * Write the image of a painter.
    *
    * @param pt an intance of Painter.
    * @return image name.
    */
   protected String writeImage(Painter pt, Dimension size,
                                Color color, Color bg, boolean boardcast)
   {
      // A MetaImage is handed to writeImage(Image) directly instead of being redrawn at a new
      // size.
      if((pt instanceof ImagePainter) &&
         ((ImagePainter) pt).getImage() instanceof MetaImage)
      {
         return writeImage(((ImagePainter) pt).getImage());
      }

      // With boardcast set, the size is multiplied by the ratios; 100x50 becomes 130x60 at the
      // defaults. Otherwise the given size is used as is.
      Dimension d = (boardcast) ? new Dimension((int) (size.width * xratio),
         (int) (size.height * yratio)) : size;
      Image img = Common.createImage(d.width, d.height);
      Graphics g = img.getGraphics();

      // Missing colours default to black text on a white background before the painter fills the
      // whole image.
      if(color == null) {
         color = Color.black;
      }

      if(bg == null) {
         bg = new Color(255, 255, 255);
      }

      g.setColor(bg);
      g.fillRect(0, 0, d.width, d.height);
      g.setColor(color);
      pt.paint(g, 0, 0, d.width, d.height);
      g.dispose();

      return writeImage(img);
   }

   /**
    * Write image.
    * @return the image name.
    */
   protected abstract String writeImage(Image img);

   /**
    * Get the URI for a resource.
    * @param resource a resource path or a class name.
    * @return the URI.
    */
   protected abstract String getResourceURI(String resource);

   /**
    * Write a image of paintable (painter inside).
    *
    * @param paintable input paintable object.
    * @return image name or null if the paintable is empty.
    */
   protected String writeImage(Paintable paintable) {
      boolean scale = false;

      // A painter with an identity transform is painted directly at its bounds size through the
      // Painter overload, scaled by the ratios when the painter is scalable.
      if(paintable instanceof PainterPaintable) {
         PainterPaintable pp = (PainterPaintable) paintable;
         Painter pt = pp.getPainter();
         scale = pt.isScalable();

         if(pp.isIdentityTransform()) {
            Rectangle bounds = paintable.getBounds();
            return writeImage(pp.preparePainter(),
               new Dimension(bounds.width, bounds.height),
               pp.getElement().getForeground(),
               pp.getElement().getBackground(), scale);
         }
      }

      // Other paintables, such as rotated painters, paint themselves into an image covering their
      // bounds. Only scalable painters have their bounds and drawing scaled.
      Rectangle rect = paintable.getBounds();
      Rectangle rect2 = rect;

      if(scale) {
         rect2 = new Rectangle((int) (rect.x * xratio),
                               (int) (rect.y * yratio),
                               (int) (rect.width * xratio),
                               (int) (rect.height * yratio));
      }

      // A paintable that is empty after scaling produces no image, and the null result tells
      // callers to write no IMG tag.
      if(rect2.width == 0 || rect2.height == 0) {
         return null;
      }

      Image img = Common.createImage(rect2.width, rect2.height);
      Graphics g = img.getGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, rect2.width, rect2.height);
      g.setColor(Color.black);
      // The paintable draws in page coordinates, so translating by the negative origin puts its
      // top-left corner at the image's origin; the scale is applied after the translation.
      g.translate(-rect2.x, -rect2.y);

      if(scale) {
         ((Graphics2D) g).scale(xratio, yratio);
      }

      paintable.paint(g);
      g.dispose();

      return writeImage(img);
   }

   /**
    * Write a TextBox (painter).
    *
    * @param writer an instance of PrintWriter.
    * @param pa an instance of PainterPobject.
    * @param tb an instance of TextBox.
    */
   protected void writeTextBox(PrintWriter writer, PainterPaintable pa,
                          TextPainter tb, ReportElement elem, String hlink)
   {
      // Uses the painter's foreground and the paintable's background as the text and cell colours.
      writeTextBox(writer, pa, tb, elem, hlink, tb.getForeground(), pa.getBackground());
   }

   /**
    * Write a TextBox (painter).
    *
    * @param writer an instance of PrintWriter.
    * @param pa an instance of PainterPobject.
    * @param tb an instance of TextBox.
    */
   protected void writeTextBox(PrintWriter writer, PainterPaintable pa,
                          TextPainter tb, ReportElement elem, String hlink,
                          Color fg, Color bg)
   {
      Rectangle rect = pa.getBounds();
      Insets borders = tb.getBorders();
      boolean shadow = tb.isShadow();
      // processText splits the text into lines that fit the bounds, starting from the paintable's
      // y offset.
      String[] txtx = tb.processText(rect.width, rect.height,
                                     pa.getYOffset());

      // elem must be a TextBoxElement; any other element type throws ClassCastException here.
      boolean justify = ((TextBoxElement) elem).isJustify();
      int alignment = tb.getTextAlignment();
      elem.getIndent();
      int linespacing = tb.getSpacing();
      Font fg2 = tb.getFont();
      Insets pspace = tb.getPadding();

      Color borderColor = tb.getBorderColor();
      Color borderedb = (borderColor == null) ? fg : borderColor;
      int border = tb.getBorder();
      Insets br = null;

      // Per-side borders win when any side is non-zero, with -1 sides treated as 0. Otherwise the
      // single border value is used on all four sides, again with -1 meaning 0. Example: borders
      // (-1,2,0,0) become Insets(0,2,0,0).
      if(borders != null && (borders.top != 0 || borders.left != 0 ||
                             borders.bottom != 0 || borders.right != 0))
      {
         int bt = (borders.top != -1) ? borders.top : 0;
         int bl = (borders.left != -1) ? borders.left : 0;
         int bb = (borders.bottom != -1) ? borders.bottom : 0;
         int bri = (borders.right != -1) ? borders.right : 0;
         br = new Insets(bt, bl, bb, bri);
      }
      else {
         int brs = (border == -1) ? 0 : border;
         br = new Insets(brs, brs, brs, brs);
      }

      String extra = "";

      // Without CSS, only a BORDER=0 or BORDER=1 attribute can express the border.
      if(!cssTable) {
         boolean noBorder = br.top == 0 && br.left == 0 && br.bottom == 0 &&
            br.right == 0;
         extra = " BORDER=" + ((noBorder) ? 0 : 1) + " ";
      }

      // Cell spacing of 3 is used only for justified italic text.
      int spacing = (!justify || fg2 == null || !fg2.isItalic()) ? 0 : 3;
      writer.println("\n<TABLE " + extra + " CELLSPACING=" + spacing +
                     " CELLPADDING=0" +
                     " WIDTH=" + (rect.width * xratio) + " HEIGHT=" +
                     (rect.height * yratio) + ">\n<TR>");

      String textstyle = "";

      if(cssTable) {
         String txtalign = "";
         // Each side is styled with the box's border colour, or the text colour when none is set.
         String brTop = getBorderStyle2(br.top, "top", borderedb);
         String brLeft = getBorderStyle2(br.left, "left", borderedb);
         String brBottom = getBorderStyle2(br.bottom, "bottom", borderedb);
         String brRight = getBorderStyle2(br.right, "right", borderedb);
         String padding = "";
         String lspacing = "";

         if(justify) {
            txtalign = "text-align:justify; ";
         }

         if(pspace != null) {
            padding = "padding-top: " + pspace.top + ";" +
               "padding-bottom: " + pspace.bottom + ";" +
               "padding-left: " + pspace.left + ";" +
               "padding-right: " + pspace.right + ";";
         }

         if(linespacing != 0) {
            // The line height is 1.6 times the spacing in points; a spacing of 5 gives 8pt.
            int lineheight = new Double(linespacing * 1.6).intValue();
            lspacing = "line-height:" + lineheight + "pt";
         }

         textstyle = " Style=\"" + txtalign + brTop + brLeft + brBottom +
            brRight + padding + lspacing + "\" ";
      }

      writer.print("\n<TD " + textstyle + getCellFontSpec(fg2, fg2));

      // With a shadow, the text cell spans 2 rows and 9 columns. The grey cells written after the
      // text then form the shadow on the right and bottom, which is why this cell's width and
      // height are reduced.
      if(shadow) {
         writer.print(" rowspan=2 colspan=9");
      }

      if(bg != null && bg != Color.white) {
       writer.print(" BGCOLOR=\"#" + Tool.colorToHTMLString(bg) + "\"");
      }

      if((alignment & 8) != 0) {
        writer.print(" VALIGN=TOP");
      }
      else if((alignment & 0x10) != 0) {
        writer.print(" VALIGN=MIDDLE");
      }
      else if((alignment & 0x20) != 0) {
        writer.print(" VALIGN=BOTTOM");
      }

      if((alignment & 2) != 0) {
        writer.print(" align=center");
      }
      else if((alignment & 4) != 0 ||
                 (alignment & 0x80) != 0)
      {
        writer.print(" align=right");
      }
       
      if(shadow) {
         writer.print(" WIDTH=\"95%\" Height=" + (rect.height - 5) + ">");
      }
      else {
         writer.print(" WIDTH=\"100%\" Height=" + rect.height + ">");
      }

      // hlink is the full <a href> start tag built by writePaintable, repeated inside the cell
      // because the box is its own table.
      if(hlink != null && hlink.length() > 0) {
         writer.print(hlink);
      }

      StringBuffer text = new StringBuffer();

      for(int i = 0; i < txtx.length; i++) {
         // Unjustified lines are joined with newlines; justified lines are concatenated directly
         // so the browser can reflow them.
         if(i > 0 && !justify) {
            text.append("\n");
         }

         text.append(txtx[i]);
      }

      writeText(writer, text.toString(), fg2, fg);

      if(hlink != null && hlink.length() > 0) {
         writer.print("</a>");
      }

      if(shadow) {
         writer.println("<TD width=5></TD></TR><TR><TD bgcolor=#DEDEDE></TD></TR>" +
         "<TR><TD height=5></TD><TD colspan=9 bgcolor=#DEDEDE></TD>");
      }
      else {
        writer.println("</TD>");
      }

      writer.println("</TR></TABLE>");
   }

   /**
    * Write table.
    *
    * @param writer an instance of PrintWriter.
    * @param tp an instance of TablePaintable.
    * @param tbl an instance of TableLens.
    */
   protected void writeTable(PrintWriter writer, TablePaintable tp,
                             TableLens tbl, int index, int findRow) {
      Rectangle region = tp.getTableRegion();
      ReportElement elem = tp.getElement();
      // An element of type "Form" gets a borderless table sized by tableratio with spacing 3.
      boolean form = elem.getType().equals("Form");
      int altColor = 0;
      Hashtable spanCells = new Hashtable();

      boolean complexGrid = false;

      if(!cssTable) {
         // Without CSS, the table gets BORDER=1 when any printed cell has a row or column border.
         // Rows and columns between the headers and the printed region are skipped by jumping
         // straight to the region start.
         for(int x = 0; x < region.y + region.height; x++) {
            // not print region? (fixed header or footer)
            if(x >= tbl.getHeaderRowCount() && x < region.y) {
               x = region.y;
            }

            for(int y = 0; y < region.x + region.width; y++) {
               if(y >= tbl.getHeaderColCount() && y < region.x) {
                  y = region.x;
               }

               if(tbl.getRowBorder(x, y) != 0 ||
                  tbl.getColBorder(x, y) != 0)
               {
                  complexGrid = true;
                  break;
               }
            }
         }
      }

      // Rows that carry a table target get an anchor named target<index>_<row> when the row is
      // written.
      BitSet layers = new BitSet(region.height);
      TableTarget[] targets = tp.getTableTargets();

      if(targets != null) {
         for(int i = 0; i < targets.length; i++) {
            layers.set(targets[i].getRow());
         }
      }

      // For bordered form tables, odd columns are marked shaded and their content is wrapped in
      // <U>.
      altColor = (form && complexGrid) ? 1 : 0;

      Rectangle rect = tp.getBounds();

      if(form) {
        writer.println("<TABLE BORDER=0 CELLSPACING=3 CELLPADDING=0" +
           " WIDTH=" + (rect.width * tableratio) + ">");
      }
      else if(cssTable) {
        writer.println("<TABLE CELLSPACING=0 CELLPADDING=0" +
                       " WIDTH=100%>");
      }
      else {
         writer.println("<TABLE BORDER=" + ((complexGrid) ? 1 : 0) +
            " CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");
      }

      boolean firstPageRow = true;

      // Visits header rows, then the printed region. firstPageRow stays true until a row actually
      // writes a cell, so the CSS top border lands on the first visible row.
      for(int x = 0; x < region.y + region.height; x++) {
         writer.println("<TR>");

         // not print region? (fixed header or footer)
         if(x >= tbl.getHeaderRowCount() && x < region.y) {
            x = region.y;
         }

         // writePaintable passes -1, which never matches; other callers can pass a row number to
         // place a findTarget anchor there.
         if(findRow == x) {
            writer.println("<a name='findTarget'></a>");
         }

         if(layers.get(x)) {
            writer.println("<a name='target" + index + "_" + x + "'></a>");
         }

         boolean lastRow = (region.y + region.height == x + 1);
         boolean firstCol = true;
         boolean cellWritten2 = false;

         for(int y = 0; y < region.x + region.width; y++) {
            // not print region? (fixed header or footer)
            if(y >= tbl.getHeaderColCount() && y < region.x) {
               y = region.x;
            }

            boolean lastCol = (region.x + region.width == y + 1);

            tp.getBounds();
            // Cells with no printed width or height, such as hidden rows or columns, produce no
            // TD.
            Bounds rect3 = tp.getPrintBounds(x, y, false);

            // make sure the cell is printed
            if(rect3.width > 0 && rect3.height > 0) {
               if(cssTable) {
                  writeCell(writer, tp, tbl, x, y, spanCells,
                     y % 2 == 1 && altColor == 1, firstPageRow, firstCol,
                     lastRow, lastCol);
               }
               else {
                  writeCell(writer, tp, tbl, x, y, spanCells,
                     y % 2 == 1 && altColor == 1);
               }

               // at least one cell was written,
               // so the row will not be eliminated
               cellWritten2 = true;
               firstCol = false;
            }
         }

         writer.println("</TR>");

         if(cellWritten2) {
            firstPageRow = false;
         }
      }

      writer.println("</TABLE>");
   }

   /**
    * Write a cell.
    *
    * @param writer an instance of PrintWriter.
    * @param tp an instance of TablePaintable.
    * @param tbl an instance of TableLens.
    * @param row the row of the cell.
    * @param col the column of the cell.
    * @param spanCells the cells spanned by current cell.
    * @param shaded if shaded style in forms
    */
   protected void writeCell(PrintWriter writer, TablePaintable tp,
                   TableLens tbl, int row, int col, Hashtable spanCells,
                   boolean shaded)
   {
      // Writes one cell for the non-CSS table: span, font class, background, alignment, wrapping,
      // size and content.
      Font cellf = tbl.getFont(row, col);
      ReportElement elem = tp.getElement();
      Rectangle curr = tp.getSpanMap().get(row, col);

      // check non-printed cells
      Rectangle region = tp.getTableRegion();
      // check if cell is eliminated due to fixed header.
      int hoffset = 0;
      int voffset = 0;

      // When the printed region does not follow the headers directly, the header counts are
      // subtracted so spanCells keys stay consistent across the skipped part.
      if(region.x != tbl.getHeaderColCount()) {
         hoffset = tbl.getHeaderColCount();
      }

      if(region.y != tbl.getHeaderRowCount()) {
         voffset = tbl.getHeaderRowCount();
      }

      // A span rectangle with a non-zero x or y offset is ignored, unless the cell sits on the
      // first printed column or row. There it starts a clipped span: the offset is added to the
      // size and the result is capped at the region's far edge.
      if(curr == null || (curr.x != 0 && col != region.x) ||
         (curr.y != 0 && row != region.y))
      {
         curr = null;
      }
      else {
         // check hidden columns
         curr.width =
            Math.min(curr.width + curr.x, region.x + region.width - col);
         curr.height =
            Math.min(curr.height + curr.y, region.y + region.height - row);

         int w = 0;

         // Zero-width columns inside the span, in the header or the printed region, are removed
         // from the colspan; a span of 3 columns with one hidden column gets COLSPAN=2.
         for(int i = 0; i < curr.width; i++) {
            int i2 = col - hoffset + i;

            if(((i2 >= 0 && i2 < tbl.getHeaderColCount()) ||
               (i2 >= region.x && i2 < region.x + region.width)) &&
               tp.getColWidth(i2) == 0)
            {
               w++;
            }
         }

         curr.width -= w;
      }

      // A cell already covered by an earlier span in this table writes nothing.
      if(spanCells.get(new Point(col - hoffset, row - voffset)) != null) {
         return;
      }

      // Only spans larger than one cell are recorded, each covered cell storing the extent that
      // remains from it.
      if(curr != null && (curr.width > 1 || curr.height > 1)) {
         for(int j = 0; j < curr.height; j++) {
            for(int i = 0; i < curr.width; i++) {
               spanCells.put(new Point(col - hoffset + i, row - voffset + j),
                             new Dimension(curr.width - i, curr.height - j));
            }
         }

         writer.print("<TD ROWSPAN=" + curr.height + " COLSPAN=" +
            curr.width + " " + getCellFontSpec(cellf, elem.getFont()));
      }
      else {
         writer.print("<TD " + getCellFontSpec(cellf, elem.getFont()));
      }

      Color bg = null;

      if(curr != null) {
         // A spanned cell takes its background from the span using its x offset when wider than
         // one column, otherwise using its y offset.
         if(curr.width > 1) {
            bg = tbl.getBackground(row, col + curr.x);
         }
         else {
            bg = tbl.getBackground(row + curr.y, col);
         }
      }
      else {
         bg = tbl.getBackground(row, col);
      }

      if(bg != null && bg != Color.white) {
         writer.print(" BGCOLOR=\"#" + Tool.colorToHTMLString(bg) +
                      "\"");
      }

      int align = tbl.getAlignment(row, col);

      if((align & 8) != 0) {
        writer.print(" VALIGN=TOP");
      }
      else if((align & 0x10) != 0) {
        writer.print(" VALIGN=MIDDLE");
      }
      else if((align & 0x20) != 0) {
        writer.print(" VALIGN=BOTTOM");
      }

      if((align & 2) != 0) {
        writer.print(" align=center");
      }
      else if((align & 4) != 0 ||
                 (align & 0x80) != 0)
      {
        writer.print(" align=right");
      }

      if(!tbl.isLineWrap(row, col)) {
         writer.print(" nowrap");
      }

      // find the size of the cell
      Rectangle rect = tp.getBounds();
      Bounds rect2 = null;

      // A span still covering several rows takes its height from the clipped span bounds; other
      // cells use their print bounds.
      if(curr != null && curr.height - curr.y > 1) {
         Bounds rect4 = tp.getCellBounds(row, col, false);
         rect2 = tp.getCellClip(row, col, curr, rect4, 1, 1, false);
      }
      else {
         rect2 = tp.getPrintBounds(row, col, false);
      }

      // The width is a percentage of the table paintable's width, so a 50-unit cell in a 200-unit
      // table gets about 25%.
      writer.print(" WIDTH=\"" + (rect2.width * 100 / rect.width) + "%\"" +
         " Height=" + (rect2.height * yratio) + ">");

      if(shaded) {
         writer.print("<U>");
      }

      writeCellContent(writer, tp, tbl, row, col);

      if(shaded) {
         writer.print("</U>");
      }

      writer.println("</TD>");
   }

   /**
    * The CSS table variant of writeCell. It checks spanCells first, registers every cell of a span
    * (even a single one) before hidden columns are removed, and writes the four borders in a style
    * attribute instead of relying on the table's BORDER.
    */
   protected void writeCell(PrintWriter writer, TablePaintable tp,
                   TableLens tbl, int row, int col, Hashtable spanCells,
                   boolean shaded, boolean firstRow, boolean firstCol,
                   boolean lastRow, boolean lastCol)
   {
      // check non-printed cells
      Rectangle region = tp.getTableRegion();
      // check if cell is eliminated due to fixed header.
      int hoffset = 0;
      int voffset = 0;

      if(region.x != tbl.getHeaderColCount()) {
         hoffset = tbl.getHeaderColCount();
      }

      if(region.y != tbl.getHeaderRowCount()) {
         voffset = tbl.getHeaderRowCount();
      }

      if(spanCells.get(new Point(col - hoffset, row - voffset)) != null) {
         return;
      }

      Font cellf = tbl.getFont(row, col);
      ReportElement elem = tp.getElement();
      Rectangle curr = tp.getSpanMap().get(row, col);

      if(curr == null || (curr.x != 0 && col != region.x) ||
         (curr.y != 0 && row != region.y))
      {
         curr = null;
      }
      else {
         curr.width =
            Math.min(curr.width + curr.x, region.x + region.width - col);
         curr.height =
            Math.min(curr.height + curr.y, region.y + region.height - row);

         // Cells are registered before the hidden-column count is subtracted, so covered hidden
         // columns are also skipped later.
         for(int j = 0; j < curr.height; j++) {
            for(int i = 0; i < curr.width; i++) {
               spanCells.put(new Point(col - hoffset + i, row - voffset + j),
                             new Dimension(curr.width - i, curr.height - j));
            }
         }

         // check hidden columns
         int w = 0;

         for(int i = 0; i < curr.width; i++) {
            int i2 = col - hoffset + i;

            if(((i2 >= 0 && i2 < tbl.getHeaderColCount()) ||
               (i2 >= region.x && i2 < region.x + region.width)) &&
               tp.getColWidth(i2) == 0)
            {
               w++;
            }
         }

         curr.width -= w;
      }

      String top = "";
      String right="";
      String left="";
      String bottom="";

      // Outer borders come from row -1 and column -1 only on the first visible row and column.
      // Bottom and right borders come from the cell's own lines, except that the last row and
      // column use the table's final lines.
      if(firstRow) {
        top = getBorderStyle2(tbl.getRowBorder(-1, col), "top",
                     tbl.getRowBorderColor(-1, col));
      }
      
      if(firstCol) {
        left = getBorderStyle2(tbl.getColBorder(row, -1), "left",
                     tbl.getColBorderColor(row, -1));
      }

      // With an empty table there is no last row line to query, so the cell's own row line is
      // used.
      if(lastRow && tbl.getRowCount() > 0) {
        bottom = getBorderStyle2(tbl.getRowBorder(tbl.getRowCount() - 1,
                     col), "bottom", tbl.getRowBorderColor(tbl.getRowCount()
                     - 1, col));
      }
      else {
        bottom = getBorderStyle2(tbl.getRowBorder(row, col), "bottom",
                     tbl.getRowBorderColor(row, col));
      }

      if(lastCol) {
        right = getBorderStyle2(tbl.getColBorder(row,
                     tbl.getColCount() - 1), "right",
                     tbl.getColBorderColor(row, tbl.getColCount() - 1));
      }
      else {
        right = getBorderStyle2(tbl.getColBorder(row, col), "right",
                     tbl.getColBorderColor(row, col));
      }

      // find the size of the cell
      Bounds rect2 = null;

     if(curr != null && curr.height - curr.y > 1) {
        Bounds rect4 = tp.getCellBounds(row, col, false);
        rect2 = tp.getCellClip(row, col, curr, rect4, 1, 1, false);
      }
      else {
        rect2 = tp.getPrintBounds(row, col, false);
      }

      String paddingstr = "";
      Insets padding = tp.getPadding();

      // Padding is subtracted from the size because CSS adds it back around the content; width 100
      // with left and right padding 4 becomes 92, written as about 119.6 at the default
      // tableratio.
      if(padding != null) {
         paddingstr = "padding-top: " + padding.top + ";" +
             "padding-bottom: " + padding.bottom + ";" +
             "padding-left: " + padding.left + ";" +
             "padding-right: " + padding.right + ";";
         rect2.width = rect2.width - padding.left - padding.right;
         rect2.height = rect2.height - padding.top - padding.bottom;
      }

      String style = " Style=\"" + top + left + bottom + right + 
        paddingstr + "\" ";

      if(curr != null && (curr.width > 1 || curr.height > 1)) {
        writer.print("<TD " + style + "ROWSPAN=" + curr.height + " COLSPAN=" +
           curr.width + " " + getCellFontSpec(cellf, elem.getFont()));
      }
      else {
         writer.print("<TD " + style + getCellFontSpec(cellf, elem.getFont()));
       }

      Color bg = null;

      if(curr != null) {
         if(curr.width > 1) {
            bg = tbl.getBackground(row, col + curr.x);
         }
         else {
            bg = tbl.getBackground(row + curr.y, col);
         }
      }
      else {
         bg = tbl.getBackground(row, col);
      }

      if(bg != null && bg != Color.white) {
         writer.print(" BGCOLOR=\"#" + Tool.colorToHTMLString(bg) +
                      "\"");
      }

      int align = tbl.getAlignment(row, col);

      if((align & 8) != 0) {
        writer.print(" VALIGN=TOP");
      }
      else if((align & 0x10) != 0) {
        writer.print(" VALIGN=MIDDLE");
      }
      else if((align & 0x20) != 0) {
        writer.print(" VALIGN=BOTTOM");
      }

      if((align & 2) != 0) {
        writer.print(" align=center");
      }
      else if((align & 4) != 0 ||
                 (align & 0x80) != 0)
      {
        writer.print(" align=right");
      }

      if(!tbl.isLineWrap(row, col)) {
        writer.print(" nowrap");
      }

      // The width is in pixels scaled by tableratio rather than a percentage, and the height is
      // scaled by yratio and rounded.
      writer.print(" WIDTH=\"" + rect2.width * tableratio + "\"" + " HEIGHT=" +
      Math.round(rect2.height * yratio) + ">");

      if(shaded) {
        writer.print("<U>");
      }

      writeCellContent(writer, tp, tbl, row, col);

      if(shaded) {
        writer.print("</U>");
      }

      writer.println("</TD>");
   }

   /**
    * Write the content of a table cell (TABLE <TD>).
    * @param writer PrintWriter being written to.
    * @param tp TablePaintable object being processed.
    * @param tbl Table object being processed.
    * @param row the row number of the cell.
    * @param col the column number of the cell.
    */
   protected void writeCellContent(PrintWriter writer, TablePaintable tp,
      TableLens tbl, int row, int col) {
      // writeCellSpecialTag may print an opening link and return its closing tag, which is written
      // after the content.
      Object val = tp.getValue(row, col);
      String aname = writeCellSpecialTag(writer, tp, row, col, val);
      Color fg = tbl.getForeground(row, col);
      Color bg = tbl.getBackground(row, col);
      int align = tbl.getAlignment(row, col);
      Font fg2 = tbl.getFont(row, col);
      boolean wrapline = tbl.isLineWrap(row, col);
      Rectangle curr = tp.getSpanMap().get(row, col);

      // use component's properties if not defined in tablelens
      if(fg == null) {
         // Colours and font missing from the table lens fall back to the table element's own.
         fg = tp.getElement().getForeground();
      }

      if(bg == null) {
         bg = tp.getElement().getBackground();
      }

      if(fg2 == null) {
         fg2 = tp.getElement().getFont();
      }

      // Alignment bits 1, 2 and 4 pick a left, center or right span class.
      if((align & 1) != 0) {
         writer.print("<span class=left>");
      }
      else if((align & 2) != 0) {
         writer.print("<span class=center>");
      }
      else if((align & 4) != 0) {
         writer.print("<span class=right>");
      }

      // The value type decides the output: components and images become painter images, HTMLSource
      // is written raw, other painters are rasterised, anything else is written as text, and null
      // becomes &nbsp;.
      if(val instanceof Component) {
         ComponentPainter cp = new ComponentPainter((Component) val);
         writePainter(writer, cp, fg, bg, align, null, null);
      }
      else if(val instanceof Image) {
         ImagePainter cp = new ImagePainter((Image) val);
         writePainter(writer, cp, fg, bg, align, null, null);
      }
      else if(val instanceof HTMLSource) {
         writer.println(((HTMLSource) val).getHTML());
      }
      else if(val instanceof Painter) {
         Dimension size = null;

         // a fill presenter takes the entire cell
         if(val instanceof PresenterPainter) {
            PresenterPainter pt2 = (PresenterPainter) val;

            // A fill presenter is drawn at the cell's full width and its height minus 2.
            if(pt2.getPresenter().isFill()) {
               Bounds bounds0 = tp.getCellBounds(row, col, false);
               size = new Dimension((int) bounds0.width,
                                    (int) bounds0.height - 2);
            }
         }

         writePainter(writer, (Painter) val, fg, bg, align, null, size);
      }
      else if(val != null) {
         // Text is laid out inside the cell bounds minus the cell insets, with a clip computed
         // only for spanned cells.
         Bounds rect2 = tp.getCellBounds(row, col, false);
         Bounds cellClip = (curr == null) ? null :
            tp.getCellClip(row, col, curr, rect2, 1, 1, false);
         Insets padding = tp.getTable().getInsets(row, col);

         if(padding != null) {
            rect2.x += padding.left;
            rect2.y += padding.top;
            rect2.width -= padding.left + padding.right;
            rect2.height -= padding.top + padding.bottom;
         }

         TablePaintable.CellText txt = tp.getCellText(row, col, val, rect2, align,
            true, fg2, null, curr, cellClip, 1, 1);

         if(txt != null) {
            // For an unspanned, non-wrapping cell, the lines are cut to what fits: a 40-unit text
            // height with 12-unit lines rounds to 3 lines.
            if(curr == null && !wrapline) {
               float cellHeight = Common.getHeight(fg2, null);
               int newLen = Math.round(txt.getBounds().height / cellHeight);

               if(newLen < txt.getLines().size()) {
                  // limit the number of lines to what fits in the cell
                  txt.getLines().setSize(newLen);
               }
            }

            writeText(writer, txt.getText("\n"), fg2, fg);
         }
      }
      else {
         writer.print("&nbsp;");
      }

      writer.println("</span>");

      if(aname != null) {
         writer.println(aname);
      }
   }

   /**
    * Write text.
    * @param writer the PrintWriter object being written to.
    * @param tp the TextPaintable object.
    * @param txt the text to paint.
    * @param fgt the font of the text.
    * @param txtColor the color of the text.
    */
   protected void writeText(PrintWriter writer, TextPaintable tp, Object txt,
                         Font fgt, Color txtColor)
   {
      String str = txt.toString();

      // Multi-line text is re-broken to the bounds with Common.processText, which yields start and
      // end offsets for each line.
      if(tp.isMultiLine()) {
         Rectangle rect = tp.getBounds();
         int align = tp.getAlignment();
         FontMetrics gfms = Common.getFontMetrics(fgt);
         Vector v = Common.processText(str, new Bounds(rect), align,
            true, fgt, new Bounds(), new Vector(), 0, gfms);
         StringBuffer sb = new StringBuffer();
         float cellHeight = Common.getHeight(fgt, gfms);
         float lheight = 0;

         for(int i = 0; i < v.size(); i++) {
            int[] pos = (int[]) v.elementAt(i);

            if(i > 0) {
               sb.append("\\<br\\>");
            }

            int start = pos[0];
            int end = pos[1];
            sb.append(str.substring(start, end));
            lheight += cellHeight;

            // avoid having any part of a line off the bottom if it
            // is more than half off
            if(lheight + (cellHeight / 2) >= rect.height) {
               break;
            }
         }

         str = sb.toString();
      }

      writeText(writer, str, fgt, txtColor);
   }

   /**
    * Write text.
    * @param writer the PrintWriter writes to.
    * @param obj the text to paint.
    * @param fg2 the font of the text.
    * @param fgt the color of the text.
    */
   protected void writeText(PrintWriter writer, Object obj, Font fg2, Color fgt) {
      // ignore null string
      if(obj == null) {
         return;
      }

      // Closing tags are prepended as each opening tag is written, so they close in reverse order;
      // bold and italic give <B><I> ... </I></B></FONT>.
      String postCode = "";
      String str = obj.toString();

      // A FONT tag is opened only when a font or a colour is present. The tag is closed after FACE
      // when there is a font, or by a bare ">" when only a colour is set.
      if(fg2 != null || fgt != null) {
         writer.print("<FONT ");

         if(fgt != null) {
            writer.print("COLOR=\"#" + Tool.colorToHTMLString(fgt) +
                         "\" ");
         }

         if(fg2 != null) {
            writer.print("FACE=\"" + getFontName(fg2) + "\">");
            postCode = "</FONT>" + postCode;

            if((fg2.getStyle() & Font.BOLD) != 0) {
               writer.print("<B>");
               postCode = "</B>" + postCode;
            }

            if((fg2.getStyle() & Font.ITALIC) != 0) {
               writer.print("<I>");
               postCode = "</I>" + postCode;
            }

            if((fg2.getStyle() & 0x10) != 0) {
               writer.print("<U>");
               postCode = "</U>" + postCode;
            }

            if((fg2.getStyle() & 0x20) != 0) {
               writer.print("<STRIKE>");
               postCode = "</STRIKE>" + postCode;
            }

            if((fg2.getStyle() & 0x40) != 0) {
               writer.print("<SUP>");
               postCode = "</SUP>" + postCode;
            }

            if((fg2.getStyle() & 0x80) != 0) {
               writer.print("<SUB>");
               postCode = "</SUB>" + postCode;
            }

            // Style bits 0x200 (written as small-caps in writeStyles) and 0x400 both upper-case
            // the text.
            if((fg2.getStyle() & 0x200) != 0 ||
               (fg2.getStyle() & 0x400) != 0)
            {
               str = str.toUpperCase();
            }
         }
         else {
            writer.print(">");
            postCode = "</FONT>" + postCode;
         }
      }

      // An empty string becomes &nbsp; so the cell still has content; any other string is
      // HTML-encoded.
      str = (str.length() == 0) ? "&nbsp;" : Tool.encodeHTML(str, true);
      writer.println(str + postCode);
   }

   /**
    * Get the font spec of a table cell.
    * @param cellFont the cell font.
    * @param elemFont element font, used only if cellFont is null.
    * @return the font spec.
    */
   protected String getCellFontSpec(Font cellFont, Font elemFont) {
      // The class name uses the scaled size, matching the TD.sizeN rules from writeStyles. Without
      // any font, the fixed class size10 is used.
      if(cellFont != null) {
         return "class=size" + getFontSize(cellFont.getSize());
      }
      else if(elemFont != null) {
         return "class=size" + getFontSize(elemFont.getSize());
      }

      return "class=size10";
   }

   private static String encodeAttr(Object val) {
      // String.valueOf turns null into the text "null" before encoding.
      return Tool.encodeHTMLAttribute(String.valueOf(val));
   }

   private static String encodeText(Object val) {
      return Tool.encodeHTML(String.valueOf(val));
   }

   private void calculateFontFactors() {
      // Equal ratios mean a straight scale, so getFontSize uses fontratio directly.
      if(lfontratio == fontratio) {
         fontcoeff = 1;
         fontexp = 1;

         return;
      }

      // Use the three points (1, 1) (7, ratio*7) and (14, lRatio*14) to fit
      // f(x) = c * x ^ p by least squares on the logarithms, where
      // c = exp(b), b = (s2 - p * s1) / n,
      // p = (n*s12 - s1 * s2) / (n * s1_2 - s1 * s1), n = 3
      double[][] fps = {{1, 1}, {7, fontratio * 7}, {14, lfontratio * 14}};
      double s12 = 0, s1 = 0, s2 = 0, s1_2 = 0;

      for(int i = 0; i < 3; i++) {
         s12 += Math.log(fps[i][0]) * Math.log(fps[i][1]);
         s1 += Math.log(fps[i][0]);
         s2 += Math.log(fps[i][1]);
         s1_2 += Math.pow(Math.log(fps[i][0]), 2);
      }

      // With the default ratios 0.85 and 0.75, the fit gives an exponent of about 0.90 and a
      // coefficient of about 1.01.
      fontexp = (3 * s12 - s1 * s2) / (3 * s1_2 - Math.pow(s1, 2));
      fontcoeff = Math.exp((s2 - fontexp * s1) / 3);
   }

   /**
    * Given the font size in WYSIWYG window, return the size used in HTML.
    * @param fontsize real font size.
    * @return logical font size.
    */
   protected int getFontSize(int fontsize) {
      // With equal ratios the size is scaled linearly, for example 12 at 0.85 rounds to 10.
      // Otherwise the power curve applies: with the defaults, 12 maps to about 9.35 and rounds to
      // 9.
      if(lfontratio == fontratio) {
         return (int) Math.round(fontratio * fontsize);
      }

      return (int) Math.round(fontcoeff * Math.pow(fontsize, fontexp));
   }


   /**
    * Get the font name to use given an font object used in VW.
    */
   protected String getFontName(Font font) {
      String name = font.getName();
      // Lookup is case-insensitive, so "SansSerif" becomes Helvetica.
      Object str = fontnames.get(name.toLowerCase());

      return (str == null) ? name : (String) str;
   }

   /**
    * Get border style.
    * @param border one of PLAIN_BORDER, LOWERED_BORDER, RAISED_BORDER,
    * ETCHED_LOWERED_BORDER and ETCHED_RAISED_BORDER.
    * @return HTML attribuates of this border.
    */
   protected String getBorderStyle2(int border, String location, Color color) {
      // Results are cached per writer by border code, side and colour RGB; with no colour the key
      // is just code and side, such as "4097top".
      String key = border + location;

      if(color != null) {
         key += color.getRGB();
      }

      String style = (String) stylecache.get(key);

      if(style != null) {
         return style;
      }

      StringBuffer buff = new StringBuffer("border-" + location + "-style: " +
                                        getBorderStyle(border) + "; ");
      if(color != null) {
         buff.append("border-" + location + "-color: #" +
            Tool.colorToHTMLString(color) + "; ");      
      }

      // The width is the code's line width rounded up and is written without a unit.
      int size = (int) Math.ceil(Common.getLineWidth(border));
      buff.append(" border-" + location + "-width: " + size + ";");

      style = buff.toString();
      stylecache.put(key, style);

      return style;
   }

   /**
    * Get the border style from current border style.
    */
   protected String getBorderStyle(int border) {
      String borderStyle = null;

      // Codes without a case, including any new ones, fall back to solid.
      switch(border) {
      case 0:
         borderStyle = "none ";
         break;
      case 4097:
         borderStyle = "solid ";
         break;
      case 4098:
         borderStyle = "solid ";
         break;
      case 4099:
         borderStyle = "solid ";
         break;
      case 4113:
         borderStyle = "dotted ";
         break;
      case 4145:
         borderStyle = "dashed ";
         break;
      case 4193:
         borderStyle = "dashed ";
         break;
      case 4241:
         borderStyle = "dashed ";
         break;
      case 8195:
         borderStyle = "double ";
         break;
      case 24578:
         borderStyle = "ridge ";
         break;
      case 24579:
         borderStyle = "outset ";
         break;
      case 40962:
         borderStyle = "groove ";
         break;
      case 40963:
         borderStyle = "inset ";
         break;
      default:
         borderStyle = "solid ";
      }

      return borderStyle;
   }

   /**
    * Get the <a> tag for a zoom element.
    * @param p the paintable object being processed.
    */
   protected String getElementSpecialTag(Paintable p) {
      // Returns null here, meaning no extra tag; subclasses can override it.
      return null;
   }

   /**
    * Get the <a> tag for a zoomable painter element.
    * @param p the PainterPaintable object being processed.
    */
   protected String getPainterSpecialTag(PainterPaintable p) {
      // Returns null here, so writePainter writes the image without a wrapping tag and without alt
      // text.
      return null;
   }

   /**
    * Write the <a> tag for a zoomable table cell (<TD>)
    * @param writer the PrintWriter object being written to.
    * @param tp the TablePaintable object being processsed.
    * @param row the row number of the cell.
    * @param col the column number of the cell.
    * @param val the value of the cell.
    */
   protected String writeCellSpecialTag(PrintWriter writer, TablePaintable tp,
      int row, int col, Object val)
   {
      // Opens a link from the cell's hyperlink and returns its closing tag for writeCellContent;
      // cells without a link get null.
      Hyperlink.Ref link = tp.getHyperlink(row, col);

      if(link != null) {
         writer.print("<a href='" + Util.createURL(link) + "'>");
         return "</a>";
      }

      return null;
   }

   /**
    * Return if in Compose Time.
    * @return if isComposeTime.
    */
   public boolean isComposeTime() {
      // Returns false here; when an override returns true, writePainter disables form controls and
      // drops their submit handlers.
      return false;
   }

   /**
    * Get the URI for an image file.
    * @param name the image file name.
    * @return the URI.
    */
   protected abstract String getImageURI(String name);

   /**
    * Write the html page (not only contents, must include header
    * and footer).
    *
    * @param writer an instance of PrintWriter.
    */
   public void writePage(PrintWriter writer) {
      // The outer table is sized from the page dimension times the ratios, without the offsets. A
      // SingleStylePage gets no fixed height.
      int h = (int) (page.getPageDimension().height * yratio);
      int w = (int) (page.getPageDimension().width * xratio);

      String hs = (page instanceof ReportGenerator.SingleStylePage) ? "" : ("HEIGHT=" + h);
      writer.println("<TABLE " + hs + " WIDTH=" + w +
                     " BORDER=0 CELLSPACING=0 CELLPADDING=0");

      if(pagebg instanceof Color) {
         writer.print(" BGCOLOR=#" + Tool.colorToHTMLString((Color) pagebg));
      }
      else if(pagebg instanceof Image) {
         String src = writeImage((Image) pagebg);
         writer.print(" background=\"" + getImageURI(src) + "\"");

         // Background layout 2 shows the image once, centred, over white.
         if(page.getBackgroundLayout() == 2) {
            writer.print(" style=\"{background-repeat: no-repeat; " + 
               "background-color: white;background-position: center;}\"");
         }
      }

      writer.println("><TR><TD valign=top>");
      writer.print("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");

      // These track which columns and rows already carry an explicit size, so each grid line gets
      // a WIDTH or HEIGHT from the first cell that needs one.
      BitSet col = new BitSet();
      BitSet row = new BitSet();

      for(int i = 0; i < matrix.length; i++) {
         writer.println("<TR>");

         for(int j = 0; j < matrix[i].length; j++) {
            Dimension dim = spans[i][j];

            // Empty cells are skipped when covered by a span. Once their row and column are both
            // sized, an empty cell writes nothing for MIN_VALUE, a colspan for values below -1, or
            // a bare TD for -1. Before that, it writes a sized TD and marks its row and column.
            if(matrix[i][j] < 0) {
               if(spanmap.get(new Point(j, i)) == null) {
                  if(col.get(j) && row.get(i)) {
                     if(matrix[i][j] > Integer.MIN_VALUE) {
                        if(matrix[i][j] < -1) {
                           writer.print("<TD colspan=" + (-matrix[i][j]) + "></TD>");
                        }
                        else {
                           writer.print("<TD></TD>");
                        }
                     }
                  }
                  else {
                     Dimension dim2 = getCellSize(xv, yv, i, j);
                     writer.print("<TD WIDTH=" + dim2.width + " HEIGHT=" +
                        dim2.height + "></TD>");
                     col.set(j);
                     row.set(i);
                  }
               }
            }
            else {
               // The id matches the CSS rule from writeStyles, and the tag is left open for
               // writePaintable to finish.
               writer.print("<TD nowrap ID=\"divArea" + pn + "_" + matrix[i][j] + "\"");

               // Spanning cells take COLSPAN and ROWSPAN; single cells add a size only while their
               // row or column is still unsized, and do not mark it.
               if(dim != null && (dim.width > 1 || dim.height > 1)) {
                  writer.print(" COLSPAN=" + (dim.width) +
                               " ROWSPAN=" + (dim.height));
               }
               else if(!col.get(j) || !row.get(i)) {
                  Dimension dim2 = getCellSize(xv, yv, i, j);
                  writer.print(" width=" + dim2.width + " height=" + dim2.height);
               }

               writer.print(" valign=top ");

               writePaintable(writer, matrix[i][j]);
               writer.println("</TD>");
            }
         }

         writer.println("</TR>");
      }

      writer.println("</TABLE>");
      writer.println("</TD></TR></TABLE>");
   }

   /**
    * Write a section.
    * @param writer the PrintWriter to write to.
    * @param sb the section being written.
    */
   protected void writeSection(PrintWriter writer, SectionPaintable sb) {
      // The section's entry is found by identity; each band becomes one table row holding a
      // container cell with that band's borders, background and separators.
      for(int i = 0; i < sectionVec.size(); i++) {
         Vector pv = (Vector) sectionVec.elementAt(i);

         if(sb != pv.elementAt(0)) {
            continue;
         }

         Rectangle rect = sb.getBounds();
         writer.println("<table width=\"100%\" height=" +
                        (rect.height * yratio) + " CELLSPACING=\"0\" " +
                        "CELLPADDING=\"0\" border=\"0\">");

         for(int j = 0; j < sb.getSectionBandCount(); j++) {
            Rectangle rect2 = sb.getSectionBandBounds(j);
            int left = sb.getLeftBorder(j);
            int top = sb.getTopBorder(j);
            int right = sb.getRightBorder(j);
            int bottom = sb.getBottomBorder(j);

            Object bg = sb.getBackground(j);
            writer.print("<tr>");
            writeContainer(writer, rect2, sb, pv, bg, top, left, bottom,
               right, sb.getTopBorderColor(j), sb.getLeftBorderColor(j),
               sb.getBottomBorderColor(j), sb.getRightBorderColor(j),
               null, j, false);
            writer.print("</tr>");
         }

         writer.println("</table>");
      }
   }

   /**
    * Write a grid.
    * @param writer the PrintWriter to write to.
    * @param grid the grid being written.
    */
   protected void writeGrid(PrintWriter writer, GridPaintable grid) {
      // Only grid rows from getTopRow to getTopRow plus getRowCount are written.
      for(int i = 0; i < sectionVec.size(); i++) {
         Vector pv = (Vector) sectionVec.elementAt(i);

         if(grid != pv.elementAt(0)) {
            continue;
         }

         Rectangle rect = grid.getBounds();
         writer.println("<table width=" + (rect.width * xratio) +
                        " height=" + (rect.height * yratio) + " CELLSPACING=\"0\" " +
                        "CELLPADDING=\"0\" border=\"0\">");

         for(int y = grid.getTopRow();
        y < grid.getTopRow() + grid.getRowCount(); y++)
         {
            writer.print("<tr>");

            for(int x = 0; x < grid.getColCount(); x++) {
               boolean redundant = true;
               Rectangle span = grid.getCellSpan(y, x);

               if(span != null) {
                  // A cell is written when it has no span, or when it is the span's first column
                  // and either the span's first row or the grid's top row; the last case lets a
                  // span that starts above the visible rows still appear.
                  redundant = ((span.y == 0 || y == grid.getTopRow()) && span.x == 0);
               }

               if(!redundant) {
                  continue;
               }

               Rectangle rect2 = grid.getCellBounds(y, x);
               Insets border = grid.getCellBorder(y, x);

               // A cell without border insets is treated as having none, so no border style is
               // written.
               if(border == null) {
                  border = new Insets(0, 0, 0, 0);
               }

               int left = border.left;
               int top = border.top;
               int right = border.right;
               int bottom = border.bottom;

               Color c = grid.getCellBorderColor(y, x);
               Object bg = grid.getCellBackground(y, x);

               writeContainer(writer, rect2, grid, pv, bg, top, left,
                  bottom, right, c, c, c, c, span, -1, true);
            }

            writer.print("</tr>");
         }

         writer.println("</table>");
      }
   }

   /**
    * Returns the innermost container holding paintable k, searching only entries registered before
    * k's own entry. A grid can only sit in a section, and for grids the containment test has no
    * height tolerance.
    */
   private Paintable findContainer(int k, boolean save) {
      Paintable cp = page.getPaintable(k);
      Rectangle rect = cp.getBounds();

      Paintable pc = null;
      Rectangle pcbound = new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
      boolean grid = cp instanceof GridPaintable;
      // when testing grid, innermost grid must contain the paintable, inner
      // and outer grid are distinguished by partial containment
      int diff = grid ? 0 : 1;

      for(int i = 0; i < sectionVec.size(); i++) {
         Vector pv = (Vector) sectionVec.elementAt(i);
         Paintable p = (Paintable) pv.elementAt(0);

         // Reaching the paintable's own entry ends the search, so a container can only sit inside
         // containers that come earlier in page order.
         if(cp == p) {
            break;
         }

         if(grid && !(p instanceof SectionPaintable)) {
            continue;
         }

         Rectangle rect2 = p.getBounds();

         // A candidate must contain the paintable and lie within the best container so far, so the
         // last match is the innermost.
         if(contains(rect2, rect, diff) &&
            contains(pcbound, rect2, diff))
         {
            // A first paintable whose bounds exactly equal a container's stays top-level.
            if(rect2.equals(rect) && k == 0) {
               return null;
            }

            // With save, k is appended to every matching container, not just the innermost one;
            // writeContainer filters these again by asking which container is innermost.
            if(save) {
               pv.add(new Integer(k));
            }

            pc = p;
            pcbound = rect2;
         }
      }

      return pc;
   }

   /**
    * Builds a container's own grid from its bounds. Only children whose innermost container is the
    * parent are kept, and for grids a child inside a nested section is dropped. The children are
    * then placed with the same matrix, span and postProcess steps as layoutPage and written in a
    * nested table inside one cell.
    */
   private void writeContainer(PrintWriter writer, Rectangle bbounds,
      Paintable parent, Vector pv, Object bg, int top, int left,
      int bottom, int right, Color topc, Color leftc, Color bottomc,
      Color rightc, Rectangle marea, int j, boolean grid)
   {
      Vector xv2 = new Vector();
      Vector yv2 = new Vector();
      Vector v = new Vector();
      xv2.addElement(new Integer(bbounds.x));
      yv2.addElement(new Integer(bbounds.y));
      xv2.addElement(new Integer(bbounds.x + bbounds.width));
      yv2.addElement(new Integer(bbounds.y + bbounds.height));
      v.addElement(pv.elementAt(0));

      for(int k = 1; k < pv.size(); k++) {
         int pn = ((Integer) pv.elementAt(k)).intValue();
         Paintable cp = page.getPaintable(pn);

         // Children without a report element are skipped unless they are grids.
         if(cp.getElement() == null && !(cp instanceof GridPaintable)) {
            continue;
         }

         Rectangle bounds = cp.getBounds();

         if(bounds.width == 0 || bounds.height == 0) {
            continue;
         }

         if(!contains(bbounds, bounds, 1)) {
            continue;
         }

         Paintable pc = findContainer(pn, false);

         if(grid && (pc instanceof SectionPaintable) ||
            parent != null && parent != pc)
         {
            continue;
         }

         int[] tx = {bounds.x, bounds.x + bounds.width};
         int[] ty = {bounds.y, bounds.y + bounds.height};

         adjust(xv2, yv2, tx, ty);
         v.addElement(pv.elementAt(k));
      }

      pv = v;
      // Container grids split wide columns with a larger minimum piece width of 20.
      breakCells(xv2, yv2, 20);
      int[][] matrix2 = new int[yv2.size() - 1][xv2.size() - 1];
      Dimension[][] spans2 = new Dimension[yv2.size() - 1][xv2.size() - 1];
      Hashtable spanmap2 = new Hashtable();

      for(int i = 0; i < matrix2.length; i++) {
         for(int i2 = 0; i2 < matrix2[i].length; i2++) {
            matrix2[i][i2] = -1;
         }
      }

      for(int i = 1; i < pv.size(); i++) {
         int pn = ((Integer) pv.elementAt(i)).intValue();
         Paintable cp = page.getPaintable(pn);
         Rectangle bounds = cp.getBounds();

         int yn = find(yv2, bounds.y, 0, true);
         int xn = find(xv2, bounds.x, 0, true);
         int yn2 = find(yv2, bounds.y + bounds.height, yn, false);
         int xn2 = find(xv2, bounds.x + bounds.width, xn, false);
         int rowspan = yn2 - yn;
         int colspan = xn2 - xn;
         matrix2[yn][xn] = ((Integer) pv.elementAt(i)).intValue();

         if(rowspan > 0 || colspan > 0) {
            spans2[yn][xn] = new Dimension(colspan, rowspan);

            for(int x = 0; x < rowspan; x++) {
               for(int y = 0; y < colspan; y++) {
                  if(x > 0 || y > 0) {
                     spanmap2.put(new Point(xn + y, yn + x), "");
                  }
               }
            }
         }
      }

      postProcess(matrix2);
      writer.print("<td valign=top");

      // marea is the grid cell's span, turned into rowspan and colspan on the container cell.
      if(marea != null) {
         if(marea.height > 1) {
            writer.print(" rowspan=" + marea.height);
         }

         if(marea.width > 1) {
            writer.print(" colspan=" + marea.width);
         }
      }

      if(bg instanceof Color) {
         writer.print(" bgcolor=#" + Tool.colorToHTMLString((Color) bg));
      }
      else if(bg instanceof Image) {
         String src = writeImage((Image) bg);
         writer.print(" background=\"" + getImageURI(src) + "\"");
      }

      // Only non-zero sides get a CSS border.
      if(isTableCSS()) {
         writer.print(" style=\"");

         if(top != 0) {
            writer.print(getBorderStyle2(top, "top", topc));
         }

         if(left != 0) {
            writer.print(getBorderStyle2(left, "left", leftc));
         }

         if(right != 0) {
            writer.print(getBorderStyle2(right, "right", rightc));
         }

         if(bottom != 0) {
            writer.print(getBorderStyle2(bottom, "bottom", bottomc));
         }

         writer.println("\">");
      }
      else {
         writer.println(">");
      }

      HashMap sb = new HashMap();

      // For a section band, each visible separator is keyed by its absolute x position; cells
      // whose right grid line lands exactly on that position get the separator as a right border.
      if(j >= 0) {
         SectionPaintable sb2 = (SectionPaintable) parent;

         for(int k = 0; k < sb2.getSeparatorCount(j); k++) {
            int border = sb2.getSeparatorBorder(j, k);

            if(border != 0) {
               Object key = new Integer(bbounds.x +
                                        sb2.getSeparatorPosition(j, k));
               Object val = new Object[] {new Integer(border),
                                          sb2.getSeparatorColor(j, k)};
               sb.put(key, val);
            }
         }
      }

      writer.print("<table width=" + (bbounds.width * xratio) +
         " height=" + (bbounds.height * yratio) + " CELLSPACING=0 CELLPADDING=0>");

      BitSet col = new BitSet();
      BitSet row = new BitSet();

      for(int i = 0; i < matrix2.length; i++) {
         writer.println("<tr>");

         for(int j2 = 0; j2 < matrix2[i].length; j2++) {
            Object[] border = (Object[]) sb.get(xv2.get(j2 + 1));
            String bstyle = "";

            if(border != null) {
               bstyle = " style=\"" + getBorderStyle2(
                  ((Integer) border[0]).intValue(), "right", (Color) border[1]) +
                  "\"";
            }

            if(matrix2[i][j2] < 0) {
               if(spanmap2.get(new Point(j2, i)) == null) {
                  if(col.get(j2) && row.get(i)) {
                     if(matrix2[i][j2] > Integer.MIN_VALUE) {
                        if(matrix2[i][j2] < -1) {
                           writer.print("<TD colspan=" + (-matrix2[i][j2]) + "></TD>");
                        }
                        else {
                           writer.print("<TD" + bstyle + "></TD>");
                        }
                     }
                  }
                  else {
                     Dimension dim2 = getCellSize(xv2, yv2, i, j2);
                     writer.print("<TD WIDTH=" + dim2.width + " HEIGHT=" +
                        dim2.height + bstyle + "></TD>");
                     col.set(j2);
                     row.set(i);
                  }
               }
            }
            else {
               // This pn is the page-number field; the loop-local pn above held paintable indices
               // and is out of scope here.
               writer.print("<td nowrap ID=\"divArea" + pn + "_" + matrix2[i][j2] + "\"" +
                  bstyle);
               Dimension dim = spans2[i][j2];

               if(dim != null && (dim.width > 1 || dim.height > 1)) {
                  writer.print(" COLSPAN=" + (dim.width) +
                               " ROWSPAN=" + (dim.height));
               }
               else if(!col.get(j2) || !row.get(i)) {
                  Dimension dim2 = getCellSize(xv2, yv2, i, j2);
                  writer.print(" width=" + dim2.width + " height=" + dim2.height);
               }

               writer.print(" valign=top ");
               writePaintable(writer, matrix2[i][j2]);
               writer.print("</td>");
            }
         }

         writer.println("</tr>");
      }

      writer.println("</table></td>");
   }

   /**
    * Inserts each edge into the sorted list by scanning from the end. An x edge within 5 of an
    * existing line, or a y edge within 2, snaps to it. Example: with xv=[0,100], 103 adds nothing,
    * 150 gives [0,100,150], and -10 is inserted at the front.
    */
   private static void adjust(Vector xv, Vector yv, int[] tx, int[] ty) {
      for(int k = 0; k < tx.length; k++) {
         int i = 0;

         for(i = xv.size() - 1; i >= 0; i--) {
            int y = ((Integer) xv.elementAt(i)).intValue();

            if(Math.abs(tx[k] - y) < 5) {
               break;
            }
            else if(tx[k] > y) {
               xv.insertElementAt(new Integer(tx[k]), i + 1);
               break;
            }
         }

         if(i < 0) {
            xv.insertElementAt(new Integer(tx[k]), 0);
         }
      }

      for(int k = 0; k < ty.length; k++) {
         int i = 0;

         for(i = yv.size() - 1; i >= 0; i--) {
            int x = ((Integer) yv.elementAt(i)).intValue();

            if(Math.abs(ty[k] - x) < 2) {
               break;
            }
            else if(ty[k] > x) {
               yv.insertElementAt(new Integer(ty[k]), i + 1);
               break;
            }
         }

         if(i < 0) {
            yv.insertElementAt(new Integer(ty[k]), 0);
         }
      }
   }

   private static void breakCells(Vector xv, Vector yv, int limit) {
      // Each gap wider than the narrowest gap so far is split into pieces of width max(limit,
      // tw/(tw/prgap)). Example: [0,10,100] with limit 5 gives pieces of 10 and becomes
      // [0,10,20,...,80,100]. A gap that is not wider becomes the new reference.
      int prgap = (xv.size() > 1) ?
         ((Integer) xv.elementAt(1)).intValue() -
         ((Integer) xv.elementAt(0)).intValue() : 0;

      for(int x = 2; x < xv.size(); x++) {
         int xg = ((Integer) xv.elementAt(x - 1)).intValue();
         int tw = ((Integer) xv.elementAt(x)).intValue() - xg;

         if(tw > prgap) {
            int g = Math.max(limit, tw / (tw / prgap));
            int k = (tw - prgap) / g;

            for(int y = 0; y < k - 1; y++) {
               xg += g;
               // The index is advanced past each inserted line so the outer loop continues after
               // the new lines.
               xv.insertElementAt(new Integer(xg), x++);
            }
         }
         else {
            prgap = tw;
         }
      }
   }

   Dimension getCellSize(Vector xv, Vector yv, int i, int j) {
      Dimension dim2 = new Dimension();
      dim2.width = ((Integer) xv.elementAt(j + 1)).intValue() -
         ((Integer) xv.elementAt(j)).intValue();
      dim2.width = (int) (dim2.width * xratio);
      dim2.height = ((Integer) yv.elementAt(i + 1)).intValue() -
         ((Integer) yv.elementAt(i)).intValue();
      dim2.height = (int) (dim2.height * yratio);

      return dim2;
   }

   /**
    * Returns the index of the grid line nearest y, scanning from off and stopping at the first
    * line beyond y. Ties keep the earlier index. With comp the last line is excluded. Example:
    * [0,100,200] gives 1 for y=150 and 2 for y=160.
    */
   private static int find(Vector v, int y, int off, boolean comp) {
      int dist = Integer.MAX_VALUE;
      int idx = off;
      int up = (comp) ? v.size() - 1 : v.size();

      for(int i = off; i < up; i++) {
         int x = ((Number) v.elementAt(i)).intValue();

         if(Math.abs(x - y) < dist) {
            dist = Math.abs(x - y);
            idx = i;
         }

         if(y < x) {
            break;
         }
      }

      return idx;
   }

   private static boolean contains(Rectangle rect, Rectangle rect2, int div) {
      // Tests rect2 shrunk by 1 in width and by 2*div in height (at least 1), so a child may
      // overhang the right edge by 1 and the bottom by 2*div and still count as contained.
      return rect.contains(rect2.x, rect2.y, rect2.width - 1,
                           Math.max(1, rect2.height - div * 2));
   }

   protected StylePage page;
   /**
    * Horizontal and vertical factors from page units to HTML pixels.
    */
   protected double xratio;
   protected double yratio;
   /**
    * Font scales for size 7 and size 14, feeding the curve from calculateFontFactors.
    */
   protected double fontratio;
   protected double lfontratio;
   /**
    * Scales the form table width and the pixel widths of CSS table cells.
    */
   protected double tableratio;
   /**
    * Shift applied to the composite background drawing and added to its size.
    */
   protected int yoffset;
   protected int xoffset;
   /**
    * A Color or Image chosen by writeStyles and used by writePage as the page table's background.
    */
   protected Object pagebg;
   protected int pn;
   /**
    * Unit appended to CSS font sizes: "pt", or "px" when logical font sizes are off.
    */
   protected String fontPt;
   protected boolean scaleimage;

   /**
    * Page cell grid, rows first: a paintable index, -1 for empty, -n for n merged trailing empty
    * cells, or MIN_VALUE for cells merged away.
    */
   private int[][] matrix;
   /**
    * (colspan, rowspan) stored at each paintable's origin cell.
    */
   private Dimension[][] spans;
   /**
    * Keys are Point(column, row) for cells covered by another cell's span.
    */
   private Hashtable spanmap;
   /**
    * Sorted x grid lines in page units; yv holds the y lines.
    */
   private Vector xv;
   private Vector yv;
   /**
    * One Vector per section or grid: the container first, then Integer page indices of paintables
    * found inside it.
    */
   private Vector sectionVec;
   /**
    * Counter for image map names, starting at map1.
    */
   private int currmap;
   /**
    * Border CSS text cached by getBorderStyle2.
    */
   private Hashtable stylecache;
   private boolean cssTable;
   /**
    * Exponent and coefficient of the font size curve used by getFontSize.
    */
   private double fontexp;
   private double fontcoeff;

   /**
    * Paints a tab paintable as a white box with a horizontal line of its fill style along the
    * bottom edge, raised by the line width so the line stays inside. The preferred size is the
    * paintable's bounds.
    */
   static public class TabPainter implements Painter {
      public TabPainter(TabPaintable pt) {
         this.pt = pt;
      }

      public void paint(Graphics g, int x, int y, int width, int height) {
         int fill = pt.getFill();
         float y2 = y + height - Common.getLineWidth(fill);
         g.setColor(Color.white);
         g.fillRect(x, y, width, height);
         g.setColor(pt.getElement().getForeground());
         Common.drawHLine(g, y2, x, x + width, fill, 0, 0);
      }

      public boolean isScalable() {
         return true;
      }

      public java.awt.Dimension getPreferredSize() {
         Rectangle bounds = pt.getBounds();
         return new java.awt.Dimension(bounds.width, bounds.height);
      }

      TabPaintable pt;
   };
}

/*
 * Turns report pages into one SVG document on the stream held in output. generate either lays out
 * the whole report or takes the given pages, sizes a canvas that stacks them vertically with GAP
 * points around each, and paints each page into its own translated group. Painting goes through
 * SVGGraphics, which keeps the drawing state in its EmptyGraphics base and turns shape, string and
 * image calls into path, text or image elements. All graphics of one generate call share an
 * SVGDocument, so they write to one writer and reuse each clip path by id. The stream is flushed
 * at the end but not closed.
 */
package fendato.report.io;

import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.internal.EmptyGraphics;
import fendato.report.internal.ReportGenerator;
import fendato.util.Tool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.AttributedCharacterIterator;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SVGGenerator writes the pages of a report as a Scalable Vector Graphics
 * image: the pages one below the other, each painted as it is printed,
 * with the text as SVG text, lines and shapes as SVG paths and pictures
 * as embedded PNG images. The units are points.
 */
public class SVGGenerator implements Generator {
   /**
    * Create a generator writing to an output stream.
    * @param output the stream the SVG is written to.
    */
   public SVGGenerator(OutputStream output) {
      // Only stores the stream; nothing is written until generate runs, so the stream can be
      // replaced with setOutput between calls.
      setOutput(output);
   }

   /**
    * Set the stream to write the SVG to.
    */
   public void setOutput(OutputStream output) {
      // Takes effect at the next generate call, which wraps whatever stream is set at that moment
      // in a new UTF-8 writer.
      this.output = output;
   }

   /**
    * Get the stream the SVG is written to.
    */
   public OutputStream getOutput() {
      return output;
   }

   /**
    * Write all pages of a report.
    */
   public void generate(ReportSheet sheet) throws IOException {
      // Passing null makes the two-argument version lay out the whole report itself.
      generate(sheet, null);
   }

   /**
    * Write pages of a report.
    * @param sheet the report.
    * @param pages the pages (StylePage), null for all pages of the report.
    */
   public void generate(ReportSheet sheet, Enumeration pages)
      throws IOException
   {
      // With null pages the report is laid out here. Otherwise an empty vector is filled from the
      // enumeration, in the order given, and the sheet is not laid out, so the caller's pages are
      // written as they are.
      Vector all = (pages == null) ? ReportGenerator.generateAll(sheet) :
         new Vector();

      while(pages != null && pages.hasMoreElements()) {
         all.addElement(pages.nextElement());
      }

      // Canvas size: the widest page plus GAP on both sides, and the sum of page heights with a
      // GAP above each page and below the last. For pages 612x792 and 595x842 that is width
      // 612+20=632 and height 10+802+852=1664; with no pages it is 20 by 10.
      int width = 0;
      int height = GAP;

      for(int i = 0; i < all.size(); i++) {
         Dimension size = ((StylePage) all.elementAt(i)).getPageDimension();

         width = Math.max(width, size.width);
         height += size.height + GAP;
      }

      width += GAP * 2;

      // A new writer is made for each call. It is flushed at the end but not closed, so the caller
      // keeps the stream. The document object shares this writer with every graphics created
      // below.
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(output,
         Charset.forName("UTF8")));
      SVGDocument doc = new SVGDocument(writer);

      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      // width and height carry pt units while viewBox uses the same plain numbers, so one user
      // unit is one point and all coordinates written later are in points.
      writer.println("<svg xmlns=\"http://www.w3.org/2000/svg\" " +
                     "xmlns:xlink=\"http://www.w3.org/1999/xlink\" " +
                     "version=\"1.1\" width=\"" + width + "pt\" height=\"" +
                     height + "pt\" viewBox=\"0 0 " + width + " " + height +
                     "\">");
      // The grey backdrop fills the whole canvas and shows in the gaps between pages.
      writer.println("<rect width=\"100%\" height=\"100%\" fill=\"#c0c0c0\"/>");

      // Top of the current page. For the two pages above it is 10 for the first and 10+792+10=812
      // for the second, matching the running sum in the size loop.
      int y = GAP;

      for(int i = 0; i < all.size(); i++) {
         StylePage page = (StylePage) all.elementAt(i);
         Dimension size = page.getPageDimension();

         // The group's translate puts the page's origin at its corner on the canvas, so everything
         // the page paints uses page coordinates starting at 0,0. Ids count from page1.
         writer.println("<g id=\"page" + (i + 1) + "\" transform=\"translate(" +
                        GAP + "," + y + ")\">");
         writer.println("<rect width=\"" + size.width + "\" height=\"" +
                        size.height + "\" fill=\"#ffffff\"/>");

         // A fresh graphics per page starts from the default state of EmptyGraphics, so no
         // transform, clip or color set on one page carries into the next. Only the clip table in
         // doc carries over, which keeps clip ids unique across the whole file.
         SVGGraphics g = new SVGGraphics(doc);

         // Elements drawn under this clip get a clip-path, so content past the page edge is cut
         // off instead of spilling into the gap or the next page.
         g.setClip(0, 0, size.width, size.height);
         page.paint(g);
         g.dispose();
         writer.println("</g>");
         // Advances past the page and its gap, the same step used when summing the height.
         y += size.height + GAP;
      }

      writer.println("</svg>");
      writer.flush();
   }

   /**
    * The output shared by the graphics of a document: the writer and the
    * clip paths written so far.
    */
   private static class SVGDocument {
      SVGDocument(PrintWriter writer) {
         this.writer = writer;
      }

      /**
       * The one writer that every SVGGraphics of a document prints to, so elements come out in the
       * order they are drawn.
       */
      PrintWriter writer;
      /**
       * Keyed by the path data string of a clip, so identical clips share one clipPath element.
       * Ids are clip1, clip2 and so on in order of first use, taken from the table size.
       */
      Hashtable clips = new Hashtable(); // path data -> clip path id
   }

   /**
    * A graphics that writes what is drawn on it as SVG elements. The state
    * (transform, clip, colors, font, stroke) is kept by EmptyGraphics.
    */
   private static class SVGGraphics extends EmptyGraphics {
      SVGGraphics(SVGDocument doc) {
         this.doc = doc;
      }

      /**
       * The copy writes into the same document and clip table. It starts with this graphics'
       * transform, clip, color, paint, font, stroke, composite, background and hints.
       */
      public Graphics create() {
         SVGGraphics g = new SVGGraphics(doc);

         g.setTransform(getTransform());
         g.setClip(getClip());
         g.setColor(getColor());
         g.setPaint(getPaint());
         g.setFont(getFont());
         g.setStroke(getStroke());
         g.setComposite(getComposite());
         g.setBackground(getBackground());
         g.setRenderingHints(getRenderingHints());

         return g;
      }

      public void draw(Shape shape) {
         // A stroke other than BasicStroke can't be expressed with SVG stroke attributes, so the
         // stroke computes its own outline and that outline is filled with the current paint
         // instead.
         Stroke stroke = getStroke();

         if(!(stroke instanceof BasicStroke)) {
            fill(stroke.createStrokedShape(shape));
            return;
         }

         BasicStroke bs = (BasicStroke) stroke;
         StringBuffer attrs = new StringBuffer("fill=\"none\"");
         float lw = bs.getLineWidth();

         // Stroke color and opacity come from the current paint; a gradient is drawn in its first
         // color only.
         attrs.append(" stroke=\"" + getColorString(getPaintColor()) + "\"");
         attrs.append(getOpacity("stroke-opacity", getPaintColor()));

         if(lw == 0) {
            // the thinnest line of the device
            attrs.append(" stroke-width=\"1\" vector-effect=\"non-scaling-stroke\"");
         }
         else {
            attrs.append(" stroke-width=\"" + fmt(lw) + "\"");
         }

         // Java end caps and joins map one to one onto the SVG keywords. square and miter cover
         // the remaining constants, CAP_SQUARE and JOIN_MITER.
         attrs.append(" stroke-linecap=\"" +
                      ((bs.getEndCap() == BasicStroke.CAP_BUTT) ? "butt" :
                       (bs.getEndCap() == BasicStroke.CAP_ROUND) ? "round" :
                       "square") + "\"");
         attrs.append(" stroke-linejoin=\"" +
                      ((bs.getLineJoin() == BasicStroke.JOIN_ROUND) ? "round" :
                       (bs.getLineJoin() == BasicStroke.JOIN_BEVEL) ? "bevel" :
                       "miter") + "\"");

         float[] dash = bs.getDashArray();

         // Dash lengths are joined with commas: a dash array 3,2 with phase 1 gives
         // stroke-dasharray 3,2 and stroke-dashoffset 1. A null or empty array leaves the line
         // solid.
         if(dash != null && dash.length > 0) {
            attrs.append(" stroke-dasharray=\"");

            for(int i = 0; i < dash.length; i++) {
               attrs.append((i > 0 ? "," : "") + fmt(dash[i]));
            }

            attrs.append("\" stroke-dashoffset=\"" + fmt(bs.getDashPhase()) +
                         "\"");
         }

         // The shape goes out untransformed; writeShape adds the current transform and clip as
         // attributes, so the line width scales with the transform as it does in Java2D.
         writeShape(shape, attrs.toString());
      }

      public void fill(Shape shape) {
         // Fill uses the same color and opacity rules as draw, with stroke none so the viewer adds
         // no outline.
         String attrs = "fill=\"" + getColorString(getPaintColor()) + "\"" +
            getOpacity("fill-opacity", getPaintColor()) + " stroke=\"none\"";

         writeShape(shape, attrs);
      }

      public void clearRect(int x, int y, int w, int h) {
         Paint paint = getPaint();

         // Fills with the background, or white when none is set, through fill, then restores the
         // paint.
         setPaint((getBackground() == null) ? Color.white : getBackground());
         fill(new Rectangle(x, y, w, h));
         setPaint(paint);
      }

      public void drawLine(int x1, int y1, int x2, int y2) {
         draw(new Line2D.Float(x1, y1, x2, y2));
      }

      public void fillRect(int x, int y, int w, int h) {
         fill(new Rectangle(x, y, w, h));
      }

      public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
         draw(new RoundRectangle2D.Float(x, y, w, h, aw, ah));
      }

      public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
         fill(new RoundRectangle2D.Float(x, y, w, h, aw, ah));
      }

      public void drawOval(int x, int y, int w, int h) {
         draw(new Ellipse2D.Float(x, y, w, h));
      }

      public void fillOval(int x, int y, int w, int h) {
         fill(new Ellipse2D.Float(x, y, w, h));
      }

      public void drawArc(int x, int y, int w, int h, int start, int extent) {
         // drawArc is open and fillArc is a pie, as the Graphics contract for arcs requires.
         draw(new Arc2D.Float(x, y, w, h, start, extent, Arc2D.OPEN));
      }

      public void fillArc(int x, int y, int w, int h, int start, int extent) {
         fill(new Arc2D.Float(x, y, w, h, start, extent, Arc2D.PIE));
      }

      public void drawPolygon(int[] xs, int[] ys, int n) {
         draw(new Polygon(xs, ys, n));
      }

      public void fillPolygon(int[] xs, int[] ys, int n) {
         fill(new Polygon(xs, ys, n));
      }

      public void drawPolyline(int[] xs, int[] ys, int n) {
         // A polyline is left open, unlike drawPolygon. With n 0 the path has no segments and
         // writeShape writes nothing; with n 1 only a moveto is written.
         GeneralPath path = new GeneralPath();

         for(int i = 0; i < n; i++) {
            if(i == 0) {
               path.moveTo(xs[i], ys[i]);
            }
            else {
               path.lineTo(xs[i], ys[i]);
            }
         }

         draw(path);
      }

      public void drawGlyphVector(GlyphVector gv, float x, float y) {
         // Glyphs are written as filled outlines, not as text, so they look the same without the
         // font.
         fill(gv.getOutline(x, y));
      }

      public void drawString(String str, int x, int y) {
         drawString(str, (float) x, (float) y);
      }

      public void drawString(AttributedCharacterIterator iter, int x, int y) {
         drawString(iter, (float) x, (float) y);
      }

      public void drawString(AttributedCharacterIterator iter, float x,
                             float y) {
         // Only the characters are kept. The iterator's font, color and other attributes are
         // dropped, and the current graphics state is used instead.
         StringBuffer buf = new StringBuffer();

         for(char ch = iter.first(); ch != AttributedCharacterIterator.DONE;
             ch = iter.next()) {
            buf.append(ch);
         }

         drawString(buf.toString(), x, y);
      }

      /**
       * Write a text as an SVG text, as wide as it is in the report.
       */
      public void drawString(String str, float x, float y) {
         // Empty and null strings produce no element.
         if(str == null || str.length() == 0) {
            return;
         }

         Font font = getFont();
         AffineTransform trans = new AffineTransform();

         // A font with its own transform, such as rotated or scaled text, has that transform
         // applied around the text origin. The origin is moved into trans and x and y become 0, so
         // the SVG text is placed by the transform alone.
         if(font.isTransformed()) {
            trans.translate(x, y);
            trans.concatenate(font.getTransform());
            x = 0;
            y = 0;
         }

         // The width Java measures for the string is written below as textLength, so the viewer
         // stretches or squeezes the text to the same width even when its font differs from the
         // report's.
         double width = font.getStringBounds(str, getFontRenderContext())
            .getWidth();
         String name = font.getName().toLowerCase();
         // Java logical font names map to SVG generic families. Any other name uses the escaped
         // family name, with sans-serif as the fallback.
         String family = name.equals("serif") || name.equals("timesroman") ?
            "serif" : name.equals("monospaced") ||
            name.equals("dialoginput") || name.equals("courier") ?
            "monospace" : name.equals("sansserif") || name.equals("dialog") ||
            name.equals("helvetica") ? "sans-serif" :
            Tool.escape(font.getFamily()) + ", sans-serif";
         StringBuffer text = new StringBuffer();

         for(int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            // Control characters below space become spaces, since they can't stand in the XML text
            // content.
            text.append(ch < ' ' ? ' ' : ch);
         }

         PrintWriter writer = doc.writer;
         String clip = getClipAttribute();
         String end = "</text>";

         // The clip is in the graphics' space, so a text with a transform of its own goes in a
         // group that holds the graphics' transform and the clip.
         if(trans.isIdentity()) {
            // With no font transform, the text element itself carries the graphics' transform
            // together with the clip.
            trans = getTransform();
         }
         else {
            writer.print("<g" + getTransformAttribute(getTransform()) + clip + ">");
            clip = "";
            end = "</text></g>";
         }

         writer.print("<text x=\"" + fmt(x) + "\" y=\"" + fmt(y) +
                      "\" font-family=\"" + family + "\" font-size=\"" +
                      fmt(font.getSize2D()) + "\"");

         if(font.isBold()) {
            writer.print(" font-weight=\"bold\"");
         }

         if(font.isItalic()) {
            writer.print(" font-style=\"italic\"");
         }

         writer.print(" fill=\"" + getColorString(getPaintColor()) + "\"" +
                      getOpacity("fill-opacity", getPaintColor()));

         // textLength is only written for a positive width, since a zero length would collapse the
         // text.
         if(width > 0) {
            writer.print(" textLength=\"" + fmt(width) +
                         "\" lengthAdjust=\"spacingAndGlyphs\"");
         }

         // xml:space preserve keeps runs of spaces, and the text is escaped for XML. Here trans is
         // either the graphics' transform or the font transform inside the group.
         writer.println(getTransformAttribute(trans) + clip +
                        " xml:space=\"preserve\">" +
                        Tool.escape(text.toString()) + end);
      }

      public boolean drawImage(Image img, AffineTransform xform,
                               ImageObserver obs) {
         // Copying xform into a fresh transform turns null into the identity, so writeImage then
         // uses only the graphics' transform. A non-identity xform goes into a group under the
         // graphics' transform.
         AffineTransform trans = new AffineTransform();

         if(xform != null) {
            trans.concatenate(xform);
         }

         writeImage(img, 0, 0, -1, -1, null, trans);
         return true;
      }

      public void drawImage(BufferedImage img, BufferedImageOp op, int x,
                            int y) {
         // The op is applied first, and the filtered result is written at x, y at its own size.
         writeImage((op == null) ? img : op.filter(img, null), x, y, -1, -1,
                    null, null);
      }

      public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
         // A RenderedImage that is not a BufferedImage is copied into one with the same color
         // model, so it can go through drawImage, which takes an Image.
         BufferedImage bimg = (img instanceof BufferedImage) ?
            (BufferedImage) img : new BufferedImage(img.getColorModel(),
               img.copyData(null), img.getColorModel().isAlphaPremultiplied(),
               null);

         drawImage(bimg, xform, null);
      }

      public void drawRenderableImage(RenderableImage img,
                                      AffineTransform xform) {
         // The default rendering is drawn with the same transform.
         drawRenderedImage(img.createDefaultRendering(), xform);
      }

      public boolean drawImage(Image img, int x, int y, ImageObserver obs) {
         writeImage(img, x, y, -1, -1, null, null);
         return true;
      }

      public boolean drawImage(Image img, int x, int y, Color bg,
                               ImageObserver obs) {
         writeImage(img, x, y, -1, -1, bg, null);
         return true;
      }

      public boolean drawImage(Image img, int x, int y, int w, int h,
                               ImageObserver obs) {
         writeImage(img, x, y, w, h, null, null);
         return true;
      }

      public boolean drawImage(Image img, int x, int y, int w, int h,
                               Color bg, ImageObserver obs) {
         writeImage(img, x, y, w, h, bg, null);
         return true;
      }

      public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                               int sx1, int sy1, int sx2, int sy2,
                               ImageObserver obs) {
         return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null,
                          obs);
      }

      /**
       * Draw a part of an image: the part is cut out of the image.
       */
      public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                               int sx1, int sy1, int sx2, int sy2, Color bg,
                               ImageObserver obs) {
         // An empty source rectangle draws nothing but still reports success.
         int sw = Math.abs(sx2 - sx1);
         int sh = Math.abs(sy2 - sy1);

         if(sw == 0 || sh == 0) {
            return true;
         }

         // Waits for the image to load, so its pixels are there when the part is copied.
         Common.waitForImage(img);

         // The source part is drawn into an ARGB image of the source size, so transparency is kept
         // and sx2 below sx1 flips it. For sx 10..50 and sy 0..20 the part is 40 by 20 and is then
         // written stretched to the destination box.
         BufferedImage part = new BufferedImage(sw, sh,
                                                BufferedImage.TYPE_INT_ARGB);
         Graphics g = part.getGraphics();

         g.drawImage(img, 0, 0, sw, sh, sx1, sy1, sx2, sy2, null);
         g.dispose();
         // The destination corners are normalized with min and abs into x, y, w, h.
         writeImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2),
                    Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), bg,
                    null);
         return true;
      }

      /**
       * Write an image as an embedded PNG.
       * @param w the width, -1 for the width of the image.
       * @param h the height, -1 for the height of the image.
       */
      private void writeImage(Image img, int x, int y, int w, int h,
                              Color bg, AffineTransform trans) {
         if(img == null) {
            return;
         }

         // Waiting first lets getWidth and getHeight report the real size instead of -1 for an
         // image still loading.
         Common.waitForImage(img);

         if(w < 0) {
            w = img.getWidth(null);
         }

         if(h < 0) {
            h = img.getHeight(null);
         }

         // An image whose size is still unknown or zero is skipped.
         if(w <= 0 || h <= 0) {
            return;
         }

         // A background color paints the box under the image through fill, with the paint restored
         // afterwards, so transparent pixels show bg.
         if(bg != null) {
            Paint paint = getPaint();

            setPaint(bg);
            fill(new Rectangle(x, y, w, h));
            setPaint(paint);
         }

         ByteArrayOutputStream buf = new ByteArrayOutputStream();

         try {
            // If the PNG can't be written, the error is logged and no element is written; drawing
            // goes on with the next call.
            Common.writePNG(img, buf, true);
         }
         catch(IOException ex) {
            ReportLog.print(ex, 4);
            return;
         }

         String clip = getClipAttribute();
         String end = "\"/>";

         // The clip is in the graphics' space, so an image with a transform of its own goes in a
         // group that holds the graphics' transform and the clip.
         if(trans == null || trans.isIdentity()) {
            // Images with no transform of their own get the graphics' transform and the clip on
            // the image element itself.
            trans = getTransform();
         }
         else {
            doc.writer.print("<g" + getTransformAttribute(getTransform()) + clip + ">");
            clip = "";
            end = "\"/></g>";
         }

         // preserveAspectRatio none stretches the PNG to exactly w by h, as the Java drawImage
         // calls do.
         doc.writer.println("<image x=\"" + x + "\" y=\"" + y + "\" width=\"" +
            w + "\" height=\"" + h + "\" preserveAspectRatio=\"none\"" +
            getTransformAttribute(trans) + clip +
            " xlink:href=\"data:image/png;base64," +
            Base64.getEncoder().encodeToString(buf.toByteArray()) + end);
      }

      /**
       * Write a shape as an SVG path.
       */
      private void writeShape(Shape shape, String attrs) {
         // Path data is in the shape's own coordinates, and the transform goes into the attribute.
         // A shape with no segments gives empty data and writes nothing.
         String data = getPathData(shape);

         if(data.length() == 0) {
            return;
         }

         // Even-odd shapes get the SVG evenodd rule. Nonzero is the SVG default, so WIND_NON_ZERO
         // needs no attribute.
         String rule = (shape.getPathIterator(null).getWindingRule() ==
                        PathIterator.WIND_EVEN_ODD) ? " fill-rule=\"evenodd\"" : "";

         doc.writer.println("<path d=\"" + data + "\" " + attrs + rule +
                            getTransformAttribute(getTransform()) +
                            getClipAttribute() + "/>");
      }

      /**
       * The clip-path attribute of the current clip; the clip path is
       * written the first time it is used.
       */
      private String getClipAttribute() {
         // A null clip means no clipping and no attribute.
         Shape clip = getClip();

         if(clip == null) {
            return "";
         }

         String data = getPathData(clip);
         String id = (String) doc.clips.get(data);

         // The clipPath is printed just before the first element that uses it, and userSpaceOnUse
         // puts its coordinates in the user space of the element that refers to it. The first clip
         // of a document gets clip1; a later page of the same size has the same page clip data and
         // reuses clip1.
         if(id == null) {
            id = "clip" + (doc.clips.size() + 1);
            doc.clips.put(data, id);
            doc.writer.println("<clipPath id=\"" + id +
                               "\" clipPathUnits=\"userSpaceOnUse\">" +
                               "<path d=\"" + data + "\"/></clipPath>");
         }

         return " clip-path=\"url(#" + id + ")\"";
      }

      /**
       * The transform attribute of a transform, empty for none.
       */
      private static String getTransformAttribute(AffineTransform t) {
         if(t == null || t.isIdentity()) {
            return "";
         }

         // A pure translation writes the short translate form. Anything else writes the six values
         // in SVG matrix order: scaleX, shearY, shearX, scaleY, translateX, translateY. A scale by
         // 2 gives matrix(2 0 0 2 0 0).
         if(t.getType() == AffineTransform.TYPE_TRANSLATION) {
            return " transform=\"translate(" + fmt(t.getTranslateX()) + "," +
               fmt(t.getTranslateY()) + ")\"";
         }

         return " transform=\"matrix(" + fmt(t.getScaleX()) + " " +
            fmt(t.getShearY()) + " " + fmt(t.getShearX()) + " " +
            fmt(t.getScaleY()) + " " + fmt(t.getTranslateX()) + " " +
            fmt(t.getTranslateY()) + ")\"";
      }

      /**
       * The SVG path data of a shape.
       */
      private static String getPathData(Shape shape) {
         StringBuffer buf = new StringBuffer();
         float[] pts = new float[6];

         // The iterator is asked with no transform and no flattening, so curves stay as Q and C
         // commands with absolute coordinates. A 10 by 5 rectangle at 0,0 gives M0 0L10 0L10 5L0
         // 5L0 0Z.
         for(PathIterator iter = shape.getPathIterator(null); !iter.isDone();
             iter.next()) {
            int type = iter.currentSegment(pts);

            switch(type) {
            case PathIterator.SEG_MOVETO:
               buf.append("M" + fmt(pts[0]) + " " + fmt(pts[1]));
               break;
            case PathIterator.SEG_LINETO:
               buf.append("L" + fmt(pts[0]) + " " + fmt(pts[1]));
               break;
            case PathIterator.SEG_QUADTO:
               buf.append("Q" + fmt(pts[0]) + " " + fmt(pts[1]) + " " +
                          fmt(pts[2]) + " " + fmt(pts[3]));
               break;
            case PathIterator.SEG_CUBICTO:
               buf.append("C" + fmt(pts[0]) + " " + fmt(pts[1]) + " " +
                          fmt(pts[2]) + " " + fmt(pts[3]) + " " +
                          fmt(pts[4]) + " " + fmt(pts[5]));
               break;
            case PathIterator.SEG_CLOSE:
               buf.append("Z");
               break;
            }
         }

         return buf.toString();
      }

      /**
       * The color of the current paint (the first color of a gradient).
       */
      private Color getPaintColor() {
         // Paints that are neither colors nor gradients fall back to the graphics color, or to
         // black when that is null.
         Paint paint = getPaint();

         if(paint instanceof Color) {
            return (Color) paint;
         }
         else if(paint instanceof GradientPaint) {
            return ((GradientPaint) paint).getColor1();
         }

         return (getColor() == null) ? Color.black : getColor();
      }

      /**
       * The opacity attribute of a color and the current composite, empty
       * when opaque.
       */
      private String getOpacity(String attr, Color color) {
         // Color alpha and an AlphaComposite's alpha multiply: alpha 128 under a composite of 0.5
         // gives 0.502 times 0.5, written as 0.25. A full result writes no attribute.
         float alpha = color.getAlpha() / 255f;
         Composite comp = getComposite();

         if(comp instanceof AlphaComposite) {
            alpha *= ((AlphaComposite) comp).getAlpha();
         }

         return (alpha >= 1) ? "" : " " + attr + "=\"" + fmt(alpha) + "\"";
      }

      /**
       * A color as #rrggbb.
       */
      private static String getColorString(Color color) {
         return "#" + Tool.colorToHTMLString(color);
      }

      /**
       * A number with at most two decimals.
       */
      private static String fmt(double val) {
         // Rounds to hundredths and drops the fraction for whole values: 3.0 gives 3, 2.5 gives
         // 2.5, 1.234 gives 1.23 and -0.5 gives -0.5.
         long hundredths = Math.round(val * 100);

         if(hundredths % 100 == 0) {
            return Long.toString(hundredths / 100);
         }

         return Double.toString(hundredths / 100.0);
      }

      /**
       * The document that this graphics, and every graphics created from it, writes into.
       */
      private SVGDocument doc;
   }

   // the space around the pages, in points
   private static final int GAP = 10;
   /**
    * Read at each generate call and not closed here.
    */
   private OutputStream output;
}

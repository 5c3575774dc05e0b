/*
 * Wraps a Graphics2D made on a 1×1 image and overrides the drawing and filling methods with empty
 * bodies, so nothing is drawn. Methods not overridden here are inherited from ProxyGraphics.
 * Graphics made with create are EmptyGraphics too, so a painter that derives sub-graphics still
 * draws nothing.
 */
package fendato.report.internal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;

/**
 * EmptyGraphics draws nothing. Its state (transform, clip, font, colors)
 * behaves as on a real graphics, so code that lays out shapes while it
 * paints (e.g. a chart computing its hyperlink areas) can run on it
 * without drawing.
 */
public class EmptyGraphics extends ProxyGraphics {
   /**
    * Create a graphics that draws nothing.
    */
   public EmptyGraphics() {
      // A 1×1 RGB image is the smallest surface that yields a real Graphics2D for the wrapped
      // state, with no page-sized buffer behind it.
      this(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)
           .createGraphics());
   }

   /**
    * Private so that only the public constructor and create choose what is wrapped.
    */
   private EmptyGraphics(Graphics2D g) {
      super(g);
   }

   public void clearRect(int a0, int a1, int a2, int a3) {
   }

   public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) {
   }

   public Graphics create() {
      // The copy is wrapped again. Returning the bare g.create() would hand out a graphics that
      // really draws, on the hidden 1×1 image.
      return new EmptyGraphics((Graphics2D) g.create());
   }

   public void draw(Shape a0) {
   }

   public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) {
   }

   public void drawGlyphVector(GlyphVector a0, float a1, float a2) {
   }

   public boolean drawImage(Image a0, AffineTransform a1, ImageObserver a2) {
      // Each drawImage overload returns true, the Graphics result for an image drawn completely.
      // Callers therefore do not wait on the ImageObserver for pixels that never load.
      return true;
   }

   public void drawImage(BufferedImage a0, BufferedImageOp a1, int a2, int a3) {
   }

   public boolean drawImage(Image a0, int a1, int a2, ImageObserver a3) {
      return true;
   }

   public boolean drawImage(Image a0, int a1, int a2, Color a3,
                  ImageObserver a4) {
      return true;
   }

   public boolean drawImage(Image a0, int a1, int a2, int a3, int a4,
                  ImageObserver a5) {
      return true;
   }

   public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5,
                  ImageObserver a6) {
      return true;
   }

   public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5,
                  int a6, int a7, int a8, ImageObserver a9) {
      return true;
   }

   public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5,
                  int a6, int a7, int a8, Color a9, ImageObserver a10) {
      return true;
   }

   public void drawLine(int a0, int a1, int a2, int a3) {
   }

   public void drawOval(int a0, int a1, int a2, int a3) {
   }

   public void drawPolygon(int[] a0, int[] a1, int a2) {
   }

   public void drawPolyline(int[] a0, int[] a1, int a2) {
   }

   public void drawRenderableImage(RenderableImage a0, AffineTransform a1) {
   }

   public void drawRenderedImage(RenderedImage a0, AffineTransform a1) {
   }

   public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
   }

   /**
    * Text is dropped in all four drawString overloads, whatever font or color is set.
    */
   public void drawString(String a0, float a1, float a2) {
   }

   public void drawString(String a0, int a1, int a2) {
   }

   public void drawString(AttributedCharacterIterator a0, float a1, float a2) {
   }

   public void drawString(AttributedCharacterIterator a0, int a1, int a2) {
   }

   public void fill(Shape a0) {
   }

   public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) {
   }

   public void fillOval(int a0, int a1, int a2, int a3) {
   }

   public void fillPolygon(int[] a0, int[] a1, int a2) {
   }

   /**
    * Fills draw nothing, just as clearRect and copyArea above leave the surface alone.
    */
   public void fillRect(int a0, int a1, int a2, int a3) {
   }

   public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
   }
}

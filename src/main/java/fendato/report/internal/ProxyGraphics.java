/*
 * Forwards each Graphics2D operation it overrides to the one target graphics given at
 * construction. Drawing, state changes and queries all act on that target, so clip, color, font,
 * transform and hints read back through this object match what the target holds, and the proxy
 * keeps no drawing state of its own. The class is abstract because it does not define create(),
 * which Graphics declares abstract; a subclass must supply it, typically by wrapping a copy of the
 * target. A subclass changes behaviour by overriding single methods here and leaving the rest to
 * forward.
 */
package fendato.report.internal;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * ProxyGraphics passes every call on to another graphics. A subclass
 * creates its copies and changes the calls it treats otherwise
 * (DimGraphics, EmptyGraphics).
 */
abstract class ProxyGraphics extends Graphics2D {
   /**
    * The target is stored as given, not copied, so anything else holding the same graphics sees
    * every change made through this proxy and the reverse. A null target is accepted here, but
    * then each forwarded call throws NullPointerException.
    */
   ProxyGraphics(Graphics2D g) {
      this.g = g;
   }

   public void addRenderingHints(Map a0) {
      g.addRenderingHints(a0);
   }

   public void clearRect(int a0, int a1, int a2, int a3) {
      g.clearRect(a0, a1, a2, a3);
   }

   /**
    * Clipping narrows the target's own clip, so after this call getClip and getClipBounds on the
    * proxy and on the target report the same intersected region.
    */
   public void clip(Shape a0) {
      g.clip(a0);
   }

   public void clipRect(int a0, int a1, int a2, int a3) {
      g.clipRect(a0, a1, a2, a3);
   }

   public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) {
      g.copyArea(a0, a1, a2, a3, a4, a5);
   }

   /**
    * Disposing the proxy disposes the target, so the proxy owns the target's lifetime: the target
    * must not be used after this, and a subclass that wraps a shared graphics must override this
    * method if the target has to stay usable.
    */
   public void dispose() {
      g.dispose();
   }

   public void draw(Shape a0) {
      g.draw(a0);
   }

   public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) {
      g.drawArc(a0, a1, a2, a3, a4, a5);
   }

   public void drawGlyphVector(GlyphVector a0, float a1, float a2) {
      g.drawGlyphVector(a0, a1, a2);
   }

   /**
    * The boolean from the target is returned unchanged, so a caller still learns when an image is
    * not yet fully loaded and will be reported to the observer.
    */
   public boolean drawImage(Image a0, AffineTransform a1, ImageObserver a2) {
      return g.drawImage(a0, a1, a2);
   }

   public void drawImage(BufferedImage a0, BufferedImageOp a1, int a2, int a3) {
      g.drawImage(a0, a1, a2, a3);
   }

   public boolean drawImage(Image a0, int a1, int a2, ImageObserver a3) {
      return g.drawImage(a0, a1, a2, a3);
   }

   public boolean drawImage(Image a0, int a1, int a2, Color a3,
                  ImageObserver a4) {
      return g.drawImage(a0, a1, a2, a3, a4);
   }

   public boolean drawImage(Image a0, int a1, int a2, int a3, int a4,
                  ImageObserver a5) {
      return g.drawImage(a0, a1, a2, a3, a4, a5);
   }

   public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5,
                  ImageObserver a6) {
      return g.drawImage(a0, a1, a2, a3, a4, a5, a6);
   }

   public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5,
                  int a6, int a7, int a8, ImageObserver a9) {
      return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
   }

   public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5,
                  int a6, int a7, int a8, Color a9, ImageObserver a10) {
      return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
   }

   public void drawLine(int a0, int a1, int a2, int a3) {
      g.drawLine(a0, a1, a2, a3);
   }

   public void drawOval(int a0, int a1, int a2, int a3) {
      g.drawOval(a0, a1, a2, a3);
   }

   public void drawPolygon(int[] a0, int[] a1, int a2) {
      g.drawPolygon(a0, a1, a2);
   }

   public void drawPolyline(int[] a0, int[] a1, int a2) {
      g.drawPolyline(a0, a1, a2);
   }

   public void drawRenderableImage(RenderableImage a0, AffineTransform a1) {
      g.drawRenderableImage(a0, a1);
   }

   public void drawRenderedImage(RenderedImage a0, AffineTransform a1) {
      g.drawRenderedImage(a0, a1);
   }

   public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
      g.drawRoundRect(a0, a1, a2, a3, a4, a5);
   }

   public void drawString(String a0, float a1, float a2) {
      g.drawString(a0, a1, a2);
   }

   public void drawString(String a0, int a1, int a2) {
      g.drawString(a0, a1, a2);
   }

   public void drawString(AttributedCharacterIterator a0, float a1, float a2) {
      g.drawString(a0, a1, a2);
   }

   public void drawString(AttributedCharacterIterator a0, int a1, int a2) {
      g.drawString(a0, a1, a2);
   }

   public void fill(Shape a0) {
      g.fill(a0);
   }

   public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) {
      g.fillArc(a0, a1, a2, a3, a4, a5);
   }

   public void fillOval(int a0, int a1, int a2, int a3) {
      g.fillOval(a0, a1, a2, a3);
   }

   public void fillPolygon(int[] a0, int[] a1, int a2) {
      g.fillPolygon(a0, a1, a2);
   }

   public void fillRect(int a0, int a1, int a2, int a3) {
      g.fillRect(a0, a1, a2, a3);
   }

   public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
      g.fillRoundRect(a0, a1, a2, a3, a4, a5);
   }

   public Color getBackground() {
      return g.getBackground();
   }

   /**
    * Returns what the target reports, so a clip saved here and later passed back to setClip
    * restores the target's region; PainterPaintable paints in this save-and-restore order.
    */
   public Shape getClip() {
      return g.getClip();
   }

   public Rectangle getClipBounds() {
      return g.getClipBounds();
   }

   public Color getColor() {
      return g.getColor();
   }

   public Composite getComposite() {
      return g.getComposite();
   }

   public GraphicsConfiguration getDeviceConfiguration() {
      return g.getDeviceConfiguration();
   }

   public Font getFont() {
      return g.getFont();
   }

   public FontMetrics getFontMetrics(Font a0) {
      return g.getFontMetrics(a0);
   }

   public FontRenderContext getFontRenderContext() {
      return g.getFontRenderContext();
   }

   public Paint getPaint() {
      return g.getPaint();
   }

   public Object getRenderingHint(RenderingHints.Key a0) {
      return g.getRenderingHint(a0);
   }

   public RenderingHints getRenderingHints() {
      return g.getRenderingHints();
   }

   public Stroke getStroke() {
      return g.getStroke();
   }

   /**
    * Reads the transform from the target, so translations and rotations made through the proxy are
    * already included in it.
    */
   public AffineTransform getTransform() {
      return g.getTransform();
   }

   public boolean hit(Rectangle a0, Shape a1, boolean a2) {
      return g.hit(a0, a1, a2);
   }

   /**
    * Rotation applies to the target's transform, so later drawing through either the proxy or the
    * target is rotated, as when paintFg rotates about the centre of a box.
    */
   public void rotate(double a0) {
      g.rotate(a0);
   }

   public void rotate(double a0, double a1, double a2) {
      g.rotate(a0, a1, a2);
   }

   public void scale(double a0, double a1) {
      g.scale(a0, a1);
   }

   public void setBackground(Color a0) {
      g.setBackground(a0);
   }

   public void setClip(Shape a0) {
      g.setClip(a0);
   }

   public void setClip(int a0, int a1, int a2, int a3) {
      g.setClip(a0, a1, a2, a3);
   }

   public void setColor(Color a0) {
      g.setColor(a0);
   }

   public void setComposite(Composite a0) {
      g.setComposite(a0);
   }

   public void setFont(Font a0) {
      g.setFont(a0);
   }

   public void setPaint(Paint a0) {
      g.setPaint(a0);
   }

   /**
    * Paint mode and XOR mode switch the target's compositing; a subclass that changes colors sees
    * only the calls made through this object.
    */
   public void setPaintMode() {
      g.setPaintMode();
   }

   public void setRenderingHint(RenderingHints.Key a0, Object a1) {
      g.setRenderingHint(a0, a1);
   }

   public void setRenderingHints(Map a0) {
      g.setRenderingHints(a0);
   }

   public void setStroke(Stroke a0) {
      g.setStroke(a0);
   }

   public void setTransform(AffineTransform a0) {
      g.setTransform(a0);
   }

   public void setXORMode(Color a0) {
      g.setXORMode(a0);
   }

   public void shear(double a0, double a1) {
      g.shear(a0, a1);
   }

   public void transform(AffineTransform a0) {
      g.transform(a0);
   }

   public void translate(double a0, double a1) {
      g.translate(a0, a1);
   }

   /**
    * Both translate forms move the target's origin; the int form keeps integer offsets exact, the
    * double form allows fractional moves.
    */
   public void translate(int a0, int a1) {
      g.translate(a0, a1);
   }

   /**
    * Package access lets subclasses, and other code in this package, call the target directly and
    * so bypass any overridden method of the proxy.
    */
   Graphics2D g; // the graphics every call goes to
}

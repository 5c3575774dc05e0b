package fendato.report.painter;

import fendato.report.Painter;
import fendato.report.Presenter;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * PresenterPainter paints a value with a Presenter, e.g. the value of a
 * table cell or a band field that has a presenter.
 */
public class PresenterPainter implements Painter {
   /**
    * Create a painter of a value.
    * @param obj the value.
    * @param presenter the presenter painting the value.
    */
   public PresenterPainter(Object obj, Presenter presenter) {
      this.obj = obj;
      this.presenter = presenter;
   }

   /**
    * Get the presenter.
    */
   public Presenter getPresenter() {
      return presenter;
   }

   /**
    * Get the value painted.
    */
   public Object getObject() {
      return obj;
   }

   /**
    * The preferred size of the value as the presenter paints it.
    */
   public Dimension getPreferredSize() {
      // The presenter must not be null: both the size and the painting go to it, and the
      // constructor does not check it.
      return presenter.getPreferredSize(obj);
   }

   /**
    * Paint the value with the presenter.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      presenter.paint(g, obj, x, y, w, h);
   }

   /**
    * The presenter paints in the area it is given.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * The value is transient and is not serialized with the painter; the presenter is.
    */
   private transient Object obj;
   private Presenter presenter;
}

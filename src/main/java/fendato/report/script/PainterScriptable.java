package fendato.report.script;

import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.Size;

import java.awt.Insets;

/**
 * This class provides the scriptable wrapper to the painter element (an
 * image, a component, a chart or a form field), and the base of the
 * wrappers of the elements that are painters.
 */
public class PainterScriptable extends ElementScriptable {
   /**
    * Create a painter wrapper.
    */
   public PainterScriptable() {
      super();

      // An Image assigned here is wrapped in an ImagePainter.
      addProperty("painter", "getPainter", "setPainter", Painter.class,
                  PainterElement.class);
      addProperty("layout", "getLayout", "setLayout", int.class,
                  PainterElement.class);
      addProperty("wrapping", "getWrapping", "setWrapping", int.class,
                  PainterElement.class);
      addProperty("rotation", "getRotation", "setRotation", int.class,
                  PainterElement.class);
      // A script array [x, y] becomes a Position of floats.
      addProperty("anchor", "getAnchor", "setAnchor", Position.class,
                  PainterElement.class);
      // A script array [width, height] becomes a Size of floats.
      addProperty("size", "getSize", "setSize", Size.class,
                  PainterElement.class);
      // A script array needs at least four numbers, [top, left, bottom, right]; fewer are not made
      // into Insets.
      addProperty("margin", "getMargin", "setMargin", Insets.class,
                  PainterElement.class);
   }

   public String getClassName() {
      return "PainterElement";
   }
}

package fendato.report.internal;

import fendato.report.ImageButtonElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;

/**
 * A button showing an image on a form. Clicking it submits the form.
 */
public class ImageButtonElementDef extends FieldElementDef
   implements ImageButtonElement
{
   /**
    * Create an image button that belongs to no report.
    */
   public ImageButtonElementDef() {
   }

   /**
    * Create an image button.
    * @param report the report.
    * @param form the form the button belongs to.
    * @param name the name of the button.
    */
   public ImageButtonElementDef(ReportSheet report, String form, String name) {
      super(report, form, name, 0, 0);
   }

   protected FieldPainter createPainter() {
      // The created painter is also kept in this field, so getResource and setResource act on the
      // painter the element paints with.
      return painter = new ImageButtonPainter(this);
   }

   /**
    * Get the image resource of the button.
    */
   public String getResource() {
      return painter.getResource();
   }

   /**
    * Set the image resource of the button: a resource on the class path
    * or a file.
    */
   public void setResource(String resource) {
      painter.setResource(resource);
   }

   /**
    * Set the painter, an ImageButtonPainter.
    */
   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // The painter must be an ImageButtonPainter. Any other painter fails this cast after
      // super.setPainter has already taken it.
      this.painter = (ImageButtonPainter) painter;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "ImageButton";
   }

   /**
    * Create a copy of the button with a painter of its own.
    */
   public Object clone() {
      ImageButtonElementDef button = (ImageButtonElementDef) super.clone();
      // The copy gets a painter of its own, pointed at the copy, so changing the resource of one
      // button does not change the other.
      ImageButtonPainter cloned = (ImageButtonPainter) painter.clone();

      cloned.setElement(button);
      button.setPainter(cloned);
      return button;
   }

   ImageButtonPainter painter;
}

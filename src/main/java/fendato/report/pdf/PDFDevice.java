package fendato.report.pdf;

import fendato.report.Common;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.internal.CheckBoxPainter;
import fendato.report.internal.ChoicePainter;
import fendato.report.internal.FieldPainter;
import fendato.report.internal.FieldPainterPaintable;
import fendato.report.internal.TextFieldPainter;

import com.lowagie.text.pdf.BaseField;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * PDFDevice is the graphics a report page is painted on when it is written
 * as PDF. Drawing goes into the page's content as PDF vector graphics and
 * text; form fields (text fields, check boxes and choices) are added to the
 * document as native PDF form fields instead of being drawn.
 * Coordinates are in points from the top left corner of the page.
 */
public class PDFDevice extends PdfGraphics2D {
   /**
    * Create the graphics of a page.
    * @param writer the writer of the document.
    * @param cb the content of the page.
    * @param width the page width in points.
    * @param height the page height in points.
    */
   public PDFDevice(PdfWriter writer, PdfContentByte cb, float width,
                    float height) {
      // The font mapper maps AWT fonts to PDF fonts. The false flags keep text as PDF text instead
      // of shapes and keep images from being converted to JPEG.
      super(cb, width, height, new DefaultFontMapper(), false, false, 0.95f);

      this.writer = writer;
      // The page height is kept because PDF coordinates grow upward from the bottom; getFieldBox
      // flips them with it.
      this.height = height;
   }

   /**
    * Create a graphics drawing on the same page, for create().
    */
   protected PDFDevice(PDFDevice device) {
      super(device);

      // A copy keeps the writer and the page height, so fields added through it land on the same
      // page at the same place.
      this.writer = device.writer;
      this.height = device.height;
   }

   /**
    * Create a copy of this graphics, which is a PDFDevice too, so the
    * paintables painting on a copy still find the device.
    */
   protected PdfGraphics2D createChild() {
      return new PDFDevice(this);
   }

   /**
    * Add a form field to the page as a native PDF form field, at the
    * paintable's bounds. Text fields, check boxes and choices that have a
    * name become fields; other fields are drawn as they are on the screen.
    * @param pt the paintable of the field.
    * @return true if the field was added, false if it has to be painted.
    */
   public boolean addField(FieldPainterPaintable pt) {
      Painter painter = pt.getPainter();

      // Unnamed fields and other painters return false, and the caller paints them.
      if(!(painter instanceof FieldPainter) ||
         ((FieldPainter) painter).getName() == null)
      {
         return false;
      }

      FieldPainter field = (FieldPainter) painter;
      ReportElement elem = pt.getElement();
      Rectangle bounds = pt.getBounds();
      // A disabled field becomes a read-only form field; an enabled one gets no options.
      int options = field.isEnabled() ? 0 : BaseField.READ_ONLY;

      try {
         PdfFormField form = null;

         if(painter instanceof CheckBoxPainter) {
            CheckBoxPainter check = (CheckBoxPainter) painter;
            Font font = elem.getFont();
            FontMetrics fm = Common.getFontMetrics(font);
            float th = Common.getHeight(font, fm);
            // the box has the height of the font, as the painter draws it,
            // and the label is drawn beside it
            int size = Math.min(bounds.height, Math.max(9, (int) th - 2));
            // For example, a font height of 14 gives a 12-point box, and a height of 8 gives
            // max(9, 6) = 9. The box is never taller than the bounds. It is centred vertically: in
            // 20-point bounds, a 12-point box starts 4 points down. "Yes" is the value of the
            // field when it is checked.
            RadioCheckField checkbox = new RadioCheckField(writer,
               getFieldBox(new Rectangle(bounds.x,
                  bounds.y + (bounds.height - size) / 2, size, size)),
               field.getName(), "Yes");

            setFieldStyle(checkbox, elem);
            checkbox.setCheckType(RadioCheckField.TYPE_CHECK);
            checkbox.setChecked(check.isSelected());
            checkbox.setOptions(options);
            form = checkbox.getFullField();

            // The label is drawn into the page content, not into the form field, so it stays as it
            // is when the box is toggled. It starts 4 points right of the box, with its baseline
            // centred in the bounds. The colour and the font stay set on this device afterwards.
            if(check.getText() != null) {
               Color fg = elem.getForeground();

               setColor((fg == null) ? Color.black : fg);
               setFont(font);
               Common.drawString(this, check.getText(), bounds.x + size + 4,
                  bounds.y + (bounds.height - th) / 2 + fm.getAscent());
            }
         }
         else {
            // A FieldPainter that is neither a text field nor a choice leaves form null, and it is
            // painted instead.
            TextField text = new TextField(writer, getFieldBox(bounds),
                                           field.getName());

            setFieldStyle(text, elem);

            if(painter instanceof TextFieldPainter) {
               text.setText(((TextFieldPainter) painter).getText());
               text.setOptions(options);
               form = text.getTextField();
            }
            else if(painter instanceof ChoicePainter) {
               ChoicePainter choice = (ChoicePainter) painter;
               Object[] choices = choice.getChoices();
               Object[] values = choice.getValues();
               Object selected = choice.getSelectedItem();
               String[] labels = new String[choices.length];
               String[] exports = new String[choices.length];

               // a choice without a value uses its label as the value
               for(int i = 0; i < choices.length; i++) {
                  // When there are fewer values than choices, the extra choices export their
                  // labels. An item is selected when the selection equals its value or its export
                  // string. If several items match, the last one stays selected.
                  Object value = (i < values.length) ? values[i] : choices[i];

                  labels[i] = String.valueOf(choices[i]);
                  exports[i] = String.valueOf(value);

                  if(selected != null && (selected.equals(value) ||
                     selected.toString().equals(exports[i])))
                  {
                     text.setChoiceSelection(i);
                  }
               }

               text.setChoices(labels);
               text.setChoiceExports(exports);
               text.setOptions(options);
               form = text.getComboField();
            }
         }

         if(form == null) {
            return false;
         }

         // The annotation goes on the writer's current page, so fields must be added while their
         // page is the open one.
         writer.addAnnotation(form);

         return true;
      }
      catch(Exception ex) {
         // A field that fails is logged and then painted, so it is not lost.
         ReportLog.print(ex, 4);
         return false;
      }
   }

   /**
    * Get the rectangle of a field on the PDF page (from the bottom left
    * corner) from its bounds on the report page.
    */
   private com.lowagie.text.Rectangle getFieldBox(Rectangle bounds) {
      // The bounds go through the current transform, so fields added from translated or scaled
      // copies land in the right place. A rotated field takes its bounding box.
      Rectangle2D box = getTransform().createTransformedShape(bounds)
         .getBounds2D();

      // Y is flipped to count from the bottom. On a 792-point page, a box from 100 to 120 becomes
      // 672 to 692.
      return new com.lowagie.text.Rectangle((float) box.getX(),
         (float) (height - box.getMaxY()), (float) box.getMaxX(),
         (float) (height - box.getY()));
   }

   /**
    * Set the font size and colours of a field from its element.
    */
   private void setFieldStyle(BaseField field, ReportElement elem) {
      Font font = elem.getFont();
      Color fg = elem.getForeground();
      Color bg = elem.getBackground();

      if(font != null) {
         field.setFontSize(font.getSize2D());
      }

      // Text is black when the element has no foreground, and the border is always gray. A
      // background is set only when the element has one.
      field.setTextColor((fg == null) ? Color.black : fg);
      field.setBorderColor(Color.gray);

      if(bg != null) {
         field.setBackgroundColor(bg);
      }
   }

   private PdfWriter writer;
   private float height;
}

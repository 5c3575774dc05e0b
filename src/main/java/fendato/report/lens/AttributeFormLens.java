package fendato.report.lens;

import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Font;

/**
 * AttributeFormLens sets the look of a form (see DefaultFormLens): the
 * font and colors of the labels (the header row) and of the fields, the
 * number of fields laid out in a row and the underline of the fields.
 */
public class AttributeFormLens extends AttributeTableLens {
   /**
    * Create a form attribute lens with no form yet.
    */
   public AttributeFormLens() {
   }

   /**
    * Create a form attribute lens.
    * @param form the form.
    */
   public AttributeFormLens(TableLens form) {
      super(form);
   }

   /**
    * Set the number of fields laid out in a row.
    */
   public void setFieldPerRow(int count) {
      fieldPerRow = count;
   }

   /**
    * Get the number of fields laid out in a row.
    */
   public int getFieldPerRow() {
      return fieldPerRow;
   }

   /**
    * Set the font of the labels, null to keep the form's.
    */
   public void setLabelFont(Font font) {
      labelFont = font;
   }

   /**
    * Get the font of the labels, null if the form's is kept.
    */
   public Font getLabelFont() {
      return labelFont;
   }

   /**
    * Set the foreground of the labels, null to keep the form's.
    */
   public void setLabelForeground(Color color) {
      labelForeground = color;
   }

   /**
    * Get the foreground of the labels, null if the form's is kept.
    */
   public Color getLabelForeground() {
      return labelForeground;
   }

   /**
    * Set the background of the labels, null to keep the form's.
    */
   public void setLabelBackground(Color color) {
      labelBackground = color;
   }

   /**
    * Get the background of the labels, null if the form's is kept.
    */
   public Color getLabelBackground() {
      return labelBackground;
   }

   /**
    * Set the font of the fields, null to keep the form's.
    */
   public void setFont(Font font) {
      // This sets the font of all field cells. It is not the per-cell setFont(r, c, font), and it
      // takes precedence over it.
      fieldFont = font;
   }

   /**
    * Get the font of the fields, null if the form's is kept.
    */
   public Font getFieldFont() {
      return fieldFont;
   }

   /**
    * Set the foreground of the fields, null to keep the form's.
    */
   public void setForeground(Color color) {
      fieldForeground = color;
   }

   /**
    * Get the foreground of the fields, null if the form's is kept.
    */
   public Color getFieldForeground() {
      return fieldForeground;
   }

   /**
    * Set the background of the fields, null to keep the form's.
    */
   public void setBackground(Color color) {
      fieldBackground = color;
   }

   /**
    * Get the background of the fields, null if the form's is kept.
    */
   public Color getFieldBackground() {
      return fieldBackground;
   }

   /**
    * Set the line style drawn under the fields.
    */
   public void setUnderline(int underline) {
      this.underline = underline;
   }

   /**
    * Get the line style drawn under the fields.
    */
   public int getUnderline() {
      return underline;
   }

   @Override
   public Font getFont(int r, int c) {
      Font font = isLabel(r) ? labelFont : fieldFont;
      // A form-level font wins over a font set on the cell. The cell font, or the base table's, is
      // used only when none is set here.
      return (font == null) ? super.getFont(r, c) : font;
   }

   @Override
   public Color getForeground(int r, int c) {
      Color color = isLabel(r) ? labelForeground : fieldForeground;
      // Same precedence as getFont, applied to the label or field foreground.
      return (color == null) ? super.getForeground(r, c) : color;
   }

   @Override
   public Color getBackground(int r, int c) {
      Color color = isLabel(r) ? labelBackground : fieldBackground;
      // Same precedence as getFont, applied to the label or field background.
      return (color == null) ? super.getBackground(r, c) : color;
   }

   /**
    * Check if a row holds the labels.
    */
   private boolean isLabel(int r) {
      // Rows inside the base table's header rows hold the labels. With one header row, only row 0
      // does.
      return r < getHeaderRowCount();
   }

   /**
    * By default there is one field per row and a thin underline.
    */
   private int fieldPerRow = 1;
   private int underline = THIN_LINE;
   private Font labelFont, fieldFont;
   private Color labelForeground, labelBackground;
   private Color fieldForeground, fieldBackground;
}

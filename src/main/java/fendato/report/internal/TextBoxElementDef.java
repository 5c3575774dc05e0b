package fendato.report.internal;

import fendato.report.Painter;
import fendato.report.ReportSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextLens;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.info.ElementInfo;
import fendato.report.internal.info.TextBoxElementInfo;
import fendato.report.lens.DefaultTextLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A text box prints a text in a box. The box has a size of its own (or
 * the size of the text); the text is wrapped in the box. The box is drawn
 * by a TextPainter, which holds the box attributes: borders, shape,
 * shadow, padding and text alignment.
 */
public class TextBoxElementDef extends PainterElementDef
   implements TextBoxElement, TextBased, BindableElement
{
   /**
    * Create a text box that belongs to no report.
    */
   public TextBoxElementDef() {
      painter = new TextPainter(this);
      // super.setPainter is enough here: the painter was already created for this element and the
      // field is set.
      super.setPainter(painter);
   }

   /**
    * Create a text box.
    * @param report the report.
    * @param text the text.
    */
   public TextBoxElementDef(ReportSheet report, String text) {
      this(report, new DefaultTextLens(text));
   }

   /**
    * Create a text box with a text lens.
    * @param report the report.
    * @param text the lens supplying the text.
    */
   public TextBoxElementDef(ReportSheet report, TextLens text) {
      // The painter is created only after the superclass constructor returns, so it is null while
      // that runs.
      super(report, null);
      painter = new TextPainter(this);
      super.setPainter(painter);
      setTextLens(text);
   }

   /**
    * Create the information object of a text box.
    */
   protected ElementInfo createElementInfo() {
      return new TextBoxElementInfo();
   }

   /**
    * Set the painter, a TextPainter.
    */
   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // Any painter but a TextPainter fails this cast after the superclass has already taken it.
      this.painter = (TextPainter) painter;
      // The painter takes its font, colors and highlight group from this element, so it must point
      // here.
      this.painter.setElement(this);
   }

   /**
    * Get the text.
    */
   public String getText() {
      // The painter returns the empty text for a missing lens or text.
      return painter.getText();
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      setTextLens(new DefaultTextLens(text));
   }

   /**
    * Get the text lens.
    */
   public TextLens getTextLens() {
      return painter.getTextLens();
   }

   /**
    * Set the text lens.
    */
   public void setTextLens(TextLens text) {
      painter.setTextLens(text);
      // The info holds the text as it was when the lens was set; later changes of the lens text
      // are not seen there.
      info().setText((text == null) ? null : text.getText());
   }

   /**
    * Get the border line style.
    */
   public int getBorder() {
      return painter.getBorder();
   }

   /**
    * Set the border line style of all four sides.
    */
   public void setBorder(int border) {
      painter.setBorder(border);
   }

   /**
    * Get the line styles of the four sides, null if all sides have the
    * border style.
    */
   public Insets getBorders() {
      return painter.getBorders();
   }

   /**
    * Set the line styles of the four sides.
    */
   public void setBorders(Insets borders) {
      painter.setBorders(borders);
   }

   /**
    * Get the border color.
    */
   public Color getBorderColor() {
      return painter.getBorderColor();
   }

   /**
    * Set the border color.
    */
   public void setBorderColor(Color color) {
      painter.setBorderColor(color);
   }

   /**
    * Get the shape of the box.
    */
   public int getShape() {
      return painter.getShape();
   }

   /**
    * Set the shape of the box, a TextBoxElement BOX_ constant.
    */
   public void setShape(int shape) {
      painter.setShape(shape);
   }

   /**
    * Get the corner arc size of a rounded box, in points.
    */
   public Dimension getCornerSize() {
      return painter.getCornerSize();
   }

   /**
    * Set the corner arc size of a rounded box, in points.
    */
   public void setCornerSize(Dimension corner) {
      painter.setCornerSize(corner);
   }

   /**
    * Get the space between the borders and the text, in points.
    */
   public Insets getPadding() {
      return painter.getPadding();
   }

   /**
    * Set the space between the borders and the text, in points.
    */
   public void setPadding(Insets padding) {
      painter.setPadding(padding);
   }

   /**
    * Get the alignment of the text in the box.
    */
   public int getTextAlignment() {
      return painter.getTextAlignment();
   }

   /**
    * Set the alignment of the text in the box.
    */
   public void setTextAlignment(int align) {
      painter.setTextAlignment(align);
   }

   /**
    * Check if the lines are justified.
    */
   public boolean isJustify() {
      return info().isJustify();
   }

   /**
    * Set whether the lines are justified.
    */
   public void setJustify(boolean justify) {
      info().setJustify(justify);
      // Justify is kept in both the info and the painter: isJustify reads the info, while the
      // painter paints with its own flag.
      painter.setJustify(justify);
   }

   /**
    * Check if the box has a shadow.
    */
   public boolean isShadow() {
      return painter.isShadow();
   }

   /**
    * Set whether the box has a shadow.
    */
   public void setShadow(boolean shadow) {
      painter.setShadow(shadow);
   }

   /**
    * Get the id used to localize the text.
    */
   public String getTextID() {
      return textID;
   }

   /**
    * Set the id used to localize the text.
    */
   public void setTextID(String id) {
      this.textID = id;
   }

   /**
    * Get the highlights.
    */
   public HighlightGroup getHighlightGroup() {
      return highlight;
   }

   /**
    * Set the highlights.
    */
   public void setHighlightGroup(HighlightGroup group) {
      this.highlight = group;
   }

   /**
    * Get the highlight the text is shown with: the first one of the
    * highlight group whose conditions the text meets.
    * @return the highlight, or null if none applies.
    */
   public Highlight getHighlight() {
      // The painter tests its text against this element's highlight group, so the result follows
      // the text of the lens.
      return painter.getHighlight();
   }

   /**
    * Check if the text box has no data source.
    */
   public boolean isSourceBlank() {
      SourceAttr attr = getSourceAttr();
      // Blank when there is no binding, or when its source is blank.
      return attr == null || attr.isBlank();
   }

   /**
    * Get the source of the binding, null if none.
    */
   public SourceAttr getSourceAttr() {
      return (binding == null) ? null : binding.getSourceAttr();
   }

   /**
    * Get the data binding, null if none.
    */
   public BindingAttr getBindingAttr() {
      return binding;
   }

   /**
    * Set the data binding.
    */
   public void setBindingAttr(BindingAttr attr) {
      this.binding = attr;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "TextBox";
   }

   /**
    * Create a copy of the text box with a painter of its own.
    */
   public Object clone() {
      TextBoxElementDef elem = (TextBoxElementDef) super.clone();

      // setPainter also points the cloned painter at the copy. Without it the copy would paint
      // with this element's font, colors and highlights.
      elem.setPainter((TextPainter) painter.clone());

      // The binding is copied so that editing the copy's binding leaves this one as it was.
      if(binding != null) {
         elem.binding = (BindingAttr) binding.clone();
      }

      return elem;
   }

   private TextBoxElementInfo info() {
      // einfo holds the TextBoxElementInfo made by createElementInfo.
      return (TextBoxElementInfo) einfo;
   }

   private TextPainter painter;
   private String textID;
   private HighlightGroup highlight;
   private BindingAttr binding;
}

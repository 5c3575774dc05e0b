package fendato.report.internal;

import fendato.report.CheckBoxElement;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;

import java.awt.Dimension;

/**
 * This class define the checkbox element parameters.
 *
 */
public class CheckBoxElementDef extends FieldElementDef
   implements CheckBoxElement {
	
   /**
    * Create CheckBox element.
    */
   public CheckBoxElementDef() {
   }

   /**
    * Create a CheckBox element.
    * @param name the name of the field.
    * @param url the targeted page url.
	@param text of the CheckBox
	@param selected the current state of the box
    * @param leftMargin the distance from the left of the large container (such as a cell).
    * @param topMargin the distance from the top of the large container (such as a cell).
    */
   public CheckBoxElementDef(ReportSheet sheet, String name, String url, String text, boolean selected, double leftMargin, double topMargin) {
		// The superclass constructor is expected to call createPainter, which assigns the painter
		// field before it is used here.
		super(sheet, name, url, leftMargin, topMargin);
		painter.setText(text);
		painter.setSelected(selected);
   }

   /**
    * Create a CheckBox element.
    * @param name the name of the field.
    * @param url the targeted page url.
	@param text of the CheckBox
	@param selected the current state of the box
    */
   public CheckBoxElementDef(ReportSheet sheet, String name, String url, 
		   String text, boolean selected) {
      this(sheet, name, url, text, selected, 0, 0);
   }
   
   protected FieldPainter createPainter() {
		// The painter is kept in this class's typed field as well as returned, so the accessors
		// below can reach checkbox-specific state.
		painter = new CheckBoxPainter(this);
		return painter;
   }
   
   /**
    * Get the text of this CheckBox.
    */
   public String getText() {
		return painter.getText();
   }
   
   /**
    * Set the text for this CheckBox.
    */
   public void setText(String text) {
		painter.setText(text);
   }
   
	/**
	 * Get the selected flag of this CheckBox.
	 */
	public boolean isSelected() {
		return painter.isSelected();
	}
	
	/**
	 * Set the selected flag.
	 */
	public void setSelected(boolean selected) {
		painter.setSelected(selected);
	}
   
   /**
    * The field is only kept in step with the base class when painters go through here; a painter
    * that is not a CheckBoxPainter fails the cast.
    */
   public void setPainter(Painter painter) {
		super.setPainter(painter);
		this.painter = (CheckBoxPainter)painter;
   }
   
   /**
    * Get the type of this element.
    * @return the type in the catalog.
    */
   public String getType() {
		return "CheckBox";
   }
   
   public Object clone() {
		// The clone gets its own painter bound to the clone, so changes to one box never reach the
		// other.
		CheckBoxElementDef radio = (CheckBoxElementDef)super.clone();
		CheckBoxPainter painter = (CheckBoxPainter)this.painter.clone();
		painter.setElement(radio);
		radio.setPainter(painter);
		// Text and selection are copied again after setPainter so the clone matches this box even
		// if setPainter resets painter state.
		radio.setText(this.painter.getText());
		radio.setSelected(this.painter.isSelected());

		return radio;
   }
   
   /**
    * Create paintable implementation.
    */
   protected PainterPaintable createPaintable(float x, float y,
                                        float width, float height, Dimension size, 
                                        int first, int last,
                                        ReportElement e, Painter painter,
											int firstR, int lastR, int page)
   {
		// Printing produces a CheckBoxPainterPaintable, whose writeXML and parseXML carry the Text
		// and Selected attributes.
		return new CheckBoxPainterPaintable(x, y, width, height, size, first, last,
												e, painter, firstR, lastR, page);
   }
   
   /**
    * The checkbox painter.
    */
   CheckBoxPainter painter;
}

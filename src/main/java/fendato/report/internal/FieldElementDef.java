package fendato.report.internal;

import fendato.report.FieldElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for all field elements.
 */
public abstract class FieldElementDef extends PainterElementDef
	implements FieldElement
{
	public FieldElementDef() {
	}

	/**
	 * Construct a field element with the specified name.
	 */
	public FieldElementDef(ReportSheet layout, String form,
		String name, double width, double height)
	{
		super(layout, null, width, height);
		// The painter is created before it is handed to setPainter so that the form and name below
		// land on the same object the element keeps.
		painter = createPainter();
		setPainter(painter);
		painter.setForm(form);
		painter.setName(name);
	}

	/**
	 * Get the name of this component.
	 */
	public String getName() {
		return painter.getName();
	}

	/**
	 * Set the name of this component.
	 */
	public void setName(String name) {
		painter.setName(name);
	}

	/**
	 * Get the name of the form this component belongs.
	 */
	public String getForm() {
		return painter.getForm();
	}

	/**
	 * Set the name of the form this component belongs.
	 */
	public void setForm(String form) {
		painter.setForm(form);
	}

	/**
	 * Check if submitting a form when the value is changed.
	 */
	public boolean isSubmitOnChange() {
		return painter.isSubmitOnChange();
	}

	/**
	 * Set the flag to indicate submitting a form when the value is changed.
	 */
	public void setSubmitOnChange(boolean submitOnChange) {
		painter.setSubmitOnChange(submitOnChange);
	}

	/**
	 * Check whether this field is enabled.
	 */
	public boolean isEnabled() {
		return painter.isEnabled();
	}

	/**
	 * Set the field enabled.
	 */
	public void setEnabled(boolean enabled) {
		painter.setEnabled(enabled);
	}

	/**
	 * Set the callback script to be evaluated when the form is submitted.
	 */
	public void setOnSubmit(String script) {
		painter.setOnSubmit(script);
	}

	/**
	 * Get the callback script evaluated when the form is submitted.
	 */
	public String getOnSubmit() {
		return painter.getOnSubmit();
	}

	/**
	 * Set this component's painter.
	 */
	public void setPainter(Painter painter) {
		super.setPainter(painter);
		// The painter field must always point to the painter the superclass holds; the cast throws
		// ClassCastException for any painter that is not a FieldPainter.
		this.painter = (FieldPainter) painter;
	}

	/**
	 * Set the hidden field to be included in the form.
	 * @param key hidden field key.
	 * @param value hidden field value.
	 */
	public void setHiddenField(String key, Object value) {
		if(hiddenFields == null) {
			hiddenFields = new Hashtable();
		}

		hiddenFields.put(key, value);
		// The painter keeps its own copy of the hidden fields, so every change here must be
		// followed by refresh or the painter will go on showing stale values.
		painter.refresh();
	}

	public Object getHiddenField(String key) {
		if(hiddenFields != null) {
			return hiddenFields.get(key);
		}

		return null;
	}

	/**
	 * Remove a hidden field.
	 * @param key hidden field key.
	 */
	public void removeHiddenField(String key) {
		if(hiddenFields != null) {
			hiddenFields.remove(key);
		}

		// Refresh is called even when no hidden field was ever set, so removing a key that is not
		// present is harmless.
		painter.refresh();
	}

	/**
	 * Get all the hidden field names.
	 */
	public Enumeration getHiddenFieldNames() {
		if(hiddenFields != null) {
			return hiddenFields.keys();
		}

		return Tool.emptyEnumeration();
	}

	protected abstract FieldPainter createPainter();

	public Object clone() {
		FieldElementDef e = (FieldElementDef) super.clone();
		// The painter is cloned so the copy can change its name or form without affecting the
		// original; the hidden field table is copied as well.
		e.setPainter((FieldPainter) painter.clone());

		if(hiddenFields != null) {
			e.hiddenFields = (Hashtable) hiddenFields.clone();
		}

		return e;
	}

	/**
	 * Generate a human readable presentation of this object.
	 */
	public String toString() {
		return getID() + " [" + Catalog.getString(getType()) + "]";
	}

	FieldPainter painter;
	Hashtable hiddenFields = null;
}

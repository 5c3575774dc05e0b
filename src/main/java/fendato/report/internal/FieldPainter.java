package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.StyleConstants;
import fendato.util.Tool;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * FieldPainter, the base class of field painter.
 */
public abstract class FieldPainter
	implements Painter, StyleConstants, Cloneable
{
	/**
	 * Create a field painter for the specified element.
	 */
	public FieldPainter(ReportElement elem) {
		this.elem = elem;
	}

	/**
	 * Called when the hidden fields of the field element are changed.
	 */
	public void refresh() {
		// The element's table is copied rather than shared. Later puts on the element only reach
		// the painter through another refresh.
		if(elem instanceof FieldElementDef) {
			FieldElementDef e = ((FieldElementDef) elem);

			// If the element has no table, the painter keeps whatever it already held, including
			// entries set directly on the painter.
			if(e.hiddenFields != null) {
				hiddenFields = (Hashtable) e.hiddenFields.clone();
			}
		}
	}

	/**
	 * Get the value of the painter. A painter may have a state. It may not
	 * support this value.
	 */
	public abstract Object getValue();

	/**
	 * Set the value of the painter. A painter may have a state. It may not
	 * support this value.
	 */
	public abstract void setValue(Object value);

	/**
	 * Get the name of this component.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of this component.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the name of the form this component belongs.
	 */
	public String getForm() {
		return form;
	}

	/**
	 * Set the name of the form this component belongs.
	 */
	public void setForm(String form) {
		this.form = form;
	}

	/**
	 * Check if submitting a form when the value is changed.
	 */
	public boolean isSubmitOnChange() {
		return submitOnChange;
	}

	/**
	 * Set the flag to indicate submitting a form when the value is changed.
	 * By default this is false.
	 */
	public void setSubmitOnChange(boolean submitOnChange) {
		this.submitOnChange = submitOnChange;
	}

	/**
	 * Check whether this field is enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set the field enabled flag.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Set the callback script to be evaluated when the form is submitted.
	 */
	public void setOnSubmit(String script) {
		this.script = script;
	}

	/**
	 * Get the callback script evaluated when the form is submitted.
	 */
	public String getOnSubmit() {
		return script;
	}

	/**
	 * Clone keeps the same elem reference, so a cloned painter must be reattached to its new
	 * element here, or refresh would read the old element's hidden fields.
	 */
	public void setElement(ReportElement elem) {
		this.elem = elem;
	}

	/**
	 * By default, a render support scaling.
	 */
	public boolean isScalable() {
		return true;
	}

	/**
	 * Wait an image.
	 */
	protected synchronized void waitImage(Image image) {
		Common.waitForImage(image);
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
	}

	/**
	 * Get a hidden field.
	 * @param key hidden field key.
	 */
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

	public Object clone() {
		try {
			return super.clone();
		}
		catch(CloneNotSupportedException ex) {
			// This only runs if a subclass drops Cloneable; callers then get null and must be
			// ready for it.
			ReportLog.print(ex, 4);
		}

		return null;
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException,
		IOException
	{
		in.defaultReadObject();

		// Only a minimal form of the element is read back. The cache lookup then substitutes a
		// shared instance, so painters read in the same session point to one element object.
		elem = new BaseElement();

		((BaseElement) elem).readObjectMin(in);

		elem = (ReportElement) ObjectCache.get(elem);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writing must mirror readObject: the default fields come first, then the minimal element.
		// The cast throws if elem is not a BaseElement.
		out.defaultWriteObject();
		((BaseElement) elem).writeObjectMin(out);
	}

	// name of the field
	protected String name;

	// name of the form the field belongs to
	protected String form;

	// enabled flag
	protected boolean enabled = true;

	// submit when value changed
	protected boolean submitOnChange = false;

	// callback script to be evaluated when form submitted
	protected String script;

	// where the painter is attached
	protected transient ReportElement elem;

	// collection of field elements' hidden fields
	Hashtable hiddenFields = null;
}

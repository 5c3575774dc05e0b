package fendato.report.internal.binding.old;

import fendato.report.ReportElement;
import fendato.report.internal.binding.BindingAttr;

/**
 * In 4.4, various attribute classes took the place of FilterAttr (such as
 * the classes qualifying "Attr" in fendato.report.internal.binding). This
 * class provides some methods which allow mapping those old FilterAttr methods
 * to these new classes.
 */
public interface FilterAttr4_4 {
	/**
	 * Create (return) an attribute object appropriate to replace this filter.
	 * @param elm the report element
	 */
	public BindingAttr createBindingAttr(ReportElement elm);

	/**
	 * Set a property by name.
	 */
	public void setProperty(String name, String value);

	/**
	 * Get a property by name.
	 */
	public String getProperty(String name);
}

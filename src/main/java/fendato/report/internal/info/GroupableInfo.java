package fendato.report.internal.info;

import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.dataview.DataViewAttr;

/**
 * GroupableInfo is the interface for the element info that has
 * data source, filter and summary fields.
 */
public interface GroupableInfo {

	/**
	 * Get data source attribute.
	 * @return data source attribute
	 */
	public BindingAttr getBindingAttr();

	/**
	 * Set data source attribute.
	 * @param attr data source attribute
	 */
	public void setBindingAttr(BindingAttr attr);

	/**
	 * Get DataViewAttr.
	 */
	public DataViewAttr getDataViewAttr();

	/**
	 * Set DataViewAttr.
	 */
	public void setDataViewAttr(DataViewAttr dataViewAttr);

	/**
	 * Check if adhoc query is enabled.
	 * @return adhoc query is enabled
	 */
	public boolean isAdhocEnabled();

	/**
	 * Enable or disable adhoc query.
	 * @param enabled adhoc query is enabled
	 */
	public void setAdhocEnabled(boolean enabled);
}

package fendato.report.internal.info;

import fendato.report.internal.HighlightAttr;

/**
 * TableGroupableInfo is the interface for the element info that has
 * data source, filter, summary fields and highlight definition.
 */
public interface TableGroupableInfo extends GroupableInfo {
	/**
	 * Set highlight filter information.
	 * @param attr highlight filter
	 */
	public void setHighlightFilter(HighlightAttr attr);

	/**
	 * Get highlight filter information.
	 * @return highlight filter
	 */
	public HighlightAttr getHighlightFilter();
}

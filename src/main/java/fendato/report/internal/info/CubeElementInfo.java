package fendato.report.internal.info;

/**
 * CubeElementInfo information of wrapper element.
 */
public class CubeElementInfo
		extends ElementInfo 
		implements WrappedElementInfo {
	/*
	 * Default constructor
	 */
	public CubeElementInfo() {
		// Both infos start null with display type 1, so unwrap returns null until a table info is
		// set.
		this(null, null);
	}
	public CubeElementInfo(ElementInfo table, ElementInfo chart) {
		// Display type defaults to 1, which makes unwrap return the table info.
		this(table, chart, 1);
	}
	public CubeElementInfo(ElementInfo table, ElementInfo chart, int type) {
		this.type = type;
		this.table = table;
		this.chart = chart;
	}

	/*
	 * Get the wrapped ElementInfo.
	 * @return the chart info if the display type is 2, the table info
	 * otherwise.
	 */
	public ElementInfo unwrap() {
		// Any type other than 2, including out-of-range values, selects the table info.
		return (type == 2) ? chart : table;
	}

	/*
	 * @param type display type, 1 for table or 2 for chart.
	 */
	public void setDisplayType(int type) {
		this.type = type;
	}

	/*
	 * @return display type, 1 for table or 2 for chart.
	 */
	public int getDisplayType() {
		return type;
	}

	/**
	 * Set table info.
	 */
	public void setTableInfo(ElementInfo table) {
		this.table = table;
	}

	/**
	 * Get table info.
	 */
	public ElementInfo getTableInfo() {
		return table;
	}

	/**
	 * Set chart info.
	 */
	public void setChartInfo(ElementInfo chart) {
		this.chart = chart;
	}

	/**
	 * Get chart info.
	 */
	public ElementInfo getChartInfo() {
		return chart;
	}

	private int type = 1; //display mode: chart or table
	private ElementInfo table = null;
	private ElementInfo chart = null;
}

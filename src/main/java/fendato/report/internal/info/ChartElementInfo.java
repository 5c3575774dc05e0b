/*
 * Holds the settings of a chart element: its chart descriptor, data binding, data view attribute
 * and adhoc flag, all reached through plain getters and setters that satisfy GroupableInfo.
 * clone() gives the copy its own clones of the binding, data view and descriptor, so editing the
 * copy does not change the objects held by the original.
 */
package fendato.report.internal.info;

import fendato.report.ReportLog;
import fendato.report.chart.ChartDescriptor;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.dataview.DataViewAttr;

/**
 * ChartElementInfo information of selected chart element.
 */
public class ChartElementInfo
		extends ElementInfo
		implements GroupableInfo
{
	/*
	 * Default constructor
	 */
	public ChartElementInfo()
	{
	}

	/*
	 * Get ChartDescriptor
	 * @return ChartDescriptor
	 */
	public ChartDescriptor getChartDescriptor()
	{
		return chartinfo;
	}

	/*
	 * Set ChartDescriptor
	 * @param chartinfo ChartDescriptor.
	 */
	public void setChartDescriptor(ChartDescriptor chartinfo)
	{
		this.chartinfo = chartinfo;
	}

	/*
	 * Set data filter
	 */
	public void setBindingAttr(BindingAttr filters)
	{
		this.filters = filters;
	}

	/*
	 * Get data filter
	 */
	public BindingAttr getBindingAttr()
	{
		return filters;
	}

	/**
	 * Set DataViewAttr.
	 */
	public void setDataViewAttr(DataViewAttr dataViewAttr)
	{
		this.dataViewAttr = dataViewAttr;
	}

	/**
	 * Get DataViewAttr.
	 */
	public DataViewAttr getDataViewAttr()
	{
		return dataViewAttr;
	}

	/**
	 * Get adhoc flag.
	 */
	public boolean isAdhocEnabled()
	{
		return adhoc;
	}   

	/**
	 * Set adhoc flag.
	 */
	public void setAdhocEnabled(boolean adhoc)
	{
		this.adhoc = adhoc;
	}

	/*
	 * Clone this ChartElementInfo.
	 */
	public Object clone()
	{
		try
		{
			ChartElementInfo clone = (ChartElementInfo) super.clone();

			// Each attribute is cloned only when set; a null field stays null on the copy.
			if(filters != null)
			{
				clone.setBindingAttr((BindingAttr) filters.clone());
			}

			if (dataViewAttr != null)
			{
				clone.setDataViewAttr((DataViewAttr) dataViewAttr.clone());
			}

			if(chartinfo != null)
			{
				clone.setChartDescriptor((ChartDescriptor)chartinfo.clone());
			}

			return clone;
		}
		catch(Exception e)
		{
			// Any failure, including one thrown by a nested clone(), is logged and the method
			// falls through to return null, so callers must check for null.
			ReportLog.print(e, 2);
		}

		return null;
	}

	private DataViewAttr dataViewAttr = null;
	private BindingAttr filters;

	private ChartDescriptor chartinfo;

	/**
	 * Adhoc query starts enabled until setAdhocEnabled(false) is called.
	 */
	private boolean adhoc = true;
}

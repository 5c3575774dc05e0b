package fendato.report.design.binding;

import fendato.report.internal.FilterContext;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;

/** 
 * Base Pane for DataViewAttr
 */
abstract class DataViewAttrPane extends BindingPane {

	/** 
	 * Constructor
	 */
	protected DataViewAttrPane(){
	}
    
	public boolean verify() {
		return true;
	}

	/**
	 * get DataViewAttr
	 */
	protected DataViewAttr getDataViewAttr() {
		// Binding model index 1 is taken to be a DataViewAttr; the cast fails otherwise.
		return (DataViewAttr) holder.getBindingModel(1);
	}

	/**
	 * get DataView
	 */
	protected DataView getDataView() {
		// get the data view name from the widget related DataViewAttr
		DataViewAttr dataViewAttr = getDataViewAttr();
		// look up the data view in the report
		FilterContext fc = (FilterContext) context;
		// Throws if the binding model is null; returns whatever the report gives for an unknown
		// name.
		return fc.getReport().getDataView(dataViewAttr.getDataViewName());
	}

	protected abstract void sync(DataViewAttr attr, DataView dataView);
}

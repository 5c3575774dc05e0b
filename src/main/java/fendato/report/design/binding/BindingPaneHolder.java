package fendato.report.design.binding;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.BindableElement;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.FilterContext;
import fendato.report.internal.Groupable;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.util.Catalog;

import java.util.HashMap;

/**
 * BindingPaneHolder is used to hold the panes that change data binding
 * of a report element. The panes can change depending on the element's
 * current data binding model. The are two types of binding models:
 * <p>
 * 1) Data view: used for the report's detail section elements<br>
 * 2) Binding: used for all the table, chart and text elements.
 * <p>
 * The binding pane holder usually has to figure out the data model of the
 * element and provide the panes that are appropiate for editing the
 * data model. When editing is complete, the binding model information
 * has to be applied on the element so that the element has the correct
 * context.
 */
public class BindingPaneHolder extends PaneHolder {
	/**
	 * Flag for the data view binding model.
	 */
	public static final int DATA_VIEW_ATTR = 1;
	/**
	 * Flag for the binding attr model.
	 */
	public static final int BINDING_ATTR = 2;
	/**
	 * Flag for the source pane. This pane does not have a type flag
	 * because it applies to all type.
	 */
	public static final int SOURCE = 1;
	/**
	 * Flag for the condition pane.
	 */
	public static final int CONDITION = 2;
	/**
	 * Flag for column select pane.<br>
	 * This attr is only valid when the pane is selecting containter columns.
	 */
	public static final int COLUMN = 4;
	/**
	 * Flag for table summary.<br>
	 * This attr is only valid when the pane is selecting containter columns.
	 */
	public static final int SUMMARY = 8;
	/**
	 * Flag for table optoin.<br>
	 * This attr is only valid when the pane is selecting containter columns.
	 */
	public static final int OPTION = 16;
	/**
	 * Flag for summary pane.
	 */
	public static final int CUSTOM_SUMMARY = 32;
	/**
	 * Flag for custom column pane.
	 */
	public static final int CUSTOM_COLUMN = 64;
	/**
	 * Flag for custom condition select pane.
	 */
	public static final int CUSTOM_CONDITION = 128;
	/**
	 * Flag for all the pane, including all custom panes.
	 */
	public static final int ALL = 65535;

	/**
	 * Create a binding pane holder.
	 * @param context the specified context.
	 * @param paneSelector combination of flags (<tt>SOURCE</tt>,
	 * <tt>COLUMN</tt>, <tt>CONDITION</tt>, etc...).
	 */
	public BindingPaneHolder(DesignFilterContext context, int paneSelector) {
		// The context is kept so each pane gets it when panes are restructured; it is also cast to
		// FilterContext to reach the report element.
		this.context = context;
		this.paneSelector = paneSelector;
		this.elem = ((FilterContext) context).getReportElement();

		// if container, figure out if the data model should be data view or detail
		initBindingModel();
		resetPanesType();
	}

	/**
	 * Returns null when no pane is active or the index is out of range, since getBindingPane
	 * bounds-checks.
	 */
	public BindingPane currentPane() {
		return getBindingPane(current);
	}

	public BindingPane getBindingPane(int idx) {
		return idx >= 0 && idx < size() ? (BindingPane) holder.get(idx) : null;
	}

	public void ready() {
		super.ready();
		// The active pane loads its data only after the base holder is ready.
		if(currentPane() != null) {
			currentPane().populate();
		}
	}

	/**
	 * Get the binding model that was created after all changes were made.
	 * @return the binding model.
	 * @see fendato.report.internal.dataview.DataViewAttr
	 * @see fendato.report.internal.binding.BindingAttr
	 */
	public Object getBindingModel() {
		return model;
	}

	/**
	 * Get binding model of a requested type.
	 * @param type the binding model type, <tt>DATA_VIEW_ATTR</tt> or
	 * <tt>BINDING_ATTR</tt>.
	 * @return the binding model.
	 */
	public Object getBindingModel(int type) {
		// A data view model is only offered for Groupable elements; any other type and element
		// pair throws.
		if(type == DATA_VIEW_ATTR && elem instanceof Groupable) {
			return getDataViewAttr();
		}
		else if(type == BINDING_ATTR) {
			return getBindingAttr();
		}
		else {
			throw new RuntimeException(Catalog.getString("Unexcepted type found: ") + type +
				", " + elem);
		}
	}

	/**
	 * Change the active pane.
	 * @param index the new active pane index.
	 */
	protected void setIndex(int index) {
		super.setIndex(index);
		// Each newly activated pane reloads from the shared model so it shows edits made in other
		// panes.
		currentPane().populate();
	}

	/**
	 * The old and new panes update their model here. If the new panes' model
	 * is different from the current one, new panes must be used.
	 */
	protected boolean sync() {
		// With no active pane there is nothing to update, so sync counts as successful.
		boolean success = currentPane() != null ? currentPane().update() : true;

		if(success) {
			// An update may have swapped the model between BindingAttr and DataViewAttr, so the
			// pane set is rechecked only after a successful update.
			resetPanesType();
		}

		return success;
	}

	// create initial binding model
	private void initBindingModel() {
		// A data view takes priority over a binding attr; the element's own model is cloned so
		// edits stay off the element until applied.
		if(elem instanceof Groupable && ((Groupable) elem).getDataViewAttr() != null) {
			model = ((Groupable) elem).getDataViewAttr().clone();
		}
		else if(elem.getBindingAttr() != null) {
			model = elem.getBindingAttr().clone();
		}
		else {
			BindingAttr attr = new BindingAttr(elem.getClass());
			// Groupable elements get type 3 and others type 1, the same defaults getBindingAttr
			// uses.
			attr.setType(elem instanceof Groupable ? 3 : 1);
			model = attr;
		}
	}

	// update the older pane caused by changing panes type
	private void resetPanesType() {
		int ptype = -1;

		// The order of checks matters: a DataViewAttr model wins over the element kind, and
		// non-Groupable elements all share the aggregate panes.
		if(model instanceof DataViewAttr) {
			ptype = DATA_VIEW_PANES;
		}
		else if(!(elem instanceof Groupable)) {
			ptype = AGGREGATE_PANES;
		}
		else if(elem instanceof TableElementDef) {
			ptype = TABLE_PANES;
		}
		else if(elem instanceof SectionElementDef) {
			ptype = SECTION_PANES;
		}
		else if(elem instanceof ChartElementDef) {
			ptype = CHART_PANES;
		}
		else {
			throw new RuntimeException(Catalog.getString("Unexcepted element found: ") + elem);
		}

		// Panes are rebuilt and listeners notified only when the pane set actually changes, so a
		// sync that keeps the type leaves the open panes untouched.
		if(ptype != panesType) {
			panesType = ptype;
			restructurePanes();

			for(int j = 0; j < listeners.size(); j++) {
				((PaneHolder.RestructureListener) listeners.get(j)).restructured(this);
			}
		}
	}

	private void restructurePanes() {
		Integer key = new Integer(panesType);
		reset();
		// The pane arrays are static and shared by every holder, so each pane is re-pointed at
		// this holder and context before use.
		BindingPane[] data = (BindingPane[]) protomap.get(key);
		int[] flags = (int[]) flagmap.get(key);

		for(int i = 0; i < data.length; i++) {
			// A pane is shown when paneSelector has its flag, e.g. CONDITION for cond.
			if((paneSelector & flags[i]) != 0) {
				data[i].setBindingPaneHolder(this);
				data[i].setContext(context);
				add(data[i]);
			}
		}

		// update 'populate()' on new 'current' pane
		super.ready();
	}

	// Returns the model as a BindingAttr. If the model is not a
	// BindingAttr, a copy of the element's binding attr or a default
	// BindingAttr object will be created.
	private BindingAttr getBindingAttr() {
		if(model instanceof BindingAttr) {
			return (BindingAttr) model;
		}

		BindingAttr attr = elem.getBindingAttr();

		if(attr == null) {
			attr = new BindingAttr(elem.getClass());
			attr.setType(elem instanceof Groupable ? 3 : 1);
		}
		else {
			attr = (BindingAttr) attr.clone();
		}

		// The converted model replaces the current one, so later getBindingModel calls return this
		// same object.
		model = attr;
		return attr;
	}

	// Returns the model as a DataViewAttr. If the model is not a
	// DataViewAttr, a copy of the element's data view attr or a default
	// DataViewAttr object will be created.
	private DataViewAttr getDataViewAttr() {
		if(model instanceof DataViewAttr) {
			return (DataViewAttr) model;
		}

		DataViewAttr attr = ((Groupable) elem).getDataViewAttr();
		attr = attr == null ? new DataViewAttr() : (DataViewAttr) attr.clone();
		// As in getBindingAttr, the new data view replaces the model.
		model = attr;
		return attr;
	}

	private final static int DATA_VIEW_PANES = 1;
	private final static int AGGREGATE_PANES = 2;
	private final static int TABLE_PANES = 3;
	private final static int CHART_PANES = 4;
	private final static int SECTION_PANES = 5;
	/**
	 * Maps each pane-set type to its panes in tab order, and to the flag of each pane.
	 */
	private static HashMap protomap = new HashMap();
	private static HashMap flagmap = new HashMap();
	private static SourcePane src = new SourcePane();
	private static ColumnSelectionPane col = new ColumnSelectionPane();
	private static ConditionFilterPane cond = new ConditionFilterPane();
	private static TableSummaryPane table = new TableSummaryPane();
	private static ChartPane chart = new ChartPane();
	private static GroupPane sec = new GroupPane();
	private static AggregatePane aggr = new AggregatePane();
	private static TableOptionPane topt = new TableOptionPane();
	private static SectionOptionPane sopt = new SectionOptionPane();
	private static CustomColumnSelectionPane ccol = new CustomColumnSelectionPane();
	private static CustomConditionSelectionPane ccond = new CustomConditionSelectionPane();
	private static CustomTableSummaryPane ctable = new CustomTableSummaryPane();

	static {
		protomap.put(new Integer(DATA_VIEW_PANES), new BindingPane[] {src, ctable, ccol, ccond});
		protomap.put(new Integer(AGGREGATE_PANES), new BindingPane[] {src, aggr});
		protomap.put(new Integer(TABLE_PANES), new BindingPane[] {src, col, cond, table, topt});
		protomap.put(new Integer(CHART_PANES), new BindingPane[] {src, col, cond, chart});
		protomap.put(new Integer(SECTION_PANES), new BindingPane[] {src, col, cond, sec, sopt});
		flagmap.put(new Integer(DATA_VIEW_PANES),
			new int[] {SOURCE, CUSTOM_SUMMARY, CUSTOM_COLUMN, CUSTOM_CONDITION});
		flagmap.put(new Integer(AGGREGATE_PANES), new int[] {SOURCE, SUMMARY});
		flagmap.put(new Integer(TABLE_PANES),
			new int[] {SOURCE, COLUMN, CONDITION, SUMMARY, OPTION});
		flagmap.put(new Integer(CHART_PANES), new int[] {SOURCE, COLUMN, CONDITION, SUMMARY});
		flagmap.put(new Integer(SECTION_PANES),
			new int[] {SOURCE, COLUMN, CONDITION, SUMMARY, OPTION});
	}

	private Object model; // used to hold the data binding model
	private BindableElement elem; // current report element
	private DesignFilterContext context;
	private int panesType = -1;
	private int paneSelector = ALL;
}

/*
 * Converts the legacy report settings collected through its setters into a new BindingAttr for a
 * report element. createBindingAttr ports the source, column selection, formula field and
 * condition settings, attaches the binding to the element, and then ports the summary settings.
 * The summary step used depends on both the element kind (table, section or chart) and the
 * concrete type of the legacy filter. The properties, condition, selection and filter must
 * therefore be set before createBindingAttr is called.
 */
package fendato.report.internal.binding.old;

import fendato.report.ReportElement;
import fendato.report.internal.BindableElement;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.uql.XDataSelection;

import java.util.Properties;

public class GroupableFilterAttr4_4 implements FilterAttr4_4 {

	// factory method
	public BindingAttr createBindingAttr(ReportElement elem) {
		// Elements that are not bindable get no binding, and null is returned.
		if ((elem instanceof BindableElement)) {
			BindingAttr binding = 
				new BindingAttr(elem.getClass());
			// The source is ported first, from the same prop and sel fields that the later steps
			// read alongside cond and filter.
			portSourceAttr(binding);
			portColumnSelectionAttr(binding);
			portFormulaFieldAttr(binding);
			portConditionAttr(binding);

			// The binding is attached to the element before the summary is ported, so
			// SummaryInfoPorter gets an element that already carries it.
			if (elem instanceof TableElementDef) {
				((TableElementDef) elem).setBindingAttr(binding);
				portSummaryAttr(binding, (TableElementDef) elem);
			}
			else if (elem instanceof SectionElementDef) {
				((SectionElementDef) elem).setBindingAttr(binding);
				portSummaryAttr(binding, (SectionElementDef) elem);
			}
			else if (elem instanceof ChartElementDef) {
				((ChartElementDef) elem).setBindingAttr(binding);
				portSummaryAttr(binding, (ChartElementDef) elem);
			}

			return binding;
		}

		return null;
	}

	public void setProperty(String prop, String val) {
		this.prop.setProperty(prop, val);
	}

	public String getProperty(String prop) {
		return this.prop.getProperty(prop);
	}

	public void setConditionFilter(ConditionAttrOld cond) {
		this.cond = cond;
	}

	public void setDataSelection(XDataSelection sel) {
		this.sel = sel;
	}

	public void setFilter(FilterAttrOld filterattr) {
		filter = filterattr;
	}

	private void portSourceAttr(BindingAttr binding) {
		SourceAttrPorter.port(binding, prop, sel);
	}

	private void portFormulaFieldAttr(BindingAttr binding) {
		// Both this step and portColumnSelectionAttr write into the same column selection attr,
		// one from filter and one from cond.
		FilterAttrPorter.port(binding.getColumnSelectionAttr(), filter);
	}

	private void portConditionAttr(BindingAttr binding) {
		FilterAttrPorter.port(binding.getConditionAttr(), cond, sel);
	}

	private void portColumnSelectionAttr(BindingAttr binding) {
		FilterAttrPorter.port(binding.getColumnSelectionAttr(), cond);
	}

	private void portSummaryAttr(BindingAttr binding, TableElementDef elem) {
		SummaryAttr sattr = binding.getSummaryAttr();

		// A summary attr that is missing or of the wrong kind is replaced, so a group filter
		// always ends up with a GroupAttr and a crosstab filter with a CrosstabAttr. Any other
		// filter leaves the summary untouched.
		if ((filter instanceof GroupAttrOld)) {
			if ((sattr == null) || (!(sattr instanceof GroupAttr))) {
				sattr = new GroupAttr();
				binding.setSummaryAttr(sattr);
			}

			SummaryInfoPorter.port(elem, (GroupAttr) sattr,
								   (GroupAttrOld) filter);
		} else if ((filter instanceof CrosstabAttrOld)) {
			if ((sattr == null) || (!(sattr instanceof CrosstabAttr))) {
				sattr = new CrosstabAttr();
				binding.setSummaryAttr(sattr);
			}

			SummaryInfoPorter.port(elem, (CrosstabAttr) sattr,
								   (CrosstabAttrOld) filter);
		}
	}

	private void portSummaryAttr(BindingAttr binding, SectionElementDef elem) {
		// No summary attr is created for sections; whatever the binding already holds is cast and
		// passed on.
		GroupAttr sattr = (GroupAttr) binding.getSummaryAttr();

		if ((filter instanceof GroupAttrOld)) {
			SummaryInfoPorter.port(elem, sattr, (GroupAttrOld) filter);
		}
	}

	private void portSummaryAttr(BindingAttr binding, ChartElementDef elem) {
		SummaryAttr sattr = binding.getSummaryAttr();

		// Charts port only from a dataset filter, and always into a crosstab summary.
		if ((filter instanceof DatasetAttrOld)) {
			if ((sattr == null) || (!(sattr instanceof CrosstabAttr))) {
				sattr = new CrosstabAttr();
				binding.setSummaryAttr(sattr);
			}

			SummaryInfoPorter.port(elem, (CrosstabAttr) sattr,
								   (DatasetAttrOld) filter);
		}
	}

	/**
	 * Legacy properties read by SourceAttrPorter, such as query, bandlevel and the row and timeout
	 * hints.
	 */
	Properties prop = new Properties();
	ConditionAttrOld cond;
	XDataSelection sel;
	FilterAttrOld filter;
}

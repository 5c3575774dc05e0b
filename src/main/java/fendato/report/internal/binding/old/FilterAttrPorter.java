package fendato.report.internal.binding.old;

import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.FormulaField;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.XDataSelection;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;

import java.util.Vector;

/**
 * FilterAttrPorter is a collection of functions for porting old style filter
 * attrs to new style "binding" attrs (ColumnSelectionAttrs, ConditionAttrs)
 */
public class FilterAttrPorter
{
  /**
   * Set the AttributeRefs of a column selection attribute to same as those
   * of the FilterAttr's XDataSelection.columnSelection and hidden vector
   * @param csAttr the column selection attribute to import the filter to
   * @param oldFilter source FilterAttr
   */
  public static void port(ColumnSelectionAttr csAttr, ConditionAttrOld oldFilter) {
    // A null filter leaves csAttr unchanged. Works on a clone, so the old selection is not
    // changed.
    if (oldFilter != null) {
	XDataSelection selection = oldFilter.getSelection();
	ColumnSelection destSelection = (ColumnSelection)(selection.
		getColumnSelection()).clone();
	AttributeRef attr = null;

	// Visible columns are replaced one by one with visible BaseFields at the same positions.
	for(int i = 0; i < destSelection.getAttributeCount(); i++) {
	    attr = (AttributeRef)destSelection.getAttribute(i);
	    BaseField field = new BaseField(attr);
	    field.setVisible(true);
			destSelection.setAttribute(i, field);
	}

	Vector hiddenAttrs = oldFilter.getHiddenAttributes();

	// Hidden attributes are added after the visible ones, marked not visible.
	for (int i=0; i<hiddenAttrs.size(); i++) {
	    attr = (AttributeRef) hiddenAttrs.elementAt(i);
				BaseField field = new BaseField(attr);
				field.setVisible(false);
				destSelection.addAttribute(field);
	}

	csAttr.setColumnSelection(destSelection);
    }
  }

	/**
	 * Set the ConditionItems of a ConditionAttr to same as those of the
	 * FilterAttr's XDataSelection.conditionList
	 * @param csAttr the condition attribute to import the filter to
	 * @param oldFilter old style FilterAttr
	 * @param dataSel XDataSelection to use, if oldFilter = null
	 */
	public static void port(ConditionAttr csAttr, ConditionAttrOld oldFilter,
				XDataSelection dataSel) {

		ConditionList destList = null;

		if(oldFilter != null) {
	    destList = (ConditionList)oldFilter.getSelection().
	    						getConditionList().clone();
		}
		else if((oldFilter == null) && (dataSel != null) && (dataSel.getSource() != null) && "Query".equals(dataSel.getType())) {
			destList = (ConditionList)dataSel.getConditionList().clone();
		}

		if(destList != null) {
		    ConditionItem cItem = null;
		    DataRef dataRef = null;

	    // Empty items and items without an attribute are left as they are.
	    for(int i = 0; i < destList.getSize(); i++) {
				cItem = (ConditionItem) destList.getConditionItem(i);

				if(cItem == null) {
		    	continue;
				}

				dataRef = (DataRef) cItem.getAttribute();

				if(dataRef == null) {
		    	continue;
				}

				// wrap plain data refs into fields
				if(!(dataRef instanceof Field)) {
		    	BaseField field = new BaseField(dataRef);
		    	field.setVisible(true);
		    	destList.setConditionItem(i, field,
		    		cItem.getCondition());
				}
	    }

	    // Left unchanged when no list could be made.
	    csAttr.setConditionList(destList);
		}
  }

  /**
   * Add the formula columns of the old filter to the column selection of a
   * ColumnSelectionAttr.
   */
  public static void port(ColumnSelectionAttr derivedAttr, FilterAttrOld oldFilter) {
    // Formula columns are added to the existing selection object, after its current columns.
    if (oldFilter != null) {
			String[][] formulaCols = oldFilter.getFormulaCols();
			ColumnSelection columns = (ColumnSelection) derivedAttr.getColumnSelection();

			for (int i=0; i<formulaCols.length; i++) {
	    	columns.addAttribute(new FormulaField(formulaCols[i][0],
	    				formulaCols[i][1]));
			}
	  }
  }
}

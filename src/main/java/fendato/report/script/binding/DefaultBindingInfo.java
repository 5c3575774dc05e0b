/*
 * Exposes a report element's data binding to Rhino scripts as a Scriptable object, letting scripts
 * read and change group columns, summary aggregates, group ordering, top-N settings, column
 * visibility and binding options. Nearly every accessor follows one path: getBindingAttr fetches
 * the element's attribute (preferring its runtime copy), createField and getGroupField turn a
 * column name into the stored field, the SummaryAttr or ColumnSelectionAttr is changed in place,
 * and setBindingAttr hands the attribute back to the element. Script property access goes through
 * propmap, filled by subclasses via addProperty, where PropertyDescriptor entries are evaluated
 * against the element. Options map lowercased names to setter methods that setOption invokes
 * reflectively on the BindingOption. Many setters that cannot resolve a column log a level-3
 * message instead of throwing.
 */
package fendato.report.script.binding;

import fendato.report.ReportLog;
import fendato.report.internal.BindableElement;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.BindingOption;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.binding.TopNInfo;
import fendato.report.script.ElementScriptable;
import fendato.report.script.PropertyDescriptor;
import fendato.util.Tool;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Default binding script object.
 */
public abstract class DefaultBindingInfo implements BindingInfo,
	Scriptable, Cloneable {
    /**
     * Constructor.
     */
    public DefaultBindingInfo(ElementScriptable scriptable) {
	// The element behind every read and write is reached through this scriptable, so all accessors
	// act on whatever element it currently returns.
	this.scriptable = scriptable;
    }

    /**
     * Get the field of the group.
     */
    protected Field getCompositeField(Field group) {
	// A composite is returned unchanged; a single field is wrapped in a new one-member composite
	// so it can be compared with group entries, which getGroupCol treats as CompositeField.
	if(group instanceof CompositeField) {
           return group;
        }

	CompositeField field = new CompositeField();
	field.addField(group);
	return field;
    }

    /**
     * Get the group field matching the given field.
     */
    protected Field getGroupField(BindingAttr binding, Field startcol) {
	// Only GroupAttr and CrosstabAttr are handled; any other summary, including null (instanceof
	// is false for null), falls through to the exception at the end.
	SummaryAttr summary = binding.getSummaryAttr();

	if(summary instanceof GroupAttr) {
	    GroupAttr group = (GroupAttr) summary;
            // Only the group branch wraps the probe; crosstab headers are compared against the
            // field exactly as passed in.
            startcol = getCompositeField(startcol);

	    for(int i = 0; i < group.getGroupCount(); i++) {
		// Returns the stored instance rather than the probe, so callers use the attribute's own
		// object as the key for order, summarize and top-N lookups.
		if(group.getGroup(i).equals(startcol)) {
		    return group.getGroup(i);
		}
	    }

	    return null;
	}
	else if(summary instanceof CrosstabAttr) {
	    CrosstabAttr tab = (CrosstabAttr) summary;

	    // Column headers are searched before row headers, so if both lists hold an equal field the
	    // column header wins.
	    for(int i = 0; i < tab.getColHeaderCount(); i++) {
		if(tab.getColHeader(i).equals(startcol)) {
		    return tab.getColHeader(i);
		}
	    }

	    for(int i = 0; i < tab.getRowHeaderCount(); i++) {
		if(tab.getRowHeader(i).equals(startcol)) {
		    return tab.getRowHeader(i);
		}
	    }

	    return null;
	}

	throw new RuntimeException("Unsupported info found: " + summary);
    }

    /**
     * Get group column count.
     */
    public int getGroupColCount() {
	// Crosstab or other summaries report zero group columns.
	SummaryAttr summary = getBindingAttr().getSummaryAttr();

	if(summary instanceof GroupAttr) {
	    return ((GroupAttr) summary).getGroupCount();
	}

	return 0;
    }

    /**
     * Get group column name by index.
     */
    public String getGroupCol(int row) {
  	SummaryAttr summary = getBindingAttr().getSummaryAttr();

	if(summary instanceof GroupAttr) {
	    GroupAttr infos = (GroupAttr) summary;

	    // An out-of-range index yields null instead of an exception.
	    if(row < 0 || row >= infos.getGroupCount()) {
		return null;
	    }

	    // Members of the group are joined with commas and no spaces, the same separator
	    // createField splits on.
	    CompositeField tmp = (CompositeField) infos.getGroup(row);
	    StringBuffer sb = new StringBuffer();

	    for(int i = 0; i < tmp.getFieldCount(); i++) {
		if(i > 0) {
		    sb.append(",");
		}

		sb.append(tmp.getField(i).getName());
	    }

            return sb.toString();
	}

	return null;
    }

    /**
     * Get group column ordering.
     */
    public int getGroupOrder(String group) {
  	OrderInfo orderinfo = null;
	BindingAttr info = getBindingAttr();
	SummaryAttr summary = info.getSummaryAttr();
	// On a crosstab getGroupField may still find a header, but the GroupAttr check below then
	// makes the result 0.
	Field startcol = getGroupField(info, createField(group, false));

	if(startcol != null && summary instanceof GroupAttr) {
	     orderinfo = ((GroupAttr) summary).getGroupOrder(startcol);
	}

	// Zero is returned both for an unknown group and for a group without order info.
	return orderinfo == null ? 0 : orderinfo.getOrder();
    }

    /**
     * Set group column ordering.
     */
    public void setGroupOrder(String group, int order) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(group, false));

	// An invalid order value also ends in the "Group column not found" log, so that message does
	// not always mean the column is missing.
	if(startcol != null && summary instanceof GroupAttr &&
	   OrderInfo.isValidOrder(order)) {
	    ((GroupAttr) summary).setGroupOrder(startcol, new OrderInfo(order));

	    // Writing the attribute back is what hands the change to the element; see setBindingAttr.
	    setBindingAttr(bindingAttr);
	}
	else {
	    ReportLog.print("Group column not found: " + group, 3);
	}
    }

    /**
     * Get summarize group column.
     */
    public boolean isSummarize(String group) {
  	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(group, false));

	if(startcol != null && summary instanceof GroupAttr) {
	    return ((GroupAttr) summary).isSummarize(startcol);
	}

	return false;
    }

    /**
     * Set summarize group column.
     */
    public void setSummarize(String group, boolean summarize) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(group, false));

	if(startcol != null && summary instanceof GroupAttr) {
	    ((GroupAttr) summary).setSummarize(startcol, summarize);
	    setBindingAttr(bindingAttr);
	}
	else {
	    ReportLog.print("Group column not found: " + group, 3);
	}
    }

    /**
     * Set top N on a group column.
     */
    public void setTopN(String groupCol, int topN) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	// Unlike the order and summarize setters, top N uses SummaryAttr methods directly, so it also
	// works on crosstab row and column headers.
	Field startcol = getGroupField(bindingAttr, createField(groupCol, false));

	if(startcol != null) {
	    // An existing TopNInfo is changed in place; otherwise a new one is registered under the
	    // stored group field, not under the probe.
	    TopNInfo topNinfo = summary.getTopN(startcol);

	    if(topNinfo != null) {
		topNinfo.setTopN(topN);
	    }
	    else {
		topNinfo = new TopNInfo();
		topNinfo.setTopN(topN);
		summary.setTopN(startcol, topNinfo);
	    }

	    setBindingAttr(bindingAttr);
	}
	else {
	    ReportLog.print("Group column not found: " + groupCol, 3);
	}
    }

    /**
     * Get top N of a group column.
     */
    public int getTopN(String groupCol) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(groupCol, false));

	if(startcol != null) {
	    TopNInfo topNinfo = summary.getTopN(startcol);

	    if(topNinfo != null) {
		return topNinfo.getTopN();
	    }
	}

	return 0;
    }

    /**
     * Set top N summary col of a group column.
     */
    public void setTopNSummaryCol(String groupCol, String sumcol) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(groupCol, false));
	// The summary column must already be an aggregate; the matched aggregate's index, not its
	// name, is what TopNInfo keeps.
	Field summarycol = summary.containsInAggregate(createField(sumcol, false));

	if(startcol != null && summarycol != null) {
	    TopNInfo topNinfo = summary.getTopN(startcol);

	    // Without a TopNInfo for the group nothing is recorded and nothing is logged, so setTopN
	    // has to be called on the group first.
	    if(topNinfo != null) {
		topNinfo.setTopNSummaryCol(summary.getAggregateIndex(summarycol));
	    }

	    setBindingAttr(bindingAttr);
	}
	else {
	    ReportLog.print("Group/summary column not found: " + groupCol + "/" +
			    sumcol, 3);
	}
    }

    /**
     * Get top N summary col of a group column.
     */
    public String getTopNSummaryCol(String groupCol) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(groupCol, false));

	if(startcol != null) {
	    TopNInfo topNinfo = summary.getTopN(startcol);

	    // -1 marks a TopNInfo that has no summary column; the stored index is turned back into the
	    // aggregate's name.
	    if(topNinfo != null && topNinfo.getTopNSummaryCol() != -1) {
		return summary.getAggregate(topNinfo.getTopNSummaryCol()).
                    getName();
	    }
	}

	return null;
    }

    /**
     * Set top N reverse of a group column.
     */
    public void setTopNReverse(String groupCol, boolean reverse) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(groupCol, false));

	if(startcol != null) {
	    TopNInfo topNinfo = summary.getTopN(startcol);

	    // As with the summary column, reverse is only recorded when setTopN has already created
	    // the group's TopNInfo.
	    if(topNinfo != null) {
		topNinfo.setTopNReverse(reverse);
	    }

	    setBindingAttr(bindingAttr);
	}
	else {
	    ReportLog.print("Group column not found: " + groupCol, 3);
	}
    }

    /**
     * Check the top N reverse of a group column.
     */
    public boolean isTopNReverse(String groupCol) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(groupCol, false));

	if(startcol != null) {
	    TopNInfo topNinfo = summary.getTopN(startcol);

	    if(topNinfo != null) {
		return topNinfo.isTopNReverse();
	    }
	}

	return false;
    }

    /**
     * Set top N group column.
     */
    public void setTopNGroupCol(String groupCol, String topngroupCol) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(groupCol, false));
	// The target must also resolve to an existing group or header, otherwise the combined
	// not-found message is logged.
	Field topnGroupCol = getGroupField(bindingAttr, createField(topngroupCol, false));

	if(startcol != null && topnGroupCol != null) {
	    TopNInfo topNinfo = summary.getTopN(startcol);

	    // Moves the entry: the TopNInfo is taken off the first group and registered under the
	    // second, so the settings now belong to the second group.
	    summary.removeTopN(startcol);
            summary.setTopN(topnGroupCol, topNinfo);

	    setBindingAttr(bindingAttr);
	}
	else {
	    ReportLog.print("Group/summary column not found: " + groupCol + "/" +
			    topngroupCol, 3);
	}
    }

    /**
     * Get top N group column.
     */
    public String getTopNGroupCol(String groupCol) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field startcol = getGroupField(bindingAttr, createField(groupCol, false));

	if(startcol != null) {
	    TopNInfo topNinfo = summary.getTopN(startcol);

	    // Returns the queried name itself, and only while its top N is positive; after
	    // setTopNGroupCol the name to query is the target group.
	    if(topNinfo != null && topNinfo.getTopN() > 0) {
		return groupCol;
	    }
	}

	return null;
    }

    /**
     * Set an option.
     */
    public void setOption(String name, Object val) {
	// Lookup is case-insensitive; an unknown option gives a null method and the call is silently
	// skipped.
	Method method = getOptionMethod(name);

	try {
	    BindingAttr bindingAttr = getBindingAttr();
	    BindingOption bindingOption = bindingAttr.getBindingOption();

	    if(method != null && bindingOption != null) {
		// The setter is invoked only when its declaring class is a supertype of the actual option
		// object; otherwise the mismatch is logged at level 4.
		if(method.getDeclaringClass().
		   isAssignableFrom(bindingOption.getClass())) {
		    // val is passed as the setter's single argument; reflection failures such as a wrong
		    // argument type land in the catch and are logged at level 2.
		    method.invoke(bindingOption, val);
		    setBindingAttr(bindingAttr);
		}
		else {
		    ReportLog.print("Option[" + name + "] not supported on: " +
                        bindingOption.getClass(), 4);
		}
            }
	}
	catch(Exception ex) {
	    ReportLog.print(ex, 2);
	}
    }

    /**
     * Add a hidden column.
     */
    public void addHiddenColumn(String column) {
	setVisibility(column, false);
    }

    /**
     * Remove a hidden column.
     */
    public void removeHiddenColumn(String column) {
	setVisibility(column, true);
    }

    /**
     * Adds a selection entry when the column is not yet listed, otherwise toggles the existing
     * one, so removeHiddenColumn on an unlisted column adds it as visible.
     */
    private void setVisibility(String column, boolean visible) {
 	BindingAttr bindingAttr = getBindingAttr();
	ColumnSelectionAttr columnSelectionAttr =
	    bindingAttr.getColumnSelectionAttr();
 	// A comma-separated name yields a composite field, which is looked up and added as one
 	// selection entry.
 	Field f = createField(column, false), tf;
 	tf = columnSelectionAttr.contains(f);

 	if(tf == null) {
	    f.setVisible(visible);
	    columnSelectionAttr.addField(f);
 	}
	else {
	    tf.setVisible(visible);
	}

	setBindingAttr(bindingAttr);
    }

    /**
     * Add summary column.
     */
    public void addSummaryCol(String sumcol) {
	BindingAttr bindingAttr = getBindingAttr();
  	SummaryAttr summary = bindingAttr.getSummaryAttr();
	Field summaryField = createField(sumcol, false);

	// A column already used as a group is not added as an aggregate; a null summary also skips the
	// call without a log.
	if(summary != null && summary.containsInGroup(summaryField) == null) {
	    summary.addAggregate(new AggregateField(summaryField));
	    setBindingAttr(bindingAttr);
	}
    }


    /**
     * Remove summary column.
     */
    public void removeSummaryCol(int summary) {
	// The index is passed straight to removeAggregate with no range check here.
	BindingAttr bindingAttr = getBindingAttr();
  	SummaryAttr summaryAttr = bindingAttr.getSummaryAttr();

	if(summaryAttr != null) {
	    summaryAttr.removeAggregate(summary);
	    setBindingAttr(bindingAttr);
	}
    }


    /**
     * Remove summary column.
     */
    public void removeSummaryCol(String summary) {
	BindingAttr bindingAttr = getBindingAttr();
  	SummaryAttr summaryAttr = bindingAttr.getSummaryAttr();

	if(summaryAttr != null) {
	    for(int i = 0; i < summaryAttr.getAggregateCount(); i++) {
                // Names are compared exactly, without the trimming or dot splitting createField
                // applies, and only the first match is removed.
                if(summaryAttr.getAggregate(i).getName().equals(summary))  {
		    summaryAttr.removeAggregate(i);
		    setBindingAttr(bindingAttr);
		    return;
		}
	    }
	}

	ReportLog.print("Summary column not found: " + summary, 3);
    }

    /**
     * Get summary column by index.
     */
    public String getSummaryCol(int summary) {
	SummaryAttr summaryAttr = getBindingAttr().getSummaryAttr();

	if(summaryAttr != null) {
	    // No range check here; the index goes straight to getAggregate.
	    return summaryAttr.getAggregate(summary).getName();
	}

	return null;
    }

    /**
     * Get summary column count.
     */
    public int getSummaryColCount() {
	SummaryAttr summaryAttr = getBindingAttr().getSummaryAttr();

	if(summaryAttr != null) {
	    return summaryAttr.getAggregateCount();
        }

	return 0;
    }

    /**
     * Get formula of a summary column.
     */
    public String getFormula(int summary) {
	SummaryAttr summaryAttr = getBindingAttr().getSummaryAttr();

	if(summaryAttr != null) {
	    return summaryAttr.getAggregate(summary).getFormula();
        }

	return null;
    }

    /**
     * Set formula of a summary column.
     */
    public void setFormula(int summary, String formula) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summaryAttr = bindingAttr.getSummaryAttr();

	// Indexes at or beyond the aggregate count are ignored without a log.
	if(summary < summaryAttr.getAggregateCount()) {
	    summaryAttr.getAggregate(summary).setFormula(formula);
	    setBindingAttr(bindingAttr);
	}
    }

    /**
     * Set formula of a summary column.
     */
    public void setFormula(String summary, String formula) {
	BindingAttr bindingAttr = getBindingAttr();
  	SummaryAttr summaryAttr = bindingAttr.getSummaryAttr();
	Field column = createField(summary, false);
        // The cast relies on aggregate entries being AggregateField, as addSummaryCol stores them.
        AggregateField field = (AggregateField)
	    summaryAttr.containsInAggregate(column);

	if(field != null) {
	    field.setFormula(formula);
	    setBindingAttr(bindingAttr);
	}
	else {
	    ReportLog.print("Summary column not found: " + summary, 3);
	}
    }

    /**
     * Add group column.
     */
    public void addGroupCol(String groupCol) {
	BindingAttr bindingAttr = getBindingAttr();
	SummaryAttr summaryAttr = bindingAttr.getSummaryAttr();

	if(summaryAttr instanceof GroupAttr) {
	    GroupAttr gattr = (GroupAttr) summaryAttr;
	    Field column = createField(groupCol, false);

	    // The containsInGroup check keeps a group from being added twice, and the field is wrapped
	    // as a composite so all stored groups stay composites.
	    if(gattr.containsInGroup(column) == null) {
		gattr.addGroup(getCompositeField(column));
		setBindingAttr(bindingAttr);
	    }
	}
    }

    /**
     * Remove group column.
     */
    public void removeGroupCol(String groupCol) {
	BindingAttr bindingAttr = getBindingAttr();
  	SummaryAttr summaryAttr = bindingAttr.getSummaryAttr();
	// The stored group instance is resolved first, then its position is found by equality to
	// remove it.
	Field gfield = getGroupField(bindingAttr, createField(groupCol, false));

	if(gfield != null && summaryAttr instanceof GroupAttr) {
	    GroupAttr gattr = (GroupAttr) summaryAttr;

	    for(int i = 0; i < gattr.getGroupCount(); i++) {
                if(gattr.getGroup(i).equals(gfield)) {
 		    gattr.removeGroup(i);
             	    setBindingAttr(bindingAttr);
		    return;
		}
	    }
	}

	ReportLog.print("Group column not found: " + groupCol, 3);
    }

    /**
     * Remove all group columns.
     */
    public void removeAllGroupCols() {
	BindingAttr bindingAttr = getBindingAttr();
  	SummaryAttr summaryAttr = bindingAttr.getSummaryAttr();

	if(summaryAttr instanceof GroupAttr) {
	    GroupAttr gattr = (GroupAttr) summaryAttr;
	    gattr.removeAllGroups();
	    setBindingAttr(bindingAttr);
	}
    }

    /**
     * Add property.
     */
    protected void addProperty(String pname, Object desc) {
	// A null description removes the name, so propmap never holds null values (Hashtable rejects
	// them) and has and get stay consistent.
	if(desc == null) {
	    propmap.remove(pname);
        }
	else {
	    propmap.put(pname, desc);
	}
    }

    /**
     * Remove property.
     */
    protected void removeProperty(String pname) {
	propmap.remove(pname);
    }

    /**
     * Add option method.
     */
    protected void addOption(String option, Method method) {
	// Keys are lowercased so getOptionMethod matches any letter case; adding the same name again
	// replaces the method.
	optionSetMethodTable.put(option.toLowerCase(), method);
    }

    /**
     * Remove option.
     */
    protected void removeOption(String option) {
	optionSetMethodTable.remove(option.toLowerCase());
    }

    /**
     * Get option method.
     */
    protected Method getOptionMethod(String option) {
	return (Method) optionSetMethodTable.get(option.toLowerCase());
    }

    /**
     * Create a BaseField or a CompositeField with its subfields added.
     */
    protected Field createField(String names, boolean requireCompositeField) {
      // For "orders.state, city" the parts are trimmed, split at the last dot into
      // BaseField("orders","state") and BaseField(null,"city"), and returned as a two-member
      // composite; "a.b.c" gives entity "a.b" and name "c".
      CompositeField nfield = new CompositeField();
      String[] columns = Tool.split(names, ',');

      for(int i = 0; i < columns.length; i++) {
	 String column = columns[i].trim();
	 int index = column.lastIndexOf('.');

	 if(index < 0) {
	    nfield.addField(new BaseField(null, column));
	 }
	 else {
	    nfield.addField(new BaseField(column.substring(0, index),
			       column.substring(index + 1)));
	 }
      }

      // A single name is returned as its bare BaseField unless the caller asks for a composite.
      if(!requireCompositeField && nfield.getFieldCount() == 1) {
	 Field field = nfield.getField(0);
	 return field;
      }

      return nfield;
   }

    /**
     * Removes the property from this object.
     */
    public void delete(int index) {
    }

    /**
     * Removes the property from this object.
     */
    public void delete(String str) {
    }

    /**
     * Get a property.
     */
    public Object get(int index, Scriptable start) {
	// Indexed properties are not supported; every index reads as undefined.
	return Undefined.instance;
    }

    /**
     * Get a property.
     */
    public Object get(String str, Scriptable start) {
        // PropertyDescriptor entries are evaluated against the element, other entries are returned
        // as stored, and absent names give NOT_FOUND so Rhino can look further up the prototype
        // chain.
        Object rc = Scriptable.NOT_FOUND;

	try {
	    rc = propmap.get(str);

	    if(rc instanceof PropertyDescriptor) {
		rc = ((PropertyDescriptor) rc).get(getElement());
	    }
	    else if(rc == null) {
		rc = Scriptable.NOT_FOUND;
	    }
	}
        catch(Exception ex) {
    	    // Exceptions from the descriptor are logged at level 4 and not passed to the script.
    	    ReportLog.print("Get property failed: "+str, 4);
	    ReportLog.print(ex, 4);
	}

	return rc;
    }

    /**
     * Returns the name of the class.
     */
    public String getClassName() {
	return "BindingInfo";
    }

    /**
     * Returns the value of the object.
     */
    public Object getDefaultValue(Class classValue) {
	return "Binding Info";
    }

    /**
     * Returns an array of ids for the properties of the object.
     */
    public Object[] getIds() {
	// Ids are the propmap keys in Hashtable enumeration order, which is not insertion order.
	Object[] ids = new Object[propmap.size()];
	Enumeration enm = propmap.keys();
	int i = 0;

	while(enm.hasMoreElements()) {
	    ids[i++] = enm.nextElement();
        }

	return ids;
    }

    /**
     * Returns the parent (enclosing) scope of this object.
     */
    public Scriptable getParentScope() {
	return parent;
    }

    /**
     * Returns the prototype of the object.
     */
    public Scriptable getPrototype() {
	return prototype;
    }

    /**
     * Returns true if the property is defined, and false otherwise.
     */
    public boolean has(int index, Scriptable start) {
	return false;
    }

    /**
     * Returns true if the property is defined, and false otherwise.
     */
    public boolean has(String str, Scriptable start) {
	// Relies on propmap never holding null values, which addProperty keeps true.
	return propmap.get(str) != null;
    }

    /**
     * returns true only if instance is an instance of this object's
     * constructor.
     */
    public boolean hasInstance(Scriptable value) {
	return false;
    }

    /**
     * Sets a property.
     */
    public void put(int index, Scriptable start, Object value) {
    }

    /**
     * Sets a property.
     */
    public void put(String str, Scriptable start, Object value) {
 	try {
   	    // Names not in propmap are ignored, so scripts cannot create new properties on this
   	    // object.
   	    Object obj = propmap.get(str);

   	    if(obj instanceof PropertyDescriptor) {
   		((PropertyDescriptor) obj).set(getElement(), value);
   	    }
   	    else if(obj != null) {
   		propmap.put(str, obj);
   	    }
 	}
	catch(Exception ex) {
	   ReportLog.print("Set property failed: "+str, 4);

   		// Runtime exceptions are rethrown to the script after the log line; checked exceptions are
   		// only logged.
   		if(ex instanceof RuntimeException) {
   		    throw (RuntimeException) ex;
   		}

   		ReportLog.print(ex, 4);
 	}
    }

    /**
     * Sets the parent (enclosing) scope of this object.
     */
    public void setParentScope(Scriptable parent) {
	this.parent = parent;
    }

    /**
     * Sets the prototype of this object.
     */
    public void setPrototype(Scriptable prototype) {
	this.prototype = prototype;
    }

    /**
     * The cast assumes the scriptable always wraps a BindableElement.
     */
    protected BindableElement getElement() {
	return (BindableElement) getScriptable().getElement();
    }

    protected void setBindingAttr(BindingAttr info) {
	// If the edited attribute is the current attribute's runtime copy, the outer attribute is set
	// again instead, leaving the runtime copy nested inside it; any other attribute replaces the
	// element's attribute outright.
	BindableElement bindableElement = (BindableElement) getElement();
	BindingAttr currentInfo = bindableElement.getBindingAttr();

	if(info != currentInfo.getRuntimeBindingAttr()) {
	   bindableElement.setBindingAttr(info);
	}
	else {
	   bindableElement.setBindingAttr(currentInfo);
	}
    }

    protected BindingAttr getBindingAttr() {
	BindingAttr bindingAttr =
	    ((BindableElement) getElement()).getBindingAttr();

	// Script edits therefore go to the runtime attribute when one exists, and the design attribute
	// otherwise.
	if(bindingAttr != null && bindingAttr.getRuntimeBindingAttr() != null) {
	   bindingAttr = bindingAttr.getRuntimeBindingAttr();
        }

        return bindingAttr;
    }

    /**
     * Clone the DefaultBindingInfo object.
     */
    public Object clone() {
	try {
	    // Object.clone is shallow, so a clone shares the scriptable and both hashtables with the
	    // original.
	    return super.clone();
        }
	catch(Exception ex) {
	    ReportLog.print(ex, 4);
	}

	return null;
    }

    public ElementScriptable getScriptable() {
	return scriptable;
    }

    private ElementScriptable scriptable;
    /**
     * Script property name to either a PropertyDescriptor or a plain value; never holds nulls.
     */
    private Hashtable propmap = new Hashtable();
    private Scriptable parent, prototype;
    /**
     * Lowercased option name to the setter invoked reflectively by setOption.
     */
    private Hashtable optionSetMethodTable = new Hashtable();
}

/*
 * Holds the group and summary column state shared by legacy summary attributes. Group columns are
 * stored as String arrays, while summary columns and their formulas are stored by position. Group
 * order lives in a map keyed by the columns joined into text, and the summarize flag in a map
 * keyed by the array object. Missing entries fall back to an order of 1 and a summarize value of
 * true.
 */
package fendato.report.internal.binding.old;

import fendato.report.internal.binding.OrderInfo;

import java.util.Hashtable;
import java.util.Vector;

public abstract class SummaryAttrOld extends FilterAttrOld {
	public boolean addGroupCol(String[] cname) {
		groupCols.addElement(cname);
		return true;
	}

	public String[][] getGroupCols() {
		// A new outer array is built, but its elements are the same String arrays that were
		// stored.
		String[][] ret = new String [groupCols.size()][];

		for(int i = 0; i < groupCols.size(); i++) {
			ret[i] = (String[]) groupCols.elementAt(i);
		}

		return ret;
	}

	public void addSummaryCol(String cname) {
		sumCols.addElement(cname);
	}

	public void setSummaryCol(String cname, int column) {
		// Out-of-range indexes are ignored rather than growing the list.
		if (column >= 0 && column < sumCols.size()) {
			sumCols.setElementAt(cname, column);
		}
	}

	public String getSummaryCol(int column) {
		String col = null;

		if(column >= 0 && column < sumCols.size()) {
			col = (String) sumCols.elementAt(column);
		}

		return col;
	}

	public String[] getSummaryCols() {
		String[] arr = new String[sumCols.size()];
		sumCols.copyInto(arr);
		return arr;
	}

	public int getSummaryColCount() {
		return sumCols.size();
	}

	public void setGroupOrder(String[] arr, OrderInfo orderInfo) {
		// Keyed by the joined text, so a different array with the same names finds the same order.
		ordermap.put(toString(arr), orderInfo);
	}

	public OrderInfo getGroupOrder(String[] arr) {
		OrderInfo info = (OrderInfo) ordermap.get(toString(arr));
		// Groups with no order set report OrderInfo(1).
		return info == null ? (new OrderInfo(1)) : info;
	}

	public void setSummarize(String[] arr, boolean summarize) {
		summap.put(arr, new Boolean(summarize));
	}

	public boolean isSummarize(String[] arr) {
		Boolean val = (Boolean) summap.get(arr);
		// Groups never marked report true.
		return val == null ? true : val.booleanValue();
	}

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	public boolean isSorted() {
		return sorted;
	}

	public void setSortOnly(boolean sortonly) {
		this.sortOnly = sortonly;
	}

	public boolean isSortOnly() {
		return sortOnly;
	}

	public void setFormula(int idx, String fmla) {
		// Grows the list as needed, with null for the skipped slots: on a list of size 1,
		// setFormula(3, f) makes it size 4, with slots 1 and 2 null.
		if (formulas.size() < idx + 1) {
			formulas.setSize(idx + 1);
		}

		formulas.setElementAt(fmla, idx);
	}

	/**
	 * The index must be below the current size, or elementAt throws.
	 */
	public String getFormula(int idx) {
		return ((String) formulas.elementAt(idx));
	}

	/**
	 * Joins the names in brackets, so {"a","b"} gives "[a,b]" and an empty array gives "[]".
	 */
	String toString(String[] arr) {
		StringBuffer buf = new StringBuffer("[");

		for(int i = 0; i < arr.length; i++) {
			if(i > 0) {
				buf.append(",");
			}

			buf.append(arr[i]);
		}

		buf.append("]");
		return buf.toString();
	}

	protected Vector groupCols = new Vector();
	protected Hashtable ordermap = new Hashtable();
	protected Hashtable summap = new Hashtable();
	protected Vector sumCols = new Vector();
	protected Vector formulas = new Vector();
	protected boolean sorted = false;
	protected boolean sortOnly = false;
}

/*
 * Moves the legacy source settings from a properties table and an optional data selection into a
 * binding's source attr. port copies three hint properties and marks the source inherited when
 * bandlevel is present. It then sets a numeric type and the source name and prefix, derived from
 * the query string or, when there is no query, from a data selection of type Model.
 */
package fendato.report.internal.binding.old;

import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.XDataSelection;
import fendato.uql.erm.DataRef;

import java.util.Enumeration;
import java.util.Properties;

public class SourceAttrPorter {
	public static void port(BindingAttr binding, Properties prop,
							XDataSelection sel) {
		copyProperty(binding.getSourceAttr(), prop, "__HINT_MAX_ROWS__");
		copyProperty(binding.getSourceAttr(), prop, "__HINT_TIMEOUT__");
		copyProperty(binding.getSourceAttr(), prop, "bandlevel");

		String query = prop.getProperty("query");

		// Inherited depends only on whether bandlevel exists, not on its value.
		binding.getSourceAttr().setInherited(prop.getProperty("bandlevel") != null);
		binding.getSourceAttr().setType(getTypeFromQuery(query, sel));

		portSourceAttr(binding, query, sel);
	}

	private static void copyProperty(SourceAttr sattr, Properties prop, String property) {
		sattr.setProperty(property, prop.getProperty(property));
	}

	/**
	 * Returns 1 for an empty or null query with a Model selection, and 2 when "::" appears after
	 * the first character, so "a::b" gives 2 while "::b" gives 0. All other cases return 0.
	 */
	private static int getTypeFromQuery(String query, XDataSelection sel) {
		if (((query == null) || (query.equals(""))) && (sel != null) && (sel.getType() == "Model")) {
			return 1;
		}

		if ((query != null) && (query.indexOf("::") > 0)) {
			return 2;
		}

		return 0;
	}

	private static void portSourceAttr(BindingAttr binding, String query,
									   XDataSelection sel) {
		SourceAttr sattr = binding.getSourceAttr();

		// A Model selection with no query also supplies the column selection, built from its
		// attributes.
		if (((query == null) || (query.equals(""))) && (sel != null) && (sel.getType() == "Model")) {
			sattr.setSource(sel.getSource());
			sattr.setPrefix("Data Model");
			binding.getColumnSelectionAttr().setColumnSelection(createColumnSelection(sel));
		} else {
			sattr.setSource(getSuffix(query));
			sattr.setPrefix(getPrefix(query));
		}
	}

	/**
	 * The text before the first '/', so "ds/q1" gives "ds". There is no prefix when the '/' is
	 * missing or comes first.
	 */
	private static String getPrefix(String query) {
		String prefix = null;

		if (query != null) {
			int idx = query.indexOf('/');

			if (idx > 0) {
				prefix = query.substring(0, idx);
			}
		}

		return prefix;
	}

	/**
	 * The text after the first '/', so "ds/q1" gives "q1". It is the whole query when there is no
	 * '/' past the first character, so "/q1" stays "/q1".
	 */
	private static String getSuffix(String query) {
		String suffix = null;

		if (query != null) {
			int idx = query.indexOf('/');

			if (idx > 0) {
				suffix = query.substring(idx + 1);
			} else {
				suffix = query;
			}
		}

		return suffix;
	}

	private static ColumnSelection createColumnSelection(XDataSelection sel) {
		Enumeration attrs = sel.getAttributes();
		ColumnSelection cols = new ColumnSelection();

		// Attributes are added in enumeration order, and each must be a DataRef.
		while (attrs.hasMoreElements()) {
			cols.addAttribute((DataRef) attrs.nextElement());
		}

		return cols;
	}
}

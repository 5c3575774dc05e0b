/*
 * Reads a table report element from an XML DOM element into a TableElementDef. read builds or
 * creates the element and applies its attribute-level properties. It then resolves a style and
 * walks the child elements, dispatching on tag name to fill in table data, row and column groups,
 * click ranges, spans, headers, hyperlinks, highlights and binding. Flags gathered during that
 * walk drive later steps: index-keyed row and column attributes are renamed from header-row
 * values, older filter markup becomes a BindingAttr, an empty column selection is seeded or
 * reordered, and numeric click ranges become named ones. Nested helpers are chosen by tag together
 * with the reportVersion and reportType values.
 */
package fendato.report.io.helper.element;

import fendato.report.Hyperlink;
import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.HighlightAttr;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.binding.old.FilterAttr4_4;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.io.Builder;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.HyperlinkHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.old.GroupableFilterAttrHelper4_4;
import fendato.report.lens.DefaultTableLens;
import fendato.report.style.TableStyle;
import fendato.util.Tool;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TableElementHelper extends ElementHelper {
	
	/**
	 * Read a table from document.
	 */
	@Override
	public Object read(Element elem, Object info) throws Exception {
		// The info argument must be the owning ReportSheet; any other object fails the cast.
		ReportSheet sheet = (ReportSheet) info;
		// The original element is kept so the legacy filter reader below can re-parse the whole
		// table element after the child walk.
		Element root = elem;
		// Becomes true when the binding came from a "filters" child, or when grouping leaves a
		// non-crosstab column selection empty. It triggers the reordering of the column selection
		// to match the table's first row.
		boolean indexed = false;
		// Placeholder 5x5 lens, used when no Table or GroupedTable child replaces it.
		DefaultTableLens table = new DefaultTableLens(5, 5);
		// Collects click ranges in document order: a Point when both coordinates are numeric,
		// otherwise a ClickRangeAttr holding the raw strings.
		Vector click = new Vector();
		// createElement may return null, in which case a new definition is built around the
		// placeholder lens.
		TableElementDef tele = (TableElementDef) createElement(sheet);

		if(tele == null) {
			tele = new TableElementDef(sheet, table);
		}

		setElementAttributes(tele, elem, sheet);
		readProperties(tele, elem);
		readTableProperties(tele, elem);
		readTableDefProperties(tele, elem);

		// read style
		TableStyle style = null;
		String name;

		// Names starting with the style package prefix are instantiated by reflection; any failure
		// is logged at level 4 and leaves no style set. Other names go through getStyle's lookup
		// chain.
		if((name = Tool.getAttribute(elem, "Style")) != null) {
			if(name.indexOf("fendato.report.style") == 0) {
				try {
					style = (TableStyle) Class.forName(name).newInstance();
					tele.setStyle(style);
				}
				catch(Throwable ex) {
					ReportLog.print(ex, 4);
				}
			}
			else {
				style = getStyle(name);
				tele.setStyle(style);
			}
		}

		// needgrouping marks index-keyed group attributes, a GroupedTable or a crosstab filter.
		// normalGrouping marks legacy filter markup to convert. setBindingAttr ensures that only
		// the first filters or bindingAttr child is read.
		boolean needgrouping = false;
		boolean normalGrouping = false;
		boolean setBindingAttr = false;
		NodeList children = elem.getChildNodes();

		for(int i = 0; i < children.getLength(); i++) {
			if(!(children.item(i) instanceof Element)) {
				continue;
			}

			Element child = (Element) children.item(i);

			if(child.getTagName().equals("Table") || child.getTagName().equals("GroupedTable")) {
				table = (DefaultTableLens) readTableLens(child);
				tele.setTable(table);

				// Keeps the style pointed at the newly read lens; a later Table child replaces
				// both again.
				if(tele.getStyle() != null) {
					tele.getStyle().setTable(table);
				}

				if(child.getTagName().equals("GroupedTable")) {
					needgrouping = true;
				}
			}
			else if(child.getTagName().equals("Style") && style != null) {
				// A Style child is applied only when the Style attribute resolved a style before
				// the loop.
				readStyle(style, child);
			}
			else if(child.getTagName().equals("RowGroup")) {
				// The OR keeps the flag set once any group used indexes.
				needgrouping = readRowGroup(tele, child) || needgrouping;
			}
			else if(child.getTagName().equals("ColGroup")) {
				needgrouping = readColGroup(tele, child) || needgrouping;
			}
			else if(child.getTagName().equals("onClickRange")) {
				String ccol = Tool.getAttribute(child, "Col");
				String crow = Tool.getAttribute(child, "Row");
				int col, row;

				// A missing or non-numeric Col or Row makes parseInt throw, so the range is kept
				// as a named range instead. Note that ClickRangeAttr takes the row first, then the
				// column.
				try {
					col = Integer.parseInt(ccol);
					row = Integer.parseInt(crow);
					click.addElement(new Point(col, row));
				}
				catch(Exception ex) {
					click.addElement(new TableElementDef.ClickRangeAttr(crow, ccol));
				}
			}
			else if(child.getTagName().equals("Span")) {
				int col, row;
				Dimension span = new Dimension();
				// Unlike click ranges, a missing or non-numeric span attribute throws out of read.
				col = Integer.parseInt(Tool.getAttribute(child, "col"));
				row = Integer.parseInt(Tool.getAttribute(child, "row"));
				span.width = Integer.parseInt(Tool.getAttribute(child, "width"));
				span.height = Integer.parseInt(Tool.getAttribute(child, "height"));
				tele.setCellSpan(row, col, span);
			}
			else if(child.getTagName().equals("TextID")) {
				tele.setTextID(Tool.getAttribute(child, "Header"), Tool.getAttribute(child, "ID"));
			}
			else if(child.getTagName().equals("Hyperlink")) {
				ReportHelper helper = ReportHelper.getReportHelper(child, reportVersion,
					reportType);
				Hyperlink link = (Hyperlink) ((HyperlinkHelper) helper).read(child, null);
				tele.setHyperlink(Tool.getAttribute(child, "Name"), link);
			}
			else if(child.getTagName().equals("conditionFilter")) {
				normalGrouping = true;
			}
			else if(tele.getProperty("query") == null && child.getTagName().equals("dataselection")) {
				normalGrouping = true;
			}
			else if(child.getTagName().equals("filter")) {
				normalGrouping = true;
				String type = Tool.getAttribute(child, "type");

				if(type != null && type.equals("crosstab")) {
					needgrouping = true;
				}
			}
			else if(!setBindingAttr && (child.getTagName().equals("filters") ||
				child.getTagName().equals("bindingAttr"))) {
				// Clearing normalGrouping discards legacy markup seen before this child. Such
				// markup appearing after it sets the flag again, and the converted legacy binding
				// then replaces this one.
				BindingAttr bindingAttr = (BindingAttr) ReportHelper.getReportHelper(child,
					reportVersion, reportType).read(child, tele);
				tele.setBindingAttr(bindingAttr);
				normalGrouping = false;
				setBindingAttr = true;
				indexed = child.getTagName().equals("filters");
			}
			else if(child.getTagName().equals("dataViewAttr")) {
				DataViewAttr dataViewAttr = new DataViewAttr();
				dataViewAttr.parseXML(child);
				tele.setDataViewAttr(dataViewAttr);
			}
			else if(child.getTagName().equals("highlightGroups")) {
				// The highlight reader receives the lens current at this point of the walk.
				setHighlight(tele, child, table);
			}
			else if(child.getTagName().equals("Headers")) {
				NodeList heads = Tool.getChildNodesByTagName(child, "HeaderRow");
				// The header row count equals the number of HeaderRow children, and j is used as
				// the header row index.
				tele.setHeaderRowCount(heads.getLength());

				for(int j = 0; j < heads.getLength(); j++) {
					NodeList cols = Tool.getChildNodesByTagName((Element) heads.item(
						j), "ColumnHeader");

					for(int k = 0; k < cols.getLength(); k++) {
						Element col = (Element) cols.item(k);
						tele.setHeader(Tool.getAttribute(col, "header"), j, Tool.getValue(col));
					}
				}
			}
			else if(child.getTagName().equals("Header")) {
				// The single-header form always writes header row 0.
				tele.setHeaderRowCount(1);
				NodeList cols = Tool.getChildNodesByTagName(child, "ColumnHeader");

				for(int k = 0; k < cols.getLength(); k++) {
					Element col = (Element) cols.item(k);
					tele.setHeader(Tool.getAttribute(col, "header"), 0, Tool.getValue(col));
				}
			}
		}

		// if index specified, change it to name
		if(needgrouping) {
			// Renaming uses the final lens, so it sees whichever Table child was read last.
			changeIndexToName(tele, table);
		}

		if(normalGrouping) {
			// The legacy reader re-parses the root element, and its binding replaces any binding
			// set during the walk.
			FilterAttr4_4 filterAttr = (FilterAttr4_4) new GroupableFilterAttrHelper4_4().read(root, tele);
			BindingAttr bindingAttr = filterAttr.createBindingAttr(tele);
			tele.setBindingAttr(bindingAttr);
		}

		if(needgrouping || normalGrouping) {
			BindingAttr bindingAttr = tele.getBindingAttr();

			if(bindingAttr != null) {
				// A missing column selection is created so the seeding below always has a target.
				ColumnSelectionAttr columnSelcetionAttr = bindingAttr.getColumnSelectionAttr();

				if(columnSelcetionAttr == null) {
					columnSelcetionAttr = new ColumnSelectionAttr();
					bindingAttr.setColumnSelectionAttr(columnSelcetionAttr);
				}

				// Seeding happens only when the selection is empty. A crosstab contributes its row
				// headers, then its column headers, then every field of each aggregate in order.
				// Any other summary instead requests reordering from the first row.
				if(!columnSelcetionAttr.getFields().hasMoreElements()) {
					SummaryAttr summaryAttr = bindingAttr.getSummaryAttr();

					if(summaryAttr instanceof CrosstabAttr) {
						CrosstabAttr crosstabAttr = (CrosstabAttr) summaryAttr;
						int rowCount = crosstabAttr.getRowHeaderCount();

						for(int i = 0; i < rowCount; i++) {
							columnSelcetionAttr.addField(
								crosstabAttr.getRowHeader(i));
						}

						int colCount = crosstabAttr.getColHeaderCount();

						for(int i = 0; i < colCount; i++) {
							columnSelcetionAttr.addField(
								crosstabAttr.getColHeader(i));
						}

						int aggCount = crosstabAttr.getAggregateCount();

						for(int i = 0; i < aggCount; i++) {
							Enumeration fields = crosstabAttr.getAggregate(i).
								getFields();

							while(fields.hasMoreElements()) {
								columnSelcetionAttr.addField((Field) fields
									.nextElement());
							}
						}
					}
					else {
						indexed = true;
					}
				}
			}
		}

		// moreRows(0) confirms a first row exists. For each column i with a non-null first-row
		// value, a BaseField named by that value is appended if absent, or swapped into position
		// i. Example: selection [B, A] with first row "A","B": at i=0, A is found at 1 and
		// swapped, giving [A, B]; at i=1, B is found at 1 and swapped with itself.
		if(indexed && table != null && table.moreRows(0)) {
			BindingAttr bindingAttr = tele.getBindingAttr();

			if(bindingAttr != null) {
				ColumnSelectionAttr columnSelcetionAttr = bindingAttr.getColumnSelectionAttr();

				for(int i = 0; i < table.getColCount(); i++) {
					Object obj = table.getObject(0, i);

					if(obj != null) {
						BaseField field = new BaseField(obj.toString());
						int idx = columnSelcetionAttr.find(field);

						if(idx < 0) {
							columnSelcetionAttr.addField(field);
						}
						else {
							Field field1 = columnSelcetionAttr.getField(i);
							columnSelcetionAttr.setField(i,
								columnSelcetionAttr.getField(idx));
							columnSelcetionAttr.setField(idx, field1);
						}
					}
				}
			}
		}

		// Click ranges are resolved only after the lens is final, since names come from its first
		// row.
		setClickRanges(tele, click, table);

		// When no data source was bound, a plain query property becomes a source of type 0. The
		// property is then cleared so the query is held only in the binding.
		if(tele.isSourceBlank()) {
			String query = tele.getProperty("query");

			if(query != null) {
				BindingAttr attr = new BindingAttr(tele.getClass());
				attr.getSourceAttr().setSource(query);
				attr.getSourceAttr().setType(0);
				tele.setBindingAttr(attr);
				tele.setProperty("query", null);
			}
		}

		return tele;
	}

	/**
	 * Read the table properties.
	 */
	private void readTableProperties(TableElementDef tele, Element elem) {
		// Each setting is applied only when its attribute exists. Boolean.valueOf yields true only
		// for "true", ignoring case.
		String str;

		if((str = Tool.getAttribute(elem, "EmbedWidth")) != null) {
			tele.setEmbedWidth(Boolean.valueOf(str));
		}

		if((str = Tool.getAttribute(elem, "Embedded")) != null) {
			tele.setEmbedded(Boolean.valueOf(str));
		}

		if((str = Tool.getAttribute(elem, "AdhocEnabled")) != null) {
			tele.setAdhocEnabled(Boolean.valueOf(str));
		}
	}

	/**
	 * Read the table def properties.
	 */
	protected void readTableDefProperties(TableElementDef tele, Element root) {
		String str;

		// Each setting is applied only when present; a malformed number throws out of read.
		if((str = Tool.getAttribute(root, "TableWidth")) != null) {
			tele.setTableWidth(Double.valueOf(str));
		}

		if((str = Tool.getAttribute(root, "FixedWidths")) != null) {
			// A comma list becomes one int per entry, for example "100,80" gives {100, 80}.
			String[] arr = Tool.split(str, ',');
			int[] farr = new int[arr.length];

			for(int i = 0; i < farr.length; i++) {
				farr[i] = Integer.parseInt(arr[i]);
			}

			tele.setFixedWidths(farr);
		}

		if((str = Tool.getAttribute(root, "Layout")) != null) {
			tele.setLayout(Integer.parseInt(str));
		}

		if((str = Tool.getAttribute(root, "TableAdvance")) != null) {
			tele.setTableAdvance(Integer.parseInt(str));
		}

		if((str = Tool.getAttribute(root, "MaxColWidth")) != null) {
			tele.setMaxColWidth(Float.parseFloat(str));
		}

		if((str = Tool.getAttribute(root, "OrphanControl")) != null) {
			tele.setOrphanControl(str.equalsIgnoreCase("true"));
		}

		if((str = Tool.getAttribute(root, "Padding")) != null) {
			// Padding needs four comma-separated integers in Insets order: top, left, bottom,
			// right. Fewer entries throw.
			String[] arr = Tool.split(str, ',');
			tele.setPadding(new Insets(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]),
									   Integer.parseInt(arr[2]), Integer.parseInt(arr[3])));
		}
	}

	/**
	 * Read the style properties in a style.
	 */
	private void readStyle(TableStyle style, Element elem) {
		// Every flag is assigned on each call. A missing attribute gives Boolean.valueOf(null),
		// which is false, so a Style child without attributes turns all of these flags off.
		style.setApplyRowBorderColor(Boolean.valueOf(Tool.getAttribute(elem,
			"RowBorderC")));
		style.setApplyColBorderColor(Boolean.valueOf(Tool.getAttribute(elem,
			"ColBorderC")));
		style.setApplyRowBorder(Boolean.valueOf(Tool.getAttribute(elem,
			"RowBorder")));
		style.setApplyColBorder(Boolean.valueOf(Tool.getAttribute(elem,
			"ColBorder")));
		style.setApplyInsets(Boolean.valueOf(Tool.getAttribute(elem, "Insets")));
		style.setApplyAlignment(Boolean.valueOf(Tool.getAttribute(elem,
			"Alignment")));
		style.setApplyFont(Boolean.valueOf(Tool.getAttribute(elem, "Font")));
		style.setApplyLineWrap(Boolean.valueOf(Tool.getAttribute(elem, "LineWrap")));
		style.setApplyForeground(Boolean.valueOf(Tool.getAttribute(elem,
			"Foreground")));
		style.setApplyBackground(Boolean.valueOf(Tool.getAttribute(elem,
			"Background")));
		style.setFormatFirstRow(Boolean.valueOf(Tool.getAttribute(elem,
			"FirstRow")));
		style.setFormatFirstCol(Boolean.valueOf(Tool.getAttribute(elem,
			"FirstCol")));
		style.setFormatLastRow(Boolean.valueOf(Tool.getAttribute(elem,
			"LastRow")));
		style.setFormatLastCol(Boolean.valueOf(Tool.getAttribute(elem,
			"LastCol")));
	}

	/**
	 * Read rowgroup attributes from document.
	 */
	private boolean readRowGroup(TableElementDef tele, Element root) {
		// Rows without a name are keyed by their index string. The method then returns true so the
		// caller renames them through changeIndexToName.
		NodeList nodes = Tool.getChildNodesByTagName(root, "Row");
		boolean needgrouping = false;

		for(int i = 0; i < nodes.getLength(); i++) {
			Element row = (Element) nodes.item(i);
			String name = Tool.getAttribute(row, "name");

			if(name == null) {
				name = Tool.getAttribute(row, "index");
				needgrouping = true;
			}

			String str;

			if((str = Tool.getAttribute(row, "alignment")) != null) {
				// A present but non-numeric alignment throws NumberFormatException out of read.
				tele.setRowAlignment(name, Integer.parseInt(str));
			}

			if((str = Tool.getAttribute(row, "linewrap")) != null) {
				tele.setRowLineWrap(name, str.equalsIgnoreCase("true"));
			}

			if((str = Tool.getAttribute(row, "suppressIfZero")) != null) {
				tele.setRowSuppressIfZero(name, str.equalsIgnoreCase("true"));
			}

			if((str = Tool.getAttribute(row, "suppressIfDuplicate")) != null) {
				tele.setRowSuppressIfDuplicate(name, str.equalsIgnoreCase("true"));
			}

			// Format and presenter are set on every row entry, even when their attributes are
			// absent.
			tele.setRowFormat(name, Tool.getAttribute(row, "format"),
				Tool.getAttribute(row, "format_spec"));
			tele.setRowPresenter(name, Tool.getAttribute(row, "presenter"));
		}

		return needgrouping;
	}

	/**
	 * Read table col group from document.
	 */
	private boolean readColGroup(TableElementDef tele, Element root) {
		// Mirrors readRowGroup for columns: unnamed columns are keyed by index, and the method
		// returns true when any such column is found.
		NodeList nodes = Tool.getChildNodesByTagName(root, "Col");
		boolean needgrouping = false;

		for(int i = 0; i < nodes.getLength(); i++) {
			Element col = (Element) nodes.item(i);
			String name = Tool.getAttribute(col, "name");

			if(name == null) {
				name = Tool.getAttribute(col, "index");
				needgrouping = true;
			}

			String str;

			if((str = Tool.getAttribute(col, "alignment")) != null) {
				tele.setColAlignment(name, Integer.parseInt(str));
			}

			if((str = Tool.getAttribute(col, "linewrap")) != null) {
				tele.setColLineWrap(name, str.equalsIgnoreCase("true"));
			}

			if((str = Tool.getAttribute(col, "suppressIfZero")) != null) {
				tele.setColSuppressIfZero(name, str.equalsIgnoreCase("true"));
			}

			if((str = Tool.getAttribute(col, "suppressIfDuplicate")) != null) {
				tele.setColSuppressIfDuplicate(name, str.equalsIgnoreCase("true"));
			}

			tele.setColFormat(name, Tool.getAttribute(col, "format"),
				Tool.getAttribute(col, "format_spec"));
			tele.setColPresenter(name, Tool.getAttribute(col, "presenter"));
		}

		return needgrouping;
	}

	/**
	 * Change the row/col index to name, using the column names in the
	 * target table.
	 */
	private void changeIndexToName(TableElementDef tele, DefaultTableLens table) {
		// Keys are copied into a vector before the attributes are changed, so entries added under
		// new names are not revisited. Row index "0" maps to the header row, "1" to all cells and
		// "2" to the trailer row. Every snapshotted key is removed after any copy.
		Enumeration rows = tele.getAttributeRows();
		Vector vec = new Vector();

		while(rows.hasMoreElements()) {
			vec.addElement(rows.nextElement());
		}

		for(int i = 0; i < vec.size(); i++) {
			String index = (String) vec.elementAt(i);

			if(index.equals("0")) {
				tele.setRowAttribute("__HEADER_ROW__",
					tele.getRowAttribute(index));
			}
			else if(index.equals("1")) {
				tele.setRowAttribute("__ALL CELLS__",
					tele.getRowAttribute(index));
			}
			else if(index.equals("2")) {
				tele.setRowAttribute("__TRAILER_ROW__",
					tele.getRowAttribute(index));
			}

			tele.removeRowAttribute(index);
		}

		// A numeric column key below the column count is renamed to the text of that column's
		// first-row cell. Non-numeric keys throw, are caught and stay unchanged, as do
		// out-of-range keys and keys whose cell is null.
		rows = tele.getAttributeCols();
		vec = new Vector();

		while(rows.hasMoreElements()) {
			vec.addElement(rows.nextElement());
		}

		for(int i = 0; i < vec.size(); i++) {
			try {
				String index = (String) vec.elementAt(i);
				int ind = Integer.parseInt(index);

				if(ind < table.getColCount()) {
					Object col = table.getObject(0, ind);

					if(col != null) {
						tele.setColAttribute(col.toString(),
							tele.getColAttribute(index));
						tele.removeColAttribute(index);
					}
				}
			}
			catch(Exception ex) {
			}
		}
	}

	/**
	 * Set click range.
	 */
	private void setClickRanges(TableElementDef tele, Vector click,
		DefaultTableLens table) {
		// Point entries are turned into named ranges from the lens. Row 0 maps to the header row,
		// Integer.MAX_VALUE to the trailer row, and any other row to all cells.
		if(click.size() > 0) {
			TableElementDef.ClickRangeAttr[] clicks =
				new TableElementDef.ClickRangeAttr[click.size()];
			Point[] onClick = null;

			// The Point array is created only when the first recorded range is numeric. Point
			// entries are resolved to named ranges whether or not the array exists.
			if(click.elementAt(0) instanceof Point) {
				onClick = new Point[clicks.length];
			}

			for(int i = 0; i < clicks.length; i++) {
				if(click.elementAt(i) instanceof Point) {
					Point pt = (Point) click.elementAt(i);
					Object col;
					String cname;

					if(onClick != null) {
						// The copy is taken before the column is clamped below, so the Point array
						// keeps the original coordinates.
						onClick[i] = new Point(pt);
					}

					// check if row is header/trailer
					switch(pt.y) {
					case 0:
						cname = "__HEADER_ROW__";
						break;
					case Integer.MAX_VALUE:
						cname = "__TRAILER_ROW__";
						break;
					default:
						cname = "__ALL CELLS__";
						break;
					}

					// The column is clamped to the last one. Example: Point(7, 3) in a 5-column
					// table gets x=4 and the row name "__ALL CELLS__", with the column named by
					// the text of cell (0, 4).
					pt.x = Math.min(pt.x, table.getColCount() - 1);
					col = table.getObject(0, pt.x);

					if(col == null) {
						col = "__ALL CELLS__";
					}

					clicks[i] = new TableElementDef.ClickRangeAttr(cname, col.toString());
				}
				else {
					clicks[i] = (TableElementDef.ClickRangeAttr) click.elementAt(i);
				}
			}

			tele.setClickRangeAttr(clicks);

			if(onClick != null) {
				tele.setOnClickRange(onClick);
			}
		}
	}

	/**
	 * Set highlight ranges with filter.
	 * @exception Exception
	 */
	private void setHighlight(TableElementDef tele, Element elem, DefaultTableLens table)
		throws Exception {
		// The nested helper is chosen from the element and version, and is given the lens as its
		// info argument.
		HighlightAttr highlight = (HighlightAttr) ReportHelper.getReportHelper(elem,
			reportVersion, reportType).read(elem, table);
		tele.setHighlightFilter(highlight);
	}

	/**
	 * Get style.
	 * @param name style name.
	 * @return style instance according to name.
	 */
	private TableStyle getStyle(String name) {
		// Lookup order is: embedded styles by exact name, then the library manager, then a class
		// of that name in the style package.
		TableStyle style = null;
		Vector embedStyle = Builder.getEmbeddedStyles();

		for(int i = 0; i < embedStyle.size(); i++) {
			TableStyle tstyle = (TableStyle) embedStyle.elementAt(i);

			if(tstyle.getName().equals(name)) {
				style = tstyle;
				break;
			}
		}

		if(style == null) {
			style = LibManager.getManager().getTableStyle(name);
		}

		if(style == null) {
			try {
				name = "fendato.report.style." + name;
				style = (TableStyle) Class.forName(name).newInstance();
			}
			catch(Exception ex) {
				// The logged name includes the package prefix added above, and a null style is
				// returned.
				ReportLog.print("Table style not found: " + name, 4);
			}
		}

		// The caller receives a clone rather than the registered instance, so readStyle's flags
		// are applied to the clone.
		return style != null ? (TableStyle) style.clone() : null;
	}
}

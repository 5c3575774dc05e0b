package fendato.report.internal.info;

import fendato.report.ReportLog;
import fendato.report.internal.HighlightAttr;
import fendato.report.internal.TableAttr;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.style.TableStyle;
import fendato.util.Tool;

import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * TableElementInfo information of selected table element.
 */
public class TableElementInfo
		extends ElementInfo
		implements TableGroupableInfo {
	/*
	 * Default constructor
	 */
	public TableElementInfo()
	{
	}

	/*
	 * Get the layout type.
	 * @return layout type
	 */
	public int getLayout()
	{
		return autosize;
	}

	/*
	 * Set the layout type.
	 * @param autosize layout type
	 */
	public void setLayout(int autosize)
	{
		this.autosize = autosize;
	}

	/*
	 * Get the cell padding.
	 */
	public Insets getPadding()
	{
		return padding;
	}

	/**
	 * Set the cell padding.
	 */
	public void setPadding(Insets padding)
	{
		this.padding = padding;
	}

	/**
	 * Specify if the row break has orphan control.
	 *
	 * @param orphan if enable orphan control.
	 */
	public void setOrphanControl(boolean orphan)
	{
		this.orphan = orphan;
	}

	/**
	 * Check if the row break has orphan control.
	 * @return <tt>true</tt> if enable orphan control, <tt>false</tt>
	 * otherwise.
	 */
	public boolean isOrphanControl()
	{
		return orphan;
	}

	/*
	 * Set alignment property of the table row.
	 * @param name name of header
	 * @param align alignment property, -1 for the default alignment
	 */
	public void setRowAlignment(String name, int align) {
		if(align == -1) {
			// Align -1 clears the setting back to the default; every call creates the row
			// attribute if it is absent.
			getTableAttr(rowattrs, name).alignment = null;
		}
		else {
			getTableAttr(rowattrs, name).alignment = new Integer(align);
		}
	}

	/*
	 * Set alignment property of the table column.
	 * @param name name of header
	 * @param align alignment property, -1 for the default alignment
	 */
	public void setColAlignment(String name, int align)
	{
		if(align == -1)
		{
			getTableAttr(colattrs, name).alignment = null;
		}
		else
		{
			getTableAttr(colattrs, name).alignment = new Integer(align);
		}
	}

	/**
	 * set format
	 */
	public void setRowFormat(String name, String fpattern, String fmt)
	{
		// Goes through getTableAttr, so setting a format on an unknown name creates and stores a
		// new attribute.
		TableAttr attr = getTableAttr(rowattrs, name);
		attr.format = fpattern;
		attr.format_spec = fmt;
	}

	/**
	 * Set line wrap flag of the table row.
	 */
	public void setRowLineWrap(String name, boolean lw)
	{
		getTableAttr(rowattrs, name).linewrap = new Boolean(lw);
	}

	/*
	 * Set suppress if zero flag of the table row.
	 */
	public void setRowSuppressIfZero(String name, boolean sf)
	{
		getTableAttr(rowattrs, name).suppressIfZero = sf;
	}

	/**
	 * Set suppress if duplicated flag of the table row.
	 */
	public void setRowSuppressIfDuplicate(String name, boolean sf)
	{
		getTableAttr(rowattrs, name).suppressIfDuplicate = sf;
	}

	/**
	 * set colformat
	 */
	public void setColFormat(String name, String fpattern, String fmt)
	{
		TableAttr attr = getTableAttr(colattrs, name);
		attr.format = fpattern;
		attr.format_spec = fmt;
	}

	/**
	 * Set presenter of the table row.
	 */
	public void setRowPresenter(String name, String name2)
	{
		getTableAttr(rowattrs, name).presenter = name2;
	}

	/**
	 * Set presenter of the table column.
	 */
	public void setColPresenter(String name, String name2)
	{
		getTableAttr(colattrs, name).presenter = name2;
	}

	/**
	 * Set line wrap flag of the table cols.
	 */
	public void setColLineWrap(String name, boolean lw)
	{
		getTableAttr(colattrs, name).linewrap = new Boolean(lw);
	}

	/*
	 * Set suppress if zero flag of the table cols.
	 */
	public void setColSuppressIfZero(String name, boolean sf)
	{
		getTableAttr(colattrs, name).suppressIfZero = sf;
	}

	/**
	 * Set suppress if duplicated flag of the table column.
	 */
	public void setColSuppressIfDuplicate(String name, boolean sf)
	{
		getTableAttr(colattrs, name).suppressIfDuplicate = sf;
	}

	/*
	 * Remove a row attribute object.
	 * @param name name of header
	 */
	public void removeRowAttribute(String name)
	{
		// Removing a name that is not present does nothing.
		rowattrs.remove(name);
	}

	/*
	 * Remove a column attribute object.
	 * @param name name of header
	 */
	public void removeColAttribute(String name)
	{
		colattrs.remove(name);
	}

	/*
	 * Get row attribute count.
	 * @return row attribute count
	 */
	public int getRowAttributeCount()
	{
		return rowattrs.size();
	}

	/*
	 * Get col attribute count.
	 * @return col attribute count
	 */
	public int getColAttributeCount()
	{
		return colattrs.size();
	}

	/*
	 * Get names of row attribute.
	 * @return the names of row attribute
	 */
	public Enumeration getAttributeRows()
	{
		// Names come from the Hashtable keys, so their order is not the insertion order.
		return rowattrs.keys();
	}

	/*
	 * Get names of col attribute.
	 * @return the names of col attribute
	 */
	public Enumeration getAttributeCols()
	{
		return colattrs.keys();
	}

	/*
	 * Get row attribute.
	 * @param name name of header
	 * @return row attribute
	 */
	public TableAttr getRowAttribute(String name)
	{
		// Never returns null: looking up an unknown name adds an empty attribute and raises the
		// count.
		return getTableAttr(rowattrs, name);
	}

	/*
	 * Get col attribute.
	 * @param name name of header
	 * @return col attribute
	 */
	public TableAttr getColAttribute(String name)
	{
		return getTableAttr(colattrs, name);
	}

	public void setRowAttribute(String name, TableAttr attr)
	{
		rowattrs.put(name, attr);
	}

	public void setColAttribute(String name, TableAttr attr)
	{
		colattrs.put(name, attr);
	}

	//get attribute by key, if null, create a new one
	private TableAttr getTableAttr(Hashtable table, String key)
	{
		// A null key makes Hashtable throw NullPointerException, so header names must not be null.
		TableAttr attr = (TableAttr) table.get(key);

		if(attr == null)
		{
			attr = new TableAttr();
			table.put(key, attr);
		}

		return attr;
	}

	/**
	 * Set highlight fields.
	 */
	public void setHighlightFields(Field[] hlflds)
	{
		this.hlflds = hlflds;
	}

	/**
	 * Get highlight fields.
	 */
	public Field[] getHighlightFields()
	{
		return hlflds != null ? hlflds : new Field[0];
	}

	/**
	 * Set highlight condition fields.
	 */
	public void setHLConditionFields(Field[] cndflds)
	{
		this.cndflds = cndflds;
	}

	/**
	 * Get highlight condition fields.
	 */
	public Field[] getHLConditionFields()
	{
		return cndflds != null ? cndflds : new Field[0];
	}

	/**
	 * Set table highlight.
	 */
	public void setHighlightFilter(
		HighlightAttr highlight)
	{
		this.highlight = highlight;
	}

	/**
	 * Get table highlight.
	 */
	public HighlightAttr getHighlightFilter()
	{
		return highlight;
	}

	/**
	 * Set data source attribute.
	 */
	public void setBindingAttr(BindingAttr attr)
	{
		this.filters = attr;
	}

	/**
	 * Get data source attribute.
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

	public void setStyle(TableStyle style)
	{
		this.style = style;
	}

	public TableStyle getStyle()
	{
		return style;
	}

	public boolean isSourceBlank()
	{
		SourceAttr source = getSourceAttr();
		// A missing binding or source attribute counts as blank.
		return source == null || source.isBlank();
	}

	public SourceAttr getSourceAttr()
	{
		return filters == null ? null : filters.getSourceAttr();
	}

	public SummaryAttr getSummaryAttr()
	{
		return filters == null ? null : filters.getSummaryAttr();
	}

	public boolean isEmbedded()
	{
		return embed;
	}

	public void setEmbedded(boolean embed)
	{
		this.embed = embed;
	}

	/** get header row */
	public int getHeaderRowCount()
	{
		return hrows;
	}

	/** set header row */
	public void setHeaderRowCount(int headerRows)
	{
		hrows = headerRows;
	}

	/** get header col */
	public int getHeaderColCount()
	{
		return hcols;
	}

	/** set header col */
	public void setHeaderColCount(int headerCols)
	{
		hcols = headerCols;
	}

	/** get trailer row */
	public int getTrailerRowCount()
	{
		return trows;
	}

	/** set trailer row */
	public void setTrailerRowCount(int trailerRows)
	{
		trows = trailerRows;
	}

	/** get trailer col */
	public int getTrailerColCount()
	{
		return tcols;
	}

	/** set trailer col */
	public void setTrailerColCount(int trailerCols)
	{
		tcols = trailerCols;
	}

	/** set column header text */
	public void setColumnHeader(Object cidx, int hidx, String text)
	{
		if(text != null)
		{
			// Key is "hidx,cidx"; header row 0 of column "x" is stored as "0,x". A null text
			// removes the entry.
			columnHeader.put(hidx + "," + cidx, text);
		}
		else
		{
			columnHeader.remove(hidx + "," + cidx);
		}
	}

	/** get column header text */
	public String getColumnHeader(Object cidx, int hidx)
	{
		return (String) columnHeader.get(hidx + "," + cidx);
	}

	/** get the columns with column header texts, in the order of their names */
	public Enumeration getColumnHeaderColumns()
	{
		String[] keys = Tool.getHashtableNames(columnHeader, false);
		Vector cols = new Vector();

		for(int i = 0; i < keys.length; i++)
		{
			String col = keys[i].substring(keys[i].indexOf(',') + 1);

			if(!cols.contains(col))
			{
				cols.addElement(col);
			}
		}

		return cols.elements();
	}

	/** check column header text is blank */
	public boolean isColumnHeaderBlank()
	{
		// True only when no header text has been set.
		return columnHeader.size() == 0;
	}

	/**
	 * Clone this TableElementInfo.
	 */
	public Object clone()
	{
		try
		{
			// super.clone shares every field, so the mutable attributes and maps are replaced
			// below.
			TableElementInfo clone = (TableElementInfo) super.clone();

			if(style != null)
			{
				clone.setStyle((TableStyle)style.clone());
			}

			if(filters != null)
			{
				clone.setBindingAttr((BindingAttr)filters.clone());
			}

			if(highlight != null)
			{
				clone.setHighlightFilter(
					(HighlightAttr)
					highlight.clone());
			}

			if (dataViewAttr != null)
			{
				clone.setDataViewAttr((DataViewAttr) dataViewAttr.clone());
			}

			// clone all maps to keep the old table info intact
			clone.columnHeader = (Hashtable)columnHeader.clone();
			// Hashtable.clone is shallow, so the TableAttr values are cloned one by one.
			clone.rowattrs = cloneTableAttrs(rowattrs);
			clone.colattrs = cloneTableAttrs(colattrs);

			return clone;
		}
		catch(Exception e)
		{
			// Failures are logged and null is returned.
			ReportLog.print(e, 4);
		}

		return null;
	}

	// copy the map and clone each TableAttr value
	private static Hashtable cloneTableAttrs(Hashtable attrs) throws Exception
	{
		Hashtable copy = new Hashtable();

		for(Enumeration e = attrs.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			copy.put(key, ((TableAttr) attrs.get(key)).clone());
		}

		return copy;
	}

	private BindingAttr filters = null;
	private DataViewAttr dataViewAttr = null;
	private HighlightAttr highlight;
	private transient Field[] hlflds;
	private transient Field[] cndflds;

	private Hashtable columnHeader = new Hashtable();
	/**
	 * One header row and no header columns or trailer rows are assumed by default.
	 */
	private int hrows = 1;
	private int hcols = 0;
	private int trows = 0;
	private int tcols = 0;
	/**
	 * A new table is embedded and adhoc-enabled until set otherwise.
	 */
	private boolean embed = true;
	private boolean adhoc = true;

	private Hashtable rowattrs = new Hashtable();
	private Hashtable colattrs = new Hashtable();
	private int autosize;
	private Insets padding;
	private boolean orphan;
	private TableStyle style;
}

package fendato.uql.erm;

import fendato.util.IteratorEnumeration;
import fendato.util.Tool;

import java.awt.Point;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XPartition represents a partitioned set of tables in the underlying
 * db for a logic model.
 */
public class XPartition implements Cloneable, Serializable {
	/**
	 * Create an empty partition.
	 */
	public XPartition() {
	}

	/**
	 * Create a partition.
	 * @param name partition name.
	 */
	public XPartition(String name) {
		this.name = name;
	}

	/**
	 * Get the partition name.
	 * @return the partition name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set the name of the partition.
	 * @param name the partition name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the partition description.
	 * @return the partition description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the partition description.
	 * @param description the partition description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get all the tables in this partition.
	 * @return an enumeration of string object representing the table name.
	 */
	public Enumeration getTables() {
		// The order follows the HashMap, so table order is not stable across writes and clones.
		return new IteratorEnumeration(tables.keySet().iterator());
	}

	/**
	 * Get the total number of tables.
	 */
	public int getTableCount() {
		return tables.size();
	}

	/**
	 * Add a table to this partition.
	 * @param table table name.
	 */
	public void addTable(String table) {
		// (-1, -1) marks a table with no location in the model editor.
		addTable(table, new Point(-1, -1));
	}

	/**
	 * Add a table to this partition.
	 * @param table table name.
	 * @param pos table location in the model editor.
	 */
	public void addTable(String table, Point pos) {
		// Adding a table that is already present replaces its location instead of creating a
		// duplicate.
		tables.put(table, pos);
	}

	/**
	 * Remove a table from this partition.
	 * @param table table name.
	 */
	public void removeTable(String table) {
		tables.remove(table);
	}

	/**
	 * Is this partition contains a table.
	 * @param table the table name.
	 * @return true if contains, false otherwise.
	 */
	public boolean containsTable(String table) {
		return tables.containsKey(table);
	}

	/**
	 * Get the table location in the model editor.
	 * @param table the table name.
	 * @return table location in the model editor.
	 */
	public Point getLocation(String table) {
		return (Point) tables.get(table);
	}

	/**
	 * Set the table location in the model editor.
	 * @param table the table name.
	 * @param pos table location in the model editor.
	 */
	public void setLocation(String table, Point pos) {
		tables.put(table, pos);
	}

	/**
	 * Clone the object.
	 * @return cloned object.
	 */
	public Object clone() {
		XPartition part = new XPartition();
		part.setName(getName());
		part.setDescription(getDescription());

		// Each Point is copied, so moving a table in the clone does not move it in this partition.
		for(Enumeration e = getTables(); e.hasMoreElements();) {
			String table = (String) e.nextElement();
			Point pos = getLocation(table);
			// Every table must have a non-null location here, otherwise the copy fails with a
			// NullPointerException.
			part.addTable(table, new Point(pos.x, pos.y));
		}

		return part;
	}

	/**
	 * Check if equals another object.
	 * @param obj the specified object.
	 * @return true if equals, false otherwise.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof XPartition)) {
			return false;
		}

		// Two partitions are equal when their names match, whatever their tables; the name must be
		// non-null when this is called.
		return getName().equals(((XPartition) obj).getName());
	}

	/**
	 * Write this object to a print writer as XML text. 
	 * @param writer the specified print writer.
	 */
	protected void writeXML(PrintWriter writer) {
		writer.print("<partition name=\"");
		writer.print(getName());
		writer.println("\">");
		// A null description is written as an empty element, so after parsing it comes back as an
		// empty string, not null.
		writer.println("<description>" + (getDescription() == null ? "" : 
			getDescription()) + "</description>");

		for(Enumeration e = getTables(); e.hasMoreElements();) {
			String table = (String) e.nextElement();
			Point pos = getLocation(table);
			writer.println("<table name=\"" + table + "\" x=\"" + pos.x + 
				"\" y=\"" + pos.y + "\"/>");
		}

		writer.println("</partition>");
	}

	/**
	 * Parse an XML tag.
	 */
	public void parseXML(Element root) throws DOMException {
		String attri = null;
		Element elem = null;
		NodeList list = null;

		if((attri = Tool.getAttribute(root, "name")) != null) {
			setName(attri);
		}

		if((list = Tool.getChildNodesByTagName(root, "description")) != null &&
			list.getLength() > 0) {
			setDescription(Tool.getValue(list.item(0)));
		}

		list = Tool.getChildNodesByTagName(root, "table");

		for(int j = 0; list != null && j < list.getLength(); j++) {
			elem = (Element) list.item(j);
			String table = Tool.getAttribute(elem, "name");
			Point pos = new Point(-1, -1);
			attri = Tool.getAttribute(elem, "x");

			if(attri != null) {
				// A non-numeric coordinate throws NumberFormatException and stops parsing the
				// remaining tables.
				pos.x = Integer.parseInt(attri);
			}

			attri = Tool.getAttribute(elem, "y");

			if(attri != null)  {
				pos.y = Integer.parseInt(attri);
			}

			// A negative x or y makes the whole position unset, so a partial location such as (10,
			// -1) is stored as (-1, -1).
			if(pos.x < 0 || pos.y < 0) {
				pos.x = pos.y = -1;
			}

			// Table tags without a name are skipped, and a repeated name keeps only the last
			// location.
			if(table != null) {
				addTable(table, pos);
			}
		}
	}

	private String name = null;
	private String description = null;
	// the partition tables. (table name -> point in the model).
	private HashMap tables = new HashMap();
}

package fendato.uql.jdbc;

import fendato.uql.path.XSelection;

import java.util.Hashtable;

/**
 * The selected columns of a UniformSQL, each with the table (alias) it
 * comes from. SQLHelper quotes a column that has a table as a path
 * (table.column) and writes the others as they are.
 */
public class JDBCSelection extends XSelection {
	/**
	 * Create an empty selection.
	 */
	public JDBCSelection() {
	}

	/**
	 * Set the table of a column.
	 * @param column the column, e.g. "c.name".
	 * @param table the table alias, e.g. "c".
	 */
	public void setTable(String column, String table) {
		// A null table removes the entry, so getTable returns null and no table attribute is
		// written.
		if(table == null) {
			tables.remove(column);
		}
		else {
			tables.put(column, table);
		}
	}

	/**
	 * Get the table of a column.
	 * @return the table alias, or null if the column has no table.
	 */
	public String getTable(String column) {
		return (String) tables.get(column);
	}

	/**
	 * Make a copy of the selection.
	 */
	public Object clone() {
		JDBCSelection sel = (JDBCSelection) super.clone();

		// The map is copied so that setTable on the copy leaves the original unchanged. The
		// strings in it are shared.
		sel.tables = (Hashtable) tables.clone();
		return sel;
	}

	private Hashtable tables = new Hashtable(); // column -> table
}

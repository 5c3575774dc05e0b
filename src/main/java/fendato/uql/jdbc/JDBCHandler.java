package fendato.uql.jdbc;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.erm.XDataModel;
import fendato.uql.jdbc.util.SQLTypes;
import fendato.uql.path.XSelection;
import fendato.uql.service.XHandler;
import fendato.util.Catalog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

/**
 * JDBCHandler runs JDBC queries. It connects to the database with the
 * settings of the data source, sends the SQL of the query with each
 * variable $(name) as a parameter of the statement, and returns the rows
 * as a table node.
 */
public class JDBCHandler extends XHandler {
	/**
	 * Run a query.
	 * @param query the JDBC query.
	 * @param vars the values of the variables of the query.
	 */
	public XNode execute(XQuery query, VariableTable vars) throws Exception {
		return execute(query, vars, null);
	}

	/**
	 * Run a query. The maximum number of rows and the timeout are the
	 * __HINT_MAX_ROWS__ and __HINT_TIMEOUT__ variables, or else the
	 * query's own.
	 * @param query the JDBC query.
	 * @param vars the values of the variables of the query.
	 * @param hints not used.
	 * @return the rows, a table node named after the query.
	 */
	public XNode execute(XQuery query, VariableTable vars, String[] hints)
		throws Exception
	{
		// The cast requires a JDBCQuery. connect must have opened the connection before execute.
		UniformSQL sql = ((JDBCQuery) query).getSQLDefinition();

		if(sql == null) {
			throw new Exception(Catalog.getString("The query has no SQL") +
				": " + query.getName());
		}

		if(vars == null) {
			vars = new VariableTable();
		}

		prepareVariableTable(query, vars);

		// a query filtered by a logical model gets the private model of
		// the user's roles
		String lmodel = ((JDBCQuery) query).getLogicalModel();

		if(lmodel != null) {
			XDataModel model = XFactory.getRepository().getDataModel(
				query.getDataSource().getName());

			if(model != null) {
				// The private model changes the SQL before the variables are parsed, so variables
				// in its conditions become parameters too.
				sql = model.applyVirtualPrivateModel(lmodel, sql, vars);
			}
		}

		Vector names = new Vector();
		String text = parseVariables(sql.getSQLString(), names);
		PreparedStatement stmt = conn.prepareStatement(text);

		try {
			for(int i = 0; i < names.size(); i++) {
				// JDBC parameters count from 1. Names are in marker order, one per marker.
				stmt.setObject(i + 1, vars.get((String) names.elementAt(i)));
			}

			// A hint variable overrides the query's own limit or timeout.
			stmt.setMaxRows(getHint(vars, "__HINT_MAX_ROWS__", query.getMaxRows()));
			stmt.setQueryTimeout(getHint(vars, "__HINT_TIMEOUT__",
				query.getTimeout()));

			ResultSet set = stmt.executeQuery();
			ResultSetMetaData meta = set.getMetaData();
			int ncol = meta.getColumnCount();
			String[] cols = new String[ncol];
			int[] sqltypes = new int[ncol];
			Class[] types = new Class[ncol];
			Vector rows = new Vector();

			for(int i = 0; i < ncol; i++) {
				cols[i] = meta.getColumnLabel(i + 1);
				sqltypes[i] = meta.getColumnType(i + 1);
				types[i] = SQLTypes.convertToJava(sqltypes[i]);
			}

			while(set.next()) {
				Object[] row = new Object[ncol];

				for(int i = 0; i < ncol; i++) {
					// Values are read by the column's SQL type, the same type the column's class
					// comes from.
					row[i] = SQLTypes.getObject(set, i + 1, sqltypes[i]);
				}

				rows.addElement(row);
			}

			set.close();

			XSelection.Table table = new XSelection.Table(cols, types, rows);

			table.setName(query.getName());
			return table;
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * Get a number from a variable.
	 * @return the number, or the default if the variable is not set or is
	 * not a number.
	 */
	private static int getHint(VariableTable vars, String name, int def)
		throws Exception
	{
		Object val = vars.get(name);

		try {
			// A value that is not a number is logged and the default used, e.g. "ten" gives def.
			return val == null ? def : Integer.parseInt(val.toString());
		}
		catch(NumberFormatException ex) {
			ReportLog.print(ex, 3);
			return def;
		}
	}

	/**
	 * Replace each variable $(name) outside the quoted literals of a SQL
	 * text by a parameter marker.
	 * @param sql the SQL text.
	 * @param names the vector to add the variable names to, one for each
	 * marker, in order.
	 * @return the SQL with markers.
	 */
	static String parseVariables(String sql, Vector names) {
		StringBuffer buf = new StringBuffer();
		boolean quoted = false;

		for(int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			int end = -1;

			// Each quote toggles the literal state. A doubled quote toggles twice and stays inside
			// the literal.
			if(ch == '\'') {
				quoted = !quoted;
			}
			else if(!quoted && sql.startsWith("$(", i)) {
				// A $( with no closing parenthesis gives -1 and is copied as text.
				end = sql.indexOf(')', i);
			}

			// end is at least i + 2 here, so this only rules out a missing parenthesis. The name
			// ends at the first ')', is trimmed, and the loop goes on after it. Example: "a = $( x
			// ) and b = '$(y)'" gives "a = ? and b = '$(y)'" with names [x]. A variable used twice
			// gives two markers and two names.
			if(end > 0) {
				names.addElement(sql.substring(i + 2, end).trim());
				buf.append('?');
				i = end;
			}
			else {
				buf.append(ch);
			}
		}

		return buf.toString();
	}

	/**
	 * Connect to the database of a JDBC data source: load its driver and
	 * log in with its user and password if it requires a login.
	 */
	public void connect(XDataSource dx, VariableTable vars) throws Exception {
		JDBCDataSource jdx = (JDBCDataSource) dx;
		String driver = jdx.getDriver();
		String db = jdx.getDefaultDatabase();

		if(driver != null && driver.length() > 0) {
			Class.forName(driver);
		}

		conn = jdx.isRequireLogin() ?
			DriverManager.getConnection(jdx.getURL(), jdx.getUser(),
				jdx.getPassword()) :
			DriverManager.getConnection(jdx.getURL());

		// The catalog is set only for a non-empty default database; otherwise the login's own is
		// used.
		if(db != null && db.length() > 0) {
			conn.setCatalog(db);
		}
	}

	/**
	 * Test the connection to a JDBC data source.
	 * @throws Exception if the database can not be reached.
	 */
	public void testDataSource(XDataSource dx, VariableTable vars)
		throws Exception
	{
		connect(dx, vars);
		// The test connection is closed at once; nothing is kept open.
		close();
	}

	/**
	 * Get the columns of a table.
	 * @param node a node named after the table, with the schema and
	 * catalog of the table as its "schema" and "catalog" attributes.
	 * @return a node named after the table, holding a "Result" node whose
	 * children are the types of the columns, named after the columns.
	 */
	public XNode getMetaData(XNode node) throws Exception {
		DatabaseMetaData meta = conn.getMetaData();
		String table = node.getName();
		String schema = (String) node.getAttribute("schema");

		// the names as the database stores names given without quotes
		if(meta.storesUpperCaseIdentifiers()) {
			table = table.toUpperCase();
			schema = schema == null ? null : schema.toUpperCase();
		}
		else if(meta.storesLowerCaseIdentifiers()) {
			table = table.toLowerCase();
			schema = schema == null ? null : schema.toLowerCase();
		}

		ResultSet set = meta.getColumns(
			(String) node.getAttribute("catalog"), schema, table, "%");
		XNode root = new XNode(node.getName());
		XNode result = new XNode("Result");

		root.addChild(result);

		// Each column becomes a type node named after it, in the order the driver returns them.
		while(set.next()) {
			result.addChild(SQLTypes.createTypeNode(set.getString("COLUMN_NAME"),
				set.getInt("DATA_TYPE")));
		}

		set.close();
		return root;
	}

	/**
	 * Close the connection.
	 */
	public void close() throws Exception {
		if(conn != null) {
			conn.close();
			// Cleared so a second close does nothing.
			conn = null;
		}
	}

	private Connection conn;
}

package fendato.uql.jdbc;

import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A query on a JDBC data source: a SELECT statement held as a UniformSQL.
 * A variable is used as $(name) in an expression of a condition; when the
 * query runs it is sent to the database as a parameter of the statement.
 * The query may name the logical model of the data source it is filtered
 * by. In the registry it is written as:
 * <pre>
 * &lt;query_jdbc logicalModel="Sales"&gt;
 *   ...the description, settings and variables of XQuery...
 *   &lt;uniformSQL&gt;...&lt;/uniformSQL&gt;
 * &lt;/query_jdbc&gt;
 * </pre>
 *
 * @see     fendato.uql.jdbc.UniformSQL
 */
public class JDBCQuery extends XQuery {
	/**
	 * Create a JDBC query.
	 */
	public JDBCQuery() {
		super(XDataSource.JDBC);
	}

	/**
	 * Set the data source the query runs on.
	 */
	public void setDataSource(XDataSource dx) {
		super.setDataSource(dx);

		// The statement follows the query's data source, so SQLHelper writes it for the new
		// database. Before a statement is set there is nothing to update.
		if(sql != null) {
			sql.setDataSource(dx);
		}
	}

	/**
	 * Get the SQL statement of the query.
	 */
	public UniformSQL getSQLDefinition() {
		return sql;
	}

	/**
	 * Set the SQL statement of the query.
	 */
	public void setSQLDefinition(UniformSQL sql) {
		this.sql = sql;

		if(sql != null) {
			// The new statement takes the query's current data source, so this method and
			// setDataSource may be called in either order.
			sql.setDataSource(getDataSource());
		}
	}

	/**
	 * Get the name of the logical model the query is filtered by.
	 * @return the logical model, or null if there is none.
	 */
	public String getLogicalModel() {
		return model;
	}

	/**
	 * Set the name of the logical model the query is filtered by.
	 * @param model the logical model, null for none.
	 */
	public void setLogicalModel(String model) {
		this.model = model;
	}

	/**
	 * Add the variables used as $(name) in the SQL, as string variables.
	 */
	protected void findVariables(Hashtable vars) {
		if(sql == null) {
			return;
		}

		Vector names = new Vector();

		// The names are found in the SQL text written for the data source's database, not in the
		// condition nodes.
		JDBCHandler.parseVariables(sql.getSQLString(), names);

		for(int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);

			// Built-in names are skipped. A name already in the table is kept as it is, so a
			// variable declared with another type is not replaced, and a name used twice is added
			// once.
			if(!VariableTable.isBuiltinVariable(name) && vars.get(name) == null) {
				UserVariable var = new UserVariable(name);

				var.setAlias(name);
				var.setTypeNode(XSchema.createPrimitiveType(XSchema.STRING));
				vars.put(name, var);
			}
		}
	}

	/**
	 * Read the query from the query_jdbc element.
	 */
	public void parseXML(Element tag) throws Exception {
		super.parseXML(tag);
		// The logical model is read only after XQuery has read its own part of the element.
		model = Tool.getAttribute(tag, "logicalModel");

		NodeList list = Tool.getChildNodesByTagName(tag, "uniformSQL");

		// Only the first uniformSQL element is read. Without one, the statement keeps its earlier
		// value.
		if(list.getLength() > 0) {
			UniformSQL usql = new UniformSQL();

			usql.parseXML((Element) list.item(0));
			// The statement is set through setSQLDefinition rather than the field, so it takes the
			// query's data source.
			setSQLDefinition(usql);
		}
	}

	/**
	 * Write the query as the query_jdbc element.
	 */
	public void writeXML(PrintWriter writer) throws Exception {
		writer.print("<query_jdbc");

		if(model != null) {
			writer.print(" logicalModel=\"" + Tool.escape(model) + "\"");
		}

		writer.println(">");
		// The XQuery elements come before the uniformSQL element.
		super.writeXML(writer);

		if(sql != null) {
			sql.writeXML(writer);
		}

		writer.println("</query_jdbc>");
	}

	/**
	 * Two JDBC queries are equal when they run the same SQL on the data
	 * source of the same name. The query name is not compared.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof JDBCQuery)) {
			return false;
		}

		JDBCQuery query = (JDBCQuery) obj;
		XDataSource dx = getDataSource();
		XDataSource dx2 = query.getDataSource();

		// Data sources are compared by name only. Two missing data sources count as equal, and one
		// missing one does not.
		if(dx == null ? dx2 != null : dx2 == null ||
			!dx.getName().equals(dx2.getName()))
		{
			return false;
		}

		// Statements are compared by their written SQL text, so two statements built differently
		// but written alike are equal.
		return sql == null ? query.sql == null :
			query.sql != null && sql.getSQLString().equals(query.sql.getSQLString());
	}

	/**
	 * The hash code of the SQL, so that equal queries have equal codes.
	 */
	public int hashCode() {
		// This uses only the SQL text. Equal queries have equal text, so it agrees with equals.
		return sql == null ? 0 : sql.getSQLString().hashCode();
	}

	/**
	 * Make a copy of the query with a copy of its SQL.
	 */
	public Object clone() {
		JDBCQuery query = (JDBCQuery) super.clone();

		if(sql != null) {
			// The copy replaces the shared statement of the shallow clone and is attached to the
			// clone's data source.
			query.setSQLDefinition((UniformSQL) sql.clone());
		}

		return query;
	}

	private UniformSQL sql;
	private String model;
}

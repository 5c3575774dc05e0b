package fendato.uql.jdbc;

import fendato.uql.XDataSource;
import fendato.uql.path.XSelection;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * UniformSQL is a SELECT statement held as its parts: the tables (each an
 * alias for a table name or a subquery), the selected columns, the where
 * condition (joins included), group by, having and order by. SQLHelper,
 * chosen for the database of the data source, writes it as SQL text.
 * In the query registry it is written as:
 * <pre>
 * &lt;uniformSQL distinct="false" all="false"&gt;
 *   &lt;table alias="c"&gt;customers&lt;/table&gt;
 *   &lt;table alias="o"&gt;orders&lt;/table&gt;
 *   &lt;select&gt;&lt;![CDATA[c.name as customer, o.amount]]&gt;&lt;/select&gt;
 *   &lt;where&gt;...an XFilterNode element...&lt;/where&gt;
 *   &lt;groupby&gt;c.name&lt;/groupby&gt;
 *   &lt;having&gt;...an XFilterNode element...&lt;/having&gt;
 *   &lt;orderby order="desc"&gt;o.amount&lt;/orderby&gt;
 * &lt;/uniformSQL&gt;
 * </pre>
 * The selection is the text form of XSelection; a JDBCSelection is
 * written as column elements instead, each with its table:
 * <tt>&lt;column table="c" type="string"&gt;c.name&lt;/column&gt;</tt>.
 * A table element holding a uniformSQL element is a subquery.
 *
 * @see     fendato.uql.jdbc.SQLHelper
 */
public class UniformSQL implements Serializable, Cloneable {
	/**
	 * Create an empty statement.
	 */
	public UniformSQL() {
	}

	/**
	 * Get the data source whose database the SQL is written for.
	 * @return the data source, or null if none is set.
	 */
	public XDataSource getDataSource() {
		return dx;
	}

	/**
	 * Set the data source whose database the SQL is written for, also for
	 * the subqueries.
	 */
	void setDataSource(XDataSource dx) {
		this.dx = dx;

		// Subqueries are updated recursively, so nested statements are written for the same
		// database.
		for(int i = 0; i < aliases.size(); i++) {
			Object name = tables.get(aliases.elementAt(i));

			if(name instanceof UniformSQL) {
				((UniformSQL) name).setDataSource(dx);
			}
		}
	}

	/**
	 * Add a table whose alias is its name.
	 * @param alias the table name.
	 */
	public void addTable(String alias) {
		addTable(alias, alias);
	}

	/**
	 * Add a table.
	 * @param alias the alias of the table.
	 * @param name the table name, or the UniformSQL of a subquery.
	 */
	private void addTable(String alias, Object name) {
		// Adding an alias again keeps its first position and replaces its table, so aliases holds
		// no duplicates.
		if(!aliases.contains(alias)) {
			aliases.addElement(alias);
		}

		tables.put(alias, name);
	}

	/**
	 * Get the number of tables.
	 */
	public int getTableCount() {
		return aliases.size();
	}

	/**
	 * Get the alias of a table.
	 * @param idx the table index.
	 */
	public String getTableAlias(int idx) {
		return (String) aliases.elementAt(idx);
	}

	/**
	 * Get the table of an alias.
	 * @return the table name, the UniformSQL of a subquery, or null if
	 * there is no table with the alias.
	 */
	public Object getTableName(String alias) {
		// A null alias gives null before the lookup, because Hashtable rejects null keys.
		return alias == null ? null : tables.get(alias);
	}

	/**
	 * Get the index of a table.
	 * @param alias the table alias.
	 * @return the index, or -1 if there is no table with the alias.
	 */
	public int getTableIndex(String alias) {
		return aliases.indexOf(alias);
	}

	/**
	 * Get the selected columns.
	 */
	public XSelection getSelection() {
		return selection;
	}

	/**
	 * Set the selected columns.
	 */
	public void setSelection(XSelection selection) {
		this.selection = selection;
	}

	/**
	 * Check if the statement selects distinct rows.
	 */
	public boolean isDistinct() {
		return distinct;
	}

	/**
	 * Check if the statement selects all rows ("select all").
	 */
	public boolean isAll() {
		return all;
	}

	/**
	 * Get the where condition.
	 * @return the condition, or null if there is none.
	 */
	public XFilterNode getWhere() {
		return where;
	}

	/**
	 * Get the having condition.
	 * @return the condition, or null if there is none.
	 */
	public XFilterNode getHaving() {
		return having;
	}

	/**
	 * Add a join of two tables to the where condition.
	 */
	public void addJoin(XJoin join) {
		combineWhereByAnd(join);
	}

	/**
	 * Add a condition to the where condition with "and". A where
	 * condition that is not an "and" set becomes the first condition of a
	 * new "and" set.
	 */
	public void combineWhereByAnd(XFilterNode cond) {
		// The first condition becomes the where condition itself, without an "and" set.
		if(where == null) {
			where = cond;
			return;
		}

		// A negated set or an "or" set is wrapped in a new "and" set. Otherwise the new condition
		// would be negated or or-ed along with it. For example, "a or b" plus c gives "(a or b)
		// and c".
		if(!(where instanceof XSet) || where.isIsNot() ||
			!((XSet) where).getRelation().equalsIgnoreCase("and"))
		{
			XSet set = new XSet("and");

			set.addChild(where);
			where = set;
		}

		where.addChild(cond);
	}

	/**
	 * Get the group by columns (column paths, or positions in the select
	 * list).
	 * @return the columns, or null if there are none.
	 */
	public Object[] getGroupBy() {
		// An empty list gives null, not an empty array.
		return groupby.size() == 0 ? null : groupby.toArray();
	}

	/**
	 * Get the order by columns.
	 * @return the columns, or null if there are none.
	 */
	public Object[] getOrderByFields() {
		return orderby.size() == 0 ? null : orderby.toArray();
	}

	/**
	 * Get the order of an order by column.
	 * @return "asc" or "desc", or null if the order is not given.
	 */
	public String getOrderBy(Object field) {
		return (String) orders.get(field);
	}

	/**
	 * Get the SQL text, written by the SQLHelper of the data source's
	 * database.
	 * @return the SQL, or an empty string if no column is selected.
	 */
	public String getSQLString() {
		// The text is written anew on each call and depends on the data source in place at that
		// time.
		return SQLHelper.getSQLHelper(this).generateSentence();
	}

	/**
	 * The SQL text.
	 */
	public String toString() {
		return getSQLString();
	}

	/**
	 * Read the statement from a uniformSQL element.
	 */
	public void parseXML(Element elem) throws Exception {
		// A missing attribute, or any value but "true", means false.
		distinct = "true".equalsIgnoreCase(Tool.getAttribute(elem, "distinct"));
		all = "true".equalsIgnoreCase(Tool.getAttribute(elem, "all"));

		NodeList list = Tool.getChildNodesByTagName(elem, "table");

		for(int i = 0; i < list.getLength(); i++) {
			Element tag = (Element) list.item(i);
			NodeList sub = Tool.getChildNodesByTagName(tag, "uniformSQL");
			String alias = Tool.getAttribute(tag, "alias");
			Object name = Tool.getValue(tag);

			// A uniformSQL child makes the table a subquery in place of its text.
			if(sub.getLength() > 0) {
				UniformSQL sql = new UniformSQL();

				sql.parseXML((Element) sub.item(0));
				name = sql;
			}

			// A table without an alias uses its name as the alias.
			addTable(alias == null ? (String) name : alias, name);
		}

		list = Tool.getChildNodesByTagName(elem, "select");

		if(list.getLength() > 0) {
			selection = XSelection.parse(Tool.getValue(list.item(0)));
		}

		list = Tool.getChildNodesByTagName(elem, "column");

		// Column elements are read after select, so if both are present the JDBCSelection wins.
		if(list.getLength() > 0) {
			JDBCSelection sel = new JDBCSelection();

			for(int i = 0; i < list.getLength(); i++) {
				Element tag = (Element) list.item(i);
				String column = Tool.getValue(tag);

				sel.addColumn(column);
				// A column with no table attribute gets no table entry.
				sel.setTable(column, Tool.getAttribute(tag, "table"));
				sel.setType(column, Tool.getAttribute(tag, "type"));
			}

			selection = sel;
		}

		where = parseCondition(elem, "where");
		having = parseCondition(elem, "having");

		list = Tool.getChildNodesByTagName(elem, "groupby");

		for(int i = 0; i < list.getLength(); i++) {
			// Group by columns keep their document order.
			groupby.addElement(Tool.getValue(list.item(i)));
		}

		list = Tool.getChildNodesByTagName(elem, "orderby");

		for(int i = 0; i < list.getLength(); i++) {
			String field = Tool.getValue(list.item(i));
			String order = Tool.getAttribute((Element) list.item(i), "order");

			// The field is always added. An order is kept only when given, so getOrderBy returns
			// null otherwise.
			orderby.addElement(field);

			if(order != null) {
				orders.put(field, order);
			}
		}
	}

	/**
	 * Read the condition in a where or having element.
	 */
	private static XFilterNode parseCondition(Element elem, String tag)
		throws Exception
	{
		NodeList list = Tool.getChildNodesByTagName(elem, tag);

		if(list.getLength() == 0) {
			return null;
		}

		Element[] elems = XFilterNode.getChildElements((Element) list.item(0));

		// Exactly one condition is allowed. Several must be wrapped in an XSet.
		if(elems.length != 1) {
			throw new Exception("The " + tag + " element needs 1 condition: " +
				elems.length);
		}

		XFilterNode cond = XFilterNode.parseFilterNode(elems[0]);

		// An unknown tag fails the parse rather than dropping the condition.
		if(cond == null) {
			throw new Exception("Unknown condition in " + tag + ": " +
				elems[0].getTagName());
		}

		return cond;
	}

	/**
	 * Write the statement as a uniformSQL element.
	 */
	public void writeXML(PrintWriter writer) {
		writer.println("<uniformSQL distinct=\"" + distinct + "\" all=\"" +
			all + "\">");

		for(int i = 0; i < aliases.size(); i++) {
			String alias = (String) aliases.elementAt(i);
			Object name = tables.get(alias);

			writer.print("<table alias=\"" + Tool.escape(alias) + "\">");

			if(name instanceof UniformSQL) {
				writer.println();
				((UniformSQL) name).writeXML(writer);
			}
			else {
				writer.print("<![CDATA[" + name + "]]>");
			}

			writer.println("</table>");
		}

		// A JDBCSelection is written as column elements so that each column's table and type are
		// kept. parseXML reads them back into a JDBCSelection.
		if(selection instanceof JDBCSelection) {
			JDBCSelection sel = (JDBCSelection) selection;

			for(int i = 0; i < sel.getColumnCount(); i++) {
				String column = sel.getColumn(i);
				String table = sel.getTable(column);
				String type = sel.getType(column);

				writer.println("<column" +
					(table == null ? "" : " table=\"" + Tool.escape(table) + "\"") +
					(type == null ? "" : " type=\"" + Tool.escape(type) + "\"") +
					"><![CDATA[" + column + "]]></column>");
			}
		}
		else if(selection != null) {
			writer.println("<select><![CDATA[" + selection + "]]></select>");
		}

		if(where != null) {
			writer.println("<where>");
			where.writeXML(writer);
			writer.println("</where>");
		}

		for(int i = 0; i < groupby.size(); i++) {
			writer.println("<groupby><![CDATA[" + groupby.elementAt(i) +
				"]]></groupby>");
		}

		if(having != null) {
			writer.println("<having>");
			having.writeXML(writer);
			writer.println("</having>");
		}

		for(int i = 0; i < orderby.size(); i++) {
			Object field = orderby.elementAt(i);
			String order = getOrderBy(field);

			writer.println("<orderby" +
				(order == null ? "" : " order=\"" + Tool.escape(order) + "\"") +
				"><![CDATA[" + field + "]]></orderby>");
		}

		writer.println("</uniformSQL>");
	}

	/**
	 * Make a copy of the statement. The copy shares the data source.
	 */
	public Object clone() {
		try {
			UniformSQL sql = (UniformSQL) super.clone();

			sql.aliases = (Vector) aliases.clone();
			// A new map is built so that subqueries are deep-copied, while plain table names are
			// shared.
			sql.tables = new Hashtable();

			for(int i = 0; i < aliases.size(); i++) {
				Object alias = aliases.elementAt(i);
				Object name = tables.get(alias);

				sql.tables.put(alias, name instanceof UniformSQL ?
					((UniformSQL) name).clone() : name);
			}

			sql.selection = selection == null ? null :
				(XSelection) selection.clone();
			sql.where = where == null ? null : (XFilterNode) where.clone();
			sql.having = having == null ? null : (XFilterNode) having.clone();
			sql.groupby = (Vector) groupby.clone();
			sql.orderby = (Vector) orderby.clone();
			sql.orders = (Hashtable) orders.clone();
			return sql;
		}
		catch(CloneNotSupportedException ex) {
			// Not reached, since the class implements Cloneable.
			return null;
		}
	}

	private XDataSource dx;
	private Vector aliases = new Vector(); // table aliases in order
	private Hashtable tables = new Hashtable(); // alias -> name or UniformSQL
	/**
	 * The selection starts empty, not null, and is null only if set so.
	 */
	private XSelection selection = new XSelection();
	private boolean distinct = false;
	private boolean all = false;
	private XFilterNode where;
	private XFilterNode having;
	private Vector groupby = new Vector();
	private Vector orderby = new Vector();
	private Hashtable orders = new Hashtable(); // order by field -> order
}

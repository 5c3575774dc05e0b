package fendato.uql.jdbc;

import fendato.report.ReportEnv;
import fendato.uql.VariableTable;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XTableNode;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.jdbc.util.QueryGenerator;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import static org.junit.Assert.*;

/**
 * The JDBC job: queries of the example registry (examples/jdbc) run
 * through the data service on an in-process H2 database; then the rules
 * of UniformSQL and of the SQL that SQLHelper writes for H2.
 */
public class JDBCTest {
	@BeforeClass
	public static void setHome() {
		ReportEnv.setProperty("sree.home", "examples/jdbc");
		DataSourceRegistry.clear();
		QueryRegistry.clear();
	}

	@AfterClass
	public static void clearHome() {
		ReportEnv.setProperty("sree.home", null);
		DataSourceRegistry.clear();
		QueryRegistry.clear();
	}

	@Test
	public void queryJoinWithVariable() throws Exception {
		VariableTable vars = new VariableTable();

		// the declared default of region is North
		assertEquals("[[Cid, Fountain pen, 38.00], [Ann, Pencil, 15.00], " +
			"[Ann, Notebook, 12.60]]", rows(run("orders by region", vars)));
		vars.put("region", "South");
		assertEquals("[[Bob, Eraser, 20.00], [Bob, Stapler, 9.50]]",
			rows(run("orders by region", vars)));
		// a value that would break a quoted literal is only a parameter
		vars.put("region", "x' or 'a' = 'a");
		assertEquals("[]", rows(run("orders by region", vars)));

		try {
			run("invoices", null);
			fail("a query on a missing table ran");
		}
		catch(Exception ex) {
			assertTrue(ex.getMessage(),
				ex.getMessage().startsWith("Table \"INVOICES\" not found"));
		}
	}

	@Test
	public void uniformSQLRules() throws Exception {
		UniformSQL sql = new UniformSQL();
		JDBCSelection sel = new JDBCSelection();

		sql.addTable("customers");
		sel.addColumn("customers.name");
		sel.setTable("customers.name", "customers");
		sql.setSelection(sel);
		sql.combineWhereByAnd(cond("customers.region", "'North'"));
		assertTrue(sql.getWhere() instanceof XBinaryCondition);
		sql.combineWhereByAnd(cond("customers.id", "1"));
		sql.combineWhereByAnd(cond("customers.name", "'Ann'"));
		// the conditions are gathered in one "and" set
		assertEquals(3, sql.getWhere().getChildCount());
		assertEquals("select customers.name from customers where " +
			"customers.region = 'North' and customers.id = 1 and " +
			"customers.name = 'Ann'", text(sql));

		// an "or" set becomes the first condition of a new "and" set
		sql = parse("<uniformSQL distinct=\"true\"><table alias=\"c\">customers</table>" +
			"<select>c.region, count(c.id) as n</select>" +
			"<where><XSet relation=\"or\">" + xcond("c.id", "=", "1") +
			xcond("c.id", "=", "2") + "</XSet></where>" +
			"<groupby>c.region</groupby><orderby order=\"desc\">n</orderby></uniformSQL>");
		sql.combineWhereByAnd(cond("c.name", "$(name)"));
		assertEquals("select distinct c.region, count(c.id) as n from customers c " +
			"where (c.id = 1 or c.id = 2) and c.name = $(name) " +
			"group by c.region order by count(c.id) desc", text(sql));

		// the registry form reads back to the same SQL, and a copy is deep
		StringWriter buf = new StringWriter();
		UniformSQL copy = (UniformSQL) sql.clone();

		sql.writeXML(new PrintWriter(buf, true));
		assertEquals(text(sql), text(parse(buf.toString())));
		copy.combineWhereByAnd(cond("c.id", "3"));
		assertEquals(2, sql.getWhere().getChildCount());

		// variables are parameters, except inside quoted literals
		Vector names = new Vector();

		assertEquals("a = ? and b = '$(b)' and c = ?",
			JDBCHandler.parseVariables("a = $(x) and b = '$(b)' and c = $(y)", names));
		assertEquals("[x, y]", names.toString());
		assertTrue(JDBCUtil.isAggregateExpression("SUM(o.amount)"));
		assertFalse(JDBCUtil.isAggregateExpression("summary.total"));

		// conditions merge into a query's where clause unless it aggregates
		JDBCQuery query = new JDBCQuery();

		query.setSQLDefinition(parse("<uniformSQL><table>customers</table>" +
			"<select>customers.name</select></uniformSQL>"));
		assertTrue(QueryGenerator.isQueryMergeable(query));
		query.setSQLDefinition(parse("<uniformSQL><table>customers</table>" +
			"<select>count(customers.id)</select></uniformSQL>"));
		assertFalse(QueryGenerator.isQueryMergeable(query));
	}

	@Test
	public void sqlForH2() throws Exception {
		JDBCQuery query = (JDBCQuery) XFactory.getRepository().getQuery(
			"orders by region");
		JDBCDataSource dx = (JDBCDataSource) query.getDataSource();
		UniformSQL sql = query.getSQLDefinition();

		assertEquals(6, dx.getDatabaseType());
		assertTrue(dx.isAnsiJoin());
		assertEquals(SQLHelper.class, SQLHelper.getSQLHelper(sql).getClass());
		assertEquals("select c.name as customer, o.product, o.amount " +
			"from customers c, orders o where c.id = o.customer_id and " +
			"c.region = $(region) order by o.amount desc", text(sql));
		assertEquals(Collections.singletonList("region"),
			Collections.list(query.getVariableNames()));

		// an outer join goes in the from clause for the ANSI data source, and
		// runs on H2 (SQLHelper names the joined tables by alias there, so
		// they have none)
		JDBCQuery outer = (JDBCQuery) query.clone();

		sql = parse("<uniformSQL><table>customers</table><table>orders</table>" +
			"<select>customers.name, orders.product</select><where>" +
			"<XJoin op=\"*=\"><XExpression type=\"Field\">customers.id</XExpression>" +
			"<XExpression type=\"Field\">orders.customer_id</XExpression></XJoin>" +
			"</where><orderby>customers.name</orderby><orderby>orders.product</orderby>" +
			"</uniformSQL>");
		outer.setSQLDefinition(sql);
		assertEquals("select customers.name, orders.product from customers " +
			"LEFT OUTER JOIN orders ON customers.id = orders.customer_id " +
			"order by customers.name, orders.product", text(sql));
		assertEquals("[[Ann, Notebook], [Ann, Pencil], [Bob, Eraser], " +
			"[Bob, Stapler], [Cid, Fountain pen], [Dee, null]]",
			rows(XFactory.getDataService().execute(null, outer, null)));
	}

	private static XNode run(String name, VariableTable vars) throws Exception {
		return XFactory.getDataService().execute(null, name, vars);
	}

	private static String rows(XNode root) {
		XTableNode table = (XTableNode) root;
		Vector rows = new Vector();

		while(table.next()) {
			Vector row = new Vector();

			for(int i = 0; i < table.getColCount(); i++) {
				row.addElement(table.getObject(i));
			}

			rows.addElement(row);
		}

		return rows.toString();
	}

	private static XBinaryCondition cond(String field, String value) {
		return new XBinaryCondition(new XExpression(field, "Field"),
			new XExpression(value, "Other"), "=");
	}

	private static String xcond(String field, String op, String value) {
		return "<XBinaryCondition op=\"" + op + "\"><XExpression type=\"Field\">" +
			field + "</XExpression><XExpression type=\"Other\">" + value +
			"</XExpression></XBinaryCondition>";
	}

	private static UniformSQL parse(String xml) throws Exception {
		UniformSQL sql = new UniformSQL();

		sql.parseXML(Tool.parseXML(new ByteArrayInputStream(
			xml.getBytes("UTF-8"))).getDocumentElement());
		return sql;
	}

	// the SQL with the runs of spaces SQLHelper leaves between clauses joined
	private static String text(UniformSQL sql) {
		return sql.getSQLString().trim().replaceAll(" +", " ");
	}
}

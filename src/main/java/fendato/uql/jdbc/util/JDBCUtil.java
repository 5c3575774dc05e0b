package fendato.uql.jdbc.util;

import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Utility methods for JDBC queries and the logical models over JDBC data
 * sources.
 */
public class JDBCUtil {
	/**
	 * Check if an expression is a call of an aggregate function: sum,
	 * count, max, min or avg, in any case, e.g. "sum(o.amount)".
	 */
	public static boolean isAggregateExpression(String exp) {
		// Example: " SUM (o.amount) " becomes "sum (o.amount)", with the name "sum" before the
		// parenthesis.
		String str = exp.trim().toLowerCase();
		int idx = str.indexOf('(');

		// Text without "(", with nothing before "(" as in "(x)", or not ending in ")" is not a
		// call.
		if(idx <= 0 || !str.endsWith(")")) {
			return false;
		}

		// Trimming lets spaces stand between the function name and its parenthesis.
		String func = str.substring(0, idx).trim();

		for(int i = 0; i < AGGREGATES.length; i++) {
			if(AGGREGATES[i].equals(func)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Find the entities a condition on some entities applies to: the
	 * entities of the logical model whose attributes use a table that an
	 * attribute of one of the given entities uses.
	 * @param entities the entities the condition is defined on.
	 * @param model the data model of the logical model.
	 * @param lmodel the logical model.
	 * @return the entities, the given ones included, in the order of the
	 * logical model.
	 */
	public static XEntity[] findEntitiesWithConditions(XEntity[] entities,
		XDataModel model, XLogicalModel lmodel)
	{
		HashSet tables = new HashSet();

		for(int i = 0; i < entities.length; i++) {
			tables.addAll(getTables(entities[i]));
		}

		Vector found = new Vector();

		// Entities are kept in the logical model's order. A given entity with no table on any
		// attribute is left out, since it shares no table.
		for(Enumeration e = lmodel.getEntities(); e.hasMoreElements();) {
			XEntity entity = (XEntity) e.nextElement();
			Set used = getTables(entity);

			// getTables builds a new set on each call, so narrowing it leaves the entity
			// untouched.
			used.retainAll(tables);

			if(used.size() > 0) {
				found.addElement(entity);
			}
		}

		XEntity[] result = new XEntity[found.size()];

		found.copyInto(result);
		return result;
	}

	/**
	 * Get the tables the attributes of an entity use.
	 */
	private static Set getTables(XEntity entity) {
		HashSet tables = new HashSet();

		for(Enumeration e = entity.getAttributes(); e.hasMoreElements();) {
			String table = ((XAttribute) e.nextElement()).getTable();

			if(table != null) {
				tables.add(table);
			}
		}

		return tables;
	}

	/**
	 * Get the tables a query selects from, by table name. Subqueries are
	 * left out.
	 * @return the table names, or null if the query has no SQL.
	 */
	public static Set getAllRelatedTables(JDBCQuery query) {
		UniformSQL sql = query.getSQLDefinition();

		if(sql == null) {
			return null;
		}

		HashSet tables = new HashSet();

		for(int i = 0; i < sql.getTableCount(); i++) {
			// Only String table names are kept. Any other table definition is left out.
			Object name = sql.getTableName(sql.getTableAlias(i));

			if(name instanceof String) {
				tables.add(name);
			}
		}

		return tables;
	}

	/**
	 * Get the columns of a table of the query's data source, from the
	 * meta data the repository gives.
	 * @param table the table name, which may hold the schema and catalog.
	 * @param query the query.
	 * @param session the session the meta data is asked in.
	 * @return the column types (XTypeNode), named after the columns.
	 */
	public static Iterator getTableColumns(String table, JDBCQuery query,
		Object session) throws Exception
	{
		JDBCDataSource dx = (JDBCDataSource) query.getDataSource();
		XNode node = SQLTypes.getQualifiedTableNode(table, null, dx);
		XNode result = XFactory.getRepository().getMetaData(session, dx, node);
		Vector cols = new Vector();

		// Missing meta data, or a reply without a "Result" child, gives an empty iterator rather
		// than null.
		result = result == null ? null : result.getChild("Result");

		for(int i = 0; result != null && i < result.getChildCount(); i++) {
			cols.addElement(result.getChild(i));
		}

		return cols.iterator();
	}

	private static final String[] AGGREGATES = {"sum", "count", "max", "min",
		"avg"};
}

package fendato.uql.jdbc.util;

import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.path.XSelection;

/**
 * QueryGenerator tells whether the conditions of a report on a JDBC query
 * can be merged into the SQL of the query.
 */
public class QueryGenerator {
	/**
	 * Check if conditions on the columns of a query's tables can be merged
	 * into the where clause of the query: the query selects from tables,
	 * selects no aggregate, and neither groups its rows nor has a having
	 * condition, so each row it returns comes from one row of the tables.
	 */
	public static boolean isQueryMergeable(JDBCQuery query) {
		UniformSQL sql = query.getSQLDefinition();
		XSelection cols = (sql == null) ? null : sql.getSelection();

		for(int i = 0; cols != null && i < cols.getColumnCount(); i++) {
			if(JDBCUtil.isAggregateExpression(cols.getColumn(i))) {
				return false;
			}
		}

		return sql != null && sql.getTableCount() > 0 &&
			sql.getGroupBy() == null && sql.getHaving() == null;
	}
}

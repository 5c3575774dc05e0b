package fendato.uql.jdbc;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.path.XSelection;
import fendato.uql.util.Config;
import fendato.uql.util.XUtil;
import fendato.util.Tool;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class transforms a UniformSQL object into a generic SQL sentence.
 * You can override this method to generate a database dependent SQL
 * sentence for your data source.
 *
 * @see     fendato.uql.jdbc.UniformSQL
 */
public class SQLHelper {
	/**
	 * Constructor.
	 */
	protected SQLHelper() {
	}

	/**
	 * Get the SQL helper for a given UniformSQL.
	 * @param sql a uniformed SQL.
	 * @return the SQL helper for the specified UniformSQL.
	 * @see UniformSQL
	 */
	public static SQLHelper getSQLHelper(UniformSQL sql) {
		// The table is created before parsing. A parse failure therefore leaves it empty for the
		// rest of the run, and every source falls back to this class.
		if(helperTable == null) {
			helperTable = new Hashtable();

			try {
				Document doc = Tool.parseXML((xNodeClass == null ? (xNodeClass = 
					SQLHelper.classForName("fendato.uql.XNode")) : xNodeClass).
					getResourceAsStream("/fendato/uql/sqlhelper.xml"));
				NodeList configs = doc.getElementsByTagName("config");

				if(configs != null && configs.getLength() > 0) {
					NodeList helpers = Tool.getChildNodesByTagName(
						(Element) configs.item(0), "helper");

					if(helpers != null) {
						for(int i = 0; i < helpers.getLength(); i++) {
							Element helper = (Element) helpers.item(i);
							String type = helper.getAttribute("type");
							String name = helper.getAttribute("class");

							// Keys are lowercased here and at lookup, so the type match ignores
							// case.
							helperTable.put(type.toLowerCase(), name);
						}
					}
				}
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}

		String className = null;
		JDBCDataSource dns = (JDBCDataSource) sql.getDataSource();

		// Without a data source no driver type is known, so the base helper is used and ANSI joins
		// stay off.
		if(dns != null) {
			String type = Config.getJDBCType(dns.getDriver());
			className = (String) helperTable.get(type.toLowerCase());
		}
		
		if(className == null) {
			className = "fendato.uql.jdbc.SQLHelper";
		}

		try {
			// The named class needs a no-argument constructor reachable from this class. Any
			// failure here is reported as an install error.
			SQLHelper helper = (SQLHelper) Class.forName(className).newInstance();
			helper.setUniformedSql(sql);

			if (dns != null) {
				helper.setAnsiJoin(dns.isAnsiJoin());
			}

			return helper;
		}
		catch(Exception ex) {
			ReportLog.print(ex.toString(), 4);
			throw new RuntimeException("SQLHelper Error: " + className + " is not properly installed!");
		}
	}
	/**
	 * Generate a SQL sentence from the UniformSQL object.
	 * @return String.
	 */
	public String generateSentence() {
		return isAnsiJoin() ? generateSentenceAnsi() : generateSentence0();
	}

	/**
	 * Generate a SQL sentence from the UniformSQL object.
	 * @return String.
	 */
	private String generateSentence0() {
		String sql = "";
		sql += generateSelectClause() + " ";

		// An empty select list makes the whole sentence empty.
		if(sql.trim().length() > 0) {
			sql += generateFromClause() + " ";
			sql += generateWhereClause() + " ";
			sql += generateGroupByClause() + " ";
			sql += generateHavingClause() + " ";
			sql += generateOrderByClause() + " ";
			return sql;
		}

		return "";
	}

	/**
	 * Generate a SQL sentence from the UniformSQL object.
	 * Use ANSI-Style join.
	 * @return String.
	 */
	private String generateSentenceAnsi() {
		String sql = "";
		sql += generateSelectClause() + " ";

		if(sql.trim().length() > 0) {
			// the where clause is built first so that outer joins are collected
			String wclause = generateWhereClause() + " ";
			sql += generateFromClause() + " " + wclause;
			sql += generateGroupByClause() + " ";
			sql += generateHavingClause() + " ";
			sql += generateOrderByClause() + " ";
			return sql;
		}

		return "";
	}

	private String getExpressionTable(XExpression exp) {
		String fieldPath = exp.toString();
		// Takes everything before the last dot, so "t1.id" gives "t1". An expression without a dot
		// throws StringIndexOutOfBoundsException.
		return fieldPath.substring(0, fieldPath.lastIndexOf("."));
	}

	private String getAnsiOp(String op) {
		if(op.equals("*=")) {
			return " LEFT OUTER JOIN ";
		}

		if(op.equals("=*")) {
			return " RIGHT OUTER JOIN ";
		}

		// An empty string marks a plain join, which callers skip.
		return "";
	}

	private String makeJoinClause(XBinaryCondition join, String ansiOp,
		String fromTable, String toTable) {
		String conds = "";

		// Given a target table, this opens a join "from op to ON a = b". Without one, it adds "AND
		// a = b" to the ON clause already written. A null fromTable becomes empty, so a chained
		// join follows the previous clause directly.
		if(toTable != null) {
			if(fromTable == null) {
				fromTable = "";
			}

			conds = conds + getJoinTable(fromTable) + ansiOp + getJoinTable(toTable) + " ON ";
			conds = conds + buildExpressionString(join.getExpression1());
			conds = conds + " = ";
			conds = conds + buildExpressionString(join.getExpression2());
			conds = conds + " ";
		}
		else {
			conds = conds + "AND ";
			conds = conds + buildExpressionString(join.getExpression1());
			conds = conds + " = ";
			conds = conds + buildExpressionString(join.getExpression2());
			conds = conds + " ";
		}

		return conds;
	}

	/**
	 * Get a table of a join as the from clause writes it: "name alias" where an alias names a
	 * table of another name, else the name.
	 */
	private String getJoinTable(String alias) {
		Object name = uniformSql.getTableName(alias);

		return name instanceof String && !alias.trim().equals(((String) name).trim()) ?
			quoteName((String) name) + " " + quoteTableAlias(alias) : quoteName(alias);
	}

	/**
	 * Generate the select clause.
	 * @return String.
	 */
	protected String generateSelectClause() {
		StringBuffer sql = new StringBuffer();
		XSelection selection = uniformSql.getSelection();
		int cols = selection.getColumnCount();

		if(cols <= 0) {
			return "";
		}

		sql.append("select");

		// distinct wins when both flags are set.
		if(uniformSql.isDistinct()) {
			sql.append(" distinct");
		}
		else if(uniformSql.isAll()) {
			sql.append(" all");
		}

		for(int i = 0; i < cols; i++) {
			String column = selection.getColumn(i);
			String alias = selection.getAlias(i);

			if(selection instanceof JDBCSelection) {
				String owner = ((JDBCSelection)selection).getTable(column);

				// only a column qualified by a table is quoted,
				// otherwise the column is used as is
				if(owner != null && owner.length() > 0) {
					column = quotePath(column);
				}
			}

			sql.append(" " + column);

			if(alias != null && !alias.equals("")) {
				sql.append(" as " + quoteColumnAlias(alias));
			}

			if(i != cols - 1) {
				sql.append(",");
			}
		}

		return sql.toString();
	}

	/**
	 * Generate the from clause.
	 * @return String.
	 */
	protected String generateFromClause() {
		return isAnsiJoin() ? generateFromClauseAnsi() : generateFromClause0();
	}

	/**
	 * Generate the from clause.
	 * @return String.
	 */
	private String generateFromClause0() {
		int count = uniformSql.getTableCount();

		if(count <= 0) {
			return "";
		}

		StringBuffer sql = new StringBuffer();
		Object value = null;
		Object uniformTableName = null;
		sql.append("from ");

		// table name may be just alias
		for(int i = 0; i < count; i++) {
			String alias = uniformSql.getTableAlias(i);

			// Tables without an alias are skipped.
			if(alias == null) {
				continue;
			}

			uniformTableName = uniformSql.getTableName(alias);

			// A name that differs from its alias is written as "name alias", and subqueries go in
			// parentheses.
			if(uniformTableName != null && !alias.trim().equals(uniformTableName.toString().trim())) {
				if(uniformTableName instanceof UniformSQL) {
					sql.append("(" + uniformTableName.toString().trim() + ")" + " " +
						   quoteTableAlias(alias));
				}
				else {
					sql.append(quoteName(uniformTableName.toString()) + " " +
						   quoteTableAlias(alias));
				}
			}
			else if(uniformTableName != null && uniformTableName instanceof UniformSQL) {
				sql.append("(" + uniformTableName.toString().trim() + ")");
			}
			else {
				sql.append(quoteName(alias));
			}

			if(i != count - 1) {
				sql.append(", ");
			}
		}

		return sql.toString();
	}

	/**
	 * Generate the from clause.
	 * Generate ANSI-Style join.
	 * @return String.
	 */
	private String generateFromClauseAnsi() {
		int count = uniformSql.getTableCount();

		if(count <= 0) {
			return "";
		}

		StringBuffer sql = new StringBuffer();
		sql.append("from ");
		Vector connected = new Vector();

		// Each outer join still in vJoin starts its own joined group. Joins merged or chained
		// below are removed from vJoin, so the list shrinks while this loop runs.
		for(int i = 0; i < vJoin.size(); i++) {
			XBinaryCondition join = (XBinaryCondition) vJoin.get(i);
			String fromTable = getExpressionTable(join.getExpression1());
			String toTable = getExpressionTable(join.getExpression2());
			String ansiOp = getAnsiOp(join.getOp());

			if(ansiOp.length() > 0) {
				if(i != 0) {
					sql.append(", ");
				}

				sql.append(makeJoinClause(join, ansiOp, fromTable, toTable));
				connected.add(fromTable);
				connected.add(toTable);

				// Other outer joins between the same two tables, in either direction and with the
				// same operator, are folded into this ON clause as AND terms and removed.
				for(int y = i+1; y < vJoin.size(); y++) {
					XBinaryCondition join2 = (XBinaryCondition) vJoin.get(y);
					String ansiOp2 = getAnsiOp(join2.getOp());

					if (ansiOp2.length() > 0) {
						String from2 = getExpressionTable(join2.getExpression1());
						String to2 = getExpressionTable(join2.getExpression2());

						if (((fromTable.equals(from2) && toTable.equals(to2)) ||
							 (fromTable.equals(to2) && toTable.equals(from2))) && ansiOp.equals(ansiOp2)) {
							sql.append(makeJoinClause(join2, ansiOp, null, null));
							vJoin.remove(y);
							// Stepping back after the removal keeps the following join from being
							// skipped.
							y--;
						}
					}
				}

				// Joins that touch a table already in the group are chained on, with their other
				// table as the new join target. This is a single forward pass, so a join reachable
				// only through a later one stays in vJoin and starts its own group.
				for(int z = i+1; z < vJoin.size(); z++) {
					XBinaryCondition join3 = (XBinaryCondition) vJoin.get(z);
					String ansiOp3 = getAnsiOp(join3.getOp());
					if(ansiOp3.length() > 0) {
						String from3 = getExpressionTable(join3.getExpression1());
						String to3 = getExpressionTable(join3.getExpression2());

						for(int idx = 0; idx < connected.size(); idx++) {
							String table = (String) connected.get(idx);

							if(table.equals(from3)) {
								sql.append(makeJoinClause(join3, ansiOp3, null, to3));
								connected.add(to3);
								vJoin.remove(z);
								z --;
								break;
							}
							else if(table.equals(to3)) {
								sql.append(makeJoinClause(join3, ansiOp3, null, from3));
								connected.add(from3);
								vJoin.remove(z);
								z --;
								break;
							}
						}
					}
				}
			}
		}

		// Joined groups and plain tables share one list, so a separator is needed only when a
		// group was written.
		if (!sql.toString().equals("from ")) {
			sql.append(", ");
		}

		StringBuffer from = new StringBuffer();
		Object value = null;
		Object uniformTableName = null;

		// table name may be just alias
		for(int i = 0; i < count; i++) {

			String alias = uniformSql.getTableAlias(i);
			if(alias == null) {
				continue;
			}

			uniformTableName = uniformSql.getTableName(alias);

			// Tables already named in a joined group, by name or by alias, are left out so they do
			// not appear twice. Subqueries are always listed.
			if (uniformTableName != null && !alias.trim().equals(uniformTableName.toString().trim())) {
				if (uniformTableName instanceof UniformSQL) {
					from.append("(" + uniformTableName.toString().trim() + ")" + " " +
							quoteTableAlias(alias) + ", ");
				}
				else if (!connected.contains(uniformTableName.toString().trim()) && !connected.contains(alias.trim())){
					from.append(quoteName(uniformTableName.toString()) + " " +
							quoteTableAlias(alias) + ", ");
				}
			}
			else if(uniformTableName != null && uniformTableName instanceof UniformSQL){
				from.append("(" + uniformTableName.toString().trim() + ")" + ", ");
			}
			else {
				if (!connected.contains(alias.trim())){
					from.append(quoteName(alias) + ", ");
				}
			}
		}

		sql.append(from.toString());

		// Every entry ends in ", ", so the last two characters drop the final separator.
		return sql.toString().substring(0, sql.toString().length()-2);
	}

	/**
	 * Generate the Where clause.
	 * @return String.
	 */
	protected String generateWhereClause() {
		StringBuffer sql = new StringBuffer();
		sql.append("where ");
		XFilterNode filter = uniformSql.getWhere();

		String where = generateConditions(filter);

		// A null or unrecognized filter yields an empty condition, which drops the clause
		// entirely.
		if(where == null || where.trim().equals("")) {
			return "";
		}

		sql.append(where);
		return sql.toString();
	}

	/**
	 * Generate the order by clause.
	 * @return String.
	 */
	protected String generateOrderByClause() {
		StringBuffer sql = new StringBuffer();
		sql.append("order by ");
		Object[] cols = uniformSql.getOrderByFields();

		for(int i = 0; cols != null && i < cols.length; i++) {
			Object col = cols[i];
			String order = uniformSql.getOrderBy(col);
			String strcol;

			if(col instanceof String) {
				strcol = quotePath((String) col);
			}
			else {
				strcol = col.toString();
			}

			// When getAliasColumn returns a value for the quoted name, that value is written in
			// its place.
			String col_noalias = uniformSql.getSelection().getAliasColumn(strcol);
			sql.append(col_noalias == null ? strcol : col_noalias);

			if(order != null) {
				sql.append(" " + order);
			}

			if(i != cols.length - 1) {
				sql.append(", ");
			}
		}

		// The prefix is built first and discarded when there are no fields.
		if(cols == null || cols.length <= 0) {
			return "";
		}

		return sql.toString();
	}

	/**
	 * Generate the group by clause.
	 * @return String.
	 */
	protected String generateGroupByClause() {
		StringBuffer sql = new StringBuffer();
		sql.append("group by ");
		Object[] cols = uniformSql.getGroupBy();
		XSelection selection = uniformSql.getSelection();

		for(int i = 0; cols != null && i < cols.length; i++) {
			Object col = cols[i];

			if(col instanceof String) {
				String col_noalias = selection.getAliasColumn((String) col);

				if(col_noalias != null) {
					// An aggregate is grouped by its 1-based position in the select list, so the
					// select column at index 2 becomes "3". If it is not found in the selection,
					// the original name is quoted and used.
					if(JDBCUtil.isAggregateExpression(col_noalias)) {
						int idx = selection.indexOf(col_noalias);

						if(idx > -1) {
							col = new Integer(idx + 1);
						}
					}
					else {
						col = col_noalias;
					}
				}

				if(col instanceof String) {
					col = quotePath((String) col);
				}
			}

			sql.append(col.toString());

			if(i != cols.length - 1) {
				sql.append(", ");
			}
		}

		if(cols == null || cols.length <= 0) {
			return "";
		}

		return sql.toString();
	}

	/**
	 * Generate the having clause.
	 * @return String.
	 */
	protected String generateHavingClause() {
		StringBuffer sql = new StringBuffer();
		sql.append("having ");
		XFilterNode filter = uniformSql.getHaving();

		String having = generateConditions(filter);

		if(having == null || having.trim().equals("")) {
			return "";
		}

		sql.append(having);
		return sql.toString();
	}

	/**
	 * Generate the condition string of a filter node.
	 * @return String.
	 */
	public String generateConditions(XFilterNode filter) {
		StringBuffer sql = new StringBuffer();

		if(filter instanceof XSet) {
			sql.append(buildConditionString((XSet) filter));
		}
		else if(filter instanceof XUnaryCondition) {
			sql.append(buildConditionString((XUnaryCondition) filter));
		}
		else if(filter instanceof XBinaryCondition) {
			sql.append(buildConditionString((XBinaryCondition) filter));
		}
		else if(filter instanceof XTrinaryCondition) {
			sql.append(buildConditionString((XTrinaryCondition) filter));
		}
		else if(filter instanceof XJoin) {
			sql.append(buildConditionString((XJoin) filter));
		}

		return sql.toString();
	}

	/**
	 * Build the condition string from the specified UnaryCondition.
	 * @return String the condition string.
	 */
	protected String buildConditionString(XUnaryCondition filter) {
		String op = filter.getOp();
		XExpression exp = filter.getExpression1();

		String sql;

		if(XUnaryCondition.isPrefixOp(op)) {
			// Aggregate names take their argument in parentheses. Other prefix operators are
			// followed by a space.
			if(op.equalsIgnoreCase("SUM") || op.equalsIgnoreCase("COUNT") ||
				op.equalsIgnoreCase("MAX") || op.equalsIgnoreCase("MIN") ||
				op.equalsIgnoreCase("AVERAGE")) {
				sql = op + "(" + buildExpressionString(exp) + ")";
			}
			else {
				sql = op + " " + buildExpressionString(exp);
			}
		}
		else {
			// A negated "is null" is written as "is not null". Every other negated unary condition
			// is wrapped in not (...) below.
			if(op.equalsIgnoreCase("is null") && filter.isIsNot()) {
				sql = buildExpressionString(exp) + " is not null";
			}
			else {
				sql = buildExpressionString(exp) + " " + op;
			}
		}

		if(filter.isIsNot() && !op.equalsIgnoreCase("is null")) {
			sql = "not (" + sql + ")";
		}

		return sql;
	}

	/**
	 * Build the condition string from the specified BinaryCondtion.
	 * @return String the condition string.
	 */
	protected String buildConditionString(XBinaryCondition filter) {
		return isAnsiJoin() ? buildConditionStringAnsi(filter) : buildConditionString0(filter);
	}

	/**
	 * Build the condition string from the specified BinaryCondtion.
	 * @return String the condition string.
	 */
	private String buildConditionString0(XBinaryCondition filter) {
		String op = filter.getOp();
		XExpression exp1 = filter.getExpression1();
		XExpression exp2 = filter.getExpression2();
		String sql;

		if(XBinaryCondition.isPrefixOp(op)) {
			sql = op.toString() + " " + buildExpressionString(exp1) + " " +
				buildExpressionString(exp2);

			if(filter.isIsNot()) {
				sql = "not (" + sql + ")";
			}
		}
		else if(XBinaryCondition.isPostfixOp(op)) {
			sql = buildExpressionString(exp1) + " " + buildExpressionString(exp2) + " " + op.toString();

			if(filter.isIsNot()) {
				sql = "not (" + sql + ")";
			}
		}
		else {
			String exp1_string = buildExpressionString(exp1);
			String exp2_string = buildExpressionString(exp2);

			// An empty side drops the operator and leaves only the other side, e.g. an empty exp2
			// yields exp1 alone.
			if(exp1_string.equals("")) {
				sql = exp2_string;
			}
			else if(exp2_string.equals("")) {
				sql = exp1_string;
			}
			else {
				// The right side of "in" is parenthesized unless it already starts and ends with
				// parentheses, so "1, 2" becomes "(1, 2)".
				if(op.equalsIgnoreCase("in") && (!exp2_string.startsWith("(") ||
											!exp2_string.endsWith(")"))) {
					exp2_string = "(" + exp2_string + ")";
				}

				sql = exp1_string + " " + op.toString() + " " + exp2_string;
			}

			if(filter.isIsNot()) {
				sql = "not (" + sql + ")";
			}
		}

		return sql;
	}

	/**
	 * Build the condition string from the specified BinaryCondtion.
	 * Use ANSI-Style join.
	 * @return String the condition string.
	 */
	private String buildConditionStringAnsi(XBinaryCondition filter) {
		// Outer joins ("*=" or "=*") are held in vJoin and return an empty string. The where
		// clause omits them and the ANSI from clause writes them instead, so the where clause must
		// be built first.
		if(filter instanceof XJoin) {
			String op = filter.getOp();

			if(op.equals("*=") || op.equals("=*")) {
				vJoin.add(filter);
				return "";
			}
		}

		return buildConditionString0(filter);
	}

	/**
	 * Build the condition string from the specified TrinaryCondition.
	 * @return String the condition string.
	 */
	protected String buildConditionString(XTrinaryCondition filter) {
		String op = filter.getOp();
		XExpression exp1 = filter.getExpression1();
		XExpression exp2 = filter.getExpression2();
		XExpression exp3 = filter.getExpression3();
		String sql = buildExpressionString(exp1)
			 + " " + op.toString() + " " +
			buildExpressionString(exp2) + " and " +
			buildExpressionString(exp3);

		if(filter.isIsNot()) {
			sql = "not (" + sql + ")";
		}

		return sql;
	}

	/**
	 * Build the condition string from the specified Join.
	 * @return String the condition string.
	 */
	protected String buildConditionString(XJoin filter) {
		String op = filter.getOp();
		XExpression exp1 = filter.getExpression1();
		XExpression exp2 = filter.getExpression2();
		String sql = buildExpressionString(exp1) + " " + op + " " +
			buildExpressionString(exp2);

		if(filter.isIsNot()) {
			sql = "not (" + sql + ")";
		}

		return sql;
	}

	/**
	 * Build the condition string from the specified Set.
	 * @return String the condition string.
	 */
	protected String buildConditionString(XSet filter) {
		String where = "";
		String tmp = "";
		String relation = " " + filter.getRelation() + " ";
		int count = filter.getChildCount();

		for(int i = 0; i < count; i++) {
			XNode node = filter.getChild(i);

			if(node instanceof XFilterNode) {
				if(node instanceof XSet) {
					// A nested set with the same relation needs no parentheses. A different
					// relation, such as an or inside an and, is wrapped to keep its grouping.
					if(filter.getRelation().equals(((XSet) node).getRelation())) {
						tmp = buildConditionString((XSet) node);
					}
					else {
						tmp = "(" + buildConditionString((XSet) node) + ")";
					}
				}
				else if(node instanceof XUnaryCondition) {
					tmp = buildConditionString((XUnaryCondition) node);
				}
				else if(node instanceof XBinaryCondition) {
					tmp = buildConditionString((XBinaryCondition) node);
				}
				else if(node instanceof XTrinaryCondition) {
					tmp = buildConditionString((XTrinaryCondition) node);
				}
				else if(node instanceof XJoin) {
					tmp = buildConditionString((XJoin) node);
				}
			}
			else {
				tmp = node.toString();
			}

			where = where + tmp;

			// An empty part, such as an outer join held for the from clause, adds no relation
			// after it.
			if(i != count - 1 && tmp.length() > 0) {
				where = where + relation;
			}
		}

		// Children "a = 1" and an empty outer join under "and" give "a = 1 and ", which is trimmed
		// to "a = 1".
		if(where.endsWith(relation)) {
			where = where.substring(0, where.length() - relation.length());
		}

		if(filter.isIsNot()) {
			where = "not (" + where + ")";
		}

		return where;
	}

	/**
	 * Build Expression string from the specified XExpression.
	 * @return String the expression build string.
	 */
	protected String buildExpressionString(XExpression exp) {
		String type = exp.getType();
		Object value = exp.getValue();

		String sql;

		if(type.equals("Field")) {
			// make sure field with _t5.Rating is escaped
			sql = quotePath(value.toString());
		}
		else if(type.equals("Subquery")) {
			sql = "(" + ((UniformSQL) value).getSQLString() + ")";
		}
		else if(type.equals("Other")) {
			if(value == null) {
				sql = "";
			}
			else {
				sql = value.toString();
			}
		}
		else {
			sql = "";
		}

		// Trimmed so callers can test for an empty result. Other with a null value and unknown
		// types give "".
		return sql.trim();
	}

	/**
	 * This method will transforms a XExpression object into a generic SQL
	 * expression.
	 * You can override this method to generate a database dependent SQL
	 * expression for your data source.
	 *
	 * @return String.
	 */
	protected String generateExpression() {
		return "";
	}

	/**
	 * Override this method to return a correct field name for your data source.
	 *
	 * @param  fieldName The field name.
	 * @return Updated field name.
	 */
	protected String generateFieldName(String fieldName) {
		return fieldName;
	}

	/**
	 * Quote a name with database specific syntax.
	 * @param name the specified name.
	 * @return the quoted name.
	 */
	protected String quoteColumnAlias(String name) {
		return XUtil.quoteAlias(name);
	}

	/**
	 * Quote a name with database specific syntax.
	 * @param name the specified name.
	 * @return the quoted name.
	 */
	protected String quoteTableAlias(String name) {
		return XUtil.quoteAlias(name);
	}

	/**
	 * Quote a name with database specific syntax.
	 * @param name the specified name.
	 * @return the quoted name.
	 */
	protected String quoteSpecial(String name) {
		return XUtil.quoteAlias(name);
	}

	/**
	 * Quote a name with database specific syntax.
	 * @param name the specified name.
	 * @return the quoted name.
	 */
	protected String quoteName(String name) {
		return XUtil.quoteName(name);
	}

	/**
	 * Quote a field path with database specific syntax.
	 * @param path the specified path.
	 * @return the quoted path.
	 */
	protected String quotePath(String path) {
		// Since idx must be above zero, a path starting with a dot is not split.
		int idx = path.lastIndexOf('.');

		if(idx > 0) {
			String table = path.substring(0, idx);
			String col = path.substring(idx + 1);
			Object fqTable = uniformSql.getTableName(table);

			// for case of table name containing '.'
			if(table.equals(fqTable)) {
				return quoteName(path);
			}
			else if(uniformSql.getTableIndex(table) >= 0) {
				// A qualifier that is a known table is written with quoteSpecial, and the column
				// with quoteName.
				return quoteSpecial(table) + "." + quoteName(col);
			}
		}
		else {
			// Without a dot, a table alias takes precedence over a column alias.
			if(uniformSql.getTableIndex(path) >= 0) {
				return quoteTableAlias(path);
			}
			else if(uniformSql.getSelection().getAliasColumn(path) != null) {
				return quoteColumnAlias(path);
			}
		}

		// Paths matching no table or alias are returned unchanged.
		return path;
	}

	public void setAnsiJoin(boolean ansiJoin) {
		this.ansiJoin = ansiJoin;
	}

	public boolean isAnsiJoin() {
		return ansiJoin;
	}

	/**
	 * Set reference to a UniformSQL.
	 * @param sql UniformSQL object to use. <tt>null</tt> to clear.
	 */
	private void setUniformedSql(UniformSQL sql) {
		this.uniformSql = sql;
	}

	/**
	 * Get the UniformedSql of this database.
	 * @return SQLHelper object.
	 */
	private UniformSQL getUniformedSql() {
		return this.uniformSql;
	}


	/**
	 * Get the function to extract year portion from a date expression.
	 * @param exp the specified date expression.
	 * @return the SQL for extracting year portion from the date expression.
	 */
	public String getYearFunction(String exp) {
		// The base helper has no date-part SQL, so sources that need it override these methods.
		throw new UnsupportedOperationException();
	}

	/**
	 * Get the function to extract quarter portion from a date expression.
	 * @param exp the specified date expression.
	 * @return the SQL for extracting quarter portion from the date expression.
	 */
	public String getQuarterFunction(String exp) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Get the function to extract month portion from a date expression.
	 * @param exp the specified date expression.
	 * @return the SQL for extracting month portion from the date expression.
	 */
	public String getMonthFunction(String exp) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Get the function to extract week portion from a date expression.
	 * @param exp the specified date expression.
	 * @return the SQL for extracting week portion from the date expression.
	 */
	public String getWeekFunction(String exp) {
		throw new UnsupportedOperationException();
	}

	/**
	 * UniformSQL to be used to generate a SQL sentence.
	 */
	protected UniformSQL uniformSql;

	/**
	 * Loaded once from sqlhelper.xml, mapping a lowercase JDBC type to a helper class name.
	 */
	private static Hashtable helperTable = null;
	private boolean ansiJoin = false;
	/**
	 * Outer joins collected while the where clause is built and consumed by the ANSI from clause.
	 */
	private Vector vJoin = new Vector();
    /**
     * Cached XNode class, used only to locate the sqlhelper.xml resource.
     */
    static Class xNodeClass;

    // loads a class by name, turning a missing class into an error
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}

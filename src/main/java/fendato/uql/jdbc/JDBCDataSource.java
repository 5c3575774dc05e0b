package fendato.uql.jdbc;

import fendato.uql.XDataSource;
import fendato.uql.util.Config;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A JDBC data source: a database reached through a JDBC driver at a URL,
 * with the user and password to log in with when the database requires a
 * login, and the default database (catalog) of the session. In the
 * registry it is written as:
 * <pre>
 * &lt;ds_jdbc url="jdbc:h2:mem:shop" driver="org.h2.Driver"
 *   requireLogin="true" user="sa" password="..." defaultDB="SHOP"
 *   ansiJoin="true"/&gt;
 * </pre>
 * The password is kept hashed in the file. With ansiJoin the outer
 * joins are written in the from clause (LEFT OUTER JOIN ... ON) instead
 * of as "*=" conditions.
 * <p>
 * The database type is the one Config gives for the driver: 1 for
 * Oracle, 2 for SQL Server, 3 for DB2, 4 for MySQL, 5 for PostgreSQL,
 * 6 for H2 and 0 for any other.
 */
public class JDBCDataSource extends XDataSource {
	/**
	 * Create a JDBC data source.
	 */
	public JDBCDataSource() {
		super(XDataSource.JDBC);
	}

	/**
	 * Get the JDBC URL of the database.
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Set the JDBC URL of the database.
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Get the class name of the JDBC driver.
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * Set the class name of the JDBC driver.
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * Check if the database requires a login with user and password.
	 */
	public boolean isRequireLogin() {
		return login;
	}

	/**
	 * Set if the database requires a login with user and password.
	 */
	public void setRequireLogin(boolean login) {
		this.login = login;
	}

	/**
	 * Get the login user.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Set the login user.
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Get the login password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Set the login password.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Get the default database (catalog) of the session.
	 * @return the database, or null to use the one the login gives.
	 */
	public String getDefaultDatabase() {
		return defaultDB;
	}

	/**
	 * Set the default database (catalog) of the session.
	 */
	public void setDefaultDatabase(String defaultDB) {
		this.defaultDB = defaultDB;
	}

	/**
	 * Check if outer joins are written ANSI style, in the from clause.
	 */
	public boolean isAnsiJoin() {
		return ansiJoin;
	}

	/**
	 * Get the database type of the driver.
	 * @return 1 Oracle, 2 SQL Server, 3 DB2, 4 MySQL, 5 PostgreSQL, 6 H2,
	 * 0 for a database of another type.
	 */
	public int getDatabaseType() {
		String type = Config.getJDBCType(driver);

		// Index 0 is never matched, so 0 stands for any type not in the list. The match ignores
		// case, e.g. "MySQL" gives 4.
		for(int i = 1; i < DB_TYPES.length; i++) {
			if(DB_TYPES[i].equalsIgnoreCase(type)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Check if the database is of a type.
	 * @param type the database type, as getDatabaseType gives it.
	 */
	public boolean checkDatabaseType(int type) {
		return getDatabaseType() == type;
	}

	/**
	 * Read the settings from the ds_jdbc element.
	 */
	public void parseXML(Element tag) throws Exception {
		super.parseXML(tag);

		url = Tool.getAttribute(tag, "url");
		driver = Tool.getAttribute(tag, "driver");
		// A missing or other value reads as false, for requireLogin and ansiJoin alike.
		login = "true".equalsIgnoreCase(Tool.getAttribute(tag, "requireLogin"));
		user = Tool.getAttribute(tag, "user");
		// The file holds the hashed password; the field holds the plain one, which writeXML hashes
		// again.
		password = Tool.unhashPassword(Tool.getAttribute(tag, "password"));
		defaultDB = Tool.getAttribute(tag, "defaultDB");
		ansiJoin = "true".equalsIgnoreCase(Tool.getAttribute(tag, "ansiJoin"));
	}

	/**
	 * Write the settings as the ds_jdbc element.
	 */
	public void writeXML(PrintWriter writer) {
		// The element is opened with > and closed after the base class writes its content. Null
		// settings other than url are left out.
		writer.print("<ds_jdbc url=\"" + Tool.escape(url) + "\"");

		if(driver != null) {
			writer.print(" driver=\"" + Tool.escape(driver) + "\"");
		}

		writer.print(" requireLogin=\"" + login + "\"");

		if(user != null) {
			writer.print(" user=\"" + Tool.escape(user) + "\"");
		}

		if(password != null) {
			writer.print(" password=\"" +
				Tool.escape(Tool.hashPassword(password)) + "\"");
		}

		if(defaultDB != null) {
			writer.print(" defaultDB=\"" + Tool.escape(defaultDB) + "\"");
		}

		writer.println(" ansiJoin=\"" + ansiJoin + "\">");
		super.writeXML(writer);
		writer.println("</ds_jdbc>");
	}

	/**
	 * Two JDBC data sources are equal when they reach the same database
	 * the same way: the same URL, driver, login, user, password and
	 * default database. The name is not compared.
	 */
	public boolean equals(Object obj) {
		// ansiJoin and the name are not compared, so sources differing only in those are equal.
		if(!(obj instanceof JDBCDataSource)) {
			return false;
		}

		JDBCDataSource ds = (JDBCDataSource) obj;

		return same(url, ds.url) && same(driver, ds.driver) &&
			login == ds.login && same(user, ds.user) &&
			same(password, ds.password) &&
			same(defaultDB, ds.defaultDB);
	}

	/**
	 * Check if two settings are both null or equal.
	 */
	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The hash code of the URL, so that equal data sources have equal
	 * codes.
	 */
	public int hashCode() {
		// Only the URL is hashed. Equal sources share a URL, so equal sources get equal codes.
		return url == null ? 0 : url.hashCode();
	}

	/**
	 * The index of each name is the type number getDatabaseType returns.
	 */
	private static final String[] DB_TYPES = {"", "oracle", "sqlserver",
		"db2", "mysql", "postgresql", "h2"};
	private String url;
	private String driver;
	private boolean login = false;
	private String user;
	private String password;
	private String defaultDB;
	private boolean ansiJoin = false;
}

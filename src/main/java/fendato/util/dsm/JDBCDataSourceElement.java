package fendato.util.dsm;

import fendato.uql.XDataSource;
import fendato.uql.XRepository;
import fendato.uql.jdbc.JDBCDataSource;

import org.apache.tools.ant.BuildException;

/**
 * JDBCDataSource element. The attributes can be modified are:
 * <ul>
 * <li>name: the datasource name. (must be set)
 * <li>url: the datasource url.
 * <li>driver: the datasource driver.
 * <li>requireLogin: whether login is required.
 * <li>user: the required user for login.
 * <li>password: the required password for login.
 * <li>defaultDB: the default database for current session.
 * </ul>
 * <pre>
 * &lt;ds_jdbc name="" driver="" /&gt;
 * </pre>
 *
 */
public class JDBCDataSourceElement implements DataSourceElement {
	/**
	 * Get the datasource type.
	 * @return the datasource type, XDataSource.JDBC.
	 */
	public String getType() {
		return XDataSource.JDBC;
	}

	/**
	 * Set the specified attribute.
	 * @param name the attribute value.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the specified attribute.
	 * @param url the attribute value.
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Set the specified attribute.
	 * @param driver the attribute value.
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * Get the specified attribute.
	 * @return driver the attribute value.
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * Set the specified attribute.
	 * @param requireLogin the attribute value.
	 */
	public void setRequireLogin(boolean requireLogin) {
		// requireLogin is a primitive and cannot be null, so this flag records whether the
		// attribute was given at all; without it an omitted attribute would reset the datasource
		// to false.
		rlmodified = true;
		this.requireLogin = requireLogin;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public boolean isRequireLogin() {
		return requireLogin;
	}

	/**
	 * Set the specified attribute.
	 * @param user the attribute value.
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Set the specified attribute.
	 * @param pass the attribute value.
	 */
	public void setPassword(String pass) {
		this.pass = pass;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getPassword() {
		return pass;
	}

	/**
	 * Set the specified attribute.
	 * @param defaultDB the attribute value.
	 */
	public void setDefaultDB(String defaultDB) {
		this.defaultDB = defaultDB;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getDefaultDB() {
		return defaultDB;
	}

	/**
	 * Modify the datasource and update the changes to repository.
	 * @param reg the repository which holds the datasources.
	 */
	public void modify(XRepository reg) throws Exception {
		if(name == null) {
			throw new BuildException("ds_jdbc name is null!");
		}

		// The cast assumes the named datasource is a JDBC one; any other type fails with
		// ClassCastException.
		JDBCDataSource ds = (JDBCDataSource)reg.getDataSource(name);

		if(ds == null) {
			throw new BuildException("ds_jdbc named " + name + " not found!");
		}

		// Each null field was left out in the build file and keeps its stored value; only the
		// attributes given are applied.
		if(url != null) {
			ds.setURL(url);
		}

		if(driver != null) {
			ds.setDriver(driver);
		}

		// Applied only when the attribute was set, so an explicit false is written, but an omitted
		// attribute is not.
		if(rlmodified) {
			ds.setRequireLogin(requireLogin);
		}

		if(user != null) {
			ds.setUser(user);
		}

		if(pass != null) {
			ds.setPassword(pass);
		}

		if(defaultDB != null) {
			ds.setDefaultDatabase(defaultDB);
		}

		// Nothing reaches the repository until this call, which stores the datasource under its
		// original name.
		reg.updateDataSource(ds, name);
	}

	String name;
	String url;
	String driver;
	boolean rlmodified;
	boolean requireLogin;
	String user;
	String pass;
	String defaultDB;
}

package fendato.util.dsm;

import fendato.uql.XDataSource;
import fendato.uql.XRepository;
import fendato.uql.soap.SoapDataSource;

import org.apache.tools.ant.BuildException;

/**
 * SoapDataSource element. The attributes can be modified are:
 * <ul>
 * <li>name: the datasource name. (must be set)
 * <li>user: the required user for login.
 * <li>password: the required password for login.
 * <li>requireLogin: whether login is required.
 * <li>serverclass: the server class.
 * </ul>
 * <pre>
 * &lt;ds_soap name="My SOAP" /&gt;
 * </pre>
 *
 */
public class SoapDataSourceElement implements DataSourceElement {
	/**
	 * Get the datasource type.
	 * @return the datasource type, XDataSource.SOAP.
	 */
	public String getType() {
		return XDataSource.SOAP;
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
	 * @param requireLogin the attribute value.
	 */
	public void setRequireLogin(boolean requireLogin) {
		// requireLogin is a primitive, so this flag tells an explicit false from an attribute that
		// was never given.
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
	 * @param serverclass the attribute value.
	 */
	public void setServerclass(String serverclass) {
		this.serverclass = serverclass;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getServerclass() {
		return serverclass;
	}

	/**
	 * Modify the datasource and update the changes to repository.
	 * @param reg the repository which holds the datasources.
	 */
	public void modify(XRepository reg) throws Exception {
		if(name == null) {
			throw new BuildException("ds_soap name is null!");
		}

		// The cast assumes the named datasource is a SOAP one; any other type fails with
		// ClassCastException.
		SoapDataSource ds = (SoapDataSource)reg.getDataSource(name);

		if(ds == null) {
			throw new BuildException("ds_soap named " + name + " not found!");
		}

		if(url != null) {
			ds.setURL(url);
		}

		if(rlmodified) {
			ds.setRequireLogin(requireLogin);
		}

		if(user != null) {
			ds.setUser(user);
		}

		if(pass != null) {
			ds.setPassword(pass);
		}

		// The class is loaded by name on Ant's classpath and its interface imported into the
		// datasource; a class that is not found fails the build through execute.
		if(serverclass != null) {
			ds.importInterface(Class.forName(serverclass));
		}

		reg.updateDataSource(ds, name);
	}

	String name;
	String url;
	boolean rlmodified;
	boolean requireLogin;
	String user;
	String pass;
	String serverclass;
}

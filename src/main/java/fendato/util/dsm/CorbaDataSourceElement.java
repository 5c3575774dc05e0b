package fendato.util.dsm;

import fendato.uql.XDataSource;
import fendato.uql.XRepository;
import fendato.uql.corba.CorbaDataSource;

import org.apache.tools.ant.BuildException;

/**
 * CorbaDataSource element. The attributes can be modified are:
 * <ul>
 * <li>name: the datasource name. (must be set)
 * <li>host: the CORBA name server host.
 * <li>port: the CORBA name server port.
 * </ul>
 * <pre>
 * &lt;ds_corba name="My CORBA" host="localhost" port="2090"/&gt;
 * </pre>
 *
 */
public class CorbaDataSourceElement implements DataSourceElement {
	/**
	 * Get the datasource type.
	 * @return the datasource type, XDataSource.CORBA.
	 */
	public String getType() {
		return XDataSource.CORBA;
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
	 * @param host the attribute value.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getHost() {
		return host;
	}
	/**
	 * Set the specified attribute.
	 * @param port the attribute value.
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getPort() {
		return port;
	}

	/**
	 * Modify the datasource and update the changes to repository.
	 * @param reg the repository which holds the datasources.
	 */
	public void modify(XRepository reg) throws Exception {
		// Ant sets name only when the attribute is present, so a missing name stays null and would
		// make the lookup meaningless; fail the build before touching the repository.
		if(name == null) {
			throw new BuildException("ds_corba name is null!");
		}

		// The cast assumes the named datasource is a CORBA one; a datasource of another type with
		// this name fails here with ClassCastException, which execute wraps in a BuildException.
		CorbaDataSource ds = (CorbaDataSource)reg.getDataSource(name);

		if(ds == null) {
			throw new BuildException("ds_corba named " + name + " not found!");
		}

		// Null means the attribute was omitted, so the stored host is left unchanged; only
		// attributes given in the build file are applied.
		if(host != null) {
			ds.setNameHost(host);
		}

		if(port != null) {
			ds.setNamePort(port);
		}

		// The change is not persisted until updateDataSource is called with the original name as
		// the key.
		reg.updateDataSource(ds, name);
	}

	String name;
	String host;
	String port;
}

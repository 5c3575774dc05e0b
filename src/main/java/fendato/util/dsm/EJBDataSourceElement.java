package fendato.util.dsm;

import fendato.uql.XDataSource;
import fendato.uql.XRepository;
import fendato.uql.ejb.EJBDataSource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.tools.ant.BuildException;

/**
 * EJBDataSource element. The attributes can be modified are:
 * <ul>
 * <li>name: the datasource name. (must be set)
 * <li>context property: a context property has a name and a value, 
 * which will be merged into the EJBDataSource's context properties.
 * </ul>
 * <pre>
 * &lt;ds_ejb name="My EJB"&gt;
 *    &lt;contextproperty name="java.naming.factory.initial" value="weblogic.jndi.WLInitialContextFactory" /&gt;
 *    &lt;contextproperty name="java.naming.provider.url" value="t3://localhost:7001" /&gt;
 * &lt;/ds_ejb&gt;
 * </pre>
 * @see <a href="ContextProperty.html"><code>ContextProperty</code></a>
 */
public class EJBDataSourceElement implements DataSourceElement {
	/**
	 * Get the datasource type.
	 * @return the datasource type, XDataSource.EJB.
	 */
	public String getType() {
		return XDataSource.EJB;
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
	 * Add a context name-value pair.
	 * @param cprop the context property to be added.
	 */
	public void addConfiguredContextProperty(ContextProperty cprop) 
		throws BuildException {
		// Both parts are checked here, while the element is configured, so a bad property fails
		// the build before any datasource is changed.
		if(cprop.getName() == null || cprop.getValue() == null) {
			throw new BuildException("ds_ejb context property's name " +
				"or value is null!");
		}

		context.setProperty(cprop.getName(), cprop.getValue());
	}

	/**
	 * Modify the datasource and update the changes to repository.
	 * @param reg the repository which holds the datasources.
	 */
	public void modify(XRepository reg) throws Exception {
		if(name == null) {
			throw new BuildException("ds_ejb name is null!");
		}

		// The cast assumes the named datasource is an EJB one; any other type fails with
		// ClassCastException.
		EJBDataSource ds = (EJBDataSource)reg.getDataSource(name);

		if(ds == null) {
			throw new BuildException("ds_ejb named " + name + " not found!");
		}

		// Properties are merged into the datasource's existing context: keys given here replace
		// matching entries, and all other entries are kept.
		Hashtable dscontext = ds.getContextProperties();
		Enumeration e = context.keys();
		String key;

		// An element with no context properties still calls updateDataSource, writing the
		// datasource back unchanged.
		while(e.hasMoreElements()) {
			key = (String) e.nextElement();
			dscontext.put(key, context.getProperty(key));
		}

		reg.updateDataSource(ds, name);
	}

	String name;
	Properties context = new Properties();
}

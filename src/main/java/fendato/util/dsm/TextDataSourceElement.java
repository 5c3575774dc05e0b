package fendato.util.dsm;

import fendato.uql.XDataSource;
import fendato.uql.XRepository;
import fendato.uql.text.TextDataSource;

import org.apache.tools.ant.BuildException;

/**
 * TextDataSource element. The attributes can be modified are:
 * <ul>
 * <li>name: the datasource name. (must be set)
 * <li>url: the text source url.
 * <li>method: the datasource method.
 * </ul>
 * <pre>
 * &lt;ds_text name="" /&gt;
 * </pre>
 *
 */
public class TextDataSourceElement implements DataSourceElement {
	/**
	 * Get the datasource type.
	 * @return the datasource type, XDataSource.TEXT.
	 */
	public String getType() {
		return XDataSource.TEXT;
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
	 * @return url the attribute value.
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Set the specified attribute.
	 * @param method the attribute value.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Get the specified attribute.
	 * @return the attribute value.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Modify the datasource and update the changes to repository.
	 * @param reg the repository which holds the datasources.
	 */
	public void modify(XRepository reg) throws Exception {
		// Ant leaves name null when the attribute is missing, so the build fails before the
		// repository is searched.
		if(name == null) {
			throw new BuildException("ds_text name is null!");
		}

		// The cast assumes the named datasource is a text one; any other type fails with
		// ClassCastException.
		TextDataSource ds = (TextDataSource)reg.getDataSource(name);

		if(ds == null) {
			throw new BuildException("ds_text named " + name + " not found!");
		}

		// Null attributes were omitted in the build file and leave the stored values as they are.
		if(url != null) {
			ds.setURL(url);
		}

		if(method != null) {
			ds.setMethod(method);
		}

		// The datasource is stored back under the same name, so the update replaces it rather than
		// adding a new entry.
		reg.updateDataSource(ds, name);
	}

	String name;
	String url;
	String method;
}

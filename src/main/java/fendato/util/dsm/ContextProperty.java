package fendato.util.dsm;

/**
 * A context property of an EJB data source, a name-value pair given as a
 * nested element of ds_ejb:
 * <pre>
 * &lt;contextproperty name="java.naming.provider.url" value="t3://localhost:7001" /&gt;
 * </pre>
 * @see <a href="EJBDataSourceElement.html"><code>EJBDataSourceElement</code></a>
 */
public class ContextProperty {
	/**
	 * Set the property name.
	 * @param name the property name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the property name.
	 * @return the property name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the property value.
	 * @param value the property value.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Get the property value.
	 * @return the property value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Name and value are null until their setters are called, and are stored as given, with no
	 * check.
	 */
	private String name;
	private String value;
}

package fendato.util.dsm;

import fendato.uql.XRepository;

/**
 * Specific datasource element, e.g. jdbc, corba, etc.
 * 
 */
public interface DataSourceElement {
	/**
	 * Get the datasource type.
	 * @return the datasource type.
	 */
	public String getType();

	/**
	 * Set the datasource name.
	 * @param name the specified datasource name.
	 */
	public void setName(String name);

	/**
	 * Get the datasource name.
	 * @return the datasource name.
	 */
	public String getName();

	/**
	 * Modify the datasource and update the changes to repository.
	 * @param reg the repository which holds the datasources.
	 */
	public void modify(XRepository reg) throws Exception;
}

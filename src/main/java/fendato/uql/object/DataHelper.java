package fendato.uql.object;

import fendato.uql.schema.XTypeNode;

/**
 * Object data helper. This class is used to extract the attributes and
 * attribute values of the data objects returned by an object data source.
 * @see DefaultDataHelper
 */
public interface DataHelper {
	/**
	 * Get the attributes of the object class.
	 */
	public XTypeNode[] getAttributes(Class obj) throws Exception;

	/**
	 * Get value of the object for an attribute.
	 */
	public Object getValue(Object obj, String attr) throws Exception;
}

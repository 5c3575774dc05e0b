package fendato.uql.object;

import fendato.uql.path.XNodePath;

import java.util.Collection;

/**
 * Data loader loads data and processes query conditions.
 */
public interface DataLoader {
	/**
	 * Get all the request commands supported by this data source.
	 */
	public String[] getRequests();

	/**
	 * Get result object of the specified request.
	 */
	public Class getRequestOutput(String request);

	/**
	 * Get input parameter class of the specified request.
	 */
	public Class getRequestParameter(String request);

	/**
	 * Execute the specified request and return result.
	 * @param request the request ID.
	 * @param param the request parameter.
	 * @param path the query conditions, may be null.
	 * @return collection of data object.
	 * @throws ConditionNotSupportedException if the conditions in the
	 * path can not be applied by the loader.
	 */
	public Collection execute(String request, Object param, XNodePath path)
		throws ConditionNotSupportedException;
}

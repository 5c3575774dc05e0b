package fendato.util;

import java.util.Enumeration;

/**
 * The <code>RemovableEnumeration</code> interface allows one to
 * enumerate over a bunch of elements using the <code>hasMoreElements</code> and
 * <code>nextElement()</code> methods, and also to remove the
 * elements from the underlying data collection.
 *
 * @see java.util.Enumeration
 */
public interface RemovableEnumeration extends Enumeration {
	/**
	 * Removes the last element returned by <code>nextElement()</code>.
	 * @return the element that was removed
	 */
	public Object removeElement();
}

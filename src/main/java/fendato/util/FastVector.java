package fendato.util;

import java.util.Vector;

/**
 * A vector with faster, unchecked element access.
 *
 */
public class FastVector extends Vector {
    /**
     * Returns the component at the specified index.
     * @param i the index of the object to retrieve
     * @return object at the index
     */
    public synchronized Object elementAt(int i) {
        // No bounds check against the element count, so an index past size() but inside capacity
        // returns null instead of throwing.
        return elementData[i];
    }

    /**
     * Returns the component at the specified index.
     * @param i the index of the object to retrieve
     * @return object at the index
     */
    public synchronized Object get(int i) {
        // Same unchecked access as elementAt; only an index beyond the backing array throws.
        return elementData[i];
    }
}

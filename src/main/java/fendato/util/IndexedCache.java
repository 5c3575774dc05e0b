package fendato.util;

/**
 * A container for a collection of Objects that are
 * referred to by index.
 * <p>
 * All objects in the cache are kept in main memory
 * and are never disposed. 
 *
 */
public class IndexedCache {
    /**
     * @param size not used; the cache always starts with room for ten objects.
     */
    public IndexedCache(int size) {
        // The size argument is ignored; the array always starts at 10 slots and grows by 10.
        objects = new Object[10];
    }

    /**
     * Create an indexed cache.
     */
    public IndexedCache() {
        this(10);
    }

    /**
     * @return the index of the object.
     */
    public byte add(Object obj) {        
	if(obj == null) {
	    return -1;
	}

	// The index is a byte, so at most 127 distinct objects (0 to 126) fit; indexes stay
	// non-negative so -1 can mean null.
	if(count >= 127) {
	    throw new RuntimeException("Too many objects in IndexedCache: " + 
	      obj);
	}
	
	// check for duplicate
	for(int i = 0; i < count; i++) {
	    // An object equal to one already stored returns the existing index instead of taking a new
	    // slot.
	    if(objects[i].equals(obj)) {
	        return (byte) i;
	    }
	}
	
	if(count >= objects.length) {
	    Object[] newobjs = new Object[objects.length + 10];
	    
	    System.arraycopy(objects, 0, newobjs, 0, objects.length);
	    objects = newobjs;
	}

	objects[count] = obj;

	return count++;
    }

    /**
     * Return the object specified by the index.
     */
    public Object get(byte idx) {    
	// A negative index, as returned for a null object, maps back to null.
	return idx < 0 ? null : objects[idx]; 
    }

    Object[] objects;
    byte count = 0;
}

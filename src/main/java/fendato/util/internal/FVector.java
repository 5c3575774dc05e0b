/*
 * Vector subclass whose getElement reads the backing array directly, returning null at capacity or
 * beyond instead of throwing.
 */
package fendato.util.internal;

import java.util.Vector;

public class FVector extends Vector {
	public FVector() {
		super();
	}

	public FVector(int initialCapacity) {
		super(initialCapacity);
	}

	public Object getElement(int idx) {
		return idx < elementData.length ? elementData[idx] : null;
	}
}

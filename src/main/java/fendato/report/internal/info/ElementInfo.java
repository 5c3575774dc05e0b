package fendato.report.internal.info;

import java.io.Serializable;

/**
 * ElementInfo is the base of the information objects that hold the
 * settings of a report element. Each kind of element has its own
 * subclass.
 */
public class ElementInfo implements Cloneable, Serializable {
	/**
	 * Default constructor
	 */
	public ElementInfo() {
	}

	/**
	 * Clone this ElementInfo. Subclasses clone the objects they hold.
	 */
	public Object clone() {
		try {
			// A shallow copy. Subclasses that hold mutable objects copy them themselves.
			return super.clone();
		}
		catch(CloneNotSupportedException ex) {
			// Cannot happen, since this class is Cloneable.
			return null;
		}
	}
}

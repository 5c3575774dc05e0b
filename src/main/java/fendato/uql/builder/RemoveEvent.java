package fendato.uql.builder;

import java.util.EventObject;

/**
 * RemoveEvent is fired when a dialog item is about to be removed.
 */
public class RemoveEvent extends EventObject {
   /**
	 * Create a RemoveEvent.
	 */
	public RemoveEvent(Object source, String name) {
		super(source);
		this.name = name;
	}

	/**
	 * Get the name of item to remove.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return a print string of the object.
	 */
	public String toString() {
		// The name may be null, in which case it prints as "null".
		return "RemoveEvent[" + getSource() + ", " + name + "]";
	}

	String name;
}

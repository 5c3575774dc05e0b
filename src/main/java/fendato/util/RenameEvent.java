package fendato.util;

import java.util.EventObject;

/**
 * Class RenameEvent denotes a rename event.
 */
public class RenameEvent extends EventObject {
	/**
	 * Create a new rename event.
	 */
	public RenameEvent(Object source, String oname, String name) {
		super(source);
		this.oname = oname;
		this.name = name;
	}

	/**
	 * Create a new rename event.
	 */
	public RenameEvent(Object source, String oname, String name, String type) {
		super(source);
		this.oname = oname;
		this.name = name;
		this.type = type;
	}

	/**
	 * Get the old name.
	 */
	public String getOldName() {
		return oname;
	}

	/**
	 * Get the new name.
	 */
	public String getNewName() {
		return name;
	}

	/**
	 * Get the type of the event.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Return a string representation.
	 */
	public String toString() {
		// The old name is printed before the new name, then the type, matching the constructor
		// order.
		return "RenameEvent[" + getSource() + ", " + oname +
			", " + name + ", " + type + "]";
	}

	/**
	 * Type stays null when the three-argument constructor is used, and toString then prints "null"
	 * for it.
	 */
	String oname;
	String name;
	String type;
}

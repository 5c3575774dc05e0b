package fendato.report.script;

import fendato.report.ReportLog;
import fendato.report.TableElement;

import java.lang.reflect.Method;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/** 
 * TableNameColumns provides script access to a table property that is
 * read and written by name.
 */
public class TableNameColumns extends ScriptableObject
	implements ArrayObject
{
	public TableNameColumns(TableScriptable script, String property,
		Class pType) {
		this.script = script;
		this.property = property;
		this.pType = pType;
	}

	@Override
	public Class getType() {
		return pType;
	}

	/**
	 * Resolves the element and accessors once, on first use. After the table is cached, any
	 * accessor that failed to resolve stays null for the life of this object.
	 */
	private void init() {
		if(table != null) {
			return;
		}

		// Assumes the script's element is a TableElement; any other element type fails this cast.
		table = (TableElement) script.getElement();

		try {
			// The setter is named "set" + property and takes (String name, pType value). A failed
			// lookup is ignored, and put then only logs.
			setMethod = table.getClass().getMethod("set" + property,
				new Class[] {stringClass == null ?
					(stringClass = classForName("java.lang.String")) : stringClass,
					pType});
		}
		catch(Throwable ex) {}

		try {
			// The getter is named "get" + property and takes a single String name. A failed lookup
			// is ignored, and get then falls back to ordinary slot lookup.
			getMethod = table.getClass().getMethod("get" + property,
				new Class[] {stringClass == null ?
					(stringClass = classForName("java.lang.String")) : stringClass});
		}
		catch(Throwable ex) {}
	}

	/**
	 * Get descriptive class name.
	 * @return the simple name of the concrete type.
	 */
	@Override
	public String getClassName() {
		return "TableNameColumns";
	}

	/**
	 * Checks if the property exists.
	 * @param name property name.
	 * @param start the scope where the property is being checked on.
	 * @return true if the property exists (or that property
	 *  is "length"), false otherwise
	 */
	@Override
	public boolean has(String name, Scriptable start) {
		init();

		// Super.get returns NOT_FOUND rather than null, so this is false only when the getter
		// itself returns null.
		return name.equals("length") || get(name, start) != null;
	}

	/**
	 * Checks if the property with given index exists.
	 * @param index property index.
	 * @param start the scope where the property is being checked on.
	 * @return always returns false
	 */
	@Override
	public boolean has(int index, Scriptable start) {
		return false;
	}

	/**
	 * Gets the property with specified name.
	 * @param name property name.
	 * @param start the scope where the property is being inquired.
	 * @return the property with specified name, "length" property,
	 * or (if everything else failed) Scriptable.NOT_FOUND.
	 */
	@Override
	public Object get(String name, Scriptable start) {
		init();

		if(name.equals("length")) {
			// "length" is checked first, so the getter is never called with that name.
			return new Integer(length);
		}
		// look up the value through the getter named after the property,
		// passing this name as the argument.
		else if(getMethod != null) {
			try {
				// Any exception from the getter is logged, and lookup then falls through to the
				// ordinary slots.
				return getMethod.invoke(table, new Object[] {name});
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}

		// The getter result is returned before reaching this line, even when that result is null.
		return super.get(name, start);
	}

	/**
	 * Gets the property with specified index.
	 * @param index property index.
	 * @param start the scope where the property is being inquired.
	 * @return always the instance of Undefined class.
	 * @see Undefined
	 */
	@Override
	public Object get(int index, Scriptable start) {
		return Undefined.instance;
	}

	/**
	 * Puts the property with specified name.
	 * @param name property name.
	 * @param start the scope where the property is being put on.
	 * @param value the property value to set.
	 */
	@Override
	public void put(String name, Scriptable start, Object value) {
		init();

		// set the value through the setter named after the property,
		// passing the name and the converted value as arguments.
		if(setMethod != null) {
			try {
				// The script value is converted to pType first, so the setter receives the
				// declared parameter type.
				setMethod.invoke(table, new Object[] {name, 
					PropertyDescriptor.convert(value, pType)});

			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}
		else {
			ReportLog.print("Property can not be modified: " + property,
				4);
		}
	}

	/**
	 * Puts the property with specified index.
	 * @param index property index.
	 * @param start the scope where the property is being put on.
	 * @param value the property value to set.
	 */
	@Override
	public void put(int index, Scriptable start, Object value) {
	}

	/**
	 * Gets the default value of this storage object.
	 * @param hint data type hint.
	 * @return the default value of the storage object that corresponds
	 * to the hint, or this storage object if no default value is available.
	 */
	@Override
	public Object getDefaultValue(Class hint) {
		// In boolean context this object is always truthy, and in numeric context it is NaN. Any
		// other hint yields the object itself.
		if(hint == ScriptRuntime.BooleanClass)
			return Boolean.TRUE;
		else if(hint == ScriptRuntime.NumberClass)
			return ScriptRuntime.NaNobj;

		return this;
	}

	/**
	 * Gets all the property ids.
	 * @return an array containing the only one value -- "length".
	 */
	@Override
	public Object[] getIds() {
		// Only "length" is listed; names served by the getter are not enumerated.
		return new Object[] {"length"};
	}
 
	/**
	 * Checks if the specified scope is the prototype of any other scope.
	 * @param value the scope whose prototype relation is checked.
	 * @return always returns false
	 */
	@Override
	public boolean hasInstance(Scriptable value) {
		return false;
	}

	/**
	 * Gets the prototype of the scope.
	 * @return the prototype scope.
	 */
	@Override
	public Scriptable getPrototype() {
		return prototype;
	}

	/**
	 * Sets the prototype of the scope.
	 * @param p the prototype scope.
	 */
	public void setPrototype(Scriptable p) {
		this.prototype = p;
	}

	TableScriptable script;
	Scriptable prototype;
	TableElement table;
	Method setMethod = null;
	Method getMethod = null;
	String property = "Object";
	/**
	 * The default parameter type is Object when no type is given.
	 */
	Class pType = objectClass == null ?
		(objectClass=classForName("java.lang.Object")) : objectClass;
	int length;

	/**
	 * A missing class is rethrown as an Error, so callers need no checked-exception handling.
	 */
	static Class classForName(String str){
		try{
			return Class.forName(str);
		} catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Lazily filled caches; a concurrent double fill stores the same Class, so it is harmless.
	 */
	static Class objectClass;
	static Class stringClass;
	static Class tableLensClass;
}

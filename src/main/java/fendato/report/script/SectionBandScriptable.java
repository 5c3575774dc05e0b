package fendato.report.script;

import fendato.report.Presenter;
import fendato.report.ReportLog;
import fendato.report.SectionBand;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A JavaScript object wrapping a section band, exposing its bean
 * properties, its elements and a setPresenter function.
 */
public class SectionBandScriptable implements org.mozilla.javascript.Scriptable, Cloneable {
   /**
    * Create a section band scriptable.
    */
   public SectionBandScriptable() {
     	try {
	    // The cached Class fields are filled on first use and shared by every instance; the two
	    // types must match setPresenter(String, Object) exactly or getMethod fails.
	    Class[] ptypes = {stringClass == null ?
		(stringClass = classForName("java.lang.String")) : stringClass,
		objectClass == null ?
		(objectClass = classForName("java.lang.Object")) : objectClass};
	    Method meths = this.getClass().getMethod("setPresenter", ptypes);
	    // The function is bound to this instance, so cloned scriptables share the same
	    // setPresenter target object.
	    addProperty("setPresenter", new FunctionObject("setPresenter", meths, this));
	    // Each bean property needs both a getter and a setter with the given parameter type on
	    // SectionBand; if either is missing, that one property is logged and skipped.
	    addProperty("height", "getHeight", "setHeight", Float.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("shrinkToFit", "isShrinkToFit", "setShrinkToFit", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("suppressBlank", "isSuppressBlank", "setSuppressBlank", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("breakable", "isBreakable", "setBreakable", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("repeatHeader", "isRepeatHeader", "setRepeatHeader", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("underlay", "isUnderlay", "setUnderlay", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("atBottom", "isAtBottom", "setAtBottom", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("keepTogether", "isKeepTogether", "setKeepTogether",
			Boolean.TYPE, sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
            addProperty("orphanControl", "isOrphanControl", "setOrphanControl",
                        Boolean.TYPE, sectionBandClass == null ?
                        (sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("visible", "isVisible", "setVisible", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
            addProperty("pageBefore", "isPageBefore", "setPageBefore", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
            addProperty("pageAfter", "isPageAfter", "setPageAfter", Boolean.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("background", "getBackground", "setBackground",
			colorClass == null ?
			(colorClass = classForName("java.awt.Color")) : colorClass,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("topBorder", "getTopBorder", "setTopBorder", Integer.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("leftBorder", "getLeftBorder", "setLeftBorder", Integer.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("bottomBorder", "getBottomBorder", "setBottomBorder", Integer.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	    addProperty("rightBorder", "getRightBorder", "setRightBorder", Integer.TYPE,
			sectionBandClass == null ?
			(sectionBandClass = classForName("fendato.report.SectionBand")) : sectionBandClass);
	}
	catch(Exception ex) {
	    // Any failure here only logs, leaving the scriptable with whatever properties were added
	    // before it.
	    ReportLog.print(ex, 4);
	}
    }

    /**
     * Set section band in the script.
     * @param band section band to be set.
     */
    public void setSectionBand(SectionBand band) {
	this.band = band;
	// The element wrapper is built with the current parent scope, so the parent scope should be
	// set before the band.
	addProperty("element", new SectionBandElements(band, getParentScope()));
    }

    /**
     * add a bean property.
     */
    protected void addProperty(String name, String getName, String setName,
			     Class ptype, Class cls) {
	try {
	    // Lookup failures are caught per property, so one bad name does not stop the others from
	    // registering.
	    Method getM = cls.getMethod(getName);
	    Method setM = cls.getMethod(setName, ptype);
	    propmap.put(name, new PropertyDescriptor(getM, setM, ptype));
	}
	catch(Throwable ex) {
	    ReportLog.print(ex, 4);
	}
    }

    /**
     * add a bean property.
     */
    protected void addProperty(String name, Object prop) {
        // A clone shares the property map with its source until the first write; validate() copies
        // it before mutating.
        validate();
	propmap.put(name, prop);
    }

    /**
     * Get the name of this script wrapper.
     */
    public String getClassName() {
	return "SectionBand";
    }

    /**
     * Check if this script wrapper has a member.
     * @param name a property name.
     * @param scope the scope to find.
     * @return true if the property is defined.
     */
    public boolean has(String name, Scriptable scope) {
	Object val = propmap.get(name);

	return val != null;
    }

    public boolean has(int idx, Scriptable scope) {
	return false;
    }

    /**
     * Get a member of this script wrapper.
     * @param name a property name.
     * @return the value of the specified property.
     */
    public Object get(String name, Scriptable scope) {
	Object val = null;

	try {
	    val = propmap.get(name);

	    // Bean properties read live from the band; other entries are stored values returned as is.
	    if(val instanceof PropertyDescriptor) {
		return ((PropertyDescriptor) val).get(band);
	    }
	    else if(val != null) {
		return val;
	    }
	}
	catch(Exception ex) {
	    ReportLog.print("Get property failed: " + name, 4);
	    ReportLog.print(ex, 4);
	}

	// Unknown names and failed reads both yield undefined rather than an exception.
	return Undefined.instance;
    }

    /**
     * Get an element of this script wrapper.
     * @param idx the index of the element.
     * @return always undefined.
     */
    public Object get(int idx, Scriptable scope) {
	return(Undefined.instance);
    }

    /**
     * Set a member of this script wrapper.
     * @param name a property name.
     * @param val the specified property value.
     */
    public void put(String name, Scriptable scope, Object val) {
	try {
	    Object pd = propmap.get(name);

	    // Only names already registered can be written; assignments to unknown names are silently
	    // dropped.
	    if(pd instanceof PropertyDescriptor) {
		((PropertyDescriptor) pd).set(band, val);
	    }
	    else if(pd != null) {
		// Copy the shared map first so the write stays private to this clone.
		validate();
		propmap.put(name, val);
	    }
	}
	catch(Exception ex) {
	    ReportLog.print("Set property failed: " + name, 4);
	    ReportLog.print(ex, 4);
	}
    }

    /**
     * Set an element of this script wrapper. Ignored.
     * @param idx the index of the element.
     * @param val the specified element value.
     */
    public void put(int idx, Scriptable scope, Object val) {
    }

    /**
     * Get the type of a bean property.
     * @param name a property name.
     * @param start the scope to start search.
     * @return the property type, or null if it is not a bean property.
     */
    public Class getType(String name, Scriptable start) {
	Object val = propmap.get(name);

	if(val instanceof PropertyDescriptor) {
	    return ((PropertyDescriptor) val).getType();
	}

	return null;
    }

    /**
     * Get the default value of this script wrapper.
     * @param hint the requested type.
     * @return always true.
     */
    public Object getDefaultValue(Class hint) {
	return Boolean.TRUE;
    }

    /**
     * Get the property names of this script wrapper.
     * @return the ids of this script wrapper.
     */
    public Object[] getIds() {
	// The array is sized from the map before enumerating, which relies on no concurrent change to
	// the map.
	Object[] ids = new Object[propmap.size()];
	Enumeration keys = propmap.keys();
	int idx = 0;

	while(keys.hasMoreElements()) {
	    ids[idx++] = keys.nextElement();
	}

	return ids;
    }

    /**
     * check has an instance.
     */
    public boolean hasInstance(Scriptable instance) {
	return false;
    }

    /**
     * delete the name from scripable.
     */
    public void delete(String name) {
    }

    /**
     * delete the index from scripable.
     */
    public void delete(int index) {
    }

    /**
     * get the parent scope.
     */
    public Scriptable getParentScope() {
	return parent;
    }

    /**
     * set the parent scope.
     */
    public void setParentScope(Scriptable parent) {
	this.parent = parent;
    }

    /**
     * set the prototype.
     */
    public void setPrototype(Scriptable prototype) {
	this.prototype = prototype;
    }

    /**
     * get the prototype.
     */
    public Scriptable getPrototype() {
	return this.prototype;
    }

    /**
     * Set the presenter for the specified element.
     * @param key element name.
     * @param presenter presenter object.
     */
    public void setPresenter(String key, Object presenter) {
        // Values that are not Presenter instances are ignored without error.
        if (presenter instanceof Presenter) {
            band.setPresenter(key, (Presenter) presenter);
        }
    }

    /**
     * Validate field mapping.
     */
    protected void validate() {
	// After a clone, the map is copied once, on first write, and later writes go to the private
	// copy.
	if(dirty) {
	    propmap = (Hashtable) propmap.clone();
	    dirty = false;
	}
    }

    /**
     * clone this object.
     */
    public Object clone() {
        try {
            SectionBandScriptable obj = (SectionBandScriptable) super.clone();
            // super.clone() copies the map reference, so mark it shared to force a copy-on-write
            // in validate().
            obj.dirty = true;
            dirty = true;
            return obj;
        }
        catch(Exception ex) {
            ReportLog.print(ex, 4);
        }

        // Reached only if cloning fails, so callers may receive null.
        return null;
    }

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    private Scriptable prototype;
    private Scriptable parent;
    private SectionBand band;
    private Hashtable propmap = new Hashtable();
    private boolean dirty = false;
    static Class stringClass;
    static Class objectClass;
    static Class sectionBandClass;
    static Class colorClass;
}

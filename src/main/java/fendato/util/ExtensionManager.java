/*
 * Maps module names to lists of file extensions read once from the module.xml resource on the
 * classpath. getManager builds one shared instance lazily, using double-checked locking on the
 * class object. The constructor parses the XML with Tool and fills the modules map, and
 * getExtensions copies one module's list into a new array. If construction throws, the error is
 * logged and getManager returns null, so the next call tries again.
 */
package fendato.util;

import fendato.report.ReportLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class maintains module to file extension mapping.
 *
 */
public final class ExtensionManager {
    /**
     * Get the extension for the specified module.
     * @return extension list.
     */
    public String[] getExtensions(String module) {
    	// An unknown module gives null; a known one is copied into a fresh array, so callers
    	// cannot change the stored list.
    	List list = (List) modules.get(module);

    	if(list == null) {
    	    return null;
    	}
        
        String[] arr = new String[list.size()];
        list.toArray(arr);
        return arr;
    }

    /**
     * Get the extension manager.
     */
    public static ExtensionManager getManager() {
       	if(manager == null) {
       	    // The second null check inside the lock keeps two threads that both passed the first
       	    // check from each building a manager.
       	    synchronized(extensionManagerClass == null ? (extensionManagerClass = classForName("fendato.util.ExtensionManager")) : extensionManagerClass) {
       		if(manager == null) {
        	    try {
        		manager = new ExtensionManager();
        	    }
        	    catch(Exception ex) {
        		// Logged at level 4; manager stays null.
        		ReportLog.print(ex, 4);
        	    }
       		}
       	    }
       	}
 
    	return manager;
    }
    
    /**
     * Create an ExtensionManager.
     */
    private ExtensionManager() throws IOException, ParserConfigurationException, 
	SAXException {
	// read configuration
	Document doc = 
	    Tool.parseXML(getClass().getResourceAsStream(
		"/fendato/util/module.xml"));
	Element node = doc.getDocumentElement(); //root
	NodeList subsystems = Tool.getChildNodesByTagName(node, "subsystem");
	    
	for(int i = 0; subsystems != null && i < subsystems.getLength(); i++) {
	    Element subsystem = (Element) subsystems.item(i);
	    // If dependon names a class that cannot be loaded, the whole subsystem and all its modules
	    // are skipped.
	    String dependon = Tool.getAttribute(subsystem, "dependon");
	    
	    if(dependon != null) {
		try {
		    Class.forName(dependon);
		    // ok to continue
		}
		catch(ClassNotFoundException ex) {
		    continue;
		}
	    }
	    
	    NodeList moduleNodes = Tool.getChildNodesByTagName(subsystem, "module");
	    
	    for(int j = 0; moduleNodes != null && j < moduleNodes.getLength(); j++) {
		Element module = (Element) moduleNodes.item(j);
		String name = Tool.getAttribute(module, "name");

		// A module without a name is logged at level 3 and ignored.
		if(name == null) {
		    ReportLog.print("Missing module name", 3);
		    continue;
		}
		    
		ArrayList list = new ArrayList();
		NodeList extensions = Tool.getChildNodesByTagName(module,
						    "extension");
		    
		for(int k = 0; extensions != null && k < extensions.getLength(); k++) {
		    // Extension values are kept in document order; duplicates are not removed.
		    list.add(Tool.getValue(extensions.item(k)));
		}

		// merging multiple definitions of a single node
		List cfgmod = (List) modules.get(name);

		// A repeated module name appends to the earlier list, so module a with [x] in one
		// subsystem and [y] in another ends up as [x, y].
		if(cfgmod == null) {
		    modules.put(name, list);
		}
		else {
		    cfgmod.addAll(list);
		}
        	    
	    }
	}
    }
    
    static Class extensionManagerClass = null;           
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Module name to List of extension strings, filled only by the constructor.
     */
    private HashMap modules = new HashMap();
    private static ExtensionManager manager = null;
}

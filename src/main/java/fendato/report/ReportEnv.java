package fendato.report;

import fendato.report.internal.KeyRing;
import fendato.report.internal.ReportKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class provide a collection of runtime environment parameters.
 * It is a collection of key/value pair. It can thus be used to
 * record aspects of configuration parameters.
 *
 * some environment are assumed and hence should be specified:
 *
 *    sree.home              the home directory
 *    license.key            the license key
 */
public class ReportEnv {
    /**
     * Get a parameter.
     * @param key property key.
     */
    public static String getProperty(String key) {
        init();
        // Each key from KeyRing has its own property set, so callers under different keys see
        // different configurations.
        Properties props = (Properties) propmap.get(KeyRing.getKey());
        String val = props.getProperty(key);

        if(val != null) {
           // Values are expanded on every read, so a $(var) reference picks up the current value
           // of var.
           val = substitute(val, props);
        }

        return val;
    }

    /**
     * Get a parameter.
     * @param key property key.
     */
    public static String getProperty(String key, String defval) {
        init();
        Properties props = (Properties) propmap.get(KeyRing.getKey());
        // The default value also goes through $(var) substitution.
        String val = props.getProperty(key, defval);

        if(val != null) {
           val = substitute(val, props);
        }

        return val;
    }

    /**
     * Set a parameter.
     * @param key property key.
     * @param value the property value.
     */
    public static void setProperty(String key, String value) {
        init();
        Properties props = (Properties) propmap.get(KeyRing.getKey());

        // A null value removes the key instead of storing it.
        if(value != null) {
           props.put(key, value);
        }
        else {
           props.remove(key);
        }
    }

    /**
     * Get all properties.
     */
    public static Properties getProperties() {
        init();
        return (Properties) propmap.get(KeyRing.getKey());
    }

    /**
     * Get a file path from property.
     * @param key property key.
     * @param defvalue the default value to use if property not found.
     */
    public static String getPath(String key, String defvalue) {
        String path = getProperty(key, defvalue);

        // if path is not specified, use default value
        if(path == null || path.length() == 0) {
           path = defvalue;
        }

        String orig = path;
        String sreehome = getProperty("sree.home");

        // sree.home takes precedence, and uql.home is used only when sree.home is unset.
        if(sreehome == null) {
           sreehome = getProperty("uql.home");
        }

        // Only relative paths get the home prefix; a leading slash or backslash counts as absolute
        // on any platform.
        if(sreehome != null && !new File(path).isAbsolute() &&
           path.charAt(0) != '/' && path.charAt(0) != '\\') {
           path = sreehome + File.separator + path;
        }

        // if not exists, use the path without the home prefix
        if(!(new File(path).exists())) {
           path = orig;
        }

        // try key's home instead
        ReportKey rkey = KeyRing.getKey();

        // The key's home is tried as a last resort, and only when the path still does not exist,
        // is relative and the key has a non-empty home.
        if(!(new File(path).exists()) && (rkey instanceof ReportKey) &&
           !new File(path).isAbsolute() && path.charAt(0) != '/' &&
           path.charAt(0) != '\\' &&
           !((ReportKey) rkey).getHome().equals("")) {
           path = ((ReportKey) rkey).getHome() + File.separator + path;
        }

        return path;
    }

    public static void setConfigurationHome(String home) {
        KeyRing.setDefaultKey(home);
    }

    /**
     * Perform substitution of environment variables.
     * The environment variables in the form of $(var) will be substituted
     * for specified variable from the list.
     * @param src source string.
     */
    public static String substitute(String src, Properties props) {
       int start = 0;

       // Each $(var) is replaced by the value of var, or removed if var is unset. For example,
       // with sree.home=/opt, "$(sree.home)/lib" becomes "/opt/lib".
       while((start = src.indexOf("$(", start)) >= 0) {
          // A backslash before $( leaves that reference unexpanded, and the backslash stays in the
          // result.
          if(start != 0 && src.charAt(start - 1)=='\\') {
             start += 2;
             continue;
          }

          int ends = src.indexOf(')', start);

          // An unclosed $( ends the scan, and the rest is returned unchanged.
          if(ends <= start) {
             break;
          }

          String var = src.substring(start + 2, ends).trim();
          String val = props.getProperty(var, "");

          src = src.substring(0, start) + val + src.substring(ends + 1);
          // Scanning resumes after the inserted value, so a $( that came from a value is not
          // expanded again.
          start += val.length();
       }

       return src;
    }

    /**
     * Initialize the configuration from the properties file.
     * @param file the properties file path.
     */
    public static void init(String file) throws IOException {
        Properties prop = new Properties();

        if(new File(file).isFile()) {
           prop.load(new FileInputStream(file));
           // A missing file leaves the current key's configuration unchanged.
           propmap.put(KeyRing.getKey(), prop);
        }
        else {
           System.err.println("Warning: file does not exist: " + file);
        }
    }

    /**
     * Initialize the configuration from the properties structure.
     * @param prop the properties to initialized.
     */
    public static void init(Properties prop) {
       // The given properties become defaults of a new set, so later setProperty calls do not
       // modify the caller's object.
       propmap.put(KeyRing.getKey(), new Properties(prop));
    }

    /**
     * Set designtime indicator. This method is used by the repository system
     * and elements to decide whether it is to be run in designtime or runtime
     * environment.
     */
    public static void setDesignTime(boolean designtime) {
       ReportEnv.designtime = designtime;
    }

    /**
     * Get designtime indicator. This method is used by the repository system
     * and elements to decide if it is to be run in designtime or runtime
     * environment.
     */
    public static boolean isDesignTime() {
       return designtime;
    }

    /**
     * Initialize the report environment based on default home directory.
     */
    static void init() {
        ReportKey key = KeyRing.getKey();
        Properties defProps = (Properties) propmap.get(key);

        // Loading happens once per key; later calls reuse the stored set.
        if(defProps != null) {
           return;
        }

        InputStream ip = null;
        Properties props = null;

	try {
	    // System properties act as defaults, so any system property can be read through
	    // getProperty.
	    props = new Properties(System.getProperties());
	} catch (Exception ex) {
	    props = new Properties();
	}

	try {
	    // The Xerces parser is forced only when no SAX driver is configured, which leaves an
	    // explicit choice alone.
	    if(props.getProperty("org.xml.sax.driver") == null) {
		System.setProperty("org.xml.sax.driver",
				   "org.apache.xerces.parsers.SAXParser");
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
		    "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
	    }
	}
	catch(Exception ex) {
	}

        try {
            try {
              // Search order: stylereport.properties in the key's home, then sree.properties
              // there, then the same two names on the classpath.
              ip = new FileInputStream((key instanceof
                ReportKey ? ((ReportKey) key).getHome() : "")
                + "/stylereport.properties");
            }
            catch(IOException ex2) {
            }
            catch(SecurityException sex) {
            }

            if (ip == null) {
              try {
                ip = new FileInputStream((key instanceof
                  ReportKey ? ((ReportKey) key).getHome() : "")
                  + "/sree.properties");
              }
              catch(IOException ex2) {
              }
              catch(SecurityException sex) {
                // The classpath copy of sree.properties is tried only when file access is denied.
                ip = (reportEnvClass == null ?
                  (reportEnvClass = classForName("fendato.report.ReportEnv")):reportEnvClass).
                  getResourceAsStream("/sree.properties");
              }
            }

            if(ip == null) {
              ip = (reportEnvClass == null ?
                (reportEnvClass = classForName("fendato.report.ReportEnv")):reportEnvClass).
                getResourceAsStream("/stylereport.properties");
            }

            if(ip != null) {
               props.load(ip);
               ip.close();
            }

            String licKey = props.getProperty("license.key");

            // When no license.key was found, ~/.stylereport may supply one.
            if(licKey == null) {
               // look into the user home lic key
               String home = System.getProperty("user.home");
               Properties prop = new Properties();

               try {
                  InputStream in = new FileInputStream(home +
                                                       "/.stylereport");

                  if(in != null) {
                     prop.load(in);
                     in.close();
                     licKey = prop.getProperty("license.key");

                     if(licKey != null) {
                        props.put("license.key", licKey);
                     }
                  }
               }
               catch(Exception e) {
               }
            }

            // The set is stored even when no file was found, so the search is not repeated for
            // this key.
            propmap.put(key, props);
        }
        catch(Exception ex) {
           // ignore
        }
    }

    /**
     * Load a class with classname.
     * If class could not be loaded, a NoClassDefFoundError will be thrown.
     */
    static Class classForName(String className) {
       try {
          return Class.forName(className);
       }
       catch(ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
       }
    }

    // property value map
    static Hashtable propmap = new Hashtable();
    // designtime vs. runtime indicator
    static boolean designtime = false;
    static Class reportEnvClass;
}

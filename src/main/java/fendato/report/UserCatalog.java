/*
 * Loads the key/value strings of a resource bundle for one locale and uses them to replace visible
 * text in report elements. getCatalog keeps one shared instance per locale string, and the
 * constructor parses that string and fills the property map through loadResourceBundle.
 * localize(sheet) walks the sheet's elements and handles each by type: form labels, table headers
 * and summary labels, chart titles and text are rewritten, and subreports and bean sheets are
 * handled recursively. Every lookup goes through getString, which turns whitespace in a key into
 * underscores.
 */
package fendato.report;

import fendato.report.internal.ChartElementDef;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.Groupable;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.TableOption;
import fendato.report.lens.DefaultFormLens;
import fendato.util.InetProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * UserCatalog maintains a report's i18n messages.
 */
public class UserCatalog {
    /**
     * Get a catalog instance for the specified locale.
     * @param lc locale.
     * @return catalog instance.
     */
    public static synchronized UserCatalog getCatalog(String lc) {
        // A null locale is cached under "default", so getCatalog(null) and getCatalog("default")
        // share whichever instance was created first.
        String key = (lc == null) ? "default" : lc;
        UserCatalog catalog = (UserCatalog) catmap.get(key);
        
        if(catalog == null) {
            // The method is synchronized, so two threads asking for the same new key cannot each
            // build a catalog; the static table keeps the first one for good.
            catmap.put(key, catalog = new UserCatalog(lc));
        }
        
        return catalog;
    }
    
    /** Creates new Catalog */
    public UserCatalog(String lc) {
        // This runs after the field initializer, so the "sree.bundle" setting replaces the default
        // base name, and it must precede loadResourceBundle.
        baseName =
            ReportEnv.getProperty("sree.bundle", "SreeBundle");
        
        loc = Locale.getDefault();
        
        if(lc != null) {
            // Examples: "fr" gives Locale("fr", ""), and "en_US" gives Locale("en", "US"); strings
            // such as "eng" or "e_n" keep the JVM default locale.
            if(lc.length() == 2) {
                loc = new Locale(lc, "");
            }
            else if(lc.indexOf('_') == 2) { // expecting xx_xx_xx_...
                loc = new Locale(lc.substring(0, 2), lc.substring(3));
            }
        }
        
        // The bundle is read once here; the locale passed to sheets later never triggers a reload.
        loadResourceBundle(loc);
    }
    
    /**
     * Localize the sheet to a particular language.
     */
    public void localize(ReportSheet sheet) {
        Enumeration enumeration = ElementIterator.elements(sheet);

        while(enumeration.hasMoreElements()) {
            localize((ReportElement) enumeration.nextElement());
        }
        
        // The locale is set even when no bundle was found and no text changed.
        sheet.setLocale(loc);
    }
    
    /**
     * Localize an element.
     * @param elem element object.
     */
    public void localize(ReportElement elem) {
        if(elem instanceof FormElement) {
            // Only DefaultFormLens forms get their labels rewritten; other form lenses are left as
            // they are.
            if(((FormElement) elem).getForm() instanceof DefaultFormLens) {
                DefaultFormLens form = (DefaultFormLens)
                    ((FormElement) elem).getForm();
                int fieldCount = form.getFieldCount();
                
                for(int i = 0; i < fieldCount; i++) {
                    String name = (String) form.getLabel(i);
                    
                    if(name == null || name.equals("")) {
                        continue;
                    }
                    
                    // The label text itself is the key for the text id, and a label is replaced
                    // only when the catalog has an entry for that id.
                    String id = ((FormElement) elem).getTextID(name);
                    
                    if(id == null || id.equals("")) {
                        continue;
                    }
                    
                    if(getString(id) != null) {
                        form.setLabel(i, getString(id));
                    }
                }
            }
        }
        else if(elem instanceof TableElement) {
          TableElement table = (TableElement) elem;
          TableLens tobj = table.getTable();
          String textID = null;

          // Only header rows are translated, across every column; each non-empty cell's toString()
          // picks the text id.
          for(int i = 0; i < tobj.getHeaderRowCount(); i++) {
            for(int j = 0; j < tobj.getColCount(); j++) {
              Object obj = tobj.getObject(i, j);

              if(obj == null || obj.equals("")) {
                  continue;
              }

              textID = table.getTextID(obj.toString());

              if(textID == null || textID.equals("")) {
                  continue;
              }

              // The cast assumes every TableElement given here is a TableElementDef.
              if(getString(textID) != null) {
                  ((TableElementDef) table).setHeader(obj, i,
                                                      getString(textID));
              }
            }
          }

          if(elem != null && elem instanceof Groupable) {
            BindingAttr bindingAttr = ((Groupable) elem).getBindingAttr();
            // Grouped tables also look up a text id under the pseudo-name "#Summary" for their
            // summary label.
            textID = table.getTextID("#Summary");

            // An empty text id needs no separate check, because getString("") returns null.
            if(textID != null && getString(textID) != null) {
                ((TableOption) bindingAttr.getBindingOption())
                    .setSummaryLabel(getString(textID));
            }
          }
        }
        else if(elem instanceof ChartElement) {
          // 0: x title, 1: y title, 2: secondary y title
          String textID = ((ChartElement) elem).getTextID(0);

          if(textID != null && !textID.equals("") && getString(textID) != null)
          {
            ((ChartElementDef) elem).setXTitle(getString(textID));
          }

          textID = ((ChartElement) elem).getTextID(1);

          if(textID != null && !textID.equals("") && getString(textID) != null)
          {
              ((ChartElementDef) elem).setYTitle(getString(textID));
          }

          textID = ((ChartElement) elem).getTextID(2);

          if(textID != null && !textID.equals("") && getString(textID) != null)
          {
              ((ChartElementDef) elem).setSecondaryYTitle(getString(textID));
          }
        }
        else if(elem instanceof TextBased) {
            String textID = ((TextBased) elem).getTextID();
            
            if(textID != null && !textID.equals("") && getString(textID) != null)
            {
                ((TextBased) elem).setText(getString(textID));
            }
        }
        else if(elem instanceof SubreportElement) {
          // A subreport or bean sheet is localized with this same catalog and also gets its locale
          // set.
          ReportSheet rs = ((SubreportElement) elem).getSubreport();

          if(rs != null) {
              localize(rs);
          }
        }
        else if(elem instanceof BeanElement) {
          BeanSheet bs = ((BeanElement) elem).getBean();

          if(bs != null) {
              localize(bs);
          }
        }
    }
    
    /**
     * Localize a string
     * @param name name key.
     * @return localized string.
     */
    public String getString(String name) {
        // Null or empty names yield null, which every caller here reads as "no translation".
        if(name == null || name.equals("")) {
            return null;
        }
        
        // Example: "Total Sales\n" becomes "Total_Sales_", so bundle keys must use underscores
        // wherever the source text has spaces, newlines or tabs.
        name = name.replace(' ', '_').replace('\n', '_').replace('\t', '_');
        // An empty map answers null without a lookup.
        Object obj = (prop.size() > 0) ? prop.get(name) : null;
        return (obj == null) ? null : (String) obj;
    }
    
    /**
     * Reload the resource bundle based on current Locale.
     */
    public void loadResourceBundle(Locale locale) {
        Object obj = null;
        
        ResourceBundle resource;
        
        try {
            // getBundle applies the standard fallback chain, e.g. fr_CA, then fr, then the base
            // bundle.
            resource = ResourceBundle.getBundle(baseName, locale);
        }
        catch(MissingResourceException ex) {
            // With no bundle the map stays as it was, empty on first load, so every getString
            // returns null and localize changes nothing.
            return;
        }
        catch(Exception ex) {
            ReportLog.print(ex, 4);
            return;
        }
        
        Enumeration enumeration = resource.getKeys();
        
        // Entries are added or overwritten but never cleared, so reloading with another locale
        // keeps keys that only the earlier bundle had.
        while(enumeration.hasMoreElements()) {
            try {
               String key = (String) enumeration.nextElement();
               prop.put(key, resource.getObject(key));
            }
            catch(Exception ex) {
               // A key that fails is logged and skipped, and the remaining keys still load.
               ReportLog.print(ex, 4);
            }
        }
    }
    
    /**
     * Resource bundle base name.
     */
    private String baseName = "SreeBundle";
    private Locale loc;
    private InetProperties prop = new InetProperties();
    
    /**
     * Shared across all callers, holding one catalog per distinct locale string.
     */
    private static Hashtable catmap = new Hashtable();
}

package fendato.report.internal;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SubreportElement;
import fendato.report.TableLens;
import fendato.report.XSessionManager;
import fendato.report.io.Builder;
import fendato.uql.VariableTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A subreport prints another report in the flow of a report. The
 * subreport is a report template (a resource or a file), or a report bean
 * of the library; it is loaded when it is first needed. Its parameters may
 * be linked to the fields of the report it is printed in.
 */
public class SubreportElementDef extends BaseElement
   implements SubreportElement
{
   /**
    * Create a subreport that belongs to no report.
    */
   public SubreportElementDef() {
   }

   /**
    * Create a subreport element without a subreport.
    * @param report the report.
    */
   public SubreportElementDef(ReportSheet report) {
      super(report, true);
   }

   /**
    * Get the sub report, loading it from its resource the first time.
    */
   public ReportSheet getSubreport() {
      // A failed load leaves subreport null, so the next call tries to load again.
      if(subreport == null && resource != null) {
         subreport = load();
      }

      return subreport;
   }

   /**
    * Set the sub report.
    */
   public void setSubreport(ReportSheet report) {
      this.subreport = report;
   }

   /**
    * Get the resource the subreport is loaded from.
    */
   public String getResource() {
      return resource;
   }

   /**
    * Check if the resource is a report bean in the library.
    */
   public boolean isFromBean() {
      return frombean;
   }

   /**
    * Set the template the subreport is loaded from: a resource on the
    * class path or a file.
    */
   public void setResource(String resource) {
      setResource(resource, false);
   }

   /**
    * Set the resource the subreport is loaded from.
    * @param resource a template resource or file, or the name of a bean.
    * @param frombean true if the resource is a report bean in the library.
    */
   public void setResource(String resource, boolean frombean) {
      this.resource = resource;
      this.frombean = frombean;
      // Dropping the loaded report makes the next getSubreport load from the new resource.
      this.subreport = null;
   }

   /**
    * Get the names of the linked parameters of the subreport.
    */
   public Enumeration getParameterLinks() {
      return links.keys();
   }

   /**
    * Get the field a parameter of the subreport is linked to, null if none.
    */
   public String getParameterLink(String param) {
      return (String) links.get(param);
   }

   /**
    * Link a parameter of the subreport to a field of the report.
    * @param param the parameter name.
    * @param field the field the value comes from, null to remove the link.
    */
   public void setParameterLink(String param, String field) {
      // A Hashtable cannot hold null values, so a null field removes the link.
      if(field == null) {
         links.remove(param);
      }
      else {
         links.put(param, field);
      }
   }

   /**
    * Take the values of the linked parameters from a row of the data of
    * the section the subreport is printed in.
    * @param columns the column of each field, by its upper case name.
    */
   public void bind(TableLens table, int row, Hashtable columns) {
      // A new table is made for each row, so values from an earlier row never remain.
      vars = new VariableTable();

      for(Enumeration names = links.keys(); names.hasMoreElements();) {
         String param = (String) names.nextElement();
         // The columns must be keyed by the upper case field name. A field with no column leaves
         // its parameter unset.
         Integer col = (Integer) columns.get(getParameterLink(param).toUpperCase());

         if(col != null) {
            vars.put(param, table.getObject(row, col.intValue()));
         }
      }
   }

   /**
    * Make the subreport ready to print: load it, rewind it to its first
    * page, and run its queries with the values of its linked parameters.
    */
   public void execute() {
      ReportSheet report = getSubreport();

      if(report != null) {
         // The subreport is rewound even when no row has been bound. Its queries only run after a
         // bind.
         report.reset();
      }

      if(report != null && vars != null) {
         try {
            XSessionManager.getSessionManager().execute(report, vars);
         }
         catch(Exception ex) {
            // A query failure is logged and does not stop the report that holds the subreport.
            ReportLog.print(ex, 4);
         }
      }
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Subreport";
   }

   public Object clone() {
      SubreportElementDef elem = (SubreportElementDef) super.clone();

      // The links are copied, so changing the links of the clone leaves this element unchanged.
      elem.links = (Hashtable) links.clone();

      if(subreport != null) {
         // The loaded report is cloned too, so the two elements never print through one report
         // object.
         elem.subreport = (ReportSheet) subreport.clone();
      }

      return elem;
   }

   /**
    * Load the subreport from its resource.
    */
   private ReportSheet load() {
      try {
         if(frombean) {
            ReportSheet bean = LibManager.getManager().getBean(resource);
            // The bean is cloned, so printing does not change the copy held by the library.
            return (bean == null) ? null : (ReportSheet) bean.clone();
         }

         // Class.getResourceAsStream resolves a name without a leading '/' against this class's
         // package.
         InputStream in = getClass().getResourceAsStream(resource);
         // A template from the class path is read with "." as its directory.
         String dir = ".";

         if(in == null) {
            File file = new File(resource);
            // An element that belongs to no report has no folder to fall back on.
            String rdir = (getReport() == null) ?
               null : getReport().getDirectory();

            // not on the classpath: look in the folder of the report holding it
            if(!file.exists() && rdir != null) {
               // The report's folder is tried only when the resource does not exist as a path on
               // its own.
               file = new File(rdir, resource);
            }

            in = new FileInputStream(file);
            // The builder reads the template with the file's folder as its directory, or "." when
            // the path has no parent.
            dir = (file.getParent() == null) ? "." : file.getParent();
         }

         try {
            return Builder.getBuilder(Builder.TEMPLATE, in).read(dir);
         }
         finally {
            // The stream is closed even when reading the template fails.
            in.close();
         }
      }
      catch(Exception ex) {
         // A load failure is logged and gives null, so the report prints without the subreport.
         ReportLog.print("Subreport failed to load: " + resource, 3);
         ReportLog.print(ex, 4);
         return null;
      }
   }

   private String resource;
   private boolean frombean = false;
   private Hashtable links = new Hashtable(); // parameter -> field
   /**
    * The subreport is not serialized. When a resource is set, getSubreport loads it again on
    * demand.
    */
   private transient ReportSheet subreport;
   private transient VariableTable vars; // linked parameter -> value
}

package fendato.report;

import fendato.report.css.CSSProcessor;
import fendato.report.internal.BindableElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.Tabular;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.lens.xnode.XNodeTableLens;
import fendato.uql.VariableTable;
import fendato.uql.XDataService;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;

import java.util.Enumeration;
import java.util.Vector;

/**
 * XSessionManager runs a report against its data: the style sheet named
 * by the report property css.location, the report's onInit script, the
 * query of each bound element (with the report parameters), whose result
 * the element then filters and summarizes by its binding, and the report's
 * onLoad script. The queries run in the session of the
 * manager through the data service.
 */
public class XSessionManager {
   /**
    * Get the session manager.
    */
   public static synchronized XSessionManager getSessionManager() {
      if(manager == null) {
         manager = new XSessionManager();
      }

      return manager;
   }

   /**
    * Get the data service that runs the queries.
    */
   public XDataService getDataService() {
      return XFactory.getDataService();
   }

   /**
    * Get the session the queries run in.
    */
   public Object getSession() {
      return session;
   }

   /**
    * Run a report against its data. The elements bound to a query get
    * the query result.
    * @param report the report.
    */
   public void execute(ReportSheet report) throws Exception {
      VariableTable vars = report.getVariableTable();

      if(vars == null) {
         vars = new VariableTable();
      }

      if(report.getCSSLocation() != null) {
         new CSSProcessor().applyCSS(report);
      }

      // the parameters are seen by the scripts as a table of values
      report.addScriptObject("parameter", vars);
      report.runOnInit();

      Vector elems = new Vector();

      collect(ElementIterator.elements(report), elems);
      collect(report.getAllHeaderElements().elements(), elems);
      collect(report.getAllFooterElements().elements(), elems);

      for(int i = 0; i < elems.size(); i++) {
         Object elem = elems.elementAt(i);

         if(elem instanceof BindableElement) {
            execute(report, (BindableElement) elem, vars);
         }
      }

      report.runOnLoad();
   }

   /**
    * Run a report against its data with the given parameters.
    */
   public void execute(ReportSheet report, VariableTable vars)
      throws Exception
   {
      report.setVariableTable(vars);
      execute(report);
   }

   private static void collect(Enumeration e, Vector elems) {
      while(e != null && e.hasMoreElements()) {
         Object elem = e.nextElement();

         if(!elems.contains(elem)) {
            elems.addElement(elem);
         }
      }
   }

   /**
    * Run the query of an element and set the result to it.
    */
   private void execute(ReportSheet report, BindableElement elem,
                        VariableTable vars) throws Exception {
      BindingAttr battr = elem.getBindingAttr();
      SourceAttr source = (battr == null) ? null : battr.getSourceAttr();
      String name = (source == null) ? null : source.getSource();

      if(name == null || name.length() == 0) {
         name = elem.getProperty("query");
      }

      if(name == null || name.length() == 0) {
         return;
      }

      XDataService service = getDataService();
      XQuery query = report.getQuery(name);
      XNode root = (query != null) ?
         service.execute(getSession(), query, vars) :
         service.execute(getSession(), name, vars);

      if(root == null) {
         return;
      }

      // the element applies its binding (filters, summary) to the result
      TableLens table = new XNodeTableLens(root);

      if(elem instanceof TableElement) {
         ((TableElement) elem).setTable(table);
      }
      else if(elem instanceof SectionElement) {
         ((SectionElement) elem).setTable(table);
      }
      else if(elem instanceof Tabular) {
         ((Tabular) elem).setTable(table);
      }
      else if(elem instanceof TextElement) {
         ((TextElement) elem).setData(table);
      }
   }

   private static XSessionManager manager;
   private Object session = "report";
}

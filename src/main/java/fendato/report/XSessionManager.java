package fendato.report;

import fendato.report.css.CSSProcessor;
import fendato.report.internal.BindableElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.Tabular;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.FormulaField;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.lens.xnode.XNodeTableLens;
import fendato.uql.VariableTable;
import fendato.uql.XDataService;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.jdbc.JDBCQuery;

import java.util.Enumeration;
import java.util.Vector;

/**
 * XSessionManager runs a report against its data: the style sheet named
 * by the report property css.location, the report's onInit script, the
 * query of each bound element (with the report parameters, the row limit
 * and timeout of its binding and the SQL formulas of its columns), whose
 * result the element then filters and summarizes by its binding, and the
 * report's onLoad script. The queries run in the session of the
 * manager through the data service.
 */
public class XSessionManager {
   /**
    * Get the session manager.
    */
   public static synchronized XSessionManager getSessionManager() {
      // Synchronized, so concurrent first calls still create only one manager.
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

      // The style sheet is applied before onInit runs, so anything the script sets afterwards wins
      // over it.
      if(report.getCSSLocation() != null) {
         new CSSProcessor().applyCSS(report);
      }

      // the parameters are seen by the scripts as a table of values
      report.addScriptObject("parameter", vars);
      // The queries below get the same table the scripts see as "parameter", so values onInit puts
      // in it reach every query.
      report.runOnInit();

      Vector elems = new Vector();

      // Body, header and footer elements are gathered into one list. collect skips an element
      // already gathered, so an element listed in more than one place runs its query once.
      collect(ElementIterator.elements(report), elems);
      collect(report.getAllHeaderElements().elements(), elems);
      collect(report.getAllFooterElements().elements(), elems);

      for(int i = 0; i < elems.size(); i++) {
         Object elem = elems.elementAt(i);

         if(elem instanceof BindableElement) {
            execute(report, (BindableElement) elem, vars);
         }
      }

      // Runs after every bound element has been given its data.
      report.runOnLoad();
   }

   /**
    * Run a report against its data with the given parameters.
    */
   public void execute(ReportSheet report, VariableTable vars)
      throws Exception
   {
      // Replaces the report's parameter table; execute(report) reads it back from the report.
      report.setVariableTable(vars);
      execute(report);
   }

   private static void collect(Enumeration e, Vector elems) {
      // A null enumeration counts as empty. Duplicates are found with contains, i.e. by equals.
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

      // The source of the binding comes first; the element's "query" property is only a fallback.
      // With neither, the element is left untouched.
      if(name == null || name.length() == 0) {
         name = elem.getProperty("query");
      }

      if(name == null || name.length() == 0) {
         return;
      }

      XDataService service = getDataService();
      XQuery query = report.getQuery(name);
      // A query of the report hides a repository query of the same name.
      XQuery jquery = (query != null) ? query :
         XFactory.getRepository().getQuery(name);

      // the SQL formulas of the binding are more columns of a JDBC query
      if(jquery instanceof JDBCQuery && battr != null) {
         // A repository query is kept in query here, or its copy if formulas were added. It is
         // then run as an object rather than looked up again by name.
         query = addFormulaColumns((JDBCQuery) jquery, battr);
      }

      // Without hints the report's own table is passed. With hints a new table is filled, so one
      // element's hints never reach the report parameters or another element's query.
      VariableTable qvars = vars;

      // the row limit and timeout of the binding are hints to the query,
      // given with the report parameters
      if(source != null && (source.getProperty(HINTS[0]) != null ||
                            source.getProperty(HINTS[1]) != null))
      {
         qvars = new VariableTable();

         for(Enumeration e = vars.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();

            qvars.put(key, vars.get(key));
         }

         for(int i = 0; i < HINTS.length; i++) {
            if(source.getProperty(HINTS[i]) != null) {
               qvars.put(HINTS[i], source.getProperty(HINTS[i]));
            }
         }
      }

      // With no query object, the data service looks the query up by name.
      XNode root = (query != null) ?
         service.execute(getSession(), query, qvars) :
         service.execute(getSession(), name, qvars);

      // A null result leaves the element with whatever data it had.
      if(root == null) {
         return;
      }

      // the element applies its binding (filters, summary) to the result
      TableLens table = new XNodeTableLens(root);

      // The first matching type wins. An element of none of these types gets no data, although its
      // query has run.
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

   /**
    * Add the SQL formulas of the column selection of a binding to a copy
    * of a JDBC query, each a column named after its field.
    * @return the copy, or the query itself if there is no SQL formula.
    */
   private static XQuery addFormulaColumns(JDBCQuery query, BindingAttr battr) {
      // Columns are only added to the clone, so repeated runs don't pile formula columns onto the
      // query of the report or repository.
      JDBCQuery query2 = (JDBCQuery) query.clone();
      ColumnSelectionAttr columns = battr.getColumnSelectionAttr();
      boolean found = false;

      for(int i = 0; i < columns.getFieldCount(); i++) {
         Field field = columns.getField(i);

         // the alias is quoted so that the column keeps the field's name
         if(field instanceof FormulaField && ((FormulaField) field).isSQL()) {
            query2.getSQLDefinition().getSelection().addColumn(
               ((FormulaField) field).getExpression(),
               "\"" + field.getName() + "\"");
            found = true;
         }
      }

      // Without an SQL formula the clone is dropped and the query is used unchanged.
      return found ? query2 : query;
   }

   /**
    * Parameter names under which a binding's row limit and timeout reach the query. The same names
    * are read from the source properties.
    */
   private static final String[] HINTS = {"__HINT_MAX_ROWS__",
                                          "__HINT_TIMEOUT__"};
   private static XSessionManager manager;
   /**
    * One fixed session object, shared by every query this manager runs.
    */
   private Object session = "report";
}

package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.XSessionManager;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.lens.xnode.XNodeTableLens;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.schema.UserVariable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * DesignSession is the session manager of the report designer. Besides
 * running reports it gives the designer the data of the sources elements
 * are bound to (to show their columns) and the parameters of the queries.
 */
public class DesignSession extends XSessionManager {
   /**
    * Get the data of a source, to show its columns.
    * @param source the source name: a query, or "element::ID" for the
    * data of another element.
    * @param report the report the source is used in.
    * @param type the source type of SourceAttr: 0 for a query, 2 for an
    * element.
    * @return the data, null if the source has none.
    */
   public TableLens getQueryMetaData(String source, ReportSheet report,
                                     int type) throws Exception
   {
      if(source == null) {
         return null;
      }

      if(type == 2) {
         // The prefix is optional; a bare element ID is accepted as well.
         String id = source.startsWith(ELEMENT) ?
            source.substring(ELEMENT.length()) : source;
         ReportElement elem = report.getElement(id);

         // Only an element that holds a table gives data. An unknown ID or any other element gives
         // null.
         return (elem instanceof Tabular) ? ((Tabular) elem).getTable() : null;
      }

      // Source types other than 0 and 2 give no data.
      if(type != 0) {
         return null;
      }

      XQuery query = report.getQuery(source);
      // A name that is not a query of the report is run as a source name itself, with the report's
      // variables.
      XNode root = (query != null) ?
         getDataService().execute(getSession(), query,
                                  report.getVariableTable()) :
         getDataService().execute(getSession(), source,
                                  report.getVariableTable());

      return (root == null) ? null : new XNodeTableLens(root);
   }

   /**
    * Get the parameters of the queries of a report, each once.
    * @param report the report.
    * @param prompt true for the parameters the user is prompted for only.
    */
   public UserVariable[] getQueryParameters(ReportSheet report,
                                            boolean prompt) throws Exception
   {
      Vector params = new Vector();
      Vector names = new Vector();

      // A parameter used by several queries is kept once, by name. The first query to list it
      // decides which variable object is returned.
      for(Enumeration e = report.getQueryNames(); e.hasMoreElements();) {
         XQuery query = report.getQuery((String) e.nextElement());
         UserVariable[] vars = (query == null) ? null :
            getDataService().getQueryParameters(getSession(), query, prompt);

         for(int i = 0; vars != null && i < vars.length; i++) {
            if(!names.contains(vars[i].getName())) {
               names.addElement(vars[i].getName());
               params.addElement(vars[i]);
            }
         }
      }

      UserVariable[] arr = new UserVariable[params.size()];
      params.copyInto(arr);
      return arr;
   }

   /**
    * Give an element the data of its source, so the designer shows its
    * columns.
    */
   public void populateMetaData(ReportElement elem) throws Exception {
      if(!(elem instanceof BindableElement) || !(elem instanceof Tabular)) {
         return;
      }

      // A bindable tabular element must extend BaseElement, otherwise this cast throws a
      // ClassCastException.
      BaseElement base = (BaseElement) elem;
      SourceAttr source = ((BindableElement) elem).getSourceAttr();

      if(source == null || source.isBlank()) {
         return;
      }

      TableLens data = getQueryMetaData(source.getSource(), base.getReport(),
                                        source.getType());

      // When the source gives no data, the element keeps its current table.
      if(data != null) {
         ((Tabular) elem).setTable(data);
      }
   }

   private static final String ELEMENT = "element::";
}

package fendato.uql.service;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XSequenceNode;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XValueNode;

import java.text.ParseException;
import java.util.Enumeration;

/**
 * XHandler is the base of the handlers that run queries on one type of
 * data source. The engine creates the handler that Config names for the
 * type of a data source, connects it, runs the query and closes it.
 */
public abstract class XHandler {
   /**
    * Run a query.
    * @param query the query.
    * @param vars the values of the variables of the query.
    * @return the result tree.
    */
   public abstract XNode execute(XQuery query, VariableTable vars)
      throws Exception;

   /**
    * Run a query.
    * @param query the query.
    * @param vars the values of the variables of the query.
    * @param hints extra information for the handler, may be null.
    * @return the result tree.
    */
   public abstract XNode execute(XQuery query, VariableTable vars,
                                 String[] hints) throws Exception;

   /**
    * Connect to a data source.
    */
   public abstract void connect(XDataSource dx, VariableTable vars)
      throws Exception;

   /**
    * Test the connection to a data source.
    * @throws Exception if the data source can not be reached.
    */
   public abstract void testDataSource(XDataSource dx, VariableTable vars)
      throws Exception;

   /**
    * Get the meta data of the connected data source.
    * @param node what to describe, as the handler defines it.
    */
   public abstract XNode getMetaData(XNode node) throws Exception;

   /**
    * Close the connection and release its resources.
    */
   public abstract void close() throws Exception;

   /**
    * Give the variables of a query that have no value in the table the
    * default values the query declares for them, and a value passed as
    * text the type of its variable.
    */
   protected void prepareVariableTable(XQuery query, VariableTable vars)
      throws Exception
   {
      if(vars == null) {
         return;
      }

      for(Enumeration e = query.getVariableNames(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         UserVariable var = query.getVariable(name);
         XValueNode value = var == null ? null : var.getValueNode();

         // A value already in the table always wins. A default is put in only when the query
         // declares a non-null one.
         if(vars.get(name) == null && value != null && value.getValue() != null) {
            vars.put(name, value.getValue());
         }
         // a value passed as text takes the declared type of the variable
         else if(var != null && vars.get(name) instanceof String) {
            // For a non-primitive type the bare node is not an XValueNode, so the text stays as it
            // is.
            XNode node = var.getTypeNode().newInstance(false);

            if(node instanceof XValueNode) {
               try {
                  ((XValueNode) node).parse((String) vars.get(name));
                  vars.put(name, node.getValue());
               }
               catch(ParseException ex) {
                  ReportLog.print(ex, 3);
               }
            }
         }
      }
   }

   /**
    * Process the tree a query returned before its selection is applied:
    * a sequence of rows is cut to the maximum number of rows, the
    * __HINT_MAX_ROWS__ variable or else the query's own maximum.
    */
   protected XNode postProcess(XNode root, XQuery query, VariableTable vars)
      throws Exception
   {
      // The variable overrides the query's own maximum. A value of 0 or less means no limit.
      int maxrows = getIntHint(vars, "__HINT_MAX_ROWS__", query.getMaxRows());

      // Only a sequence root is cut, and rows are removed from the end. Example: 120 rows with a
      // maximum of 100 keep the first 100.
      if(maxrows > 0 && root instanceof XSequenceNode) {
         while(root.getChildCount() > maxrows) {
            root.removeChild(root.getChildCount() - 1);
         }
      }

      return root;
   }

   /**
    * Get the number a hint variable holds, __HINT_MAX_ROWS__ or
    * __HINT_TIMEOUT__.
    * @param def the query's own setting.
    * @return the number, or def if the variable is not set or not a number.
    */
   protected static int getIntHint(VariableTable vars, String name, int def)
      throws Exception
   {
      Object hint = vars == null ? null : vars.get(name);

      if(hint != null) {
         try {
            // Parsing the text accepts an Integer as well as a String such as "50". Text like "
            // 50" or "5.0" falls back to def.
            return Integer.parseInt(hint.toString());
         }
         catch(NumberFormatException ex) {
            ReportLog.print(ex, 3);
         }
      }

      return def;
   }
}

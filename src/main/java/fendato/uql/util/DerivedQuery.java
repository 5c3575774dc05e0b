package fendato.uql.util;

import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.schema.XTypeNode;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A derived query refines the result of another query, its base query:
 * the path and the selection of the derived query are applied to the
 * tree or table the base query returns. In the registry it is written as
 * &lt;query_derived base="NAME"&gt; with path and select children; it has
 * no data source of its own and runs on the data source of its base.
 */
public class DerivedQuery extends HierQuery {
   /**
    * Create a derived query.
    */
   public DerivedQuery() {
      super("derived");
   }

   /**
    * Get the base query.
    */
   public XQuery getBaseQuery() {
      return base;
   }

   /**
    * Set the base query.
    */
   public void setBaseQuery(XQuery base) {
      this.base = base;

      // A null base leaves the base attribute as it was.
      if(base != null) {
         setAttribute("base", base.getName());
      }
   }

   /**
    * Get the data source of the base query.
    */
   public XDataSource getDataSource() {
      // Without a base the query falls back to its own data source.
      return base == null ? super.getDataSource() : base.getDataSource();
   }

   /**
    * Get the output type of the base query, which the path and selection
    * of this query refine.
    */
   public XTypeNode getSourceType() {
      // Without a base there is no source type to refine.
      return base == null ? null : base.getOutputType();
   }

   /**
    * Find the variables of the path of this query and of the base query.
    */
   protected void findVariables(Hashtable vars) {
      super.findVariables(vars);

      if(base != null) {
         for(Enumeration e = base.getVariableNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();

            // Variables of this query win. The base only adds names not already found.
            if(vars.get(name) == null) {
               vars.put(name, base.getVariable(name));
            }
         }
      }
   }

   /**
    * Write the query as a query_derived element.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      writer.print("<query_derived");
      // The element name and closing tag here must match what super.writeXML writes between them.
      super.writeXML(writer);
      writer.println("</query_derived>");
   }

   private XQuery base;
}

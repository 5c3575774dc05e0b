/*
 * A tree whose tooltips show the description from a node's user data, for data sources, queries,
 * logical models and views. Line breaks become spaces and the text is trimmed. A null node, null
 * data, another data type, a blank description or an exception all give no tooltip.
 */
package fendato.uql.builder;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.widget.STree;

/**
 * This class overrides a default STree to return tool-tip text based on user
 * data.
 */
class XBuildPaneToolTipTree extends STree {
   // constructor
   XBuildPaneToolTipTree(XBuildPane pane) {
      super();

      this.pane = pane;
   }

   protected String getNodeToolTipText(Node node) {
      if(node == null) {
         return null;
      }

      Object data = node.getUserData();

      if(data == null) {
         return null;
      }

      String sdesc = null;

      try {
         if(data instanceof XDataSource) {
            sdesc = ((XDataSource) data).getDescription();
         }
         else if(data instanceof XQuery) {
            sdesc = ((XQuery) data).getDescription();
         }
         // model
         else if(data instanceof XLogicalModel) {
            sdesc = ((XLogicalModel) data).getDescription();
         }
         // view
         else if(data instanceof XPartition) {
            sdesc = ((XPartition) data).getDescription();
         }

         if(sdesc == null) {
            return null;
         }

         // For example "Sales\nby region " becomes "Sales by region", while a description of only
         // whitespace trims to "" and returns null.
         sdesc = sdesc.replace('\n', ' ').trim();

         if(sdesc.length() > 0) {
            return sdesc;
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }

      return null;
   }

   private final XBuildPane pane;
}

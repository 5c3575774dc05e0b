package fendato.uql.util;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.XTableNode;
import fendato.uql.object.DataHelper;
import fendato.uql.path.XNodePath;
import fendato.uql.path.XSelection;
import fendato.util.GroupedThread;
import fendato.util.IteratorEnumeration;
import fendato.util.Tool;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Utility to parse objects into XNode objects.
 *
 */
public class Object2XNode {
   /**
    * Parse object to XNode.
    */
   public XNode parse(final String name, Object obj)
      throws Exception
   {
      // Accepts an Enumeration, Iterator, Collection or array. Any other value, null included,
      // becomes a one-element enumeration.
      final Enumeration enumeration = getEnumeration(obj);
      final XSequenceNode root = new XSequenceNode(name);
      final boolean[] done = {false};
      table = null;

      // runs inline without a selection, asynchronously with one
      Thread topsub = new GroupedThread() {
         public void run() {
            int rowcount = 1;

            try {
               while(enumeration.hasMoreElements()) {
                  Object obj = enumeration.nextElement();
                  // Without a data helper, each element is turned into a tree two levels deep.
                  XNode subroot = (helper == null) ?
                     XUtil.createTree(name, obj, 2) :
                     XUtil.createTree(name, obj, helper);

                  if(xpath != null) {
                     subroot = xpath.select(subroot, params);
                  }

                  if(xselect != null) {
                     subroot = xselect.select(subroot);

                     // The first selected table creates the composite and wakes the caller waiting
                     // in parse. Later tables are appended to it.
                     if(table == null) {
                        table = new CompositeTableNode((XTableNode) subroot);
                        table.setMaxRows(getMaxRows());

                        synchronized(Object2XNode.this) {
                           Object2XNode.this.notifyAll();
                        }
                     }
                     else {
                        table.addTable((XTableNode) subroot);
                     }

                     ((XTableNode) subroot).close();
                  }
                  else if(subroot.getChildCount() > 0) {
                     root.addChild(subroot);
                  }

                  // update memory efficiency; a tree added to the root is kept whole
                  if(xselect != null) {
                     subroot.removeAllChildren();
                  }

                  // Stops reading further elements once the composite, or the root without a
                  // selection, has reached the row limit.
                  if(table != null && table.isFull() ||
                     xselect == null && maxrows > 0 && root.getChildCount() >= maxrows)
                  {
                     break;
                  }
               }

               if(table != null) {
                  // Runs both after the enumeration is exhausted and after the break at the row
                  // limit.
                  table.complete();
               }
            }
            catch(UnsupportedOperationException ex) {
            }
            catch(Exception ex) {
               ReportLog.print(ex, 4);
            }
            finally {
               if(table != null) {
                  table.complete();
               }

               synchronized(Object2XNode.this) {
                  done[0] = true;
                  Object2XNode.this.notifyAll();
               }
            }
         }
      };

      if(xselect == null) {
         topsub.run();
         return root;
      }
      else {
         topsub.start();
      }

      // wait until the first table is available or the thread ends
      synchronized(this) {
         // Waits for the first table or for the thread to end. The returned table may still be
         // filling in the background. It is null if no table was ever produced, for example on
         // empty input.
         while(table == null && topsub.isAlive() && !done[0]) {
            try {
               wait();
            }
            catch(Exception ex) {
            }
         }
      }

      return table;
   }

   /**
    * Get the XPath to refine the query features.
    * @return the xpath of this query item.
    */
   public XNodePath getNodePath() {
      return xpath;
   }

   /**
    * Set the XPath to refine the query features.
    * @param xpath the xpath of this query item.
    */
   public void setNodePath(XNodePath xpath) {
      this.xpath = xpath;
   }

   /**
    * Get the selection criteria of this query, if any.
    * @return the xselect, the selection criteria of this query.
    */
   public XSelection getSelection() {
      return xselect;
   }

   /**
    * Set the selection criteria of this query.
    * @param xselect the selection criteria of this query.
    */
   public void setSelection(XSelection xselect) {
      this.xselect = xselect;
   }

   /**
    * Get the data helper.
    */
   public DataHelper getDataHelper() {
      return helper;
   }

   /**
    * Set the data helper.
    */
   public void setDataHelper(DataHelper helper) {
      this.helper = helper;
   }

   /**
    * Get the maximum rows filter.
    * @return the maximum rows to return after filter.
    */
   public int getMaxRows() {
      return maxrows;
   }

   /**
    * Set the maximum rows filter.
    * @param maxrows the maximum rows to return after filter.
    */
   public void setMaxRows(int maxrows) {
      this.maxrows = maxrows;
   }

   /**
    * Get the parameter table.
    * @return the parameter table.
    */
   public VariableTable getVariableTable() {
      return params;
   }

   /**
    * Set the parameter table.
    * @param params the parameter table.
    */
   public void setVariableTable(VariableTable params) {
      this.params = params;
   }

   /**
    * Get an enumeration from a generic object.
    */
   private Enumeration getEnumeration(Object obj) {
      if(obj instanceof Enumeration) {
         return (Enumeration) obj;
      }
      else if(obj instanceof Iterator) {
         return new IteratorEnumeration((Iterator) obj);
      }
      else if(obj instanceof Collection) {
         return new IteratorEnumeration(((Collection) obj).iterator());
      }
      else if(obj instanceof Object[]) {
         return Tool.enumerate((Object[]) obj);
      }
      else {
         return Tool.enumerate(new Object[] {obj});
      }
   }

   /**
    * This value is passed directly to CompositeTableNode.setMaxRows.
    */
   private int maxrows = 0;
   VariableTable params;
   CompositeTableNode table;
   DataHelper helper;
   XNodePath xpath;
   XSelection xselect;
}

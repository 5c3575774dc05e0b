/*
 * Defers creating a query: holds the chosen data source and query names and, when run, passes them
 * to the owning action's pane.
 */
package fendato.uql.builder;

class NewQueryRunnable implements Runnable {

   NewQueryRunnable(XBuildPaneNewQueryAction outer, String dxname, String qname) {
      this.outer = outer;
      this.dxname = dxname;
      this.qname = qname;
   }

   public void run() {
      this.outer.pane.newQuery(this.dxname, this.qname);
   }

   private final XBuildPaneNewQueryAction outer;
   private final String dxname;
   private final String qname;
}

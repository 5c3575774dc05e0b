package fendato.report.design.binding;

import fendato.report.design.DesignFilterContext;

import javax.swing.JPanel;

/**
 * The abstract binding pane.
 */
abstract class BindingPane extends JPanel {
   /**
    * Create a new binding pane.
    */
   protected BindingPane() {
      super();
   }

   /**
    * Get called when the pane is brought to the foreground and needs
    * to synchronize its view with data.
    */
   public abstract void populate();

   /**
    * Push the change of the view to data.
    */
   public abstract boolean update();

   /**
    * Check if the data in the current view are valid.	If not,
    * an error message may be shown.
    * return false if the data is not valid.
    */
   public abstract boolean verify();

   /**
    * Set the pane holder. The pane call its pane holder when the data is
    * changed and needs to retructuring.
    */
   public void setBindingPaneHolder(BindingPaneHolder holder) {
      this.holder = holder;
   }

   /**
    * Set the design filter context.
    */
   public void setContext(DesignFilterContext context) {
      this.context = context;
   }

   // the pane holder
   protected BindingPaneHolder holder;
   protected DesignFilterContext context;
}

/*
 * Shows the pane's option dialog for the query in the current property pane, and does nothing
 * unless that pane is a QueryProperty.
 */
package fendato.uql.builder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The property action.
 */
class XBuildPaneOptionsAction extends AbstractAction {

   XBuildPaneOptionsAction(XBuildPane pane, String name) {
      super(name);
      this.pane = pane;

      putValue(SMALL_ICON, "images/property.gif");
   }

   public void actionPerformed(ActionEvent evt) {
      if(pane.currpane instanceof QueryProperty) {
         pane.showOption(((QueryProperty) pane.currpane).getQuery());
      }
   }

   private final XBuildPane pane;
}

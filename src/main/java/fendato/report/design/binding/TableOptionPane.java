package fendato.report.design.binding;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * Table option pane.
 *
 * It will choose group option or crosstab option pane according to
 * the table type, and set the pane as default(crosstab pane for a crosstab
 * table, group pane for a non-crosstab table).
 */
class TableOptionPane extends BindingAttrPane {
   /**
    * Holds both option panes in a card layout so only the pane that fits the table type is shown.
    */
   protected TableOptionPane() {
      card = new JPanel();
      cardLO = new CardLayout();
      card.setLayout(cardLO);
      card.add(optpanes[0], NORMAL);
      card.add(optpanes[1], CROSS);

      setLayout(new BorderLayout(0, 0));
      add(card, BorderLayout.CENTER);
   }

   public String getName() {
      return Catalog.getString("Options");
   }

   /**
    * Set binding pane holder.
    */
   public void setBindingPaneHolder(BindingPaneHolder holder) {
      super.setBindingPaneHolder(holder);

      for(int i = 0; i < optpanes.length; i++) {
         // Calls the inherited helper per sub pane, not this override, so there is no recursion.
         setBindingPaneHolder(optpanes[i]);
      }
   }

   /**
    * Populate binding attribute values to GUI controls.
    */
   public void populate() {
      // Any summary that is not a CrosstabAttr, including none (a detail table), gets the group
      // options.
      SummaryAttr sattr = getBindingAttr().getSummaryAttr();
      String panename = CROSS;
      // idx picks which pane update and verify use, so it must be set before they run and kept in
      // step with the card shown.
      idx = 1;

      if(!(sattr instanceof CrosstabAttr)) {
         panename = NORMAL;
         idx = 0;
      }

      cardLO.show(card, panename);
      getCurrentPane().populate();
   }

   /**
    * Update the binding pane values.
    */
   public boolean update() {
      return getCurrentPane().update();
   }

   /**
    * Set the filter context for this panel.
    */
   public void setContext(DesignFilterContext context) {
      super.setContext(context);

      for(int i = 0; i < optpanes.length; i++) {
         optpanes[i].setContext(context);
      }
   }

   /**
    * Verify the pane values are valid.
    */
   public boolean verify() {
      return getCurrentPane().verify();
   }

   private BindingPane getCurrentPane() {
      return optpanes[idx];
   }

   private int idx = 0;
   private JPanel card;
   private CardLayout cardLO;
   private BindingPane[] optpanes = {
      new GroupOptionPane(),
      new CrosstabOptionPane()
   };

   static final String NORMAL = "normal";
   static final String CROSS = "cross";
}

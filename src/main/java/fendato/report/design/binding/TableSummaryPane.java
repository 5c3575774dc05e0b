/*
 * Switches between a normal table grouping pane and a crosstab pane, using two radio buttons over
 * a CardLayout. Both child panes get the same binding holder and filter context. populate clicks
 * the button that matches the binding's summary type, and that button's listener shows the card
 * and populates the pane. update and verify delegate to whichever pane crossB's state selects.
 */
package fendato.report.design.binding;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is the table pane.
 *
 * It contains two panes:
 *  <ul>
 *  <li>The normal table pane
 *  <li>The crosstab table pane
 *  </ul>
 */
class TableSummaryPane extends FilterPane {
   protected TableSummaryPane() {
      // radio buttons to control the pane variability.
      Container toppane = new JPanel();
      toppane.setLayout(new GridLayout(1, 2, 10, 5));
      toppane.add(normalB);
      toppane.add(crossB);

      ButtonGroup bgroup = new ButtonGroup();
      bgroup.add(normalB);
      bgroup.add(crossB);

      // Index 0 is the normal pane and 1 the crosstab pane; getCurrentPane relies on this order
      // matching the two buttons.
      treepanes = new FilterPane[2];
      treepanes[0] = new TablePane();
      treepanes[1] = new CrosstabPane();

      card = new JPanel();
      cardLO = new CardLayout();
      card.setLayout(cardLO);
      card.add(treepanes[0], NORMAL);
      card.add(treepanes[1], CROSS);

      setLayout(new BorderLayout(0, 0));
      add(toppane, BorderLayout.NORTH);
      add(card, BorderLayout.CENTER);

      normalB.addActionListener(new RadioActionListener(NORMAL));
      crossB.addActionListener(new RadioActionListener(CROSS));
   }

   public String getName() {
      return Catalog.getString("Grouping & Summary");
   }

   /**
    * Set binding pane holder.
    */
   public void setBindingPaneHolder(BindingPaneHolder holder) {
      super.setBindingPaneHolder(holder);

      for(int i = 0; i < treepanes.length; i++) {
         setBindingPaneHolder(treepanes[i]);
      }
   }

   /**
    * Populate binding attribute values to GUI controls.
    */
   public void populate() {
      if(getBindingAttr().getSummaryAttr() instanceof CrosstabAttr) {
         // doClick fires the action listener, so the card switch and child populate follow the
         // same path as a user click. Any summary that is not a CrosstabAttr, including none,
         // selects the normal table.
         crossB.doClick();
      }
      else {
         normalB.doClick();
      }
   }

   /**
    * Update the binding pane values.
    */
   protected boolean update(boolean defaultUpdate) {
      // defaultUpdate is passed through unchanged to the visible child pane.
      return getCurrentPane().update(defaultUpdate);
   }

   /**
    * Set the filter context for this panel.
    */
   public void setContext(DesignFilterContext context) {
      super.setContext(context);

      for(int i = 0; i < treepanes.length; i++) {
         treepanes[i].setContext(context);
      }
   }

   /**
    * Verify the pane values are valid.
    */
   public boolean verify() {
      return getCurrentPane().verify();
   }

   private FilterPane getCurrentPane() {
      // Until crossB is selected, the normal pane at index 0 is used, including before any button
      // is selected.
      int idx = 0;

      if(crossB.isSelected()) {
         idx = 1;
      }

      return treepanes[idx];
   }

   /**
    * Handle button selection.
    */
   class RadioActionListener implements ActionListener {
      /**
       * Create a radio action listener.
       */
      RadioActionListener(String name) {
         this.name = name;
      }

      /**
       * Showing the card and then populating means each switch of table type reloads the newly
       * shown pane from the current binding.
       */
      public void actionPerformed(ActionEvent e) {
         cardLO.show(card, name);
         getCurrentPane().populate();
      }

      private String name;
   }

   /**
    * These card names are used both when adding the cards and by the listeners; they must match
    * for show to find a card.
    */
   static final String NORMAL = "normal";
   static final String CROSS = "cross";

   private JRadioButton normalB = new JRadioButton(Catalog.getString("Normal Table"));
   private JRadioButton crossB = new JRadioButton(Catalog.getString("Crosstab Table"));
   private JPanel card;
   private CardLayout cardLO;
   private FilterPane[] treepanes;
}

/*
 * Edits a TopNInfo. A type combo chooses none, top N, bottom N or sort all, and two CardLayouts
 * show the matching N field or sort-order combo plus the aggregate combo. The aggregate combo can
 * be backed by a shared list model, wrapped so aggregates compare by field and formula; changes to
 * that list re-evaluate which controls are enabled. populate keeps the given info object and
 * getTopNInfo writes the controls back into that same object, so populate must be called first.
 * verify and isIntegrated check that a sort column and a positive N exist where needed.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.TopNInfo;
import fendato.util.Catalog;
import fendato.util.internal.NumField;
import fendato.util.internal.ToolTipListRenderer;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/*
 * Pane for choosing the top/bottom N groups, or sorting all groups,
 * by an aggregated value.
 */

public class TopNPane extends JPanel {
   /**
    * Static, so callers can get the localized title without an instance.
    */
   public static String name() {
      return Catalog.getString("Top N");
   }

   public String getDisplayName() {
      return name();
   }

   /**
    * Create a top n pane.
    */
   public TopNPane() {
      JPanel opPnl = new JPanel();
      final CardLayout opLO = new CardLayout();
      opPnl.setLayout(opLO);
      JPanel nonePane = new JPanel();
      opPnl.add(nonePane, "none");

      Container nPanel = new JPanel();
      nPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      nPanel.add(nTF);
      nPanel.add(new JLabel(Catalog.getString(" group(s)")));
      opPnl.add(nPanel, "nPane");

      Container orderPanel = new JPanel();
      orderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      orderPanel.add(new JLabel(Catalog.getString("in ")));
      orderPanel.add(sortCB);
      orderPanel.add(new JLabel(Catalog.getString(" order")));
      opPnl.add(orderPanel, "orderPane");

      JPanel sumPnl = new JPanel();
      final CardLayout sumLO = new CardLayout();
      sumPnl.setLayout(sumLO);
      JPanel nonePan2 = new JPanel();
      sumPnl.add(nonePan2, "none");

      Container aggregatePanel = new JPanel();
      aggregatePanel.setLayout(new VFlowLayout(8, 5, 5));
      aggregatePanel.add(new JLabel(Catalog.getString("by the aggregated value of") +
         ":"));
      aggregatePanel.add(sumCB);
      sumPnl.add(aggregatePanel, "aggregate");

      Container typePanel = new JPanel();
      typePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      typePanel.add(typeCB);

      Grid2Layout layout = new Grid2Layout(new Insets(5, 5, 5, 5));
      setLayout(layout);

      int anchor = 17;
      add(typePanel, layout.at(0, 0, 1, 1, anchor).setWeightY(0).setWeightX(0.0));
      add(opPnl, layout.at(1, 0, 1, 1, anchor).setWeightY(0).setWeightX(0.0));
      add(sumPnl, layout.at(2, 0, 1, 1, anchor).setWeightY(0).setWeightX(0.0));

      // Indexes follow type_strs: 0 (none) hides both option cards, 1 (Top) and 2 (Bottom) show
      // the N field and aggregate, 3 (Sort All) shows the order combo and aggregate.
      typeCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            switch(typeCB.getSelectedIndex()) {
            case 0:
               opLO.show(opPnl, "none");
               sumLO.show(sumPnl, "none");
               break;
            case 1:
            case 2:
               opLO.show(opPnl, "nPane");
               sumLO.show(sumPnl, "aggregate");
               break;
            case 3:
               opLO.show(opPnl, "orderPane");
               sumLO.show(sumPnl, "aggregate");
               break;
            }
         }
      });

      // fix the preferred width to 160
      Dimension dim = sumCB.getPreferredSize();
      sumCB.setPreferredSize(new Dimension(160, dim.height));
      // show tooltip
      sumCB.setRenderer(new ToolTipListRenderer());
      // The tooltip follows the selected item's text, empty when nothing is selected, so a long
      // aggregate name can still be read in the fixed-width combo.
      sumCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            Object selected = sumCB.getSelectedItem();
            sumCB.setToolTipText(selected == null ? "" : selected.toString());
         }
      });
   }

   /**
    * Create a top n pane with specified aggregate model.
    */
   TopNPane(DefaultListModel lmode) {
      this();
      // Presents lmode as a combo model. getElementAt creates a new wrapper on each call, so
      // selection is kept as an index rather than an object. setSelectedItem picks the first equal
      // element, e.g. the third field gives index 2, and -1 when nothing matches.
      ComboBoxModel model = new ComboBoxModel() {
         public Object getSelectedItem() {
            return index >= 0 && index < getSize() ? getElementAt(index) : null;
         }

         public void setSelectedItem(Object obj) {
            index = -1;
            AggregateField2 fld2 = (AggregateField2) obj;

            for(int i = 0; i < getSize(); i++) {
               if(((AggregateField2) getElementAt(i)).equals(fld2)) {
                  index = i;
                  break;
               }
            }
         }

         // Listeners attach directly to lmode, so the combo and this pane react to changes in the
         // shared list.
         public void addListDataListener(ListDataListener l) {
            lmode.addListDataListener(l);
         }

         public void removeListDataListener(ListDataListener l) {
            lmode.removeListDataListener(l);
         }

         public int getSize() {
            return lmode.getSize();
         }

         public Object getElementAt(int i) {
            return new AggregateField2((AggregateField) lmode.getElementAt(i));
         }

         private int index = -1;
      };

      // Any addition, removal or change reruns setEnabled; emptying the list disables the controls
      // and resets the type to none.
      model.addListDataListener(new ListDataListener() {
         public void contentsChanged(ListDataEvent e) {
            setEnabled();
         }

         public void intervalAdded(ListDataEvent e) {
            setEnabled();
         }

         public void intervalRemoved(ListDataEvent e) {
            setEnabled();
         }
      });

      sumCB.setModel(model);
   }

   /**
    * Populate the top n info to gui.
    */
   public void populate(TopNInfo info) {
      // Kept so getTopNInfo can write the controls back into this same object.
      this.info = info;
      // Re-enables first, since an earlier empty aggregate list may have disabled the controls.
      setEnabled(true);

      // Null or blank info resets to none, ascending, N of 0 and no aggregate.
      if(info == null || info.isBlank()) {
         typeCB.setSelectedIndex(0);
         sortCB.setSelectedIndex(0);
         nTF.setValue(0);
         sumCB.setSelectedIndex(-1);
      }
      else {
         // Reverse maps to Bottom with Ascending, otherwise Top with Descending. This matches
         // getTopNInfo, where Sort All with Ascending (index 0) stores reverse.
         if(info.isTopNReverse()) {
            typeCB.setSelectedIndex(2);
            sortCB.setSelectedIndex(0);
         }
         else {
            typeCB.setSelectedIndex(1);
            sortCB.setSelectedIndex(1);
         }

         int topn = info.getTopN();

         // Integer.MAX_VALUE marks sort all and overrides the type chosen above; the N field then
         // keeps its previous value.
         if (topn == Integer.MAX_VALUE) {
            typeCB.setSelectedIndex(3);
         }
         else {
            nTF.setValue(topn);
         }

         // A column outside the aggregate list's range leaves the current selection as it is.
         if(info.getTopNSummaryCol() >= 0 &&
            info.getTopNSummaryCol() < sumCB.getModel().getSize())
         {
            sumCB.setSelectedIndex(info.getTopNSummaryCol());
         }
      }

      // Forces the type back to none if the aggregate list is empty.
      setEnabled();
   }

   /**
    * Check if the ui does not make any value judgement.
    */
   public boolean isIntegrated() {
      // None always passes. Sort All, or Top or Bottom with N above 0, passes unless aggregates
      // exist and none is selected. Top with N of 0 fails; with an empty aggregate list, Sort All
      // passes.
      if(typeCB.getSelectedIndex() == 0) {
         return true;
      }

      if(typeCB.getSelectedIndex() == 3 || nTF.intValue() > 0) {
         if(sumCB.getItemCount() > 0 && sumCB.getSelectedIndex() == -1) {
            return false;
         }

         return true;
      }

      return false;
   }

   /**
    * Get the top n info object.
    */
   public TopNInfo getTopNInfo() {
      // Written for every type, including none, and -1 when no aggregate is selected.
      info.setTopNSummaryCol(sumCB.getSelectedIndex());

      switch(typeCB.getSelectedIndex()) {
      case 0:
         info.setTopN(0);
         break;
      case 1:
         info.setTopNReverse(false);
         info.setTopN(nTF.intValue());
         break;
      case 2:
         info.setTopNReverse(true);
         info.setTopN(nTF.intValue());
         break;
      case 3:
         // Ascending (index 0) stores reverse true, the inverse of the mapping in populate.
         info.setTopNReverse(sortCB.getSelectedIndex() == 0);

         // use infinite number for sort all
         info.setTopN(Integer.MAX_VALUE);
         break;
      }

      return info;
   }

   /**
    * Verify if there are valid.
    */
   public boolean verify() {
      // Any type except none needs an aggregate. For Top with N of 0 the INVALID_N dialog appears;
      // if isIntValid rejects the text, false is returned with no dialog from this method.
      if(typeCB.getSelectedIndex() != 0) {
         if(sumCB.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this, INVALID_SORT);
            return false;
         }

         // Indexes below 3 are Top and Bottom; Sort All skips the N checks since getTopNInfo
         // stores Integer.MAX_VALUE for it.
         if(typeCB.getSelectedIndex() < 3) {
            if(!nTF.isIntValid(true)) {
               return false;
            }

            if(nTF.intValue() <= 0) {
               JOptionPane.showMessageDialog(this, INVALID_N);
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Set component enabled.
    */
   public void setEnabled(boolean enabled) {
      // The flag is stored so the private setEnabled can combine it with whether any aggregates
      // exist.
      super.setEnabled(enabled);
      this.enabled = enabled;
      setEnabled();
   }

   // internal used to set enabled properly
   private void setEnabled() {
      // False when the pane is disabled or has no aggregates; resetting the type to none also
      // hides both option cards through the type listener.
      boolean temp = enabled && sumCB.getItemCount() != 0;

      if(!temp) {
         typeCB.setSelectedIndex(0);
      }

      typeCB.setEnabled(temp);
      sumCB.setEnabled(temp);
      sortCB.setEnabled(temp);
      nTF.setEnabled(temp);
   }

   /**
    * Wraps an aggregate field for the combo, giving it a display string and equality on both field
    * and formula.
    */
   private static class AggregateField2 {
      public AggregateField2(AggregateField fld) {
         this.fld = fld;
      }

      public AggregateField getAggregate() {
         // Returns a clone, not the wrapped field itself.
         return (AggregateField) fld.clone();
      }

      public boolean equals(Object obj) {
         if(!(obj instanceof AggregateField2)) {
            return false;
         }

         // Equal only when the fields are equal and their formula strings match; hashCode sums the
         // same two hashes to stay consistent.
         AggregateField fld2 = ((AggregateField2) obj).getAggregate();
         return fld.equals(fld2) && fld.getFormula().equals(fld2.getFormula());
      }

      public int hashCode() {
         return fld.hashCode() + fld.getFormula().hashCode();
      }

      public String toString() {
         // Shows the formula's name before its argument list, then the field in parentheses.
         return getFormulaName(fld.getFormula()) + "(" + fld.toString() + ")";
      }

      /**
       * Cuts at the first "(", or at the first "<" only when no "(" exists: "Max(col)" gives
       * "Max", "Name<2>" gives "Name", and a formula with neither is returned whole.
       */
      private String getFormulaName(String fla) {
         int idx = fla.indexOf("(");

         if(idx == -1) {
            idx = fla.indexOf("<");
         }

         return idx == -1 ? fla : fla.substring(0, idx);
      }

      AggregateField fld;
   }

   private JComboBox sumCB = new JComboBox();
   private JComboBox typeCB = new JComboBox(type_strs);
   private JComboBox sortCB = new JComboBox(sorts);
   private boolean enabled;
   private NumField nTF = new NumField(3, true);
   private TopNInfo info;

   /**
    * The switches in the constructor's listener, populate, getTopNInfo and verify depend on this
    * order.
    */
   static final String[] type_strs = {Catalog.getString("none"), Catalog.getString("Top"),
              Catalog.getString("Bottom"), Catalog.getString("Sort All")};
   static final String[] sorts = {Catalog.getString("Ascending"),
              Catalog.getString("Descending")};
   static final String INVALID_N = Catalog.getString("N must be greater than zero!");
   static final String INVALID_SORT = Catalog.getString("Please select a sort column!");
}

/*
 * Edits the grouping options of a table binding. populate copies a TableOption from the binding
 * into check boxes, radio buttons and text fields, update writes them back, and setEnabled greys
 * out controls that the binding's groups and aggregates make meaningless. Only populate sets the
 * info field, so update relies on populate having run first. A change to the in-place, grand
 * total, normal or summary-only control re-runs setEnabled through one shared listener.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.BindingOption;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.TableOption;
import fendato.util.Catalog;
import fendato.util.internal.JTextField2;
import fendato.util.internal.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class defines grouping options for report tables.
 */
class GroupOptionPane extends BindingAttrPane {
   /**
    * Create a group option pane.
    */
   protected GroupOptionPane() {
      // Property2Panel lays out three titled sections; the insets set after a section appear to
      // apply to the sections added after it.
      Property2Panel panel = new Property2Panel();
      Container p1 = new JPanel();
      Grid2Layout grid = new Grid2Layout();
      p1.setLayout(grid);
      // Grid2Layout places in-place header and show group column on a single row.
      p1.add(inplaceCB, grid.at(0, 0));
      p1.add(groupColumnCB, grid.at(1, 0));
      panel.add(Catalog.getString("Display Options"), new Object[][] { {p1} });
      panel.setComponentInsets(new Insets(2, 5, 2, 5));
      panel.add(Catalog.getString("Grouping Options"), new Object[][] { {normalRB}, {sumOnlyRB, keepHierarchyRB} });
      panel.setComponentInsets(new Insets(4, 5, 4, 5));
      // The first row has an empty cell where the second has the grand total check box, so the two
      // labels and text fields line up.
      panel.add(Catalog.getString("Summary Labels"), new Object[][] {
	 { "", summaryLabel, sumLabelTF },
	 { grandCB, grandTotalLabel, grandTF}
      });
      setLayout(new BorderLayout());
      add(panel, BorderLayout.CENTER);

      // Only the two radio buttons are exclusive; keep hierarchy is a check box outside the group.
      ButtonGroup group2 = new ButtonGroup();
      group2.add(normalRB);
      group2.add(sumOnlyRB);

      // changeListener is a field initializer, so it is already set when the constructor body adds
      // it.
      inplaceCB.addItemListener(changeListener);
      grandCB.addItemListener(changeListener);
      normalRB.addItemListener(changeListener);
      sumOnlyRB.addItemListener(changeListener);
   }

   /**
    * Reset this attribute pane to populate data.
    */
   public void populate() {
      BindingOption info = getBindingAttr().getBindingOption();

      // A binding with no option, or with another kind, starts from a new TableOption, which is
      // only stored on update.
      if(!(info instanceof TableOption)) {
	 info = new TableOption();
      }

      this.info = (TableOption) info;

      grandCB.setSelected(this.info.isGrandTotal());
      inplaceCB.setSelected(this.info.isInPlaceHeader());
      groupColumnCB.setSelected(this.info.isShowGroupCols());
      // A null label shows as an empty field; update turns an empty field back into null.
      grandTF.setText(this.info.getGrandLabel() != null ?
         this.info.getGrandLabel() : "");
      sumLabelTF.setText(this.info.getSummaryLabel() != null ?
         this.info.getSummaryLabel() : "");
      // Selecting either radio button deselects the other through the group; these calls also fire
      // the listener, and setEnabled runs once more at the end.
      sumOnlyRB.setSelected(this.info.isSummaryOnly());
      keepHierarchyRB.setSelected(this.info.isKeepHierarchy());
      normalRB.setSelected(!this.info.isSummaryOnly());
      setEnabled();
   }

   /**
    * Update name and option to Table Style.
    */
   public boolean update() {
      info.setGrandTotal(grandCB.isSelected());
      // The header is always turned on; the pane has no control for it.
      info.setShowHeader(true);
      info.setInPlaceHeader(inplaceCB.isSelected());
      info.setShowGroupCols(groupColumnCB.isSelected());
      info.setGrandLabel(grandTF.getText().length() > 0 ?
         grandTF.getText() : null);
      info.setSummaryLabel(sumLabelTF.getText().length() > 0 ?
         sumLabelTF.getText() : null);
      info.setSummaryOnly(sumOnlyRB.isSelected());
      info.setKeepHierarchy(keepHierarchyRB.isSelected());
      // The result of the binding's setBindingOption is what this method returns.
      return getBindingAttr().setBindingOption(info);
   }

   /**
    * Verify the correction of this property page. This method should display
    * error message if the property error is detected.
    * @return true if the property page has no error.
    */
   public boolean verify() {
      return true;
   }

   /**
    * Derives each control's enabled state from the summary's group and aggregate counts and the
    * current selections. With 2 groups and 0 aggregates, normal grouping and grand total are
    * enabled, summary only and the summary label are disabled, and the in-place options are
    * enabled.
    */
   private void setEnabled() {
      // The summary is a GroupAttr, or none for a detail table.
      GroupAttr info = (GroupAttr) getBindingAttr().getSummaryAttr();

      // A null summary counts as having neither groups nor aggregates, which disables all grouping
      // controls.
      boolean hasGroups = info != null && info.getGroupCount() > 0;
      boolean hasAggregates = info != null && info.getAggregateCount() > 0;

      normalRB.setEnabled(hasGroups || hasAggregates);
      sumOnlyRB.setEnabled(hasAggregates);

      // Without aggregates, summary only is moved back to normal grouping so no disabled option
      // stays selected.
      if(!hasAggregates && sumOnlyRB.isSelected()) {
	 normalRB.setSelected(true);
      }

      // Keep hierarchy is only meaningful while summary only is selected.
      keepHierarchyRB.setEnabled(hasAggregates && sumOnlyRB.isSelected());
      grandCB.setEnabled(hasGroups);
      // The grand total label field also needs its check box ticked; its caption follows it.
      grandTF.setEnabled(hasGroups && grandCB.isSelected());
      grandTotalLabel.setEnabled(grandTF.isEnabled());

      // In-place headers and group columns apply only when rows are grouped and details are shown,
      // not with summary only.
      boolean inplace = hasGroups && !sumOnlyRB.isSelected();
      sumLabelTF.setEnabled(hasAggregates);
      summaryLabel.setEnabled(sumLabelTF.isEnabled());
      inplaceCB.setEnabled(inplace);
      groupColumnCB.setEnabled(inplace);
   }

   // monitor component state changes
   ItemListener changeListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
	 setEnabled();
      }
   };

   /**
    * The option being edited; set in populate and written back in update.
    */
   private TableOption info;
   private JCheckBox grandCB =
      new JCheckBox(Catalog.getString("Grand Total"));
   private JTextField grandTF = new JTextField2(10);
   private JTextField sumLabelTF = new JTextField2(10);
   private JCheckBox inplaceCB =
      new JCheckBox(Catalog.getString("Group Header In-place"));
   private JCheckBox groupColumnCB =
      new JCheckBox(Catalog.getString("Show Group Column"));
   private JRadioButton normalRB =
      new JRadioButton(Catalog.getString("Normal Grouping"));
   private JRadioButton sumOnlyRB =
      new JRadioButton(Catalog.getString("Show Summary Only"));
   private JCheckBox keepHierarchyRB =
      new JCheckBox(Catalog.getString("Keep Group Hierarchy"));
   private JLabel summaryLabel = new JLabel(Catalog.getString("Summary Label") +
      ":");
   private JLabel grandTotalLabel = new JLabel(Catalog.getString("Grand Total Label") + ":");
}

/*
 * Edits a single DataView using a name field at the top, the inherited source tree in the center
 * and a description area at the bottom. The pane starts with its own DataView whose name is empty.
 * populateDataView clears and collapses the tree, then pushes that view's source attribute into
 * the tree and the options. updateDataView copies the name, description and generated source back,
 * and throws if the name is blank or no source is selected.
 */
package fendato.report.design.dataview;

import fendato.report.design.binding.SourcePane;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Data view edit pane.
 *
 */
public class DataViewEditPane extends SourcePane {
   /**
    * Constructor.
    */
   public DataViewEditPane() {
      super();
      setDisplayReport(false);
      setDisplayDataView(false);
      setLayout(new BorderLayout(0, 2));

      dataView = new DataView(""); // create a default dataview object.

      JPanel jp = new JPanel();
      add(jp, BorderLayout.NORTH);
      jp.setLayout(new FlowLayout(FlowLayout.LEFT));
      jp.add(new JLabel(Catalog.getString("Name")));
      nameTextField = new JTextField(24);
      jp.add(nameTextField);

      JPanel jps = new JPanel();
      add(jps, BorderLayout.CENTER);
      jps.setLayout(new BorderLayout(2, 2));
      jps.setBorder(BorderFactory.createTitledBorder(
         Catalog.getString("Source")));
      jps.add(tree, BorderLayout.CENTER);

      jps = new JPanel(); // used as description;
      add(jps, BorderLayout.SOUTH);
      jps.setLayout(new BorderLayout());
      jps.setBorder(BorderFactory.createTitledBorder(Catalog.getString("Description")));
      descriptionTextArea = new JTextArea(3, 45);
      jps.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
      setPreferredSize(new Dimension(520, 500));
   }

   /**
    * Populate the whole DataViewEditPane.
    */
   public void populateDataView() {
      qtree.setSelectionPath(null);

      // Rows are collapsed from the bottom up, starting at getRowCount(), so collapsing one row
      // never shifts the index of a row still to be visited.
      for(int i = qtree.getRowCount(); i >= 0; i--) {
         qtree.collapseRow(i);
      }

      populate();
   }

   /**
    * Update the whole DataViewEditPane.
    */
   public DataView updateDataView() throws Exception {
      // Name and description are stored before validation, so they remain on the DataView even
      // when the call throws.
      dataView.setName(nameTextField.getText());
      dataView.setDescription(descriptionTextArea.getText());
      update();

      // A name made only of whitespace counts as missing; for example "   " trims to length 0 and
      // raises the exception.
      if(dataView.getName() == null || dataView.getName().trim().length() <= 0) {
         throw new Exception(Catalog.getString("Need to type in dataview name."));
      }

      SourceAttr sa = dataView.getSourceAttr();

      // A null or blank source attribute is rejected only after the name check has passed, so a
      // missing name is reported first.
      if(sa == null || sa.isBlank()) {
         throw new Exception(Catalog.getString("Need to select dataview source."));
      }

      return dataView;
   }

   /**
    * Override SourcePane.populate()
    * Populate the source info into tree.
    */
   public void populate() {
      SourceAttr sa = dataView.getSourceAttr();
      // The tree selection is derived from the current source attribute, and the same attribute
      // then fills the options.
      qtree.setSelected(getSourcePath(sa), true);
      options.populate(sa);
   }

   /**
    * Always reports success, whatever silent is, and stores whatever genSourceAttr produces on the
    * edited DataView.
    */
   protected boolean update(boolean silent) {
      qtree.getSelectedNode();
      SourceAttr sa = genSourceAttr();
      dataView.setSourceAttr(sa);
      return true;
   }

   private DataView dataView;
   private JTextField nameTextField;
   private JTextArea descriptionTextArea;
}

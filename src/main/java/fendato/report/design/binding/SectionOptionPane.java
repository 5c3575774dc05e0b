/*
 * Edits the field-generation options of a report section: text boxes, deleting existing fields, a
 * detail table, skipping generation, a layout style, gaps, field names and blank-band suppression.
 * populate loads every control through readBooleanProperty and readStringProperty, and update
 * writes them back through writeProperty. All three helpers use the section element's own
 * properties once setContext has found a SectionElementDef. Otherwise they use design-environment
 * properties prefixed with "section.". setEnabled keeps the dependent boxes consistent; it runs
 * after loading and whenever "Don't generate fields" is toggled.
 */
package fendato.report.design.binding;

import fendato.report.design.DesignEnv;
import fendato.report.design.DesignFilterContext;
import fendato.report.internal.FilterContext;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.binding.GroupAttr;
import fendato.util.Catalog;
import fendato.util.internal.NumField;
import fendato.util.internal.Property2Panel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

class SectionOptionPane extends FilterPane {
   protected SectionOptionPane() {
      setLayout(new BorderLayout(5, 5));

      Property2Panel psec = new Property2Panel();
      add(psec, BorderLayout.CENTER);
      psec.add(Catalog.getString("Generation Options"),
         new Object[][] {
            { textboxCB, Catalog.getString("Vertical Gap") + ":", vgapTF },
            { sectionRemoveCB, Catalog.getString("Horizontal Gap") + ":", hgapTF },
            { tableCB, "", sectionNotGenCB }
         });
      // Toggling "Don't generate fields" reapplies setEnabled at once, so the dependent boxes are
      // greyed out and delete-all is cleared before update is ever called.
      sectionNotGenCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setEnabled();
         }
      });
      psec.add(Catalog.getString("Generation Layout"),
         new Object[][] {
            { row1CB, rowNCB },
            { formCB }
         });
      psec.add(Catalog.getString("Presentation"),
         new Object[][] {
            { fieldNameCB, suppressBlankCB }
         });

      // Grouping the three layout buttons makes them exclusive, so update sees at most one of them
      // selected; populate always selects one.
      ButtonGroup lgroup = new ButtonGroup();
      lgroup.add(row1CB);
      lgroup.add(rowNCB);
      lgroup.add(formCB);
   }

   public String getName() {
      return Catalog.getString("Section Options");
   }

   public void setContext(DesignFilterContext context) {
      super.setContext(context);
      // elem is assigned only when the context's report element is a SectionElementDef; while elem
      // is null, every read and write goes to the design environment.
      if(((FilterContext) context).getReportElement()
         instanceof SectionElementDef) {
         elem = (SectionElementDef) ((FilterContext) context). getReportElement();
      }
   }

   public void populate() {
      // Passing false makes values come from the element or the environment; the true path would
      // give null booleans (unchecked boxes) and the built-in string defaults.
      populateProperties(false);
   }

   public boolean isValid() {
      return true;
   }

   /**
    * defaultUpdate is not consulted; every option is written on each call, booleans as "true" or
    * "false" by string concatenation.
    */
   protected boolean update(boolean defaultUpdate) {
      writeProperty("gen.textbox", textboxCB.isSelected() + "");
      writeProperty("gen.removeAll", sectionRemoveCB.isSelected() + "");
      writeProperty("gen.table", tableCB.isSelected() + "");
      writeProperty("gen.notGen", sectionNotGenCB.isSelected() + "");
      writeProperty("field.name", fieldNameCB.isSelected() + "");
      writeProperty("suppress.blank", suppressBlankCB.isSelected() + "");
      // An empty gap field is written as null instead of an empty string.
      writeProperty("gen.vgap", (vgapTF.getText().length() > 0) ? vgapTF.getText() : null);
      writeProperty("gen.hgap", (hgapTF.getText().length() > 0) ? hgapTF.getText() : null);

      // Layout codes are "1" for one row, "F" for a form and "N" for multiple rows; the final
      // branch also writes "N" if no button is selected.
      if(row1CB.isSelected()) {
         writeProperty("gen.layout", "1");
      }
      else if(formCB.isSelected()) {
         writeProperty("gen.layout", "F");
      }
      else {
         writeProperty("gen.layout", "N");
      }

      return true;
   }

   public boolean verify() {
      return true;
   }

   private void populateProperties(boolean defaultTab) {
      // A null result leaves the box unchecked.
      Boolean textbox = (Boolean) readBooleanProperty("gen.textbox", defaultTab);
      textboxCB.setSelected(textbox != null && textbox.booleanValue());
      Boolean removeAll = (Boolean) readBooleanProperty("gen.removeAll", defaultTab);
      sectionRemoveCB.setSelected(removeAll != null && removeAll.booleanValue());
      Boolean table = (Boolean) readBooleanProperty("gen.table", defaultTab);
      tableCB.setSelected(table != null && table.booleanValue());
      Boolean notGen = (Boolean) readBooleanProperty("gen.notGen", defaultTab);
      sectionNotGenCB.setSelected(notGen != null && notGen.booleanValue());

      Boolean fieldName = (Boolean) readBooleanProperty("field.name", defaultTab);
      fieldNameCB.setSelected(fieldName != null && fieldName.booleanValue());
      Boolean suppressBlank = (Boolean) readBooleanProperty("suppress.blank", defaultTab);
      suppressBlankCB.setSelected(suppressBlank != null && suppressBlank.booleanValue());

      // A missing layout defaults to "1"; any stored value other than "1" or "F" selects multiple
      // rows, matching the fallback branch in update.
      String layout = readStringProperty("gen.layout", defaultTab, "1");

      if(layout.equals("1")) {
         row1CB.setSelected(true);
      }
      else if(layout.equals("F")) {
         formCB.setSelected(true);
      }
      else {
         rowNCB.setSelected(true);
      }

      // Without an element or environment value, the vertical gap shows 2 and the horizontal gap
      // shows 4.
      String vgap = readStringProperty("gen.vgap", defaultTab, "2");
      vgapTF.setText(vgap);
      String hgap = readStringProperty("gen.hgap", defaultTab, "4");
      hgapTF.setText(hgap);

      // Runs last so it acts on the just-loaded "don't generate" state and the current group
      // count.
      setEnabled();
   }

   private void setEnabled() {
      // Delete-all is unchecked before being disabled, so update cannot write a selected value the
      // user can no longer change.
      if(sectionNotGenCB.isSelected()) {
         sectionRemoveCB.setSelected(false);
      }

      textboxCB.setEnabled(!sectionNotGenCB.isSelected());
      sectionRemoveCB.setEnabled(!sectionNotGenCB.isSelected());

      // The table option depends on the binding's summary, cast to GroupAttr. With a summary of 2
      // groups and generation on, the box is enabled; with 0 groups it is disabled but keeps its
      // check. With no binding or no summary, it is disabled and unchecked.
      GroupAttr gattr = getBindingAttr() != null ?
         (GroupAttr) getBindingAttr().getSummaryAttr() : null;

      if(gattr != null) {
         boolean hasDetail = gattr.getGroupCount() > 0;
         tableCB.setEnabled(!sectionNotGenCB.isSelected() && hasDetail);
      }
      else {
         tableCB.setEnabled(false);
         tableCB.setSelected(false);
      }
   }

   /**
    * The element's property wins; otherwise the environment key "section." + name is read, e.g.
    * "section.gen.textbox". A stored string counts as true only if it equals "true" ignoring case.
    */
   private Boolean readBooleanProperty(String name, boolean defaultTab) {
      if(defaultTab) {
         return null;
      }

      String prop = (elem == null) ? null : elem.getProperty(name);
      return (prop == null)
         ? DesignEnv.getBoolean("section." + name) : new Boolean(prop);
   }

   /**
    * Same lookup order as readBooleanProperty; defaultVal is returned on the default path and
    * handed to the environment as its fallback when the element has no value.
    */
   private String readStringProperty(String name, boolean defaultTab,
                                     String defaultVal)
   {
      if(defaultTab) {
         return defaultVal;
      }

      String prop = (elem == null) ? null : elem.getProperty(name);
      return (prop == null) ? DesignEnv.getProperty("section." + name, defaultVal)
         : prop;
   }

   /**
    * Mirrors the read helpers: without a section element, values become environment defaults under
    * the "section." prefix.
    */
   private void writeProperty(String name, String val) {
      if(elem == null) {
         DesignEnv.setProperty("section." + name, val);
      }
      else {
         elem.setProperty(name, val);
      }
   }

   /**
    * Null until setContext receives a section element.
    */
   private SectionElementDef elem;

   private JCheckBox textboxCB =
      new JCheckBox(Catalog.getString("Use TextBox for fields"));
   private JCheckBox sectionRemoveCB =
      new JCheckBox(Catalog.getString("Delete all existing fields"));
   private JCheckBox tableCB =
      new JCheckBox(Catalog.getString("Display detail rows in table"));
   private JCheckBox sectionNotGenCB =
      new JCheckBox(Catalog.getString("Don't generate fields"));

   private JRadioButton row1CB =
      new JRadioButton(Catalog.getString("Fit One Row"));
   private JRadioButton rowNCB =
      new JRadioButton(Catalog.getString("Fit Multiple Rows"));
   private JRadioButton formCB =
      new JRadioButton(Catalog.getString("As a Form"));

   private NumField vgapTF = new NumField(2, true);
   private NumField hgapTF = new NumField(2, true);
   private JCheckBox fieldNameCB = new JCheckBox(Catalog.getString("Show Field Names"));
   /**
    * Starts checked, but populate always overwrites the state.
    */
   private JCheckBox suppressBlankCB = new JCheckBox(Catalog.getString("Suppress Blank Band"), true);
}

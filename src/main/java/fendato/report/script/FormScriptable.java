package fendato.report.script;

import fendato.report.FormElement;
import fendato.report.TableLens;

/**
 * This class provides the scriptable wrapper to the form element, a table
 * of labels and values.
 */
public class FormScriptable extends TableScriptable {
   /**
    * Create a form wrapper.
    */
   public FormScriptable() {
      super();

      // A script array of rows becomes a table lens whose first row is the header; shorter rows
      // leave their last cells unset.
      addProperty("form", "getForm", "setForm", TableLens.class,
                  FormElement.class);
   }

   public String getClassName() {
      return "FormElement";
   }
}

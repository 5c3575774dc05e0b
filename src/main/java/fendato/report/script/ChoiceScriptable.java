package fendato.report.script;

import fendato.report.ChoiceElement;

/**
 * This class provides the scriptable wrapper to the choice element.
 */
public class ChoiceScriptable extends FieldScriptable {
   /**
    * Create a choice element wrapper.
    */
   public ChoiceScriptable() {
      super();

      // A script array assigned here is converted item by item to an Object[]; a single non-array
      // value becomes an array of one item.
      addProperty("choices", "getChoices", "setChoices", Object[].class,
                  ChoiceElement.class);
      addProperty("values", "getValues", "setValues", Object[].class,
                  ChoiceElement.class);
      addProperty("selectedItem", "getSelectedItem", "setSelectedItem",
                  Object.class, ChoiceElement.class);
   }

   public String getClassName() {
      return "ChoiceElement";
   }
}

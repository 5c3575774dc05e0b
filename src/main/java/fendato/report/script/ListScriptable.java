package fendato.report.script;

import fendato.report.ListElement;

/**
 * This class provides the scriptable wrapper to the list element.
 */
public class ListScriptable extends FieldScriptable {
   /**
    * Create a list element wrapper.
    */
   public ListScriptable() {
      super();

      addProperty("choices", "getChoices", "setChoices", Object[].class,
                  ListElement.class);
      addProperty("values", "getValues", "setValues", Object[].class,
                  ListElement.class);
      // Several items are set at once; assigning one non-array value selects just that item, as an
      // array of one.
      addProperty("selectedItems", "getSelectedItems", "setSelectedItems",
                  Object[].class, ListElement.class);
   }

   public String getClassName() {
      return "ListElement";
   }
}

package fendato.report.script;

import fendato.report.DateComboElement;

import java.util.Date;

/**
 * This class provides the scriptable wrapper to the date combo element.
 */
public class DateComboScriptable extends FieldScriptable {
   /**
    * Create a date combo element wrapper.
    */
   public DateComboScriptable() {
      super();

      // A number assigned here is taken as milliseconds since the epoch and becomes a Date.
      addProperty("date", "getDate", "setDate", Date.class,
                  DateComboElement.class);
   }

   public String getClassName() {
      return "DateComboElement";
   }
}

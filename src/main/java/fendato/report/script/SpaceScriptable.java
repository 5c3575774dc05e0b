package fendato.report.script;

import fendato.report.SpaceElement;

/**
 * This class provides the scriptable wrapper to the space element.
 */
public class SpaceScriptable extends ElementScriptable {
   /**
    * Create a space element wrapper.
    */
   public SpaceScriptable() {
      super();

      // space is an int property read and written through SpaceElement.
      addProperty("space", "getSpace", "setSpace", int.class,
                  SpaceElement.class);
   }

   public String getClassName() {
      return "SpaceElement";
   }
}

package fendato.report.script;

/**
 * This class provides the scriptable wrapper to the newline element.
 *
 */
public class NewlineScriptable extends ElementScriptable {
   /**
    * Create a newline wrapper.
    */
   public NewlineScriptable() {
      super();

      // The count property binds to getCount and setCount of fendato.report.NewlineElement as an
      // int.
      addProperty("count", "getCount", "setCount", int.class,
                  loadClass("fendato.report.NewlineElement"));
   }

   public String getClassName() { return "NewlineElement"; }

   static Class loadClass(String cls) {
      try {
         return Class.forName(cls);
      }
      catch(ClassNotFoundException cnfexc) {
         // A missing class makes construction of this wrapper fail with an Error.
         throw new NoClassDefFoundError(cnfexc.getMessage());
      }
   }
}

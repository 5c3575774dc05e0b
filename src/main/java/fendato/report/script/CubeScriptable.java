package fendato.report.script;

/**
 * This class provides the scriptable wrapper to the cube element.
 *
 */
public class CubeScriptable extends ElementScriptable {
   /**
    * Create a CubeElement wrapper.
    */
   public CubeScriptable() {
      super();

      // The script property is named displayType and is bound to the getDisplayType and
      // setDisplayType accessors of fendato.report.CubeElement.
      addProperty("displayType", "getDisplayType", "setDisplayType", int.class, loadClass("fendato.report.CubeElement"));
   }

   public String getClassName() { return "CubeElement"; }

   static Class loadClass(String cls) {
      try {
         return Class.forName(cls);
      }
      catch(ClassNotFoundException cnfexc) {
         // A missing element class is rethrown as an Error, so a broken class path fails
         // construction of the wrapper instead of returning null.
         throw new NoClassDefFoundError(cnfexc.getMessage());
      }
   }
}

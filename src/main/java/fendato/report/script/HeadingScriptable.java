package fendato.report.script;

/**
 * This class provides the scriptable wrapper to the heading element.
 *
 */
public class HeadingScriptable extends TextScriptable {
   /**
    * Create a heading wrapper.
    */
   public HeadingScriptable() {
      super();

      // Level and showNumber bind to the fendato.report.HeadingElement accessors, in addition to
      // the text properties inherited from TextScriptable.
      addProperty("level", "getLevel", "setLevel", int.class,
                  loadClass("fendato.report.HeadingElement"));
      addProperty("showNumber", "isShowNumber", "setShowNumber", boolean.class,
                  loadClass("fendato.report.HeadingElement"));
   }

   public String getClassName() { return "HeadingElement"; }

   static Class loadClass(String cls) {
      try {
         return Class.forName(cls);
      }
      catch(ClassNotFoundException cnfexc) {
         // A missing class surfaces as NoClassDefFoundError while the wrapper is being
         // constructed.
         throw new NoClassDefFoundError(cnfexc.getMessage());
      }
   }
}

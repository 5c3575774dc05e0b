package fendato.report.script;

/**
 * Script object of a tab element.
 */
public class TabScriptable extends ElementScriptable {
   /**
    * Create a scriptable object for tab element.
    */
   public TabScriptable() {
      addProperty("fillStyle", "getFillStyle", "setFillStyle",
	 Integer.TYPE, tabElementClass == null ? (tabElementClass = classForName("fendato.report.TabElement")) : tabElementClass);
      // "[D" is the JVM name for double[], so the setter must take a double array.
      addProperty("tabStops", "getTabStops", "setTabStops",
	 doubleArrayClass == null ? (doubleArrayClass = classForName("[D")) : doubleArrayClass,
	 tabElementClass == null ? (tabElementClass = classForName("fendato.report.TabElement")) : tabElementClass);
      addProperty("rightTab", "isRightTab", "setRightTab",
	 Boolean.TYPE, tabElementClass == null ? (tabElementClass = classForName("fendato.report.TabElement")) : tabElementClass);
   }

   /**
    * Get the name of this script wrapper.
    * @return script wrapper name.
    */
   public String getClassName() {
      return "TabElement";
   }

   /**
    * A missing class becomes an Error, which is not an Exception, so it propagates out of the
    * constructor.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   static Class tabElementClass;
   static Class doubleArrayClass;
}

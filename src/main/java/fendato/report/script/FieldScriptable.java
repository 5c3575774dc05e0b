/*
 * Exposes a form field element to scripts. The constructor maps four script properties onto
 * FieldElement getters and setters by method name. init adds three hidden-field functions, which
 * cast the wrapped element to FieldElement. clone runs init on each copy, so the copy's function
 * objects are created with the copy as their scope.
 */
package fendato.report.script;

import fendato.report.FieldElement;
import fendato.report.ReportLog;

import org.mozilla.javascript.FunctionObject;

/**
 * This class provides the scriptable wrapper to the field element.
 *
 */
public class FieldScriptable extends PainterScriptable {
   /**
    * Create a field wrapper.
    */
   public FieldScriptable() {
      super();

      addProperty("name", "getName", "setName", String.class,
                  loadClass("fendato.report.FieldElement"));
      addProperty("form", "getForm", "setForm", String.class,
                  loadClass("fendato.report.FieldElement"));
      addProperty("submitOnChange", "isSubmitOnChange", "setSubmitOnChange",
                  boolean.class, loadClass("fendato.report.FieldElement"));
      addProperty("enabled", "isEnabled", "setEnabled",
                  boolean.class, loadClass("fendato.report.FieldElement"));
   }

   public String getClassName() { return "FieldElement"; }

   /**
    * Set a hidden field value.
    */
   public void setHiddenField(String key, Object value) {
      ((FieldElement) getElement()).setHiddenField(key, ScriptEngine.unwrap(value));
   }

   /**
    * Get a hidden field value.
    */
   public Object getHiddenField(String key) {
      return ((FieldElement) getElement()).getHiddenField(key);
   }

   /**
    * Remove a hidden field value.
    */
   public void removeHiddenField(String key) {
      ((FieldElement) getElement()).removeHiddenField(key);
   }

   protected void init() {
      try {
         // clsparms matches the one-String signatures of getHiddenField and removeHiddenField, and
         // clsparms2 matches setHiddenField(String, Object), so getMethod finds the public methods
         // declared above.
         Class[] clsparms = new Class[] {loadClass("java.lang.String")};
         Class[] clsparms2 = new Class[] {
            loadClass("java.lang.String"),
            loadClass("java.lang.Object")};
         addProperty("setHiddenField", new FunctionObject("setHiddenField", this.getClass().getMethod("setHiddenField", clsparms2), this));
         addProperty("getHiddenField", new FunctionObject("getHiddenField", this.getClass().getMethod("getHiddenField", clsparms), this));
         addProperty("removeHiddenField", new FunctionObject("removeHiddenField", this.getClass().getMethod("removeHiddenField", clsparms), this));
      }
      catch(Exception e) {
         // A failed lookup is only logged, so any functions not yet registered are simply absent
         // from the script object.
         ReportLog.print(e, 4);
      }
   }

   @Override
   public Object clone() {
      FieldScriptable s = (FieldScriptable) super.clone();
      s.init();
      return s;
   }

   static Class loadClass(String cls) {
      try {
         return Class.forName(cls);
      }
      catch(ClassNotFoundException cnfexc) {
         // A missing element class surfaces as an error rather than a checked exception, so the
         // constructors need no throws clause.
         throw new NoClassDefFoundError(cnfexc.getMessage());
      }
   }
}

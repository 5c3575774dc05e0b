package fendato.report.script.binding;

import fendato.report.ReportLog;
import fendato.report.internal.binding.SectionOption;
import fendato.report.script.ElementScriptable;

import org.mozilla.javascript.FunctionObject;

/**
 * The binding script object of a section element: the groups and
 * summaries of the section's binding, and the grand total option.
 */
public class SectionBindingInfo extends DefaultBindingInfo {
   /**
    * Create the binding script object of a section.
    */
   public SectionBindingInfo(ElementScriptable element) {
      super(element);

      // These are the parameter lists for getMethod. Each must match the public method's signature
      // exactly, or getMethod throws and registration stops.
      Class[] str = {String.class};
      Class[] idx = {int.class};
      Class[] strInt = {String.class, int.class};
      Class[] strBool = {String.class, boolean.class};
      Class[] strStr = {String.class, String.class};
      Class[] intStr = {int.class, String.class};
      Class[] strObj = {String.class, Object.class};

      // one failure stops the registrations after it; the ones before it
      // stay usable
      try {
         // A null parameter list means the method takes no arguments.
         addFunction("getGroupColCount", null);
         addFunction("getGroupCol", idx);
         addFunction("addGroupCol", str);
         addFunction("removeGroupCol", str);
         addFunction("removeAllGroupCols", null);
         addFunction("getGroupOrder", str);
         addFunction("setGroupOrder", strInt);
         addFunction("isSummarize", str);
         addFunction("setSummarize", strBool);
         addFunction("getSummaryColCount", null);
         addFunction("getSummaryCol", idx);
         addFunction("addSummaryCol", str);
         addFunction("removeSummaryCol", str);
         addFunction("getFormula", idx);
         addFunction("setFormula", intStr);
         addFunction("getTopN", str);
         addFunction("setTopN", strInt);
         addFunction("getTopNSummaryCol", str);
         addFunction("setTopNSummaryCol", strStr);
         addFunction("isTopNReverse", str);
         addFunction("setTopNReverse", strBool);
         addFunction("getTopNGroupCol", str);
         addFunction("setTopNGroupCol", strStr);
         addFunction("addHiddenColumn", str);
         addFunction("removeHiddenColumn", str);
         addFunction("setOption", strObj);
         // GrandTotal is bound to SectionOption.setGrandTotal(boolean), so that method must stay
         // public with that exact signature.
         addOption("GrandTotal", SectionOption.class.getMethod(
            "setGrandTotal", new Class[] {boolean.class}));
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Register a method of this object as a script function of the same
    * name.
    */
   private void addFunction(String name, Class[] args) throws Exception {
      // getClass() is the runtime class, so a subclass's public method with this name and
      // signature is the one bound. Non-public methods are not found.
      addProperty(name, new FunctionObject(name,
         getClass().getMethod(name, args), this));
   }
}

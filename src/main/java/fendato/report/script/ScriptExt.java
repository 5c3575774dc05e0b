package fendato.report.script;

import fendato.report.ReportSheet;

import org.mozilla.javascript.Scriptable;

/**
 * A script extension adds objects and functions to the script scopes.
 * Extensions are registered with ScriptEngine.addScriptExt and apply to
 * every script engine.
 */
public interface ScriptExt {
   /**
    * Add the objects of this extension to the global scope. This is called
    * once when the global scope is created.
    * @param scope the global scope.
    */
   public void initGlobalScope(Scriptable scope);

   /**
    * Initialize this extension for a report. This is called each time a
    * script engine is initialized with a report.
    * @param report the report the engine runs the scripts of.
    */
   public void initDesignScope(ReportSheet report);
}

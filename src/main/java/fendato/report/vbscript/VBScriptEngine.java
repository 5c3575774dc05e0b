package fendato.report.vbscript;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.KeyRing;
import fendato.report.internal.ReportKey;
import fendato.report.script.PropertyDescriptor;
import fendato.report.script.ScriptEngine;
import fendato.report.vbscript.parser.VBLexer;
import fendato.report.vbscript.parser.VBParser;
import fendato.util.Tool;

import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * VBScriptEngine implements a scripting engine that compiles
 * Visual Basic scripts. This is done by converting the VB source
 * into Javascript source and using Javascript to compile the
 * code.
 *
 */
public class VBScriptEngine extends ScriptEngine {
   /**
    * Create a VBScript engine.
    */
   public VBScriptEngine() {
      super();

      // Registration runs once per JVM, guarded by a static flag that is set before the work
      // starts. If any lookup below throws, the flag stays true and the remaining built-ins are
      // never registered by a later engine.
      if(!inited) {
         inited = true;

         try {
	    Context.enter();

	    // register the VB built-in functions in the initial scope
	    Scriptable globalscope = initScope();

	    globalscope.put("registerPackage", globalscope, new FunctionObject(
			    "registerPackage",
			    (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod("registerPackageVB",
							    new Class[] { stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass }),
			    globalscope));

            globalscope.put("CByte", globalscope, new FunctionObject(
			   "CByte", (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod(
			      "CByte", new Class[] { objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass }), globalscope));
	    globalscope.put("Chr", globalscope, new FunctionObject("Chr",
                            (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod(
				      "Chr", new Class[] { Integer.TYPE }), globalscope));
	    globalscope.put("Filter", globalscope,
			    new FunctionObject("Filter",
                            (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass)
						    .getMethod("Filter", new Class[] { objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass,
										       stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
										       objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass }),
					       globalscope));
	    globalscope.put("Join", globalscope,
			    new FunctionObject("Join",
                            (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass)
						    .getMethod("Join", new Class[] { objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass }),
					       globalscope));
	    globalscope.put("MonthName", globalscope, new FunctionObject(
			    "MonthName",
			    (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod(
							    "MonthName", new Class[] { Integer.TYPE, Boolean.TYPE }),
			    globalscope));
	    globalscope.put("Replace", globalscope,
			    new FunctionObject(
					       "Replace",
                                               (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod(
											"Replace",
											   new Class[] { stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
													 objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass,
													 objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass }),
					       globalscope));
	    globalscope.put("Space", globalscope, new FunctionObject("Space",
			    (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod(
							    "Space", new Class[] { Integer.TYPE }), globalscope));
	    globalscope.put("VBString", globalscope, new FunctionObject(
			    "VBString",
			    (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod("VBString",
							    new Class[] { Integer.TYPE, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass }),
			    globalscope));
	    globalscope.put("StrReverse", globalscope, new FunctionObject(
			    "StrReverse",
			    (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod("StrReverse",
							    new Class[] { stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass }),
			    globalscope));
            globalscope.put("Weekday", globalscope, new FunctionObject(
			    "Weekday",
			    (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod(
							    "Weekday", new Class[] { objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass }),
			    globalscope));
	    globalscope.put("WeekdayName", globalscope, new FunctionObject(
			    "WeekdayName",
                            (vbScriptEngineClass == null ? (vbScriptEngineClass = loadClass("fendato.report.vbscript.VBScriptEngine")) : vbScriptEngineClass).getMethod("WeekdayName",
				     new Class[] { Integer.TYPE, Boolean.TYPE }),
               globalscope));
            // Context.exit is reached only on success. When an exception is thrown after
            // Context.enter, the context entered for this thread is left open.
            Context.exit();
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
	 }
      }
   }

   /**
    * Compile a script.
    * @param text the specified script text.
    * @return compiled script.
    */
   public Script compile(String text) throws Exception {
      return compile(text, false);
   }

   /**
    * Compile a script.
    * @param text the specified script text.
    * @param raw <code>true</code> to indicate that the input is raw script
    * text, or <code>false</code> otherwise.
    * @return compiled script, or <code>null</code> if the text is null.
    */
   public Script compile(String text, boolean raw) throws Exception {
      if(text != null) {
	 // The base compile receives translated JavaScript, not the VB source.
	 return super.compile(translate(text, null, raw), raw);
      }

      return null;
   }

   /**
    * Compile the function.
    * @param funcname the specifed function name.
    * @param funccode the specifed script.
    */
   public void compileFunction(String funcname, String funccode)
      throws Exception
   {
      if(funccode == null) {
	 return;
      }

      super.compileFunction(funcname, translate(funccode, funcname));
   }

   /**
    * Check the function.
    * @param funcname the specifed function name.
    * @param funccode the specifed script.
    */
   public void checkFunction(String funcname, String funccode)
      throws Exception
   {
      super.checkFunction(funcname, translate(funccode, funcname));
   }

   /**
    * Initialize the object.
    */
   public void init(ReportSheet report, Map vars) throws Exception {
      super.init(report, vars);
      // Re-initialising drops the cached function names, so the next translation rebuilds them
      // against the new report's scopes.
      allfuncs = null;
   }

   /**
    * Convert object into function invocation.
    */
   protected String toFunction(Object obj) {
      return obj + "()";
   }

   /**
    * Convert object into array expression.
    */
   protected String toArray(Object obj) {
      return obj + "()";
   }

   /**
    * Handle change of user defined functions.
    */
   protected void functionChanged(ActionEvent evt) {
      // User functions changed, so the cached name list is cleared before the base class is
      // notified.
      allfuncs = null;
      super.functionChanged(evt);
   }

   /**
    * Get the global shared scope for this engine.
    * @return the shared root scope for a VB engine.
    */
   protected Scriptable getGlobalScope() {
      // Global scopes are kept per report key, so each key gets its own shared root scope.
      ReportKey key = KeyRing.getKey();
      return (Scriptable) vbglobalscopes.get(key);
   }

   /**
    * Set the global shared scope for this engine.
    * @param scope the shared root scope.
    */
   protected void setGlobalScope(Scriptable scope) {
      ReportKey key = KeyRing.getKey();
      vbglobalscopes.put(key, scope);
   }

   /**
    * Create a engine scope for a particular report sheet.
    * @param report the specified report sheet.
    * @param engine the specified script engine.
    * @return the engine scope created.
    */
   protected EngineScope createEngineScope(ReportSheet report,
					   ScriptEngine engine) {
      return new VBEngineScope(report, engine);
   }

   /**
    * Initialize the host script.
    */
   public void initScript() {
      // 2 selects the VBScript library scripts
      initScript(2);
   }

   /**
    * Get all functions visible in the scope of the engine.
    * @param engine the specified engine.
    * @return the set of functions names.
    */
   public static Set getAllFunctions(ScriptEngine engine) {
      return getAllFunctions(engine, false);
   }

   /**
    * Get all functions visible in the scope of the engine.
    * @param engine the specified engine.
    * @return the set of functions names.
    */
   public static Set getAllFunctions(ScriptEngine engine, boolean global) {
      Context.enter();
      Set functions = new HashSet();
      Set set = new HashSet();
      Scriptable initscope = engine.getScriptable(null, null);

      if(initscope != null && !global) {
         // The engine's own scope is scanned in depth, while its parent scope is read at one level
         // only. The global flag skips both and keeps only shared library names.
         findFunctions(initscope, functions, set, true);
         findFunctions(initscope.getParentScope(), functions, set, false);
      }

      try {
         // include the functions of the initial scope
         findFunctions(engine.initScope(), functions, set, false);
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }

      // add functions of the static *Prototype scopes
      try {
	 Field[] fields = (scriptEngineClass == null ? (scriptEngineClass = loadClass("fendato.report.script.ScriptEngine")) : scriptEngineClass).getDeclaredFields();

	 for(int i = 0; i < fields.length; i++) {
	    // Every static field of ScriptEngine whose name ends in "Prototype" and holds a Scriptable
	    // is treated as a prototype scope, so a new such field is picked up with no change here.
	    if(Modifier.isStatic(fields[i].getModifiers()) &&
	       fields[i].getName().endsWith("Prototype"))
	    {
               Object obj = fields[i].get(null);

	       if(obj instanceof Scriptable) {
		   findFunctions((Scriptable) obj, functions, set, false);
	       }
	    }
	 }
      }
      catch(Exception e) {
         ReportLog.print(e, 4);
      }

      // The context is exited before the library lookup below, which needs no Rhino context. An
      // exception thrown above and not caught would skip this exit.
      Context.exit();

      // add builtin script functions
      Enumeration enu = LibManager.getManager().getScripts(2);

      while(enu.hasMoreElements()) {
	 functions.add(enu.nextElement());
      }

      // Function and Array are excluded from the function names
      functions.remove("Function");
      functions.remove("Array");
      return functions;
   }

   /**
    * Extract all the functions in this context.
    * @param scope the specifed scope.
    * @param found set storing all extracted function names.
    * @param set the scopes already visited.
    * @param scan <code>true</code> to also search nested scriptables.
    */
   private static void findFunctions(Scriptable scope, Set found, Set set,
				     boolean scan)
   {
      // The visited set stops cycles and repeated scopes, since scopes refer to their parents and
      // to each other. Undefined is skipped because a missing parent or prototype may be reported
      // as that object rather than null.
      if(set.contains(scope) || scope instanceof Undefined) {
	 return;
      }

      set.add(scope);

      Object[] ids = scope.getIds();

      for(int i = 0; i < ids.length; i++) {
	 // Only string ids are examined. Integer ids, such as array indexes, can never name a callable
	 // function.
	 if(ids[i] instanceof String) {
	    Object obj = scope.get((String) ids[i], scope);

	    if(obj instanceof Function) {
	       found.add(ids[i]);
	    }
	    else if(scan && obj instanceof Scriptable) {
	       findFunctions((Scriptable) obj, found, set, true);
	    }
	 }
      }
   }

   /**
    * Register a java package.
    */
   public static void registerPackageVB(String pkg) {
      ReportKey key = KeyRing.getKey();
      // The package is registered into the global scope for the current report key. If none has
      // been set for that key, the lookup yields null.
      ScriptEngine.registerPackage(pkg, (Scriptable)
				   vbglobalscopes.get(key));
   }

   /**
    * Translate the specified script string into javascript source.
    * @param text the specified script code.
    * @return converted script source snippet.
    */
   public String translate(String text, String ignore) throws Exception {
      return translate(text, ignore, false);
   }

   /**
    * Translate the specified script string into javascript source.
    * @param text the specified script code.
    * @param skip ignore scope reference of the specified function if provided.
    * @param global <code>true</code> to force global scope, (skip).
    * @return converted script source snippet.
    */
   public String translate(String text, String skip, boolean global)
      throws Exception
   {
      return translate0(text, skip, this, global);
   }

   /**
    * Translate the specified script string into javascript source.
    * @param text the specified script string.
    * @param func ignore scope reference of the specified function if provided.
    * @param engine the script engine context.
    * @return converted script source snippet.
    */
   private static String translate0(String text, String func, ScriptEngine engine)
      throws Exception
   {
      return translate0(text, func, engine, false);
   }

   /**
    * Translate the specified script string into javascript source.
    * @param text the specified script string.
    * @param func ignore scope reference of the specified function if provided.
    * @param engine the script engine context.
    * @param global <code>true</code> to force global scope.
    * @return converted script source snippet.
    */
   private static String translate0(String text, String func,
				    ScriptEngine engine, boolean global)
      throws Exception
   {
      // A trailing newline is appended so the last statement is terminated even when the source
      // text does not end with one. Null text becomes the literal string "null" here rather than
      // failing.
      VBLexer lexer = new VBLexer(new StringReader(new StringBuffer().append(text)
						   .append('\n').toString()));
      VBParser parser = new VBParser(lexer);

      // The function-name cache is static and built lazily on first translation. It is rebuilt
      // when the engine or the global flag differs from the ones it was built with, or after
      // init or functionChanged sets it back to null.
      if(allfuncs == null || allfuncsEngine != engine || allfuncsGlobal != global) {
         allfuncs = getAllFunctions(engine, global);
         allfuncsEngine = engine;
         allfuncsGlobal = global;
      }

      Set f1 = allfuncs;

      // the function being translated is excluded from the known functions
      if(func != null) {
         // Take a private copy before removing the name, because allfuncs is shared by every later
         // translation and must keep the full set. The clone cast holds because getAllFunctions
         // always builds a HashSet.
         f1 = (Set) ((HashSet) f1).clone();
	 f1.remove(func);
      }

      lexer.setKnownFuncs(f1);
      parser.setLexerReference(lexer);
      return parser.translate(new String[0]).convertToJS();
   }

   /**
    * CByte function.
    * @param obj the specified object.
    */
   public static byte CByte(Object obj) {
      // Only Number arguments are accepted, and byteValue keeps the low 8 bits. For example 300
      // becomes 44, and -1 stays -1.
      return ((Number) obj).byteValue();
   }

   /**
    * Chr function.
    * @param i the specified integer.
    */
   public static char Chr(int i) {
      // The value is narrowed to 16 bits, so 65601 becomes 'A', since 65601 - 65536 = 65.
      return (char) i;
   }

   /**
    * Filter function.
    * @param obj the specified string.
    * @param substr the specified substring.
    * @param bool the specified boolean.
    */
   public static String[] Filter(Object obj, String substr, Object bool) {
      Vector vec = new Vector();
      String[] arr = PropertyDescriptor.splitStr(obj);
      boolean inc = true;

      // When the include flag is omitted, Rhino passes Undefined and inc stays true. Any other
      // value must be a Boolean, or the cast throws.
      if(!(bool instanceof Undefined)) {
	 inc = (Boolean) bool;
      }

      for(int i = 0; i < arr.length; i++) {
	 boolean f = arr[i].indexOf(substr.toString()) >= 0;

	 // Keep items that contain substr when inc is true, and items that lack it when inc is false.
	 // The result for "ab,cd" with substr "a" is ["ab"], or ["cd"] when inc is false.
	 if((inc && f) || (!inc && !f)) {
	    vec.addElement(arr[i]);
	 }
      }

      arr = new String[vec.size()];
      vec.copyInto(arr);
      return arr;
   }

   /**
    * Join function.
    * @param obj the specified string object.
    * @param str the specified string.
    */
   public static String Join(Object obj, String str) {
      String[] arr = PropertyDescriptor.splitStr(obj);
      StringBuffer strbuf = new StringBuffer();

      // A missing separator defaults to a single space.
      if(str == null) {
         str = " ";
      }

      for(int i = 0; i < arr.length; i++) {
	 if(i > 0) {
            strbuf.append(str);
	 }

	 strbuf.append(arr[i]);
      }

      return strbuf.toString();
   }

   /**
    * Monthname function.
    * @param m the specifed month
    * @param abbr <code>true</code> if abbreviated, <code>false</code> otherwise.
    */
   public static String MonthName(int m, boolean abbr) {
      Calendar cal = new GregorianCalendar();
      // The day is set to the 1st before the month, so the date stays within the target month.
      // Months run from 1 to 12.
      cal.set(Calendar.DAY_OF_MONTH, 1);
      cal.set(Calendar.MONTH, m - 1);
      return formatDate(cal.getTime(), abbr ? "MMM" : "MMMMM");
   }

   /**
    * Replace function.
    * @param expr the specified string.
    * @param sfind the specified string.
    * @param srepla the specified string.
    * @param o1 the specified number.
    * @param o2 the specified number.
    */
   public static String Replace(String expr, String sfind, String srepla,
				Object o1, Object o2) {
      // Script wrappers are removed first. Any non-number, including an omitted argument, leaves
      // start at 0 and count at -1, which are the values passed to Tool.replace.
      o1 = unwrap(o1);
      o2 = unwrap(o2);
      int start = 0;
      int count = -1;

      if(o1 != null && o1 instanceof Number) {
	 start = ((Number) o1).intValue();
      }

      if(o2 != null && o2 instanceof Number) {
	 count = ((Number) o2).intValue();
      }

      return Tool.replace(expr, sfind, srepla, start, count);
   }

   /**
    * Space function.
    * @param num the specified number.
    */
   public static String Space(int num) {
      StringBuffer strbuf = new StringBuffer();

      // Zero or a negative count gives an empty string.
      while(num > 0) {
	 strbuf.append(' ');
	 num--;
      }

      return strbuf.toString();
   }

   /**
    * VBString function.
    * @param i the specified number.
    * @param str the specified string.
    */
   public static String VBString(int i, String str) {
      StringBuffer strbuf = new StringBuffer();

      // The result is str repeated i times, so VBString(3, "ab") is "ababab". A count of 0 or less
      // gives "".
      while(i > 0) {
	 strbuf.append(str);
	 i--;
      }

      return strbuf.toString();
   }

   /**
    * String reverse.
    * @param str the specified string.
    */
   public static String StrReverse(String str) {
      StringBuffer strbuf = new StringBuffer();

      // This reverses UTF-16 units one by one, so a surrogate pair ends up in the wrong order.
      for(int i = str.length() - 1; i >= 0; i--) {
	 strbuf.append(str.charAt(i));
      }

      return strbuf.toString();
   }

   /**
    * Weekday function.
    * @param obj the specified date.
    */
   public static int Weekday(Object obj) {
      Date date = getDate(obj);

      if(date != null) {
	 Calendar cal = new GregorianCalendar();
	 cal.setTime(date);
	 // Calendar numbers the days from Sunday = 1 to Saturday = 7. When the argument cannot be read
	 // as a date, 0 is returned.
	 return cal.get(Calendar.DAY_OF_WEEK);
      }

      return 0;
   }

   /**
    * WeekdayName function.
    * @param weekday the specified number.
    * @param abbr <code>true</code> if abbreviated, <code>false</code> otherwise.
    */
   public static String WeekdayName(int weekday, boolean abbr) {
      Calendar cal = new GregorianCalendar();
      // The weekday uses Calendar numbering with Sunday = 1, within the current week.
      cal.set(Calendar.DAY_OF_WEEK, weekday);
      return formatDate(cal.getTime(), abbr ? "EEE" : "EEEEE");
   }

   /**
    * This inner class is used to translate VB script into its
    * Javascript equivalent at runtime.
    */
   public static class VBEngineScope extends EngineScope {
      /**
       * Create a vb engine scope.
       * @param report the specified report sheet.
       * @param engine the script engine.
       */
      public VBEngineScope(ReportSheet report, ScriptEngine engine) {
         super(report);
	 this.engine = engine;

         // create method for this scope
         try {
            // A "translate" function is exposed on each report scope, so scripts can convert VB
            // text at runtime. A failed lookup is only logged, and the scope is left without the
            // function.
            put("translate", this, new FunctionObject("translate",
              (vbEngineScopeClass == null ? (vbEngineScopeClass = loadClass("fendato.report.vbscript.VBScriptEngine$VBEngineScope")) : vbEngineScopeClass).getMethod(
								   "translate",
                 new Class[] { stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass }), this));
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
	 }
      }

      /**
       * Translate the specified script string into javascript source.
       */
      public String translate(String text) throws Exception {
         // No function name is excluded here, and the global flag is false.
         return translate0(text, null, engine);
      }

      ScriptEngine engine;
   }

   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
	 // A missing class is rethrown as an Error, so callers that catch only Exception will not
	 // handle it.
	 throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   private static boolean inited = false;
   // global scopes keyed by report key
   private static Hashtable vbglobalscopes = new Hashtable();

   /**
    * List of all names of functions valid in this execution context.
    * The function names are available for VB compiler as
    * hints to compile the script.
    */
   private static Set allfuncs = null;
   // engine and global flag the cached function names were built with
   private static ScriptEngine allfuncsEngine = null;
   private static boolean allfuncsGlobal = false;

   /**
    * These class lookups are cached lazily without synchronization. A duplicate load only repeats
    * Class.forName.
    */
   static Class stringClass, vbScriptEngineClass, objectClass,
      scriptEngineClass, vbEngineScopeClass;
}

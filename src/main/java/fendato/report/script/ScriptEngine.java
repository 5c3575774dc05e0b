package fendato.report.script;

import fendato.report.BeanElement;
import fendato.report.ButtonElement;
import fendato.report.ChartElement;
import fendato.report.CheckBoxElement;
import fendato.report.ChoiceElement;
import fendato.report.Common;
import fendato.report.CondPageBreakElement;
import fendato.report.DateComboElement;
import fendato.report.EditRegionElement;
import fendato.report.FixedContainer;
import fendato.report.FormElement;
import fendato.report.HeadingElement;
import fendato.report.ImageButtonElement;
import fendato.report.LibManager;
import fendato.report.ListElement;
import fendato.report.NewlineElement;
import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.PainterElement;
import fendato.report.RadioButtonElement;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.SeparatorElement;
import fendato.report.SpaceElement;
import fendato.report.StyleSheet;
import fendato.report.SubreportElement;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TextAreaElement;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.TextFieldElement;
import fendato.report.XSessionManager;
import fendato.report.internal.Encoder;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.KeyRing;
import fendato.report.internal.MetaImage;
import fendato.report.internal.ReportKey;
import fendato.report.lens.xnode.XNodeTableLens;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeJavaPackage;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * ScriptEngine, Javascript engine for StyleReport.
 *
 *
 * hierarchy:
 *   global, initialized for each environment
 *    +-- engine, initialized for each report sheet
 *         +-- report, initialized for each report sheet
 *
 */
public class ScriptEngine {
	/**
	 * Runtime scope flag.
	 */
	public static final String INIT_SCOPE = "__INIT_SCOPE__";

	/**
	 * Global scopes, one for each environment.
	 */
	static Hashtable globalscopes = new Hashtable();
	/**
	 * Extensions, applied to all scopes.
	 */
	static Vector exts = new Vector();

	/**
	 * Engine scope, initialized for each sheet.
	 */
	Scriptable topscope = null;
	/**
	 * Report scope, initialized for each sheet.
	 */
	Scriptable rscope = null;

	// element prototypes

	public static final CheckBoxScriptable checkBoxPrototype =
		new CheckBoxScriptable();
	public static final RadioButtonScriptable radioButtonPrototype =
		new RadioButtonScriptable();
	public static final ChoiceScriptable choicePrototype =
		new ChoiceScriptable();
	public static final ListScriptable listPrototype =
		new ListScriptable();
	public static final ImageButtonScriptable imageButtonPrototype =
		new ImageButtonScriptable();
	public static final TextAreaScriptable textAreaPrototype =
		new TextAreaScriptable();
	public static final DateComboScriptable dateComboPrototype =
		new DateComboScriptable();
	public static final TextFieldScriptable textFieldPrototype =
		new TextFieldScriptable();
	public static final ButtonScriptable buttonPrototype =
		new ButtonScriptable();
	public static final ChartScriptable chartPrototype =
		new ChartScriptable();
	public static final TextBoxScriptable textBoxPrototype =
		new TextBoxScriptable();
	public static final HeadingScriptable headingPrototype =
		new HeadingScriptable();
	public static final TextScriptable textPrototype =
		new TextScriptable();
	public static final CondPageBreakScriptable condPageBreakPrototype =
		new CondPageBreakScriptable();
	public static final FormScriptable formPrototype =
		new FormScriptable();
	public static final NewlineScriptable newlinePrototype =
		new NewlineScriptable();
	public static final SectionScriptable sectionPrototype =
		new SectionScriptable();
	public static final SeparatorScriptable separatorPrototype =
		new SeparatorScriptable();
	public static final SpaceScriptable spacePrototype =
		new SpaceScriptable();
	public static final TOCScriptable tocPrototype =
		new TOCScriptable();
	public static final TabScriptable tabPrototype =
		new TabScriptable();
	public static final TableScriptable tablePrototype =
		new TableScriptable();
	public static final PainterScriptable painterPrototype =
		new PainterScriptable();
	public static final SubreportScriptable subreportPrototype =
		new SubreportScriptable();
	public static final BeanScriptable beanPrototype =
		new BeanScriptable();
	public static final ElementScriptable elementPrototype =
		new ElementScriptable();

	static Class styleConstantsClass = null;
	static Class reportSheetClass = null;
	static Class tableLensClass = null;
	static Class stringClass = null;
	static Class scriptEngineClass = null;
	static Class objectClass = null;
	static Class tocClass = null;
	static Class xSchemaClass = null;
	static Class engineScopeClass = null;

	/**
	 * Set parent scope for the runtime engine.
	 */
	public void setParent(Scriptable parent) {
		// rscope inherits from the parent's enclosing scope through its prototype, while topscope
		// hangs under the parent itself, so both chains reach the caller's scopes.
		rscope.setPrototype(parent.getParentScope());
		topscope.setParentScope(parent);
	}

	/**
	 * Initialize the engine with a report.
	 * @param report the specified report.
	 */
	public void init(ReportSheet report, Map vars) throws Exception {
		Context cx = Context.enter();
		Scriptable initScope = initScope();

		// topscope is created only once per engine, so running init again keeps the engine scope
		// and builds a new report scope on top of it.
		if(topscope == null) {
			topscope = createEngineScope(report, this);
		}

		topscope.setParentScope(initScope);

		// rscope uses topscope as both prototype and parent, so element names and variables put
		// into rscope override engine-level names such as "report" or "runQuery".
		rscope = cx.newObject(topscope);
		rscope.setParentScope(topscope);

		// Variables are placed before elements are added, so an element whose id equals a variable
		// name replaces that variable.
		for(Iterator keys = vars.keySet().iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			put(key, vars.get(key));
		}

		// "report" refers to rscope, the object that holds the elements, not to the ReportSheet;
		// the sheet itself is bound as "stylesheet" and "reportsheet".
		topscope.put("report", topscope, rscope);

		// add elements
		addElements(rscope, report.getAllElements());
		addElements(rscope, report.getAllHeaderElements());
		addElements(rscope, report.getAllFooterElements());

		if(report instanceof StyleSheet) {
			Enumeration e = ((StyleSheet) report).getElementPageLayouts();

			while(e.hasMoreElements()) {
				addElements(rscope, (PageLayout) e.nextElement());
			}
		}

		for(int i = 0; i < exts.size(); i++) {
			((ScriptExt) exts.elementAt(i)).initDesignScope(report);
		}

		Context.exit();
	}

	/**
	 * Get the global scope.
	 */
	protected Scriptable getGlobalScope() {
		ReportKey key = KeyRing.getKey();
		return (Scriptable) globalscopes.get(key);
	}

	/**
	 * Set the global scope.
	 */
	protected void setGlobalScope(Scriptable scope) {
		ReportKey key = KeyRing.getKey();
		globalscopes.put(key, scope);
	}

	/**
	 * Create an engine scope.
	 */
	protected EngineScope createEngineScope(ReportSheet report,
		ScriptEngine engine) {
		return new EngineScope(report);
	}

	/**
	 * Intit global scope object.
	 */
	public Scriptable initScope() throws Exception {
		// One global scope is kept per ReportKey, so the standard objects, constants, library
		// functions and the library listener are set up only once for each key.
		Scriptable initScope = getGlobalScope();

		if(initScope == null) {
			Context cx = Context.getCurrentContext();

			initScope = cx.initStandardObjects(new GlobalScope());
			setGlobalScope(initScope);

			Scriptable styleReport = cx.newObject(initScope);
			styleReport.setParentScope(initScope);

			// add static finals
			addFields(styleReport, styleConstantsClass == null ?
				(styleConstantsClass = classForName(
				 "fendato.report.StyleConstants")) :
				styleConstantsClass);
			addFields(styleReport,
					  reportSheetClass == null ?
					  (reportSheetClass = classForName(
					 "fendato.report.ReportSheet")) :
					  reportSheetClass);
			addFields(styleReport, tableLensClass == null ?
				(tableLensClass = classForName("fendato.report.TableLens")) :
				tableLensClass);

			// add static functions
			initScope.put("StyleReport", initScope, styleReport);
			initScope.put("fendato", initScope, new NativeJavaPackage("fendato"));
			initScope.put("com", initScope, new NativeJavaPackage("com"));
			initScope.put("org", initScope, new NativeJavaPackage("org"));

			String regpkgs = ReportEnv.getProperty("javascript.java.packages");

			// register packages listed in the javascript.java.packages property
			if(regpkgs != null) {
				// Only the top-level segment of each package name is registered; "com.acme.util"
				// puts "com" into the scope, and Java access then resolves the rest of the path
				// below it.
				String[] packages = Tool.split(regpkgs, ',', -1);

				for(int i = 0; i < packages.length; i++) {
					String pkg = packages[i];
					int ind = pkg.indexOf('.');

					if(ind > 0) {
						pkg = pkg.substring(0, ind);
					}

					initScope.put(pkg, initScope, new NativeJavaPackage(pkg));
				}
			}

			Class[] args = {stringClass == null ?
				(stringClass = classForName("java.lang.String")) : stringClass};

			// add common global functions

			initScope.put("newInstance", initScope,
				new FunctionObject("newInstance",
					(scriptEngineClass == null ?
					 (scriptEngineClass = classForName(
					  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("newInstance", args),
					initScope));
			initScope.put("getImage", initScope,
				new FunctionObject("getImage",
					(scriptEngineClass == null ?
					 (scriptEngineClass = classForName(
					  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("getImage",
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass),
					initScope));

			initScope.put("isNull", initScope,
						   new FunctionObject("isNull",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("isNull",
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass),
												  initScope));
			initScope.put("isArray", initScope,
						   new FunctionObject("isArray",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("isArray",
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass),
												  initScope));
			initScope.put("isDate", initScope,
						   new FunctionObject("isDate",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("isDate",
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass),
												  initScope));
			initScope.put("isNumber", initScope,
						   new FunctionObject("isNumber",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("isNumber",
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass),
												  initScope));
			initScope.put("formatDate", initScope,
						   new FunctionObject("formatDate",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("formatDate",
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass,
						stringClass == null ? (stringClass = classForName(
							"java.lang.String")) : stringClass),
												  initScope));
			initScope.put("formatNumber", initScope,
						   new FunctionObject("formatNumber",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("formatNumber",
						new Class[] {Double.TYPE,
						stringClass == null ? (stringClass = classForName(
							"java.lang.String")) : stringClass}),
												  initScope));
			initScope.put("parseDate", initScope,
						   new FunctionObject("parseDate",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("parseDate",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass, Boolean.TYPE}),
												  initScope));
			initScope.put("dateAdd", initScope,
						   new FunctionObject("dateAdd",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("dateAdd",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass, Integer.TYPE,
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass}),
												  initScope));
			initScope.put("dateDiff", initScope,
						   new FunctionObject("dateDiff",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("dateDiff",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass,
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass,
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass}),
												  initScope));
			initScope.put("datePart", initScope,
						   new FunctionObject("datePart",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("datePart",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass, objectClass == null ?
										(objectClass = classForName(
											"java.lang.Object")) : objectClass}),
												  initScope));
			initScope.put("trim", initScope,
						   new FunctionObject("trim",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("trim",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass}),
												  initScope));
			initScope.put("ltrim", initScope,
						   new FunctionObject("ltrim",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("ltrim",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass}),
												  initScope));
			initScope.put("rtrim", initScope,
						   new FunctionObject("rtrim",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				  "fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("rtrim",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass}),
												  initScope));
			initScope.put("split", initScope,
						   new FunctionObject("split",
											  (scriptEngineClass == null ?
											   (scriptEngineClass = classForName(
				"fendato.report.script.ScriptEngine")) :
					 scriptEngineClass).getMethod("split",
						new Class[] {stringClass == null ? (stringClass = classForName(
							"java.lang.String")) : stringClass,
										 objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass,
					     objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass}),
												  initScope));
			initScope.put("log", initScope, new FunctionObject("log",
					(scriptEngineClass == null ?
					(scriptEngineClass = classForName(
						"fendato.report.script.ScriptEngine")) :
					scriptEngineClass).getMethod("log",
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass),
					initScope));
			// register java package with the specified name
			initScope.put("registerPackage", initScope, new FunctionObject("registerPackage",
					(scriptEngineClass == null ?
					(scriptEngineClass = classForName(
						"fendato.report.script.ScriptEngine")) :
					scriptEngineClass).getMethod("registerPackage",
						stringClass == null ? (stringClass = classForName(
							"java.lang.String")) : stringClass),
						initScope));

			// add TOC constants to engine for scripting
			Scriptable XToc = cx.newObject(initScope);
			XToc.setParentScope(initScope);
			addFields(XToc, tocClass == null ? (tocClass = classForName(
					"fendato.report.TOC")) : tocClass);
			initScope.put("TOC", initScope, XToc);

			// add XSchema constants to engine for scripting
			Scriptable XType = cx.newObject(initScope);
			XType.setParentScope(initScope);
			addFields(XType, xSchemaClass == null ?
					(xSchemaClass = classForName("fendato.uql.schema.XSchema")) : xSchemaClass);
			initScope.put("XType", initScope, XType);

			// add extensions
			for(int i = 0; i < exts.size(); i++) {
				((ScriptExt) exts.elementAt(i)).initGlobalScope(initScope);
			}

			// Library functions are compiled after the built-ins, so a library function with the
			// same name as a built-in replaces it.
			initScript();

			LibManager manager = LibManager.getManager();

			if(manager != null) {
				// The listener is added only when the global scope is first built, so library
				// changes reach the scopes of later keys only through their own initScope call.
				manager.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						functionChanged(e);
					}
				});
			}
		}

		return initScope;
	}

	/**
	 * Initialize functions saved in the script lib.
	 */
	public void initScript() {
		initScript(1);
	}

	/**
	 * Initialize functions/objects saved in the script lib.
	 * @param type script type.
	 */
	protected void initScript(int type) {
		String name;
		String script;
		LibManager manager = LibManager.getManager();
		Enumeration e = manager.getScripts(type);

		while(e.hasMoreElements()) {
			name = (String) e.nextElement();
			script = manager.getScript(name, type);

			try {
				compileFunction(name, script);
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}
	}

	/**
	 * Sync the engine with the script lib when a function is added, changed
	 * or removed.
	 * @param e action event fired by the script lib.
	 */
	protected void functionChanged(ActionEvent e) {
		String name = e.getActionCommand();

		try {
			// Event id 256 removes the function from the global scope; any other id with a bit in
			// the 0xf00 range recompiles it from the library, and all other ids are ignored.
			if(e.getID() == 256) {
				// remove global scriptable
				initScope().delete(name);
			}
			else if((e.getID() & 0xf00) != 0) {
				String script = LibManager.getManager().getScript(name, 1);

				compileFunction(name, script);
			}
		}
		catch(Exception ex) {
			ReportLog.print(ex, 4);
		}
	}

	/**
	 * Compile javascript function to the engine scope.
	 * @param name the specified function name.
	 * @param function javascript function definition.
	 * @exception Exception no functions should have compile errors.
	 */
	public void compileFunction(String name, String function) throws Exception {
		if(function == null) {
			return;
		}

		Context cx = Context.enter();
		Function fun = null;
		Scriptable initScope = initScope();

		// Library functions are compiled with dynamic scope, so at call time free names resolve in
		// the caller's scope, which lets a shared global function see each report's elements.
		cx.setCompileFunctionsWithDynamicScope(true);

		fun = cx.compileFunction(initScope, function, "<" + name + ">", 1, null);

		if(fun != null) {
			initScope.put(name, initScope, fun);
		}

		Context.exit();
	}

	/**
	 * Check that a javascript function compiles in the report scope.
	 * @param name the specified function name.
	 * @param function javascript function definition.
	 * @exception Exception if there is a compile error.
	 */
	public void checkFunction(String name, String function) throws Exception {
		if(function == null) {
			return;
		}

		Context cx = Context.enter();
		// This only compiles against rscope to surface syntax errors; the result is dropped and
		// nothing is added to any scope.
		cx.compileFunction(rscope, function, "<function>", 1, null);
		Context.exit();
	}

	/**
	 * Add a script extension.
	 */
	public static void addScriptExt(ScriptExt ext) {
		exts.addElement(ext);
	}

	/**
	 * Compile a javascript source code fragment.
	 * @param script the specified script source code.
	 * @exception Exception if there is a compile error.
	 */
	public Script compile(String script) throws Exception {
		return compile(script, false);
	}

	/**
	 * Compile a javascript source code fragment.
	 * @param script the specified script source code.
	 * @exception Exception if there is a compile error.
	 */
	public Script compile(String script, final boolean runtime) throws Exception {
		Script sc = null;
		Context cx = Context.enter();

		try {

			sc = cx.compileReader(rscope, new StringReader(script), "<cmd>", 1, null);
		}
		finally {
			Context.exit();
		}

		return sc;
	}

	/**
	 * Evaluate a javascript source code fragment.
	 * @param script the specified javascript source text.
	 * @return the calculated value of the javascript expression.
	 * @exception Exception if there is a compile error, runtime error,
	 * unhandled javascript exception.
	 */
	public Object evaluate(String script) throws Exception {
		Context cx = Context.enter();
		Object result = cx.evaluateString(rscope, script, "<cmd>", 1, null);
		Context.exit();

		return unwrap(result);
	}

	/**
	 * Execute a javascript script.
	 */
	public Object exec(final Script script, Object scope) throws Exception {
		// The thread's context class loader is set to this class's loader so that Java classes
		// named in scripts resolve against the report library.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		Object ret = null;
		Context cx = Context.enter();

		// INIT_SCOPE is compared with equals, so any object equal to that string selects init
		// mode, and the script then runs in topscope.
		boolean initScope = scope != null && scope.equals(INIT_SCOPE);
		Scriptable t_parent = null;
		Scriptable r_parent = null;

		// reverse hierarchy while initializing (topscope before rscope)
		if(initScope) {
			scope = topscope;
			t_parent = topscope.getParentScope();
			r_parent = rscope.getParentScope();
			topscope.setParentScope(rscope);
			rscope.setParentScope(t_parent);
		}

		try {
			ret = script.exec(cx, scope == null ? rscope : (Scriptable) scope);
			return unwrap(ret);
		}
		catch(Throwable t) {
		   	if(t instanceof JavaScriptException) {
				Object jex = ((JavaScriptException) t).getValue();

				if(jex instanceof Throwable) {
					ReportLog.print((Throwable) jex, 4);
				}
			}
			else if(t instanceof Error) {
				ReportLog.print(t, 4);
			}

			// find the location of the error
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(out);
			t.printStackTrace(pw);
			pw.close();
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			Vector vect = new Vector();

			// Only stack lines that carry a "<name>:" source marker followed by a closing
			// parenthesis give a script location; "<cmd>:" is cut off so just the line number
			// stays.
			while((line = reader.readLine()) != null) {
				int index = line.indexOf("<");

				if(index > 0 && line.indexOf(">:", index + 1) > 0) {
					int end = line.indexOf(')', index);

					if(end > 0) {
						String line2 = line.substring(index, end);

						if(line2.startsWith("<cmd>:")) {
							line2 = line2.substring(6);
						}

						vect.addElement(line2);
					}
				}
			}

			StringBuffer details = new StringBuffer();

			for(int i = 0; i < vect.size(); i++) {
				if(i > 0) {
					details.append(" " + Catalog.getString("called from line"));
				}
				else {
					details.append(" " + Catalog.getString("at line"));
				}

				details.append(" " + vect.elementAt(i));
			}

			// Every script failure, including an Error, is rethrown as a RuntimeException whose
			// message joins the cause with "at line ... called from line ...", innermost frame
			// first.
			throw new RuntimeException("(" + t.getMessage() + ") " + details);
		}
		finally {
			// The swapped parents must be put back even when the script throws, or later lookups
			// would walk the reversed chain.
			if(initScope) {
				topscope.setParentScope(t_parent);
				rscope.setParentScope(r_parent);
			}

			Context.exit();
		}
	}

	/**
	 * Get javascript scriptable object representing a java object.
	 * @param obj the specified java object.
	 * @return a scriptable object if found, otherwise <code>null</code>.
	 */
	public Scriptable getScriptable(Object obj, Scriptable scope) {
		Context cx = Context.enter();
		scope = scope == null ? rscope : scope;

		try {
			// A null object means the scope itself; a found plain Java value is wrapped so it can
			// be browsed like any other scriptable.
			if(obj == null) {
				return scope;
			}

			Object e = findObject(obj, scope, new Vector());

			if(e == Undefined.instance || e == Scriptable.NOT_FOUND) {
				return null;
			}

			if(e instanceof Scriptable) {
				return (Scriptable) e;
			}
			else if(e == null) {
				return null;
			}

			return new NativeJavaObject(rscope, e, e.getClass());
		}
		finally {
			Context.exit();
		}
	}

	private Object findObject(Object obj, Scriptable scope, Vector vect) {
		// The visited list stops the search when prototype and parent chains form a cycle, which
		// can happen once setParent or the init-scope swap relinks the scopes.
		if(scope == null || vect.indexOf(scope) >= 0) {
			return Scriptable.NOT_FOUND;
		}

		vect.addElement(scope);
		Object e = Scriptable.NOT_FOUND;

		// first look in local scope
		if(obj instanceof Integer) {
			e = scope.get(((Integer) obj).intValue(), scope);
		}
		else {
			try {
				e = scope.get(obj.toString(), scope);
			}
			catch(NoClassDefFoundError ex) {
				return Scriptable.NOT_FOUND;
			}
		}

		if(e != Undefined.instance && e != Scriptable.NOT_FOUND) {
			return e;
		}

		// then look in prototype
		e = findObject(obj, scope.getPrototype(), vect);

		if(e != Undefined.instance && e != Scriptable.NOT_FOUND) {
			return e;
		}

		// then look in parent
		return findObject(obj, scope.getParentScope(), vect);
	}

	/**
	 * Create a scope for the specified container.
	 * @param container the specified fixed container.
	 * @return a scriptable scope containing all the elements in the
	 * container as well as all the global level variables.
	 * @exception Exception if there is a javascript exception.
	 */
	public Scriptable newScope(FixedContainer container) throws Exception {
		Context cx = Context.enter();
		Scriptable scope = cx.newObject(rscope);

		for(int i = 0; i < container.getElementCount(); i++) {
			addElement(scope, container.getElement(i));
		}

		scope.setParentScope(rscope);
		Context.exit();

		return scope;
	}

	/**
	 * Put a java variable to the javascript scope.
	 * @param name the specified name of the variable.
	 * @param value the specified value of the variable.
	 */
	public void put(String name, Object value) {
		// wrap variable tables so their members can be accessed
		if(value instanceof VariableTable) {
			rscope.put(name, rscope, new VariableScriptable((VariableTable) value));
		}
		else {
			rscope.put(name, rscope, value);
		}
	}

	/**
	 * Remove a java variable from the javascript scope.
	 * @param name the specified name of the variable.
	 */
	public void remove(String name) {
		rscope.delete(name);
	}

	/**
	 * Get all ids of the specified java object.
	 * @param obj the specified java object.
	 * @param parents flag to search hierarchy or not.
	 */
	public Object[] getIds(Object obj, Scriptable rscope, boolean parents) {
		Context cx = Context.enter();
		Scriptable scope = getScriptable(obj, rscope);

		Set result = new HashSet();

		findIds(scope, result, new HashSet(), parents);

		Object ret[] = result.toArray(new Object[result.size()]);
		Tool.qsort(ret, true);

		Context.exit();
		return ret;
	}

	private void findIds(Scriptable scope, Set result, Set visited, boolean parents) {
		if(scope == null) {
			return;
		}

		if(visited.contains(scope)) {
			return;
		}

		visited.add(scope);

		Object[] ids = scope.getIds();

		for(int i = 0; i < ids.length; i++) {
			if(	ids[i] instanceof String) {
				Object obj = scope.get((String) ids[i], scope);

				if(obj instanceof Scriptable) {
					Scriptable sc = (Scriptable) obj;

					if(sc instanceof Function) {
						ids[i] = toFunction(ids[i]);
					}
					else if(sc instanceof ArrayObject) {
						ids[i] = toArray(ids[i]);
					}
				}
			}
			result.add(ids[i]);
		}

		findIds(scope.getPrototype(), result, visited, parents);

		if(parents) {
			findIds(scope.getParentScope(), result, visited, parents);
		}
	}

	/**
	 * Translate a name to a function name.
	 */
	protected String toFunction(Object id) {
		return id + "()";
	}

	/**
	 * Translate a name to an array name.
	 */
	protected String toArray(Object id) {
		return id + "[]";
	}

	/**
	 * Retrieve the class type of the specified attribute of the
	 * specified scriptable object.
	 */
	public Class getType(Object id, Scriptable obj) {
		if(obj instanceof ArrayObject) {
			return ((ArrayObject) obj).getType();
		}
		else if(obj instanceof SectionBandScriptable) {
			return ((SectionBandScriptable) obj).getType((String) id, obj);
		}
		else if(obj instanceof ElementScriptable) {
			return ((ElementScriptable) obj).getType((String) id, obj);
		}

		return null;
	}

	/**
	 * Create a new instance (by calling the empty constructor) of the
	 * specified class.
	 * @param cls the specified class name.
	 * @exception Exception if unable to create the object instance.
	 */
	public static Object newInstance(String cls) throws Exception {
		return Class.forName(cls).newInstance();
	}

	/**
	 * Get the image given a image argument.
	 */
	public static Image getImage(Object arg) {
		Image img = null;
		ImageLocation loc = null;
		Object obj = unwrap(arg);

		if(obj instanceof String || obj instanceof URL) {
			InputStream in = null;

			try {
				// A string with "://" after its first character is opened as a URL; otherwise a
				// local file is tried first and then a classpath resource of the same name.
				if(obj instanceof String && obj.toString().indexOf("://") > 0) {
					loc = new ImageLocation(".");
					loc.setPath(obj.toString());
					loc.setPathType(4);

					obj = new URL((String) obj);
					in = ((URL) obj).openStream();
				}
				else if(obj instanceof String) {
					String file = (String) obj;

					if(new File(file).exists()) {
						in = new FileInputStream(file);
						loc = new ImageLocation(".");
						loc.setPath(file);
						loc.setPathType(1);
					}
					else {
						in = (scriptEngineClass == null ?
							 (scriptEngineClass = classForName(
								 "fendato.report.script.ScriptEngine")) :
							 scriptEngineClass).getResourceAsStream(file);
						loc = new ImageLocation(".");
						loc.setPath(file);
						loc.setPathType(3);
					}
				}
				else {
					in = ((URL) obj).openStream();
				}
			}
			catch(Throwable t) {
			}

			if(in != null) {
				img = Common.getImage(in);
			}
			else if(obj instanceof String) {	// ascii85/hex
				String text = (String) obj;
				boolean ishex = true;

				text = Tool.replace(text, "\n", "");

				// Only the first 100 characters, after newlines are removed, decide between hex
				// and ascii85; text whose first 100 characters are all hex digits is decoded as
				// hex.
				for(int i = 0; i < text.length() && i < 100; i++) {
					char ch = Character.toUpperCase(text.charAt(i));

					if(Character.isDigit(ch) || ((ch >= 'A') && (ch <= 'F'))) {
						continue;
					}

					ishex = false;
					break;
				}

				byte[] data = null;

				if(ishex) {
					data = Encoder.decodeAsciiHex(text);
				}
				else {
					data = Encoder.decodeAscii85(text);
				}

				img = Common.getImage(new ByteArrayInputStream(data));
			}
		}
		else if(obj instanceof byte[]) {
			img = Common.getImage(new ByteArrayInputStream((byte[]) obj));
		}
		else if(obj instanceof Image) {
			img = (Image) obj;
		}

		if(img != null) {
			Common.waitForImage(img);
		}
		else {
			ReportLog.print("Image failed to load: " + obj, 4);
		}

		try {
			// A known source location wraps the image in a MetaImage, so callers may get a
			// MetaImage rather than the plain decoded Image.
			if(loc != null) {
				MetaImage mimg = new MetaImage(loc);
				mimg.setImage(img);
				img = mimg;
			}
		}
		catch(Exception ex) {
			ReportLog.print(ex, 4);
		}

		return img;
	}

	/**
	 * Test if the argument is null or undefined.
	 */
	public static boolean isNull(Object arg) {
		// Both the shared Undefined instance and any other Undefined object count as null.
		return arg == null || arg == Undefined.instance || arg instanceof Undefined;
	}

	/**
	 * Check if an object is an array.
	 * @param obj the specified object.
	 * @return <tt>true</tt> if if is an array, <tt>false</tt> otherwise.
	 */
	public static boolean isArray(Object obj) {
		return PropertyDescriptor.isArray(obj);
	}

	/**
	 * Check if an object is a date.
	 */
	public static boolean isDate(Object arg) {
		return getDate(arg) != null;
	}

	/**
	 * Check if an object is a number.
	 */
	public static boolean isNumber(Object arg) {
		return unwrap(arg) instanceof Number;
	}

	/**
	 * Convert a date to a formatted string.
	 */
	public static String formatDate(Object date, String format) {
		Date date2 = getDate(date);
		SimpleDateFormat datefmt = new SimpleDateFormat(format);

		// A non-date argument gives the string "NaD" instead of throwing.
		return date2 != null ? datefmt.format(date2) : "NaD";
	}

	/**
	 * Set a java package for the current environment. This package name is
	 * allowed to be used in the scripts written in the current environment.
	 */
	public static void registerPackage(String pkg) {
		ReportKey key = KeyRing.getKey();
		Scriptable globalScope = (Scriptable) globalscopes.get(key);
		registerPackage(pkg, globalScope);
	}

	/**
	 * Register a java package in the specified scriptable object.
	 *
	 * @param pkg the specified package name.
	 * @param scope the subject object.
	 */
	public static void registerPackage(String pkg, Scriptable scope) {
		int index = pkg.indexOf('.');

		if(index > 0) {
			pkg = pkg.substring(0, index);
		}

		try {
			scope.put(pkg, scope, new NativeJavaPackage(pkg));
		}
		catch(Exception ex) {
			ReportLog.print(ex, 4);
		}
	}

	/**
	 * Convert a double to a formatted string.
	 */
	public static String formatNumber(double date, String format) {
		return new DecimalFormat(format).format(date);
	}

	/**
	 * Parse a string into a date, time if the second parameter is true.
	 */
	public static Date parseDate(String date, boolean time) {
		// Dates are parsed in the default locale's default date style, and a parse failure returns
		// null.
		if(!time) {
			try {
				DateFormat datefmt= DateFormat.getDateInstance();
				return datefmt.parse(date);
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}

			return null;
		}
		else {
			// Time strings are tried in LONG, then MEDIUM, then SHORT format of the default
			// locale; only the last failure is logged, and the method then returns null.
			DateFormat datefmt= DateFormat.getTimeInstance(DateFormat.LONG);

			try {
				return datefmt.parse(date);
			}
			catch(Exception e) {
			}

			datefmt= DateFormat.getTimeInstance(DateFormat.MEDIUM);

			try {
				return datefmt.parse(date);
			}
			catch(Exception e) {
			}

			datefmt= DateFormat.getTimeInstance(DateFormat.SHORT);

			try {
				return datefmt.parse(date);
			}
			catch(Exception e) {
				ReportLog.print(e, 4);
				return null;
			}
		}
	}

	/**
	 * Add a date type to a date object.
	 */
	public static Date dateAdd(String type, int number, Object obj) {
		Date date = getDate(obj);

		if(date != null) {
			GregorianCalendar c = new GregorianCalendar();
			// Unknown type codes fall back to DAY_OF_YEAR, so an unrecognised code adds days.
			int style = getDateInterval(type);

			// add quarters
			if(type.equals("q")) {
				// Quarters are added as months, so dateAdd("q", 2, d) moves d forward 6 months;
				// the interval for "q" is MONTH.
				number *= 3;
			}

			c.setTime(date);
			c.add(style, number);

			return c.getTime();
		}

		return null;
	}

	/**
	 * Get the difference of two dates.
	 */
	public static double dateDiff(String type, Object date1, Object date2) {
		Date first = getDate(date1);
		Date second = getDate(date2);

		if(first != null && second != null) {
			if(type.equals("y") || type.equals("d")) {
				// Only "yyyy", "q" and "m" go by calendar fields; "y" and "d" count whole 24-hour
				// blocks of elapsed milliseconds, truncated toward zero, so one day minus one
				// second gives 0 and a negative span gives a negative count.
				return (second.getTime() - first.getTime()) / (86400L * 1000);
			}
			else if(type.equals("w") || type.equals("ww")) {
				return (second.getTime() - first.getTime()) / (7 * 86400L * 1000);
			}
			else if(type.equals("h")) {
				return (second.getTime() - first.getTime()) / (3600L * 1000);
			}
			else if(type.equals("n")) {
				return (second.getTime() - first.getTime()) / (60L * 1000);
			}
			else if(type.equals("s")) {
				return (second.getTime() - first.getTime()) / 1000L;
			}

			GregorianCalendar c1 = new GregorianCalendar();
			GregorianCalendar c2 = new GregorianCalendar();
			int style = getDateInterval(type);

			c1.setTime(first);
			c2.setTime(second);

			if(type.equals("yyyy")) {
				return c2.get(style) - c1.get(style);
			}
			else if(type.equals("q") || type.equals("m")) {
				// Months between dates ignore the day of month: 31 January to 1 March of the same
				// year gives 2 - 0 + 0 * 12 = 2 months, and "q" then truncates 2 / 3 to 0
				// quarters.
				int m = c2.get(style) - c1.get(style) +
					(c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12;

				if(type.equals("q")) {
					m /= 3;
				}

				return m;
			}
		}

		// Returned when either argument is not a date, and also for any type code not handled
		// above, so an unknown code reads as no difference.
		return 0;
	}

	/**
	 * Get the desired part of a date.
	 */
	public static int datePart(String type, Object date) {
		Date date2 = getDate(date);

		if(date2 != null) {
			GregorianCalendar c = new GregorianCalendar();
			int style = getDateInterval(type);

			c.setTime(date2);

			// The value is the raw Calendar field: for "m" January is 0, for "w" Sunday is 1, and
			// for "h" the hour is on the 12-hour clock.
			return c.get(style);
		}

		return 0;
	}

	/**
	 * Trim leading and following spaces.
	 */
	public static String trim(String str) {
		return str.trim();
	}

	/**
	 * Trim leading spaces.
	 */
	public static String ltrim(String str) {
		int index = 0;

		// Character.isSpace tests only a small fixed set of whitespace characters, unlike trim,
		// which removes every character up to and including the space.
		while(index < str.length() && Character.isSpace(str.charAt(index))) {
			index++;
		}

		return index > 0 ? str.substring(index) : str;
	}

	/**
	 * Trim trailing spaces.
	 */
	public static String rtrim(String str) {
		int index = str.length() - 1;

		while(index >= 0 && Character.isSpace(str.charAt(index))) {
			index--;
		}

		// An all-space string ends with index -1, so substring(0, 0) returns an empty string.
		return str.substring(0, index + 1);
	}

	/**
	 * Split a string by a delimiter (a space if not given), with an
	 * optional limit on the number of items.
	 */
	public static String[] split(String str, Object delimArg, Object limitArg) {
		Object delimiter = unwrap(delimArg);
		// A missing delimiter means a single space, and a missing limit is -1. A one-character
		// delimiter goes to the char split, a longer one to the string split, and a non-string
		// delimiter fails on the cast.
		if (delimiter == null) {
			delimiter = " ";
		}
		int limit = -1;
		Object ol = unwrap(limitArg);
		if (ol != null) {
			limit = ((Number) ol).intValue();
		}
		return ((String) delimiter).length() == 1 ?
			Tool.split(str, ((String) delimiter).charAt(0), limit) :
			Tool.split(str, (String) delimiter, limit);
	}

	/**
	 * Log the specified value to the log subsystem.
	 */
	public static void log(Object val) {
		val = unwrap(val);
		ReportLog.print("" + val, 4);
	}

	/**
	 * Get the date value represented by the object.
	 */
	public static Date getDate(Object obj) {
		// Scripted dates are converted through unwrap, so a JavaScript Date and a wrapped
		// java.util.Date are both accepted; strings are never parsed here.
		obj = unwrap(obj);

		if(obj instanceof Date) {
			return (Date) obj;
		}

		return null;
	}

	/**
	 * Get the date style associated with a style code name.
	 */
	private static int getDateInterval(String type) {
		// DAY_OF_YEAR is the default for any unknown code, so callers never get an invalid
		// calendar field.
		int style = Calendar.DAY_OF_YEAR;

		if(type.equals("yyyy")) {
			style = Calendar.YEAR;
		}
		else if(type.equals("q")) {
			style = Calendar.MONTH;
		}

		else if(type.equals("m")) {
			style = Calendar.MONTH;
		}
		else if(type.equals("y")) {
			style = Calendar.DAY_OF_YEAR;
		}
		else if(type.equals("d")) {
			style = Calendar.DATE;
		}
		else if(type.equals("w")) {
			style = Calendar.DAY_OF_WEEK;
		}
		else if(type.equals("ww")) {
			style = Calendar.WEEK_OF_YEAR;
		}
		else if(type.equals("h")) {
			style = Calendar.HOUR;
		}
		else if(type.equals("n")) {
			style = Calendar.MINUTE;
		}
		else if(type.equals("s")) {
			style = Calendar.SECOND;
		}

		return style;
	}

	/**
	 * Finalize (release resources) all the objects in the scripting scope.
	 */
	public void finalize() {
		delete(rscope);
		delete(topscope);

		topscope = null;
		rscope = null;
	}

	// add all the elements to the scriptable scope
	private void addElements(Scriptable scope, Vector elems) {
		for(int i = 0; i < elems.size(); i++) {
			addElement(scope, (ReportElement) elems.elementAt(i));
		}
	}

	// add all the elements to the scriptable scope
	private void addElements(Scriptable scope, SectionLens lens) {
		SectionBand[] bands;

		if((bands = lens.getSectionHeader()) != null) {
			addElements(scope, bands);
		}

		if((bands = lens.getSectionFooter()) != null) {
			addElements(scope, bands);
		}

		Object obj = lens.getSectionContent();

		if(obj instanceof SectionLens) {
			addElements(scope, (SectionLens) obj);
		}
		else if(obj instanceof SectionBand[]) {
			addElements(scope, (SectionBand[]) obj);
		}
	}

	/**
	 * Add all the elements to the scriptable scope.
	 */
	private void addElements(Scriptable scope, SectionBand[] bands) {
		for(int i = 0; i < bands.length; i++) {
			addElements(scope, bands[i]);
		}
	}

	// add all the elements to the scriptable scope
	private void addElements(Scriptable scope, FixedContainer container) {
		for(int i = 0; i < container.getElementCount(); i++) {
			addElement(scope, container.getElement(i));
		}
	}

	// add all the elements to the scriptable scope
	private void addElements(Scriptable scope, PageLayout layout) {
		PageArea[] areas = layout.getPageAreas();

		for(int i = 0; i < areas.length; i++) {
			FixedContainer cont = areas[i].getElements();

			if(cont != null) {
				addElements(scope, cont);
			}
		}
	}

	/**
	 * Add an element to the scriptable scope.
	 */
	private void addElement(Scriptable scope, ReportElement elem) {
		ElementScriptable scriptable = null;

		// Order matters: subclasses must be tested before their superclasses, since the first
		// instanceof that matches picks the prototype to clone.
		if(elem instanceof RadioButtonElement)
			scriptable = (RadioButtonScriptable) radioButtonPrototype.clone();
		else if(elem instanceof CheckBoxElement)
			scriptable = (CheckBoxScriptable) checkBoxPrototype.clone();
		else if(elem instanceof ChoiceElement)
			scriptable = (ChoiceScriptable) choicePrototype.clone();
		else if(elem instanceof ListElement)
			scriptable = (ListScriptable) listPrototype.clone();
		else if(elem instanceof ImageButtonElement)
			scriptable = (ImageButtonScriptable) imageButtonPrototype.clone();
		else if(elem instanceof TextAreaElement)
			scriptable = (TextAreaScriptable) textAreaPrototype.clone();
		else if(elem instanceof DateComboElement)
			scriptable = (DateComboScriptable) dateComboPrototype.clone();
		else if(elem instanceof TextFieldElement)
			scriptable = (TextFieldScriptable) textFieldPrototype.clone();
		else if(elem instanceof ButtonElement)
			scriptable = (ButtonScriptable) buttonPrototype.clone();
		else if(elem instanceof ChartElement)
			scriptable = (ChartScriptable) chartPrototype.clone();
		else if(elem instanceof TextBoxElement)
			scriptable = (TextBoxScriptable) textBoxPrototype.clone();
		else if(elem instanceof HeadingElement)
			scriptable = (HeadingScriptable) headingPrototype.clone();
		else if(elem instanceof TextElement)
			scriptable = (TextScriptable) textPrototype.clone();
		else if(elem instanceof CondPageBreakElement)
			scriptable = (CondPageBreakScriptable) condPageBreakPrototype.clone();
		else if(elem instanceof FormElement)
			scriptable = (FormScriptable) formPrototype.clone();
		else if(elem instanceof NewlineElement)
			scriptable = (NewlineScriptable) newlinePrototype.clone();
		else if(elem instanceof SectionElement) {
			scriptable = (SectionScriptable) sectionPrototype.clone();
			// A section's band elements are added to the same flat scope as the section itself, so
			// their ids share one namespace with every other element.
			addElements(scope, ((SectionElement) elem).getSection());
		}
		else if(elem instanceof SeparatorElement)
			scriptable = (SeparatorScriptable) separatorPrototype.clone();
		else if(elem instanceof SpaceElement)
			scriptable = (SpaceScriptable) spacePrototype.clone();
		else if(elem instanceof TOCElement)
			scriptable = (TOCScriptable) tocPrototype.clone();
		else if(elem instanceof TabElement)
			scriptable = (TabScriptable) tabPrototype.clone();
		else if(elem instanceof TableElement)
			scriptable = (TableScriptable) tablePrototype.clone();
		else if(elem instanceof PainterElement)
			scriptable = (PainterScriptable) painterPrototype.clone();
		else if(elem instanceof SubreportElement)
			scriptable = (SubreportScriptable) subreportPrototype.clone();
		else if(elem instanceof BeanElement)
			scriptable = (BeanScriptable) beanPrototype.clone();
		else {
			// Edit regions and page layouts add their children to the same scope and still get a
			// generic ElementScriptable for themselves.
			if(elem instanceof EditRegionElement) {
				EditRegionElement eproto = (EditRegionElement) elem;

				for(int i = 0; i < eproto.getElementCount(); i++) {
					addElement(scope, eproto.getElement(i));
				}
			}
			else if(elem instanceof PageLayoutElement) {
				addElements(scope, ((PageLayoutElement) elem).getPageLayout());
			}

			scriptable = (ElementScriptable) elementPrototype.clone();
		}

		scriptable.setElement(elem);
		scriptable.setParentScope(scope);

		// the id of object is used in the report.
		String id = toIdentifier(elem.getID());
		scope.put(id, scope, scriptable);

		// add the element using its real id, to make sure it works when
		// the java id is different from javascript identifier.
		if(!id.equals(elem.getID())) {
			scope.put(elem.getID(), scope, scriptable);
		}
	}

	private static void addFields(Scriptable obj, Class cls) throws Exception {
		Field[] fields = cls.getFields();

		for(int i = 0; i < fields.length; i++) {
			int mod = fields[i].getModifiers();

			// Only public static final fields are copied, as constants taken from the class at
			// scope creation time.
			if(	Modifier.isPublic(mod) &&
				Modifier.isStatic(mod) &&
				Modifier.isFinal(mod)) {
				obj.put(fields[i].getName(), obj, fields[i].get(null));
			}
		}
	}

	private String toIdentifier(String name) {
		return name.replace(' ', '_');
	}

	/**
	 * Delete the specified scope. To resolve circular references, mark
	 * all the parrent and child relationship as null.
	 */
	private void delete(Scriptable scope) {
		if(scope == null) {
			return;
		}

		Context.enter();

		try {
			if(scope instanceof Undefined) {
				return;
			}

			// clear parent relation to avoid cyclic reference and improve GC
			scope.setPrototype(null);
			scope.setParentScope(null);

			if(scope instanceof ElementScriptable) {
				((ElementScriptable) scope).delete();
			}
			else if(scope instanceof ScriptableObject) {
				Object[] ids = scope.getIds();

				for(int i = 0; i < ids.length; i++) {
					Scriptable property = null;
					Number idn = null;

					if(ids[i] instanceof Integer) {
						idn = (Integer) ids[i];
						Object obj = scope.get(idn.intValue(), scope);

						if(obj instanceof Scriptable) {
							property = (Scriptable) obj;
							scope.delete(idn.intValue());
						}
					}
					else if(ids[i] instanceof String) {
						Object obj = scope.get((String) ids[i], scope);

						if(obj instanceof Scriptable) {
							property = (Scriptable) obj;
							scope.delete((String) ids[i]);
						}
					}

					// Only element scriptables are deleted recursively; other nested Scriptable
					// values are removed from the scope but left as they are.
					if(property instanceof ElementScriptable) {
						delete(property);
					}
				}
			}
		}
		finally {
			Context.exit();
		}
	}

	public static Object unwrap(Object value) {
		// unwrap wrapped java value (Date, etc)
		if(value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}

		// special handle javascript Date, convert to java Date
		if(value instanceof Scriptable && "Date".equals(((Scriptable) value).getClassName())) {
			// A JavaScript Date is turned into a java.util.Date from its millisecond value; a NaN
			// date's value becomes 0 through longValue.
			Number ts = (Number) ((Scriptable) value).getDefaultValue(
				Double.TYPE);

			value = new Date(ts.longValue());
		}

		return value instanceof Undefined ? null : value;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Global scope, returning undefined for missing properties.
	 */
	public static class GlobalScope extends ScriptableObject {
		@Override
		public String getClassName() {
			return "GlobalScope";
		}

		@Override
		public Object get(String id, Scriptable start) {
			Object obj = super.get(id, start);

			// Missing globals read as undefined rather than NOT_FOUND, so a reference to an
			// unknown name gives undefined instead of a reference error.
			if(obj == NOT_FOUND) {
				obj = Context.getUndefinedValue();
			}

			return obj;
		}

		@Override
			public Object[] getIds() {
			return this.getAllIds();
		}
	}

	/**
	 * Engine scope, initialized for each report sheet.
	 */
	public static class EngineScope extends ImporterTopLevel {
		ReportSheet report;
		Properties principal = new Properties(); // the user the report runs for

		public EngineScope(ReportSheet report) {
			this.report = report;
			put("stylesheet", this, report);
			put("reportsheet", this, report);
			put("docInfo", this, new DocInfoScriptable(report));
			put("runningTotal", this, new RunningTotalScriptable(report));

			put("principal", this, principal);

			try {
				put("runQuery", this, new FunctionObject("runQuery",
					(engineScopeClass == null ?
					(engineScopeClass = classForName(
					"fendato.report.script.ScriptEngine$EngineScope")) :
					engineScopeClass).getMethod("runQuery",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass,
						objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass}),
					this));
				put("addParameter", this, new FunctionObject("addParameter",
					(engineScopeClass == null ?
					(engineScopeClass = classForName(
					 "fendato.report.script.ScriptEngine$EngineScope")) :
					 engineScopeClass).getMethod("addParameter",
						new Class[] {	stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass,
							objectClass == null ? (objectClass = classForName(
							"java.lang.Object")) : objectClass,
							stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass,
										stringClass == null ?
										(stringClass = classForName(
											"java.lang.String")) :
										stringClass,
						Boolean.TYPE}),
					this));
			}
			catch(Exception e) {
				ReportLog.print(e, 4);
			}
		}

		/**
		 * Get a property of the scope; the principal has the locale the
		 * report runs in, read again at each run.
		 */
		@Override
		public Object get(String name, Scriptable start) {
			if(name.equals("principal")) {
				Locale locale = report.getLocale();

				principal.setProperty("locale", (locale == null) ?
					Locale.getDefault().toString() : locale.toString());
			}

			return super.get(name, start);
		}

		/**
		 * Run a query with variables.
		 * @param name query name or its source code.
		 * @param varspecs name/value pairs of the parameters and variables.
		 */
		public Object runQuery(String name, Object varspecs) {
			VariableTable vars = new VariableTable();

			try {
				// A VariableTable is used as is. A script array is read as [[name, value], ...]
				// until the first missing index; pairs with a null name or value are skipped, and
				// non-array entries are only logged.
				if(unwrap(varspecs) instanceof VariableTable) {
					vars = (VariableTable) unwrap(varspecs);
				}
				else if(varspecs instanceof Scriptable) {
					Scriptable sarr = (Scriptable) varspecs;

					for(int i = 0; sarr.has(i, sarr); i++) {
						Object elem = sarr.get(i, sarr);

						if(elem instanceof Scriptable) {
							Scriptable spec = (Scriptable) elem;

							if(spec.has(1, spec)) {
								Object key = unwrap(spec.get(0, spec));
								Object val = unwrap(spec.get(1, spec));

								if(key != null && val != null) {
									vars.put(key.toString(), val);
								}
							}
						}
						else {
							ReportLog.print("Parameter should be passed in as \narray of pairs!", 4);
						}
					}
				}

				XSessionManager sm = XSessionManager.getSessionManager();
				XQuery query = report.getQuery(name);

				XNode root;

				// A name that matches a query defined in the report runs that query; otherwise the
				// name itself is passed to the data service as query text.
				if (query != null) {
					root = sm.getDataService().execute(sm.getSession(), query, vars);
				}
				else {
					root = sm.getDataService().execute(sm.getSession(), name, vars);
				}

				XNodeTableLens lens = new XNodeTableLens(root);
				return new TableArray(lens);
			}
			catch(Throwable ex) {
				ReportLog.print(ex, 4);
			}

			return Undefined.instance;
		}

		/**
		 * Add a parameter to the sheet.
		 * @param name the parameter name.
		 * @param value the parameter value.
		 * @param type parameter value data type.
		 * @param label label for prompting user for the parameter.
		 * @param hidden true to not prompt the user for the parameter.
		 */
		public void addParameter(String name, Object value, String type,
			String label, boolean hidden) {
			UserVariable var = new UserVariable(name);
			value = unwrap(value);

			try {
				// A null type means "string"; a type code XSchema does not recognise is logged and
				// the parameter is not added.
				if(type == null) {
					type = "string";
				}

				// validate the type code (ret null for invalid type)
				XTypeNode type2 = XSchema.createPrimitiveType(type);

				if(type2 == null) {
					ReportLog.print("Invalid type code: " + type,
						4);
					return;
				}

				XValueNode valueChild = (XValueNode) type2.newInstance();
				valueChild.setValue(value);
				var.setValueNode(valueChild);

				var.setAlias(label);
				var.setTypeNode(type2);
				// The parameter is prompted for unless hidden is true.
				var.setPrompt(!hidden);

				report.addParameter(var);
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}

		@Override
		public String getClassName() {
			return "Engine";
		}
	}
}

package fendato.report;

import fendato.report.internal.KeyRing;
import fendato.report.internal.ReportKey;
import fendato.report.io.Builder;
import fendato.report.style.XTableStyle;
import fendato.uql.util.XUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The library manager manages the report library, including table styles, scripts
 * and report beans.
 * The library file is named 'stylereport.srl' by default, which is a zip file,
 * with style names correspond to file names in style/directory; bean names
 * correspond to file names in bean/directory; and script correspond to files in
 * script/directory.
 */
public class LibManager {
	/**
	 * Generated on bean removed.
	 */
	public static final int BEAN_REMOVED = 1;
	/**
	 * Generated on bean added.
	 */
	public static final int BEAN_ADDED = 2;
	/**
	 * Generated on bean modified.
	 */
	public static final int BEAN_MODIFIED = 1 << 2;
	/**
	 * Generated on table style removed.
	 */
	public static final int STYLE_REMOVED = 1 << 4;
	/**
	 * Generated on table style added.
	 */
	public static final int STYLE_ADDED = 1 << 5;
	/**
	 * Generated on table style modified.
	 */
	public static final int STYLE_MODIFIED = 1 << 6;
	/**
	 * Generated on script removed.
	 */
	public static final int SCRIPT_REMOVED = 1 << 8;
	/**
	 * Generated on script added.
	 */
	public static final int SCRIPT_ADDED = 1 << 9;
	/**
	 * Generated on script modified.
	 */
	public static final int SCRIPT_MODIFIED = 1 << 10;
	/**
	 * Generated on parameter sheet removed.
	 */
	public static final int PARAMETER_SHEET_REMOVED = 1 << 12;
	/**
	 * Generated on parameter sheet added.
	 */
	public static final int PARAMETER_SHEET_ADDED = 1 << 13;
	/**
	 * Generated on parameter sheet modified.
	 */
	public static final int PARAMETER_SHEET_MODIFIED = 1 << 14;
	/**
	 * Generated on meta-template removed.
	 */
	public static final int META_REPORT_REMOVED = 1 << 16;
	/**
	 * Generated on meta-template added.
	 */
	public static final int META_REPORT_ADDED = 1 << 17;
	/**
	 * Generated on meta-template modified.
	 */
	public static final int META_REPORT_MODIFIED = 1 << 18;

	/**
	 * Get the library manager for the current report key. If there is none
	 * yet, one is created and initialized.
	 *
	 * @return the library manager object.
	 */
	public static LibManager getManager() {
		// Managers are kept per ReportKey, so each key gets its own library. The new manager is
		// stored in the map before initialize() runs.
		ReportKey key = KeyRing.getKey();
		LibManager manager = (LibManager) managermap.get(key);

		if(manager == null) {
			manager = new LibManager();
			managermap.put(key, manager);
			manager.initialize();
		}

		return manager;
	}

	/**
	 * Initialize the library manager based on "stylereport.library.path"
	 * or "stylereport.library.file" properties.
	 * @see ReportEnv
	 */
	private synchronized void initialize() {
		if(inited) {
			return;
		}

		// Everything is cleared first so that reload() starts from an empty library rather than
		// merging into the old one.
		beans.clear();
		parameterSheets.clear();
		metaReports.clear();
		styles.clear();
		scripts.clear();
		vbscripts.clear();
		beancomments.clear();
		parametercomments.clear();
		metacomments.clear();
		stylecomments.clear();
		scriptcomments.clear();
		vbscriptcomments.clear();
		version = "";

		try {
			String lpath = ReportEnv.getProperty("stylereport.library.path");
			String location = ReportEnv.getPath("stylereport.library.file",
												"stylereport.srl");

			// the listed file may be a ; separated list, treat it as a path
			if(lpath == null && location.indexOf(';') >= 0) {
				lpath = location;
				location = null;
			}

			// load the libraries in lpath
			if(lpath != null) {
				StringTokenizer tokens = new StringTokenizer(lpath, ";");

				while(tokens.hasMoreTokens()) {
					loadLibrary(tokens.nextToken());
				}
			}
			// or, we load the single file library 'location'
			else if(location != null) {
				loadLibrary(location);
			}

			// read built-in library
			if(version.compareTo("version5.1") < 0) {
				loadLibrary("/fendato/report/stylereport.srl");
			}

			// read $(sree_home)/ReportFiles/stylereport.srl
			String home = ReportEnv.getProperty("sree.home");

			// This library is skipped at design time. Otherwise it loads last, so its definitions
			// replace any earlier ones with the same name.
			if(home != null && !ReportEnv.isDesignTime()) {
				File location2 = new File(home + "/ReportFiles", "stylereport.srl");

				if(location2.exists()) {
					ReportLog.print("Loading library: " + location2, 2);

					try {
						InputStream istream = new BufferedInputStream(
							new FileInputStream(location2));

						loadLibrary(istream);
						istream.close();
					}
					catch(Exception ex2) {
						ReportLog.print(ex2, 4);
					}
				}
			}
		}
		catch(Exception ex) {
			ReportLog.print(ex, 4);
		}
		finally {
			// Set in finally, so a failed load still marks the manager ready and is not retried on
			// every getManager(). Only reload() clears it.
			inited = true;
		}
	}

	/**
	 * Load the library from an URL or file.
	 */
	public void loadLibrary(String ref) throws IOException {
		InputStream inputStream = XUtil.getInputStream(ref);

		if(inputStream != null) {
			ReportLog.print("Loading library from: " + ref, 2);
			loadLibrary(inputStream);
			inputStream.close();
		}
	}

	/**
	 * Load the library from an InputStream.
	 */
	public void loadLibrary(InputStream istream) throws IOException {
		// have to read entire file because if cannot backtrack in zip stream
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int cnt = 0;

		// Reads until read() returns 0 or less. The whole stream is buffered because each loader
		// below opens its own ZipInputStream over the same bytes, and a zip stream cannot be
		// rewound.
		while((cnt = istream.read(buf)) > 0) {
			bout.write(buf, 0, cnt);
		}

		byte[] bytes = bout.toByteArray();
		Object obj = null;

		// Five passes over one archive, each picking out only its own folder prefix. Only
		// loadStyles records the version entry.
		loadStyles(new ByteArrayInputStream(bytes));
		loadScripts(new ByteArrayInputStream(bytes));
		loadBeans(new ByteArrayInputStream(bytes));
		loadParameterSheets(new ByteArrayInputStream(bytes));
		loadMetaReports(new ByteArrayInputStream(bytes));
	}

	/**
	 * Load the styles in the library.
	 */
	private void loadStyles(InputStream istream) throws IOException {
		ZipInputStream zip = new ZipInputStream(istream);
		ZipEntry zipe = null;

		while((zipe = zip.getNextEntry()) != null) {
			String name = zipe.getName();
			String comment = zipe.getComment();

			// When a zip is read as a stream, entries come from their local headers, which do not
			// carry the entry comment. For that case save() also writes the comment as the extra
			// field, and it is read back from there.
			if(comment == null) {
				byte[] extra = zipe.getExtra();

				if(extra != null) {
					comment = new String(extra);
				}
			}

			// Any entry whose name starts with "version" sets the library version, and it is not a
			// style. When several libraries load, the last version entry seen wins.
			if(name.startsWith("version")) {
				version = name;
				continue;
			}

			try {
				// "style/" is 6 characters. An entry named exactly "style/" is a directory and is
				// skipped.
				if(name.startsWith("style/")) {
					name = name.substring(6);

					if(name.length() == 0) {
						continue;
					}

					// The zip stream is handed over while positioned at this entry, so the style
					// reads only this entry's data.
					XTableStyle style = XTableStyle.getXTableStyle(null,
						new LibManagerStyleStream(this, zip));

					// Later libraries replace earlier definitions with the same name. This is only
					// logged, not treated as an error.
					if(styles.get(name) != null) {
						ReportLog.print("Multiple table styles exist in libraries, " +
										"using the last style definition: " + name, 3);
					}

					style.setName(name);
					styles.put(name, style);

					if(comment != null) {
						stylecomments.put(name, comment);
					}
				}
			}
			catch(Exception ex) {
				ReportLog.print("Can't read a table style: " + name, 4);
				ReportLog.print(ex, 4);
			}
		}
	}

	/**
	 * Load the scripts in the library.
	 */
	private void loadScripts(InputStream istream) throws IOException {
		ZipInputStream zip = new ZipInputStream(istream);
		ZipEntry zipe = null;

		while((zipe = zip.getNextEntry()) != null) {
			String name = zipe.getName();
			String comment = zipe.getComment();

			if(comment == null) {
				byte[] extra = zipe.getExtra();

				if(extra != null) {
					comment = new String(extra);
				}
			}

			try {
				if(name.startsWith("script/") ||
				   name.startsWith("vbscript/")) {
					Hashtable scripts = null;
					Hashtable scriptcomments = null;

					// "vbscript/" does not start with "script", so this test separates the two
					// kinds. Java scripts strip 7 characters ("script/") and VB scripts strip 9
					// ("vbscript/").
					if(name.startsWith("script")) {
						name = name.substring(7);
						scripts = this.scripts;
						scriptcomments = this.scriptcomments;
					}
					else {
						name = name.substring(9);
						scripts = vbscripts;
						scriptcomments = vbscriptcomments;
					}

					if(name.length() == 0) {
						continue;
					}

					BufferedReader reader =
						new BufferedReader(new InputStreamReader(zip));
					StringBuffer buf = new StringBuffer();
					String line = null;

					// Every line, including the last, ends up ending in "\n", whatever line ending
					// the stored file used.
					while((line = reader.readLine()) != null) {
						buf.append(line + "\n");
					}

					if(scripts.get(name) != null) {
						ReportLog.print("Multiple scripts exist in libraries, " +
										"using the last function definition: " + name, 3);
					}

					scripts.put(name, buf.toString());

					if(comment != null) {
						scriptcomments.put(name, comment);
					}
				}
			}
			catch(Exception ex) {
				ReportLog.print("Can't read a report bean: " + name, 4);
				ReportLog.print(ex, 4);
			}
		}
	}

	/**
	 * Load report beans in the library.
	 */
	private void loadBeans(InputStream istream) throws IOException {
		ZipInputStream zip = new ZipInputStream(istream);
		ZipEntry zipe = null;

		while((zipe = zip.getNextEntry()) != null) {
			String name = zipe.getName();
			String comment = zipe.getComment();

			if(comment == null) {
				byte[] extra = zipe.getExtra();

				if(extra != null) {
					comment = new String(extra);
				}
			}

			try {
				if(name.startsWith("bean/")) {
					// "bean/" is 5 characters.
					name = name.substring(5);

					if(name.length() == 0) {
						continue;
					}

					Builder builder = Builder.getBuilder(Builder.TEMPLATE, new LibManagerBeanStream(this, zip));
					BeanSheet sheet = (BeanSheet) builder.read(".");

					// A null result from the builder skips the entry silently, without logging.
					if(sheet == null) {
						continue;
					}

					if(beans.get(name) != null) {
						ReportLog.print("Multiple beans exist in libraries, " +
										"using the last bean definition: " + name, 3);
					}

					beans.put(name, sheet);

					if(comment != null) {
						beancomments.put(name, comment);
					}
				}
			}
			catch(Exception ex) {
				ReportLog.print("Can't read a report bean: " + name, 4);
				ReportLog.print(ex, 4);
			}
		}
	}

	/**
	 * Load parameter sheets in the library.
	 */
	private void loadParameterSheets(InputStream istream) throws IOException {
		ZipInputStream zip = new ZipInputStream(istream);
		ZipEntry zipe = null;

		while((zipe = zip.getNextEntry()) != null) {
			String name = zipe.getName();
			String comment = zipe.getComment();

			if(comment == null) {
				byte[] extra = zipe.getExtra();

				if(extra != null) {
					comment = new String(extra);
				}
			}

			try {
				if(name.startsWith("parameterSheet/")) {
					// "parameterSheet/" is 15 characters.
					name = name.substring(15);

					if(name.length() == 0) {
						continue;
					}

					Builder builder = Builder.getBuilder(Builder.TEMPLATE, new LibManagerParameterSheetStream(this, zip));
					ParameterSheet sheet = (ParameterSheet) builder.read(".");

					if(sheet == null) {
						continue;
					}

					if(parameterSheets.get(name) != null) {
						ReportLog.print("Multiple parameter sheets exist in libraries, " +
										"using the last parameter sheet definition: " + name, 3);
					}

					parameterSheets.put(name, sheet);

					if(comment != null) {
						parametercomments.put(name, comment);
					}
				}
			}
			catch(Exception ex) {
				ReportLog.print("Can't read a parameter report : " + name, 4);
				ReportLog.print(ex, 4);
			}
		}
	}

	/**
	 * Load meta-report templates in the library.
	 */
	private void loadMetaReports(InputStream istream) throws IOException {
		ZipInputStream zip = new ZipInputStream(istream);
		ZipEntry zipe = null;

		while((zipe = zip.getNextEntry()) != null) {
			String name = zipe.getName();
			String comment = zipe.getComment();

			if(comment == null) {
				byte[] extra = zipe.getExtra();

				if(extra != null) {
					comment = new String(extra);
				}
			}

			try {
				if(name.startsWith("metaReport/")) {
					// "metaReport/" is 11 characters.
					name = name.substring(11);

					if(name.length() == 0) {
						continue;
					}

					Builder builder = Builder.getBuilder(Builder.TEMPLATE, new LibManagerMetaReportStream(this, zip));
					ReportSheet sheet = builder.read(".");

					if(sheet == null) {
						continue;
					}

					if(metaReports.get(name) != null) {
						ReportLog.print("Multiple meta-templates exist in libraries, " +
										"using the last meta-template definition: " + name, 3);
					}

					metaReports.put(name, sheet);

					if(comment != null) {
						metacomments.put(name, comment);
					}
				}
			}
			catch(Exception ex) {
				ReportLog.print("Can't read a meta report sheet : " + name, 4);
				ReportLog.print(ex, 4);
			}
		}
	}

	/**
	 * Check if the library manager is ready for operation.
	 */
	public boolean isReady() {
		return inited;
	}

	/**
	 * Reload the library.
	 * Reset the library then re-initialize it.
	 */
	public void reload() {
		inited = false;
		initialize();
	}

	/**
	 * Get an enumeration of bean names (String).
	 */
	public Enumeration getBeans() {
		return beans.keys();
	}

	/**
	 * Get a bean sheet by a given name.
	 */
	public BeanSheet getBean(String name) {
		return (BeanSheet) beans.get(name);
	}

	/**
	 * Set a bean in the library. The bean is replaced if it exists,
	 * otherwise a new bean is added.
	 */
	public void setBean(String name, BeanSheet bean) {
		// Replacing an existing bean stores the given object itself. Only a new bean is cloned, so
		// later edits to the caller's copy do not reach the library.
		int type = BEAN_ADDED;

		if(beans.containsKey(name)) {
			type = BEAN_MODIFIED;
		}
		else {
			// clone to isolate from report bean
			bean = (BeanSheet) bean.clone();
		}

		beans.put(name, bean);

		fireActionEvent(name, type);
	}

	/**
	 * Rename a bean. Its comment is automatically renamed if any.
	 */
	public void renameBean(String oname, String nname) {
		// An unknown old name is a no-op with no event. If the new name already exists, it is
		// overwritten.
		if(!beans.containsKey(oname)) {
			return;
		}

		Object obj = beans.get(oname);
		beans.remove(oname);
		beans.put(nname, obj);

		// rename comment
		String comment = (String) beancomments.get(oname);

		if(comment != null) {
			beancomments.put(nname, comment);
			beancomments.remove(oname);
		}

		// Only the new name is reported, as a modification. No removal event is fired for the old
		// name.
		fireActionEvent(nname, BEAN_MODIFIED);
	}

	/**
	 * Remove a bean.
	 */
	public void removeBean(String name) {
		// The bean's comment is kept, and the event fires even if the name was absent.
		beans.remove(name);
		fireActionEvent(name, BEAN_REMOVED);
	}

	/**
	 * Get the comment associated with a bean.
	 */
	public String getBeanComment(String name) {
		return (String) beancomments.get(name);
	}

	/**
	 * Set the comment assoicated with a bean.
	 */
	public void setBeanComment(String name, String comment) {
		if(comment == null) {
			beancomments.remove(name);
		}
		else {
			beancomments.put(name, comment);
		}
	}

	/**
	 * Get an enumeration of parameter sheet name (String).
	 */
	public Enumeration getParameterSheets() {
		return parameterSheets.keys();
	}

	/**
	 * Get a parameter report by a given name.
	 */
	public ParameterSheet getParameterSheet(String name) {
		return (ParameterSheet) parameterSheets.get(name);
	}

	/**
	 * Set a parameter report in the library. The parameter sheet is replaced if it exists,
	 * otherwise a new parameter sheet is added.
	 */
	public void setParameterSheet(String name, ParameterSheet sheet) {
		int type = PARAMETER_SHEET_ADDED;

		if(parameterSheets.containsKey(name)) {
			type = PARAMETER_SHEET_MODIFIED;
		}
		else {
			// clone to isolate from report sheet
			sheet = (ParameterSheet) sheet.clone();
		}

		parameterSheets.put(name, sheet);

		fireActionEvent(name, type);
	}

	/**
	 * Rename a parameter sheet. Its comment is automatically renamed if any.
	 */
	public void renameParameterSheet(String oname, String nname) {
		if(!parameterSheets.containsKey(oname)) {
			return;
		}

		Object obj = parameterSheets.get(oname);
		parameterSheets.remove(oname);
		parameterSheets.put(nname, obj);

		// rename comment
		String comment = (String) parametercomments.get(oname);

		if(comment != null) {
			parametercomments.put(nname, comment);
			parametercomments.remove(oname);
		}

		fireActionEvent(nname, PARAMETER_SHEET_MODIFIED);
	}

	/**
	 * Remove a parameter sheet.
	 */
	public void removeParameterSheet(String name) {
		parameterSheets.remove(name);
		fireActionEvent(name, PARAMETER_SHEET_REMOVED);
	}

	/**
	 * Get the comment associated with a parameter sheet.
	 */
	public String getParameterSheetComment(String name) {
		return (String) parametercomments.get(name);
	}

	/**
	 * Set the comment assoicated with a parameter sheet.
	 */
	public void setParameterSheetComment(String name, String comment) {
		if(comment == null) {
			parametercomments.remove(name);
		}
		else {
			parametercomments.put(name, comment);
		}
	}

	/**
	 * Get an enumeration of meta-template names (String).
	 */
	public Enumeration getMetaReports() {
		return metaReports.keys();
	}

	/**
	 * Get a meta-template by a given name.
	 */
	public MetaReport getMetaReport(String name) {
		return (MetaReport) metaReports.get(name);
	}

	/**
	 * Set a meta-template in the library. The meta-template is replaced if it
	 * exists, otherwise a new meta-template is added.
	 */
	public void setMetaReport(String name, MetaReport meta) {
		int type = META_REPORT_ADDED;

		if(metaReports.containsKey(name)) {
			type = META_REPORT_MODIFIED;
		}
		else {
			// clone to isolate from meta-template
			meta = (MetaReport) meta.clone();
		}

		metaReports.put(name, meta);

		fireActionEvent(name, type);
	}

	/**
	 * Rename a meta-template. Its comment is automatically renamed if any.
	 */
	public void renameMetaReport(String oname, String nname) {
		if(!metaReports.containsKey(oname)) {
			return;
		}

		Object obj = metaReports.get(oname);
		metaReports.remove(oname);
		metaReports.put(nname, obj);

		// rename comment
		String comment = (String) metacomments.get(oname);

		if(comment != null) {
			metacomments.put(nname, comment);
			metacomments.remove(oname);
		}

		fireActionEvent(nname, META_REPORT_MODIFIED);
	}

	/**
	 * Remove a meta-template.
	 */
	public void removeMetaReport(String name) {
		metaReports.remove(name);
		fireActionEvent(name, META_REPORT_REMOVED);
	}

	/**
	 * Get the comment associated with a meta-template.
	 */
	public String getMetaReportComment(String name) {
		return (String) metacomments.get(name);
	}

	/**
	 * Set the comment assoicated with a meta-template.
	 */
	public void setMetaReportComment(String name, String comment) {
		if(comment == null) {
			metacomments.remove(name);
		}
		else {
			metacomments.put(name, comment);
		}
	}

	/**
	 * Get an enumeration of script names (String).
	 * @params type java/vb script.
	 */
	public Enumeration getScripts(int type) {
		// Type 2 selects VB scripts. Any other value selects Java scripts.
		Enumeration enums = (type == 2) ? vbscripts.keys() : scripts.keys();

		// sort the keys
		Vector names = new Vector();

		while(enums.hasMoreElements()) {
			names.add(enums.nextElement());
		}

		// Names come back sorted, unlike the other getters, which return hashtable order.
		Collections.sort(names);

		return names.elements();
	}

	/**
	 * Get a script by a given name.
	 */
	public String getScript(String name, int type) {
		return (String) ((type == 2) ?
						 vbscripts.get(name) : scripts.get(name));
	}

	/**
	 * Set a script in the library. The script is replaced if it exists,
	 * otherwise a new script is added.
	 */
	public void setScript(String name, String script, int type) {
		// Unlike beans, scripts and styles are stored as given, without cloning.
		Hashtable scripts = (type == 2) ? vbscripts : this.scripts;
		int event = SCRIPT_ADDED;

		if(scripts.containsKey(name)) {
			event = SCRIPT_MODIFIED;
		}

		scripts.put(name, script);

		fireActionEvent(name, event);
	}

	/**
	 * Rename a script. Its comment is automatically renamed if any.
	 */
	public void renameScript(String oname, String nname, int type) {
		Hashtable scripts = (type == 2) ? vbscripts : this.scripts;
		Hashtable scriptcomments = (type == 2) ?
			vbscriptcomments : this.scriptcomments;

		if(!scripts.containsKey(oname)) {
			return;
		}

		Object obj = scripts.get(oname);
		scripts.remove(oname);
		scripts.put(nname, obj);

		// rename comment
		String comment = (String) scriptcomments.get(oname);

		if(comment != null) {
			scriptcomments.put(nname, comment);
			scriptcomments.remove(oname);
		}

		fireActionEvent(nname, SCRIPT_MODIFIED);
	}

	/**
	 * Remove a script.
	 */
	public void removeScript(String name, int type) {
		Hashtable scripts = (type == 2) ? vbscripts : this.scripts;
		scripts.remove(name);

		fireActionEvent(name, SCRIPT_REMOVED);
	}

	/**
	 * Get the comment associated with a script.
	 */
	public String getScriptComment(String name, int type) {
		Hashtable scriptcomments = (type == 2) ?
			vbscriptcomments : this.scriptcomments;

		return (String) scriptcomments.get(name);
	}

	/**
	 * Set the comment assoicated with a script.
	 */
	public void setScriptComment(String name, String comment, int type) {
		Hashtable scriptcomments = (type == 2) ?
			vbscriptcomments : this.scriptcomments;

		if(comment == null) {
			scriptcomments.remove(name);
		}
		else {
			scriptcomments.put(name, comment);
		}
	}

	/**
	 * Get an enumeration of table style names (String).
	 */
	public Enumeration getTableStyles() {
		return styles.keys();
	}

	/**
	 * Get a table style by a given name.
	 */
	public XTableStyle getTableStyle(String name) {
		return (XTableStyle) styles.get(name);
	}

	/**
	 * Set a table style in the library. The style is replaced if it exists,
	 * otherwise a new style is added.
	 */
	public void setTableStyle(String name, XTableStyle style) {
		int event = STYLE_ADDED;

		if(styles.containsKey(name)) {
			event = STYLE_MODIFIED;
		}

		styles.put(name, style);

		fireActionEvent(name, event);
	}

	/**
	 * Remove a table style.
	 */
	public void removeTableStyle(String name) {
		styles.remove(name);
		fireActionEvent(name, STYLE_REMOVED);
	}

	/**
	 * Get the comment associated with a table style.
	 */
	public String getTableStyleComment(String name) {
		return (String) stylecomments.get(name);
	}

	/**
	 * Set the comment assoicated with a table style.
	 */
	public void setTableStyleComment(String name, String comment) {
		if(comment == null) {
			stylecomments.remove(name);
		}
		else {
			stylecomments.put(name, comment);
		}
	}

	/**
	 * Save the library settings back to its own file. The file name is decided
	 * by ReportEnv property, "stylereport.library.file". If multiple files
	 * are listed there, the last one is used.
	 */
	public synchronized void save() throws IOException {
		// The default name is "stylereport.srl" when the property is unset.
		String location = ReportEnv.getPath("stylereport.library.file",
											"stylereport.srl");

		if(location == null) {
			throw new IOException("Bean library path not specified.");
		}

		// if multiple files are specified, only save the last file
		int last = location.lastIndexOf(";");
		// Only the last entry of a list is written, for example "a.srl;b.srl" saves to "b.srl".
		String file = (last == -1) ? location : location.substring(last + 1);
		FileOutputStream fout = new FileOutputStream(file);

		save(fout);
		// Stream-level save() does not close the zip stream in the non-empty case, so this close()
		// is what ends the file.
		fout.close();
	}

	/**
	 * Save the library settings into a given output stream.
	 */
	public synchronized void save(OutputStream fout) throws IOException {
		// empty zip file
		if(beans.size() == 0 && styles.size() == 0 && scripts.size() == 0 &&
		   vbscripts.size() == 0 && parameterSheets.size() == 0 && metaReports.size() == 0) {
			// write only the end of central directory record
			byte[] bs = {80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			// An empty ZipOutputStream cannot be finished without at least one entry, so this
			// minimal record is written by hand instead. This path closes the caller's stream
			// itself.
			fout.write(bs, 0, bs.length);
			fout.close();
			return;
		}

		ZipOutputStream zipout = new ZipOutputStream(fout);

		// save version
		zipout.putNextEntry(new ZipEntry("version5.1"));
		// The version entry carries one zero byte. Only its name matters when the library is
		// loaded.
		zipout.write(0);

		// save beans
		Enumeration benames = beans.keys();
		// keys() and elements() of the same unmodified Hashtable enumerate in matching order,
		// which pairs each name with its value.
		Enumeration bevalues = beans.elements();

		while(benames.hasMoreElements()) {
			String name = (String) benames.nextElement();
			BeanSheet bean = (BeanSheet) bevalues.nextElement();
			ZipEntry zipe = new ZipEntry("bean/" + name);
			String comment = getBeanComment(name);

			if(comment != null) {
				// An entry comment is limited to 65535 bytes in the zip format, so at most 65535
				// characters are kept here. The full text also goes into the extra field.
				zipe.setComment(comment.substring(0, Math.min(comment.length(),
															  65535)));
				zipe.setExtra(comment.getBytes());
			}

			zipout.putNextEntry(zipe);

			// A new builder is created per entry and writes straight into the current zip entry. A
			// failed write is logged, and the partial entry remains in the archive.
			Builder builder = Builder.getBuilder(Builder.TEMPLATE, zipout);

			try {
				builder.write(bean);
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}

		// save parameter sheets
		Enumeration psNames = parameterSheets.keys();
		Enumeration psValues = parameterSheets.elements();

		while(psNames.hasMoreElements()) {
			String name = (String) psNames.nextElement();
			ParameterSheet ps = (ParameterSheet) psValues.nextElement();
			ZipEntry zipe = new ZipEntry("parameterSheet/" + name);
			String comment = getParameterSheetComment(name);

			if(comment != null) {
				zipe.setComment(comment.substring(0, Math.min(comment.length(),
															  65535)));
				zipe.setExtra(comment.getBytes());
			}

			zipout.putNextEntry(zipe);

			Builder builder = Builder.getBuilder(Builder.TEMPLATE, zipout);

			try {
				builder.write(ps);
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}

		// save meta-templates
		Enumeration mtNames = metaReports.keys();
		Enumeration mtValues = metaReports.elements();

		while(mtNames.hasMoreElements()) {
			String name = (String) mtNames.nextElement();
			ReportSheet mt = (ReportSheet) mtValues.nextElement();
			ZipEntry zipe = new ZipEntry("metaReport/" + name);
			String comment = getMetaReportComment(name);

			if(comment != null) {
				zipe.setComment(comment.substring(0, Math.min(comment.length(),
															  65535)));
				zipe.setExtra(comment.getBytes());
			}

			zipout.putNextEntry(zipe);

			Builder builder = Builder.getBuilder(Builder.TEMPLATE, zipout);

			try {
				builder.write(mt);
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}

		// save scripts
		Enumeration scriptNames = scripts.keys();
		Enumeration scriptValues = scripts.elements();

		while(scriptNames.hasMoreElements()) {
			String name = (String) scriptNames.nextElement();
			String script = (String) scriptValues.nextElement();
			ZipEntry zipe = new ZipEntry("script/" + name);
			String comment = getScriptComment(name, 1);

			if(comment != null) {
				zipe.setComment(comment.substring(0, Math.min(comment.length(),
															  65535)));
				zipe.setExtra(comment.getBytes());
			}

			zipout.putNextEntry(zipe);

			// The writer is only flushed, not closed, because closing it would close the zip
			// stream. It encodes with the platform default charset, the same one the loader's
			// reader decodes with.
			PrintWriter writer = new PrintWriter(zipout);
			writer.print(script);
			writer.flush();
		}

		// save vbscripts
		scriptNames = vbscripts.keys();
		scriptValues = vbscripts.elements();

		while(scriptNames.hasMoreElements()) {
			String name = (String) scriptNames.nextElement();
			String script = (String) scriptValues.nextElement();
			ZipEntry zipe = new ZipEntry("vbscript/" + name);
			String comment = getScriptComment(name, 2);

			if(comment != null) {
				zipe.setComment(comment.substring(0, Math.min(comment.length(),
															  65535)));
				zipe.setExtra(comment.getBytes());
			}

			zipout.putNextEntry(zipe);

			PrintWriter writer = new PrintWriter(zipout);
			writer.print(script);
			writer.flush();
		}

		// save table styles
		Enumeration stylenames = styles.keys();
		Enumeration stylevalues = styles.elements();

		while(stylenames.hasMoreElements()) {
			String name = (String) stylenames.nextElement();
			XTableStyle style = (XTableStyle) stylevalues.nextElement();
			ZipEntry zipe = new ZipEntry("style/" + name);
			String comment = getTableStyleComment(name);

			// Style entries get both the comment field and the extra field the loader falls back
			// to.
			if(comment != null) {
				zipe.setComment(comment.substring(0, Math.min(comment.length(),
															  65535)));
				zipe.setExtra(comment.getBytes());
			}

			zipout.putNextEntry(zipe);

			try {
				style.export(zipout);
			}
			catch(Exception ex) {
				ReportLog.print(ex, 4);
			}
		}

		// finish() writes the central directory without closing the caller's stream.
		zipout.finish();
		zipout.flush();
	}

	/**
	 * Add an action listener for receiving modification events.
	 * @param l a listener to receive event types defined above.
	 */
	public void addActionListener(ActionListener l) {
		listeners.addElement(l);
	}

	/**
	 * Remove an action listener.
	 * @param l the listener to remove.
	 */
	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	private void fireActionEvent(String name, int type) {
		// The event id is the change type constant, and the action command is the item name.
		ActionEvent evt = new ActionEvent(this, type, name);
		// The listener list is copied so that a listener may add or remove listeners while the
		// event is being delivered.
		Vector listeners = (Vector) this.listeners.clone();

		for(int i = 0; i < listeners.size(); i++) {
			((ActionListener) listeners.elementAt(i)).actionPerformed(evt);
		}
	}

	private boolean inited = false;
	private String version = "";
	private Hashtable beans = new Hashtable();
	private Hashtable parameterSheets = new Hashtable();
	private Hashtable metaReports = new Hashtable();
	private Hashtable scripts = new Hashtable();
	private Hashtable vbscripts = new Hashtable();
	private Hashtable styles = new Hashtable();
	private Hashtable beancomments = new Hashtable();
	private Hashtable parametercomments = new Hashtable();
	private Hashtable metacomments = new Hashtable();
	private Hashtable scriptcomments = new Hashtable();
	private Hashtable vbscriptcomments = new Hashtable();
	private Hashtable stylecomments = new Hashtable();
	private Vector listeners = new Vector();
	/**
	 * Matches the version entry name that save() writes and the one initialize() compares against.
	 */
	private static final String CURR_VERSION = "version5.1";
	private static Hashtable managermap = new Hashtable();
}

package fendato.report.io;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SubreportElement;
import fendato.report.internal.DataSerializer;
import fendato.report.internal.ElementIterator;
import fendato.report.io.helper.old.ReportParser2;
import fendato.report.io.helper.old.TemplateParser2;
import fendato.report.pdf.PDF3Generator;
import fendato.report.script.VariableScriptable;
import fendato.uql.VariableTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Builder is a wrapper around a parser or formatter or generator. It does not
 * do any interpretation of the input data, but provides a consistent interface
 * for writing to various report formats. 
 */
public class Builder {
	/**
	 * Constant for the template report.
	 */
	public static final int TEMPLATE = 1;
	/**
	 * Constant for the layout report.
	 */
	public static final int REPORT = 2;
	/**
	 * Constant for the CSV report.
	 */
	public static final int CSV = 3;
	/**
	 * Constant for the MS RTF report.
	 */
	public static final int RTF = 4;
	/**
	 * Constant for the RTF macro.
	 */
	public static final int RTF_LAYOUT = 6;
	/**
	 * Constant for the HTML report.
	 */
	public static final int HTML = 5;
	/**
	 * Constant for the HTML report bundle.
	 */
	public static final int HTML_BUNDLE = 7;
	/**
	 * Constant for the SVG report.
	 */
	public static final int SVG = 8;
	/**
	 * Constant for the PDF report.
	 */
	public static final int PDF = 9;
	/**
	 * Constant for the HTML report without pagination.
	 */
	public static final int HTML_NO_PAGINATION = 10;
	/**
	 * Constant for the TEXT report.
	 */
	public static final int TEXT = 11;
	/**
	 * Constant for the EXCEL report.
	 */
	public static final int EXCEL = 1003;
	/**
	 * Constant for the EXCEL_SHEET report.
	 */
	public static final int EXCEL_SHEET = 1004;
	/**
	 * Constant for the EXCEL_DATA report.
	 */
	public static final int EXCEL_DATA = 1005;

	/**
	 * Get a builder for formatting a specified format.
	 * @param type format constant.
	 * @param stream output stream for the generated report sheet output.
	 * @see #TEMPLATE
	 * @see #REPORT
	 * @see #CSV
	 * @see #RTF
	 * @see #RTF_LAYOUT
	 * @see #HTML
	 * @see #SVG
	 * @see #PDF
	 * @see #HTML_NO_PAGINATION
	 * @see #TEXT
	 */
	public static Builder getBuilder(int type, OutputStream stream) {
		return getBuilder(type, stream, ".");
	}

	/**
	 * Get a builder for formatting a specified format.
	 * @param type format constant.
	 * @param stream output stream for the generated report sheet output.
	 * @param path path for additional files needed during generation.
	 */
	public static Builder getBuilder(int type, OutputStream stream, Object path) {
		switch(type) {
		case TEMPLATE:
			return new Builder(new TemplateFormatter(stream));
		case HTML:
			HTMLGenerator htmlgen = new HTMLGenerator(stream);

			if(path instanceof String) {
				htmlgen.setDataOutput(new File((String) path));
			}
			else if(path instanceof File) {
				htmlgen.setDataOutput((File) path);
			}
			else {
				// Any path that is neither a String nor a File falls back to the current
				// directory.
				htmlgen.setDataOutput(new File("."));
			}

			return new Builder(htmlgen);
		case HTML_BUNDLE:
			// An existing ZipOutputStream is reused instead of being wrapped twice; the path
			// argument is ignored for bundles.
			if(!(stream instanceof ZipOutputStream)) {
				stream = new ZipOutputStream(stream);
			}

			return new Builder(new HTMLGenerator(stream));
		case HTML_NO_PAGINATION:
			htmlgen = new HTMLGenerator(stream, false);

			if(path instanceof String) {
				htmlgen.setDataOutput(new File((String) path));
			}
			else if(path instanceof File) {
				htmlgen.setDataOutput((File) path);
			}
			else {
				htmlgen.setDataOutput(new File("."));
			}

			return new Builder(htmlgen);
		case RTF:
			return new Builder(new RTFFormatter(stream));
		case RTF_LAYOUT:
			return new Builder(new RTFGenerator(stream));
		case SVG:
			return new Builder(new SVGGenerator(stream));
		case CSV:
			return new Builder(new DelimitedFormatter(stream));
		case TEXT:
			TextGenerator generator = new TextGenerator(stream);
			return new Builder(generator);
		case REPORT:
			return new Builder(new ReportFormatter(stream));
		case PDF:
			return new Builder(PDF3Generator.getPDFGenerator(stream));
		case EXCEL:
			return new Builder(
				ExcelGenerator.createExcelGenerator(stream, "EXCEL2000"));
		case EXCEL_SHEET:
			return new Builder(
				ExcelGenerator.createExcelGenerator(stream, "EXCEL_SHEET"));
		case EXCEL_DATA:
			return new Builder(
				ExcelGenerator.createExcelGenerator(stream, "EXCEL_DATA"));
		default:
			// Unknown type constants give null, not an exception.
			return null;
		}
	}

	/**
	 * Get a builder for parsing a specific format.
	 * @param type format constant.
	 * @param stream InputStream for the report sheet input.
	 * @see #TEMPLATE
	 * @see #REPORT
	 */
	public static Builder getBuilder(int type, InputStream stream) {
		Builder builder = null;
		CustomInputStream cstream = new CustomInputStream(stream);
		// The 2 MB mark lets the fallback below rewind and re-parse with the older parser; if the
		// first parser reads past that limit, reset() throws and the IOException is only logged,
		// leaving builder null.
		cstream.mark(1024*1024*2);

		switch(type) {
		case TEMPLATE:
			try {
				try {
					builder = new Builder(TemplateParser.getTemplateParser(cstream));
					stream.close();
				}
				catch(Error ex) {
					ReportLog.print(ex, 4);
					stream.close();
					throw ex;
				}
			}
			catch(Exception ex) {
				ReportLog.print("Error parsing report template!", 3);
				ReportLog.print("Trying to read template using older format.", 
					3);
				ReportLog.print(ex, 0);

				try {
					cstream.reset();
					builder = new Builder(new TemplateParser2(cstream));
					// close it later
					inputMap.put(builder, stream);
				}
				catch(IOException iex) {
					ReportLog.print(iex, 4);
				}
			}

			break;
		case REPORT:
			try {
				builder = new Builder(ReportParser.getReportParser(cstream));
				stream.close();
			}
			catch(Exception ex) {
				ReportLog.print("Error parsing report file!", 3);
				ReportLog.print("Trying to read report using older format.", 
					3);

				try {
					cstream.reset();
					builder = new Builder(new ReportParser2(cstream));
					// close it later
					inputMap.put(builder, stream);
				}
				catch(IOException iex) {
					ReportLog.print(iex, 4);
				}
			}

			break;
		case CSV:
		case RTF:
		case HTML:
		case RTF_LAYOUT:
		case SVG:
		case HTML_BUNDLE:
		case PDF:
		case HTML_NO_PAGINATION:
		case TEXT:
		case EXCEL:
		case EXCEL_SHEET:
		case EXCEL_DATA:
			// Output-only formats have no parser, so null is returned.
			break;
		}

		return builder;
	}

	/**
	 * Save a report sheet.
	 * @param sheet report sheet.
	 * @param stream destination stream.
	 */
	public static void saveReport(ReportSheet sheet, OutputStream stream) 
		throws IOException
	{
		ZipOutputStream zip = new ZipOutputStream(stream);
		ZipEntry zentry = new ZipEntry("template");
		// Level 1 favours speed over size.
		zip.setLevel(1);
		zip.putNextEntry(zentry);
		TemplateFormatter formatter = new TemplateFormatter(zip);
		formatter.setEmbedData(true);
		formatter.write(sheet);

		// subreports?
		for(Enumeration et = ElementIterator.elements(sheet);
			et.hasMoreElements();)
		{
			ReportElement elem = (ReportElement) et.nextElement();

			if(!(elem instanceof SubreportElement)) {
				continue;
			}

			SubreportElement subelem = (SubreportElement) elem;
			ReportSheet subshreet = subelem.getSubreport();

			if(subshreet != null) {
				// The full name is the key readReport passes to getElement to reattach the
				// subreport.
				zip.putNextEntry(new ZipEntry("subreport." + elem.getFullName()));
				formatter = new TemplateFormatter(zip);
				formatter.setEmbedData(true);
				formatter.write(subshreet);
			}
		}

		// save parameters
		zip.putNextEntry(new ZipEntry("parameters"));
		// A new object stream per entry, since readReport opens a new ObjectInputStream for each
		// entry.
		ObjectOutputStream out = new ObjectOutputStream(zip);
		VariableTable table = sheet.getVariableTable();

		if(table != null) {
			for(Enumeration ekeys = table.keys(); ekeys.hasMoreElements();) {
				String key = (String) ekeys.nextElement();

				try {
					Object val = table.get(key);

					if(!(val instanceof Serializable)) {
						continue;
					}

					// Serializing into a throwaway buffer first means a value that fails part-way
					// throws before its key is written, so the "parameters" entry always holds
					// complete key/value pairs.
					new ObjectOutputStream(new ByteArrayOutputStream())
						.writeObject(val);
					out.writeObject(key);
					out.writeObject(val);
				}
				catch(Exception ex) {
					ReportLog.print(ex, 4);
				}
			}
		}

		// readReport stops at this sentinel (or a null key), so a parameter named "__EOF__" would
		// end reading early.
		out.writeObject("__EOF__");
		out.flush();

		// save data
		zip.putNextEntry(new ZipEntry("data"));
		out = new ObjectOutputStream(zip);
		DataSerializer.writeData(out, sheet);
		out.flush();

		// finish() rather than close() leaves the caller's stream open.
		zip.finish();
	}

	/**
	 * Read a report sheet.
	 */
	public static ReportSheet readReport(InputStream stream)
		throws IOException
	{
		try {
			ZipInputStream zip = new ZipInputStream(stream);
			ZipEntry entry;
			ReportSheet sheet = null;

			while((entry = zip.getNextEntry()) != null) {
				String name = entry.getName();

				// Later entries use sheet, so "template" must come before them, as saveReport
				// writes it; with no template entry this method returns null.
				if(name.equals("template")) {
					sheet = getBuilder(Builder.TEMPLATE,
						new BufferedInputStream(zip) {
						// dont close zip entry
						public void close() { }
					}).read(".");
				}
				else if(name.startsWith("subreport.")) {
					ReportSheet subreport = getBuilder(Builder.TEMPLATE,
						new BufferedInputStream(zip) {
						// dont close zip entry
						public void close() { }
					}).read(".");
					SubreportElement elem = (SubreportElement)
						sheet.getElement(name.substring(10));

					if(elem != null) {
						elem.setSubreport(subreport);
					}
				}
				else if(name.equals("data")) {
					ObjectInputStream in = new ObjectInputStream(zip);
					DataSerializer.readData(in, sheet);
				}
				else if(name.equals("parameter")) {
					ObjectInputStream in = new ObjectInputStream(zip);
					VariableTable table = (VariableTable) in.readObject();
					sheet.setVariableTable(table);
					sheet.addScriptObject("parameter", new VariableScriptable(table));
				}
				else if(name.equals("parameters")) {
					ObjectInputStream in = new ObjectInputStream(zip);
					VariableTable table = new VariableTable();

					for(;;) {
						Object key = in.readObject();

						if(key == null || key.equals("__EOF__")) {
							break;
						}

						Object val = in.readObject();
						table.put((String) key, val);
					}

					sheet.setVariableTable(table);
					sheet.addScriptObject("parameter", new VariableScriptable(table));
				}
			}

			return sheet;
		}
		catch(ClassNotFoundException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Save pages.
	 * @param penum an enumeration of pages (VPage objects).
	 * @param stream output stream.
	 */
	public static void savePages(Enumeration penum, OutputStream stream)
		throws IOException
	{
		ZipOutputStream zip = new ZipOutputStream(stream);
		zip.setLevel(1);
		ObjectOutputStream out;

		for(int i = 0; penum.hasMoreElements(); i++) {
			zip.putNextEntry(new ZipEntry("page" + i));
			// A fresh object stream per entry writes its own header, matching the fresh
			// ObjectInputStream readPages opens per entry.
			out = new ObjectOutputStream(zip);
			out.writeObject(penum.nextElement());
			out.flush();
			zip.closeEntry();
		}

		zip.finish();
	}

	/**
	 * Read pages.
	 * @param stream input stream.
	 * @return an enumeration of pages (VPage objects).
	 */
	public static Enumeration readPages(InputStream stream) 
		throws IOException, ClassNotFoundException 
	{
		final ZipInputStream zip = new ZipInputStream(stream);
		final InputStream input = stream;

		return new Enumeration() {
			Object page = null;
			boolean finished = false;
			ZipEntry entry = null;

			{
				// load first page
				if(hasMoreElements()) {
					// Preloading runs inside readPages, so a bad first entry throws from readPages
					// rather than from the first nextElement.
					page = nextElement();
				}
			}

			public boolean hasMoreElements() {
				if(entry != null || page != null) {
					return true;
				}

				if(finished) {
					return false;
				}

				try {
					entry = zip.getNextEntry();
					finished = entry == null;

					if(finished) {
						// The input is closed only when the zip runs out of entries, so a caller
						// that stops early leaves it open.
						input.close();
					}

					return !finished;
				}
				catch(IOException ex) {
					ReportLog.print(ex, 4);
					return false;
				}
			}

			public Object nextElement() {
				if(page != null) {
					Object p = page;
					page = null;
					return p;
				}

				if(entry == null) {
					throw new RuntimeException("No more pages to read.");
				}

				try {
					if(entry.getName().startsWith("page")) {
						ObjectInputStream in = new ObjectInputStream(zip);
						Object p = in.readObject();
						// Advancing now lets hasMoreElements see the next entry; a null here makes
						// the next call fetch again, find nothing and close the input.
						entry = zip.getNextEntry();
						return p;
					}
				}
				catch(Exception ex) {
					ReportLog.print(ex, 4);
				}

				// Reached for a non-"page" entry or a failed read; the cause is only logged.
				throw new RuntimeException("SRP file format error.");
			}
		};
	}
	/**
	 * Get report format type for an extension name.
	 * @param ext extension name.
	 * @return the corresponding report format type constant.
	 * @see #TEMPLATE
	 * @see #REPORT
	 * @see #CSV
	 * @see #RTF
	 * @see #RTF_LAYOUT
	 * @see #HTML
	 * @see #SVG
	 * @see #PDF
	 * @see #HTML_NO_PAGINATION
	 * @see #TEXT
	 */
	public static int getType(String ext) {
		ext = ext.toLowerCase();

		if(ext.equals("xml")) {
			return TEMPLATE;
		}
		else if(ext.equals("template")) {
			return TEMPLATE;
		}
		else if(ext.equals("report")) {
			return REPORT;
		}
		else if(ext.equals("csv")) {
			return CSV;
		}
		else if(ext.equals("rtf")) {
			return RTF;
		}
		else if(ext.equals("rtf_layout")) {
			return RTF_LAYOUT;
		}
		else if(ext.equals("html")) {
			return HTML;
		}
		else if(ext.equals("html_no_pagination")) {
			return HTML_NO_PAGINATION;
		}
		else if(ext.equals("html_bundle")) {
			return HTML_BUNDLE;
		}
		else if(ext.equals("svg")) {
			return SVG;
		}
		else if(ext.equals("text")) {
			return TEXT;
		}

		// Matching ignores case; any unlisted extension, including "pdf", maps to REPORT.
		return REPORT;
	}

	/**
	 * Set base URL. By setting the base URL, external files can be referenced
	 * as relative paths from that URL.
	 * @param url base URL of the report.
	 */
	public static void setBaseURL(URL url) {
		baseurl = url;
	}

	/**
	 * Get the base URL.
	 * @return base URL of the report.
	 */
	public static URL getBaseURL() {
		return baseurl;
	}

	/**
	 * Create a Builder from a formatter.
	 * 
	 * @param f formatter used to write report.
	 */
	public Builder(Formatter f) {
		this.format = f;
	}

	/**
	 * Create a Builder from a parser.
	 * 
	 * @param p parser used to create report.
	 */
	public Builder(Parser p) {
		this.parser = p;
	}

	/**
	 * Create a Builder from a generator.
	 * 
	 * @param g generator used to create report.
	 */
	private Builder(Generator g) {
		generator = g;
	}

	/**
	 * Get the formatter.
	 *
	 * @return formatter used to write report.
	 */
	public Formatter getFormatter() {
		return this.format;
	}

	/**
	 * Get the parser.
	 * 
	 * @return parser used to parse input to report.
	 */
	public Parser getParser() {
		return this.parser;
	}

	/**
	 * Write the report.
	 * @param r report to write.
	 * @see #getFormatter
	 */
	public void write(ReportSheet r) throws IOException {
		// A generator takes precedence; otherwise the formatter writes and the page enumeration is
		// not used.
		if(generator != null) {
			generator.generate(r, null);
		}
		else {
			format.write(r);
		}
	}

	/**
	 * Write the report with Enumeration.
	 * @param r report to write.
	 * @param pages pages for SheetElement.
	 * @see #getFormatter
	 */
	public void write(ReportSheet r, Enumeration pages) throws IOException {
		if(generator != null) {
			generator.generate(r, pages);
		}
		else {
			format.write(r);
		}
	}

	/**
	 * Read a report.
	 * @param src directory or file containing input to report.
	 * @see #getParser
	 */
	public ReportSheet read(String src) throws IOException {
		ReportSheet rs = parser.read(src);
		// The map is static and shared by all builders, keyed by builder instance.
		InputStream cin = (InputStream) inputMap.get(this);

		if(cin != null) {
			try {
				cin.close();
			}
			catch(IOException ex) {
			}

			inputMap.remove(this);
		}

		return rs;
	}

	/**
	 * Setup styles when reading a report sheet.
	 */
	public static void setEmbeddedStyles(Vector stls) {
		styles = stls;
	}

	/**
	 * Get styles read in the report sheet.
	 */
	public static Vector getEmbeddedStyles() {
		return styles;
	}

	/**
	 * Buffered input stream that ignores close requests and closes the
	 * underlying stream in the finalizer, unless it is a zip stream.
	 */
	static class CustomInputStream extends BufferedInputStream {
		public CustomInputStream(InputStream in) {
			super(in);
			this.in = in;
			closeit = !(in instanceof ZipInputStream);
		}

		/**
		 * Ignore close requests from the parsers.
		 */
		public void close() {
		}
		
		public void finalize() {
			// Zip streams are left open so their remaining entries stay readable.
			if(closeit) {
				try {
					super.close();
				}
				catch(Exception ex) {
					ReportLog.print(ex, 4);
				}
			}
		}

		boolean closeit = true;
		InputStream in = null;
	}

	Formatter format;
	Parser parser;
	Generator generator = null;
	static Vector styles = new Vector();
	static URL baseurl;
	// use a map to temporarily save the stream to close later.
	static Hashtable inputMap = new Hashtable();
}

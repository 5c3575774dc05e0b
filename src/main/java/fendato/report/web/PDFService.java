package fendato.report.web;

import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.XSessionManager;
import fendato.report.internal.ReportGenerator;
import fendato.util.Catalog;
import fendato.util.GroupedThread;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PDFService is a servlet that runs a report template for a request and
 * answers with the report as PDF (the default), HTML, Excel or RTF.
 * The request names the template with templateFile (a file, relative to
 * the templatedir init parameter) or templateResource (a resource on the
 * class path), the output with type (pdf, html, xls, xls_sheet, rtf or
 * rtf_layout); all its parameters are the report parameters. With type=html
 * and page=N (from 1) the answer is page N of the report, whose pages are
 * kept for a few minutes for the requests of the other pages.
 * The images of the HTML are served by op=ImageFile&name=NAME, the
 * resources it links by op=Resource&name=NAME; no other resource is served.
 * The init parameter tmpdir is the folder of the generated files (the
 * web app's temporary folder by default).
 */
public class PDFService extends HttpServlet {
    /**
     * Read the folders from the init parameters.
     */
    public void init() throws ServletException {
	tmpdir = getInitParameter("tmpdir");

	if(tmpdir == null) {
	    tmpdir = ((File) getServletContext().getAttribute(
		"javax.servlet.context.tempdir")).getPath();
	}

	new File(tmpdir).mkdirs();
	templatedir = getInitParameter("templatedir");

	// a relative template folder is in the web app
	if(templatedir != null && !new File(templatedir).isAbsolute()) {
	    String path = getServletContext().getRealPath("/" + templatedir);

	    if(path != null) {
		templatedir = path;
	    }
	}
    }

    /**
     * Answer a request: an image, a resource, or a generated report.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	String op = req.getParameter("op");

	if("ImageFile".equals(op)) {
	    String name = req.getParameter("name");
	    String path = (name == null) ? null : (String) images.remove(name);

	    if(path == null) {
		res.sendError(HttpServletResponse.SC_NOT_FOUND,
			      Catalog.getString("Image not found") + ": " + name);
		return;
	    }

	    res.setContentType("image/png");
	    sendFile(path, res);
	}
	else if("Resource".equals(op)) {
	    String name = req.getParameter("name");
	    InputStream stream = (name == null || !resources.containsKey(name)) ?
		null : getClass().getResourceAsStream(name);

	    if(stream == null) {
		res.sendError(HttpServletResponse.SC_NOT_FOUND,
			      Catalog.getString("Resource not found") + ": " +
			      name);
		return;
	    }

	    String mime = getServletContext().getMimeType(name);

	    res.setContentType((mime == null) ? "application/octet-stream" :
			       mime);
	    copy(stream, res.getOutputStream());
	    stream.close();
	}
	else {
	    generate(req, res);
	}
    }

    /**
     * Answer a posted request as a get request.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	doGet(req, res);
    }

    /**
     * Run the template of a request in a PDFGenerationThread and answer
     * with what it generated.
     */
    private void generate(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	String type = req.getParameter("type");
	String page = req.getParameter("page");
	String uri = req.getRequestURI();

	if(type == null || !types.containsKey(type)) {
	    type = "pdf";
	}

	boolean paged = page != null && type.equals("html");
	// the pages of a report are kept under the request without its page
	String id = paged ? getReportID(req) : "report" + getID();

	if(!paged || !repCache.contains(id)) {
	    String status;

	    try {
		Thread thread = new PDFGenerationThread(this, id, type, req, uri);

		synchronized(statusmap) {
		    statusmap.remove(id); // the status of an earlier run
		    thread.start();

		    while(statusmap.get(id) == null) {
			statusmap.wait();
		    }

		    // all requests of a report's pages wait for its one status
		    status = (String) (paged ? statusmap.get(id) :
				       statusmap.remove(id));
		}

		// the thread reads the request, which is not to be answered before
		thread.join();
	    }
	    catch(InterruptedException ex) {
		throw new ServletException(ex);
	    }

	    if(!status.equals("finished")) {
		res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
			      Catalog.getString("Report generation failed") +
			      ", " + status);
		return;
	    }
	}

	if(!paged) {
	    String path = (String) filemap.remove(id);

	    res.setContentType((String) types.get(type));
	    sendFile(path, res);
	    return;
	}

	Vector pages = repCache.getPages(id);
	int pn = -1;

	try {
	    pn = Integer.parseInt(page);
	}
	catch(NumberFormatException ex) {
	}

	if(pages == null || pn < 1 || pn > pages.size()) {
	    res.sendError(HttpServletResponse.SC_NOT_FOUND,
			  Catalog.getString("Page not found") + ": " + page);
	    return;
	}

	Vector one = new Vector();

	one.addElement(pages.elementAt(pn - 1));
	res.setContentType((String) types.get(type));
	new ServiceHTMLGenerator(this, uri, res.getOutputStream())
	    .generate(one.elements());
    }

    /**
     * Write an image of a generated HTML page into the temporary folder,
     * where a request with op=ImageFile fetches it once.
     * @param img the image.
     * @return the name of the image.
     */
    public String queueImage(Image img) {
	String name = "image" + getID() + ".png";
	File file = new File(tmpdir, name);

	try {
	    OutputStream out = new FileOutputStream(file);

	    Common.writeImage(img, out, "png");
	    out.close();
	    images.put(name, file.getPath());
	}
	catch(IOException ex) {
	    ReportLog.print(ex, 4);
	}

	return name;
    }

    /**
     * Encode a string for a parameter value in a URL.
     */
    public static String encode(String str) {
	try {
	    return URLEncoder.encode(str, "UTF-8");
	}
	catch(UnsupportedEncodingException ex) {
	    return str;
	}
    }

    /**
     * Get a new name for a generated file.
     */
    private static synchronized String getID() {
	return startTime + "_" + (idCount++);
    }

    /**
     * Get the name of the report of a request: its parameters without the
     * page.
     */
    private static String getReportID(HttpServletRequest req) {
	Vector names = new Vector();
	StringBuffer id = new StringBuffer();

	for(Enumeration en = req.getParameterNames(); en.hasMoreElements(); ) {
	    names.addElement(en.nextElement());
	}

	Collections.sort(names);

	for(int i = 0; i < names.size(); i++) {
	    String name = (String) names.elementAt(i);

	    if(!name.equals("page")) {
		id.append(name + "=" + req.getParameter(name) + "&");
	    }
	}

	return id.toString();
    }

    /**
     * Answer with the content of a file.
     */
    private static void sendFile(String path, HttpServletResponse res)
	throws IOException {
	File file = new File(path);
	InputStream in = new FileInputStream(file);

	res.setContentLength((int) file.length());
	copy(in, res.getOutputStream());
	in.close();
	file.delete();
    }

    private static void copy(InputStream in, OutputStream out)
	throws IOException {
	byte[] buf = new byte[4096];
	int len;

	while((len = in.read(buf)) >= 0) {
	    out.write(buf, 0, len);
	}

	out.flush();
    }

    /**
     * The laid out pages of the reports viewed page by page, each kept
     * for some minutes after it was last asked for.
     */
    static class ReportCache {
	/**
	 * Check if the pages of a report are kept.
	 */
	public synchronized boolean contains(String id) {
	    expire();
	    return entries.containsKey(id);
	}

	/**
	 * Keep the pages of a report.
	 * @param id the name of the report.
	 * @param report the report, run against its data.
	 * @param minutes how long the pages are kept after their last use.
	 * @return the started thread that lays out the pages.
	 */
	public synchronized Thread put(String id, final ReportSheet report,
				       int minutes) {
	    final Entry entry = new Entry(minutes);

	    entries.put(id, entry);

	    entry.thread = new GroupedThread() {
		public void run() {
		    entry.pages = ReportGenerator.generateAll(report);
		}
	    };

	    entry.thread.start();
	    return entry.thread;
	}

	/**
	 * Get the pages of a report, waiting while they are laid out.
	 * @return the pages (StylePage), null if they are not kept.
	 */
	public Vector getPages(String id) {
	    Entry entry;

	    synchronized(this) {
		expire();
		entry = (Entry) entries.get(id);

		if(entry == null) {
		    return null;
		}

		entry.used = System.currentTimeMillis();
	    }

	    try {
		entry.thread.join();
	    }
	    catch(InterruptedException ex) {
	    }

	    return entry.pages;
	}

	private void expire() {
	    long now = System.currentTimeMillis();

	    for(Enumeration en = entries.keys(); en.hasMoreElements(); ) {
		Object id = en.nextElement();
		Entry entry = (Entry) entries.get(id);

		if(now - entry.used > entry.keep) {
		    entries.remove(id);
		}
	    }
	}

	private static class Entry {
	    Entry(int minutes) {
		keep = minutes * 60000L;
	    }

	    Thread thread;
	    Vector pages;
	    long used = System.currentTimeMillis();
	    long keep;
	}

	private Hashtable entries = new Hashtable();
    }

    /**
     * The folder of the generated files.
     */
    String tmpdir;
    /**
     * The folder of the templates named by relative paths.
     */
    String templatedir;
    /**
     * The session manager that runs the reports with the parameters of
     * their requests.
     */
    final XSessionManager session = XSessionManager.getSessionManager();
    final ReportCache repCache = new ReportCache();
    final Hashtable filemap = new Hashtable(); // id -> generated file
    final Hashtable statusmap = new Hashtable(); // id -> status
    private final Hashtable images = new Hashtable(); // name -> image file
    final Hashtable resources = new Hashtable(); // the resources the HTML links
    private static final Hashtable types = new Hashtable(); // type -> mime
    private static final long startTime = System.currentTimeMillis();
    private static long idCount = 0;

    static {
	types.put("pdf", "application/pdf");
	types.put("html", "text/html; charset=UTF-8");
	types.put("xls", "application/vnd.ms-excel");
	types.put("xls_sheet", "application/vnd.ms-excel");
	types.put("rtf", "application/rtf");
	types.put("rtf_layout", "application/rtf");
    }
}

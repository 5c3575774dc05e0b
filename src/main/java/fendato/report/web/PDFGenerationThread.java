/*
 * Runs one report job on a background thread. It loads the template named by the request, either
 * from the template directory or as a classpath resource, and fills it with the request
 * parameters. It then executes the template in the service session. Depending on the type, it
 * writes the result to a temporary file or caches the template for HTML page requests. Completion
 * or failure is recorded under the job id in the service status map, and notifyAll on that map
 * wakes any waiting threads.
 */
package fendato.report.web;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.io.Builder;
import fendato.report.io.ExcelGenerator;
import fendato.report.pdf.PDF3Generator;
import fendato.uql.VariableTable;
import fendato.util.GroupedThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * PDF Generation thread.
 */
class PDFGenerationThread extends GroupedThread {
    final PDFService service;
    private final String id, type;
    private final HttpServletRequest req;
    final String uri;

    PDFGenerationThread(PDFService service, String id, String type,
			HttpServletRequest req, String uri) {
	this.service = service;
	this.id = id;
	this.type = type;
	this.req = req;
	this.uri = uri;
    }

    /**
     * Run the thread.
     */
    public void run() {
	try {
	    // The output path is tmpdir, separator, id, dot, type; for example tmpdir /tmp, id 42 and
	    // type pdf give /tmp/42.pdf.
	    String filePath = service.tmpdir + File.separator + id + "." +
		type;
	    InputStream stream = null;
	    String str = req.getParameter("templateFile");
	    String page = req.getParameter("page");

	    if(str != null) {
		// Both the directory and the template are made canonical so that ".." segments are
		// resolved before the containment test. A null templatedir falls back to the working
		// directory.
		File tdir = new File(service.templatedir != null ?
				     String.valueOf(service.templatedir) : ".")
		    .getCanonicalFile();
		File tfile = new File(tdir, str).getCanonicalFile();

		// Rejects any name that resolves outside the template directory, such as "../x".
		if(!tfile.toPath().startsWith(tdir.toPath())) {
		    throw new RuntimeException("Template not found: " + str);
		}

		// A missing file leaves stream null, which is reported as not found below.
		if(tfile.exists()) {
		    stream = new FileInputStream(tfile);
		}
	    }
	    else {
		str = req.getParameter("templateResource");
	
		if(str == null) {
		    ReportLog.print("Invalid request: " + req.getQueryString(),
				    4);
		    throw new RuntimeException("Template parameter " +
					       "templateFile or templateResource " +
					       "not specified!");
		}

		stream = getClass().getResourceAsStream(str);
	    }

	    if(stream == null) {
		throw new RuntimeException("Template not found: " + str);
	    }

	    ReportSheet template =
		Builder.getBuilder(Builder.TEMPLATE, stream).read(".");
	    stream.close();
	    VariableTable vars = new VariableTable();

	    // Each request parameter, including templateFile and page, becomes a variable. For a
	    // repeated name, only the first value from getParameter is kept.
	    for(Enumeration en = req.getParameterNames();
		en.hasMoreElements(); ) {
		String name = (String) en.nextElement();

		vars.put(name, req.getParameter(name));
	    }

	    service.session.execute(template, vars);

	    // An HTML request that carries a page parameter only caches the executed template. Every
	    // other request writes a file, and any unrecognized type falls through to PDF.
	    if(page == null || !type.equals("html")) {
		FileOutputStream fos = new FileOutputStream(filePath);

		// generate the output into temporary file
		if(type.equals("html")) {
		    new ThreadHTMLGenerator(this, fos).generate(template);
		}
		else if(type.equals("xls")) {
		    ExcelGenerator.createExcelGenerator(fos)
			.generate(template);
		}
		else if(type.equals("xls_sheet")) {
		    ExcelGenerator.createExcelGenerator(fos, "EXCEL_SHEET")
			.generate(template);
		}
		else if(type.equals("rtf")) {
		    Builder.getBuilder(Builder.RTF, fos).write(template);
		}
		else if(type.equals("rtf_layout")) {
		    Builder.getBuilder(Builder.RTF_LAYOUT, fos).write(template);
		}
		else {
		    PDF3Generator.getPDFGenerator(fos).generate(template);
		}

		fos.close();
		// The file path is registered before the status turns finished, so a thread woken by that
		// status can already look it up.
		service.filemap.put(id, filePath);
	    }
	    else { // cache the template
	        if(!service.repCache.contains(id)) {
	            // The put returns a thread that is joined, so the status is set only after caching
	            // ends.
	            Thread obj = service.repCache.put(id, template, 5);
	            try {
		        obj.join();
                    }
                    catch(InterruptedException ex) {
                    }
                    catch(NullPointerException ex) {
                        ReportLog.print(ex, 4);
                    }
                }
	    }

	    synchronized(service.statusmap) {
		service.statusmap.put(id, "finished");
		service.statusmap.notifyAll();
	    }

	    template.clear();
	}
	catch(Throwable ex) {
	    // Any failure, including a missing template, is stored as "error: " plus the exception
	    // text, so waiters are woken here too.
	    ReportLog.print(ex, 4);

	    synchronized(service.statusmap) {
		service.statusmap.put(id, "error: " + ex.toString());
		service.statusmap.notifyAll();
	    }
	}
    }
}

/*
 * Routes generated images and links through a PDFGenerationThread, reading its service and uri on
 * each call rather than keeping its own copies.
 */
package fendato.report.web;

import fendato.report.io.HTMLGenerator;

import java.awt.Image;
import java.io.OutputStream;

/**
 * HTML generator that queues images and builds links through the
 * service of a PDFGenerationThread.
 */
class ThreadHTMLGenerator extends HTMLGenerator {
    private final PDFGenerationThread thread;

    ThreadHTMLGenerator(PDFGenerationThread thread, OutputStream output) {
	super(output);
	this.thread = thread;
    }

    protected String writeImage(Image img) {
	return thread.service.queueImage(img);
    }

    protected String getResourceURI(String res) {
	// Records the name in the thread's service resources map with itself as value, then builds an
	// op=Resource link with the encoded name.
	thread.service.resources.put(res, res);
	return thread.uri + "?op=Resource&name=" + PDFService.encode(res);
    }

    protected String getImageURI(String name) {
	return thread.uri + "?op=ImageFile&name=" + PDFService.encode(name);
    }
}

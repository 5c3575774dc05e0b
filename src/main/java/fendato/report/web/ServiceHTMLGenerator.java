/*
 * Adapts an HTMLGenerator so that images are queued on a PDFService and resource and image links
 * point back at a fixed base URI with an op query parameter.
 */
package fendato.report.web;

import fendato.report.io.HTMLGenerator;

import java.awt.Image;
import java.io.OutputStream;

/**
 * HTML generator that queues images and builds links through a PDFService.
 */
class ServiceHTMLGenerator extends HTMLGenerator {
    private final String uri;
    private final PDFService service;

    ServiceHTMLGenerator(PDFService service, String uri,
                         OutputStream output) {
	super(output);
	this.service = service;
	this.uri = uri;
    }

    protected String writeImage(Image img) {
	return service.queueImage(img);
    }

    protected String getResourceURI(String res) {
	// Registers the name in the service's resources map, keyed and valued by itself, before
	// building its link.
	service.resources.put(res, res);
	return uri + "?op=Resource&name=" + PDFService.encode(res);
    }

    protected String getImageURI(String name) {
	return uri + "?op=ImageFile&name=" + PDFService.encode(name);
    }
}

package fendato.report.io;

import fendato.report.ReportSheet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Generator is an interface for a class that converts a ReportSheet
 * to a specific format. The format-specific generator implementation
 * determines how the content is converted.
 * @see ReportSheet
 */
public abstract interface Generator {
	public void setOutput(OutputStream output);
	public OutputStream getOutput();
	/**
	 * Generates every page of the sheet.
	 */
	public void generate(ReportSheet r) throws IOException;

	/**
	 * Generate the elements into a certain format report sheet type.
	 * @param r a report sheet.
	 * @param pages if page oriented, specify pages to generate.
	 */
	public void generate(ReportSheet r, Enumeration pages) throws IOException;
}

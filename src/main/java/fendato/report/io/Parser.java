package fendato.report.io;

import fendato.report.ReportSheet;

import java.io.IOException;

/**
 * Provide functions to parse a report file and return a report sheet.
 */
public interface Parser {
   /**
    * Read the file and return a report sheet.
    */
   public ReportSheet read(String name) throws IOException;
}

package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.BeanElement;
import fendato.report.ChartElement;
import fendato.report.CompositeElement;
import fendato.report.CondPageBreakElement;
import fendato.report.CubeElement;
import fendato.report.FormElement;
import fendato.report.HeadingElement;
import fendato.report.NewlineElement;
import fendato.report.PageBreakElement;
import fendato.report.PageLayoutElement;
import fendato.report.PainterElement;
import fendato.report.ReportSheet;
import fendato.report.SectionElement;
import fendato.report.SeparatorElement;
import fendato.report.SpaceElement;
import fendato.report.StylePage;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.internal.ReportGenerator;
import fendato.report.style.XTableStyle;
import fendato.util.FileVersions;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * ReportFormatter writes a laid-out report, the REPORT format: the report
 * is laid out into pages and each page is written with the XML of the
 * paintables on it, where they are on the page. ReportParser reads it back
 * into a report that prints the same pages. The report is written from its
 * pages, so the callbacks for the single elements write nothing. The output
 * stream is flushed at the end but not closed.
 */
public class ReportFormatter implements Formatter {
   /**
    * Create a formatter writing to an output stream, in UTF-8.
    */
   public ReportFormatter(OutputStream output) {
      try {
         writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
      }
      catch(UnsupportedEncodingException ex) {
         // This fallback writes in the platform default charset.
         writer = new PrintWriter(output);
      }
   }

   /**
    * Lay out the report and write its pages.
    */
   public void write(ReportSheet sheet) throws IOException {
      // Layout runs before anything is written, so if it throws, the stream receives no bytes.
      Vector pages = ReportGenerator.generateAll(sheet);

      prolog(sheet);

      for(int i = 0; i < pages.size(); i++) {
         StylePage page = (StylePage) pages.elementAt(i);
         Dimension size = page.getPageDimension();

         // Each page becomes one Page element sized from its own dimension, so pages of different
         // sizes keep their sizes. A page with no paintables still gives an empty Page element,
         // and a report with no pages gives an empty Pages root.
         writer.println("<Page Width=\"" + size.width + "\" Height=\"" +
                        size.height + "\">");

         // Paintables are written in their index order on the page, each writing its own XML
         // through the shared writer.
         for(int k = 0; k < page.getPaintableCount(); k++) {
            page.getPaintable(k).writeXML(writer);
         }

         writer.println("</Page>");
      }

      end();
   }

   /**
    * Write the start of the document.
    */
   public void prolog(ReportSheet sheet) {
      // The declared encoding matches the UTF-8 writer made in the constructor.
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.println("<Pages version=\"" + FileVersions.PAGE + "\">");
   }

   public void startHeader(int level) {
   }

   public void startHeader(String label, boolean dupLabel) {
   }

   public void endHeader() {
   }

   public void write(XTableStyle s) {
   }

   public void write(TextElement elem) {
   }

   public void write(HeadingElement elem) {
   }

   public void write(TableElement elem) {
   }

   public void write(SectionElement elem) throws IOException {
   }

   public void write(FormElement elem) {
   }

   public void write(PainterElement elem) {
   }

   public void write(ChartElement elem) {
   }

   public void write(TextBoxElement elem) {
   }

   public void write(TabElement elem) {
   }

   public void write(NewlineElement elem) {
   }

   public void write(AreaBreakElement elem) {
   }

   public void write(PageBreakElement elem) {
   }

   public void write(PageLayoutElement elem) throws IOException {
   }

   public void write(CondPageBreakElement elem) {
   }

   public void write(SpaceElement elem) {
   }

   public void write(SeparatorElement elem) {
   }

   public void write(TOCElement elem) throws IOException {
   }

   public void write(CompositeElement elem) throws IOException {
   }

   public void write(BeanElement elem) throws IOException {
   }

   public void write(CubeElement elem) throws IOException {
   }

   /**
    * End the document. The stream is flushed, not closed.
    */
   public void end() throws IOException {
      writer.println("</Pages>");
      // The writer buffers and does not flush on println, and end() leaves the stream open, so
      // without this the closing tag and other trailing output could stay unwritten.
      writer.flush();
   }

   private PrintWriter writer;
}

/*
 * Reads and writes a text source's per-request output settings as XML, turning output, header,
 * delimiter, column and length child elements into a TextOutput in parseOutput and writing the
 * same elements back in writeOutput. A delimiter other than a single tab is stored as comma
 * separated integer byte values, which the parse loop turns back into a string. addRequest gives
 * each new request a fresh TextOutput. clone gives the copy a cloned TextOutput for each request.
 */
package fendato.uql.text;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;
import fendato.uql.xml.XMLDataSource;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * User-defined text data source.
 *
 */
public class TextDataSource extends XMLDataSource {
   /**
    * Create a textual data source.
    */
   public TextDataSource() {
      // Registers this source under the TEXT data source type.
      super(XDataSource.TEXT);
   }

   /**
    * Parse the output type from the XSchema element.
    * @param root root element.
    */
   protected XTypeNode parseOutput(Element root) throws Exception {
      NodeList list = Tool.getChildNodesByTagName(root, "output");
      TextOutput output = new TextOutput();

      // The output element is optional; without it the table spec is left unset.
      if(list != null && list.getLength() > 0) {
         String value = Tool.getValue(list.item(0));

         if(value != null) {
            output.setTableSpec(XSelection.parse(value));
         }
      }

      if(root != null) {
         list = Tool.getChildNodesByTagName(root, "header");

         if(list != null && list.getLength() > 0) {
            // Only the exact trimmed value "true" turns the header row on; any other text, "TRUE"
            // included, turns it off.
            String s = Tool.getValue(list.item(0)).trim();

            if(s.equals("true")) {
               output.setFirstHeaderRow(true);
            } else {
               output.setFirstHeaderRow(false);
            }
         }

         list = Tool.getChildNodesByTagName(root, "delimiter");
         String del = null;

         if(list != null && list.getLength() > 0) {
            String s = Tool.getValue(list.item(0)).trim();

            // Example: the stored text "124,124" becomes a two-byte array and so a two-character
            // delimiter.
            if(!s.equals("tab")) {
               // delimiter is stored as comma separated byte values
               StringTokenizer tok = new StringTokenizer(s, ",");
               byte[] b = new byte[tok.countTokens()];
               int j = 0;

               while(tok.hasMoreTokens()) {
                  String sc = tok.nextToken();

                  // A token that is not an integer is logged and skipped without advancing j, so
                  // later bytes move up to fill its slot.
                  try {
                     b[j] = (new Integer(sc.trim())).byteValue();
                     j++;
                  } catch(Exception e) {
                     ReportLog.print(e, 4);
                  }
               }

               del = new String(b);
            } else {
               del = s;
            }
         }

         // A missing element or an empty decoded value falls back to a comma.
         if(del == null || del != null && del.length() <= 0) {
            del = ",";
         }

         // The word "tab" is kept as text by the branch above and becomes a real tab character
         // only here.
         if(del.equals("tab")) {
            del = "\t";
         }

         output.setDelimiter(del);
         list = Tool.getChildNodesByTagName(root, "column");

         // Each column element must hold an integer, or parseInt throws and the whole parse fails;
         // an empty element list still sets an empty selection.
         if(list != null) {
            int[] sel = new int[list.getLength()];

            for(int i = 0; i < list.getLength(); i++) {
               sel[i] = Integer.parseInt(Tool.getValue(list.item(i)));
            }

            output.setSelectedCols(sel);
         }

         list = Tool.getChildNodesByTagName(root, "length");

         if(list != null && list.getLength() > 0) {
            // The presence of any length element alone switches the output to fixed-length mode.
            boolean fixed = true;
            int[] lengths = new int[list.getLength()];

            for(int i = 0; i < list.getLength(); i++) {
               lengths[i] = Integer.parseInt(Tool.getValue(list.item(i)));
            }

            output.setLengthFixed(fixed);
            output.setFixedLengths(lengths);
         }
      }

      return output;
   }

   /**
    * Write the output type in XML format.
    * @param output output type.
    * @param writer output writer.
    */
   protected void writeOutput(XTypeNode output, PrintWriter writer) {
      TextOutput textOutput = (TextOutput) output;
      XSelection tablespec = textOutput.getTableSpec();

      if(tablespec != null) {
         writer.println("<output>" +
            "<![CDATA[" + tablespec.toString() + "]]></output>");
      }

      boolean header = textOutput.isFirstHeaderRow();
      writer.println("<header>" +
         "<![CDATA[" + header + "]]></header>");

      String delimiter = textOutput.getDelimiter();
      // A lone tab is written as the word "tab" rather than as byte values, matching the special
      // case in parseOutput.
      boolean del = (delimiter.length() == 1 && delimiter.charAt(0) == '\t');
      byte[] bt = delimiter.getBytes();
      StringWriter sw = new StringWriter();

      // Bytes come from the platform default charset and are joined with commas; for example, "|"
      // is written as 124.
      for(int i = 0; i < bt.length; i++) {
         sw.write(String.valueOf(new Byte(bt[i]).intValue()));

         if(i != bt.length - 1) {
            sw.write(",");
         }
      }

      writer.println("<delimiter> " + "<![CDATA[" +
         (del ? "tab" : sw.toString()) + "]]> " + "</delimiter>");

      int[] sel = textOutput.getSelectedCols();

      if(sel != null) {
         for(int i = 0; i < sel.length; i++) {
            writer.println("<column>" + sel[i] + "</column>");
         }
      }

      boolean lengthFixed = textOutput.isLengthFixed();
      int[] lengths = textOutput.getFixedLengths();

      // Lengths are written only in fixed-length mode, so reading the file back restores that
      // mode.
      if(lengthFixed && lengths != null) {
         for(int i = 0; i < lengths.length; i++) {
            writer.println("<length>" + lengths[i] + "</length>");
         }
      }
   }

   /**
    * Add a specified query request name, giving it a new TextOutput
    * as its output type.
    */
   public void addRequest(String request) {
      super.addRequest(request);
      // The new request gets an empty TextOutput so later lookups by request name find an output
      // type of the right class.
      setRequestOutputType(request, new TextOutput());
   }

   /**
    * Make a copy of the data source.
    */
   public Object clone() {
      TextDataSource xds = (TextDataSource) super.clone();

      // Each request's TextOutput is replaced with a clone of it, so the copy does not hold the
      // same TextOutput objects as the original.
      for(int i = 0; i < xds.getRequestCount(); i++) {
         String request = xds.getRequest(i);
         TextOutput textOutput =
            (TextOutput) xds.getRequestOutputType(request);

         if(textOutput != null) {
            xds.setRequestOutputType(request, (TextOutput) textOutput.clone());
         }
      }

      return xds;
   }
}

package fendato.uql.text;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.path.XSelection;
import fendato.uql.schema.StringType;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierDataSource;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * User-defined text query.
 *
 */
public class TextQuery extends XQuery {
   /**
    * Create a textual query.
    */
   public TextQuery() {
      super(XDataSource.TEXT);
   }

   /**
    * Get the query request parameters.
    * @return the parameter tree.
    * @see XQuery#getRequestParameters()
    */
   public XNode getRequestParameters() {
      return getRequest() == null ? null :
         ((HierDataSource) getDataSource()).getRequestParameters(getRequest());
   }

   /**
    * Find variable used in the query.
    */
   protected void findVariables(Hashtable vars) {
      findVariables(getRequestParameters());
   }

   /**
    * Set the query Request string.
    * @param req the specified request string.
    */
   public void setRequest(String req) {
      this.item = req;
   }

   /**
    * Get the query Request string.
    * @return the assigned query request string.
    */
   public String getRequest() {
      return item;
   }

   /**
    * Get the delimiter.
    * @return This method returns the delimiter.
    */
   public String getDelimiter() {
      // A delimiter set on the query overrides the one in the request's output type.
      return delim != null ? delim : getOutput().getDelimiter();
   }

   /**
    * Check the first row to see if the row is the header row.
    * @return <tt>true</tt> if has the header row,
    * otherwise <tt>false</tt>.
    */
   public boolean isFirstHeaderRow() {
      return headerR;
   }

   /**
    * Set if the first row in the file is header row.
    * @param headerR <tt>true</tt> if has the header row,
    * otherwise <tt>false</tt>.
    */
   public void setFirstHeaderRow(boolean headerR) {
      this.headerR = headerR;
   }

   /**
    * Check if the string length of each column should be fixed.
    * @return <tt>true</tt> if the string length should be fixed,
    * otherwise <tt>false</tt>.
    */
   public boolean isLengthFixed() {
      // Fixed width means lengths are known from the query or from the request output; the
      // fixedLength flag is not consulted.
      return getFixedLengths() != null;
   }

   /**
    * Get the fixed lengths.
    */
   public int[] getFixedLengths() {
      return lengths != null ? lengths :
         (getOutput() != null ? getOutput().getFixedLengths() : null);
   }

   /**
    * Get the column number.
    * @return the number of columns.
    */
   public int getColNum() {
      if(isLengthFixed() && getFixedLengths() != null) {
         return getFixedLengths().length;
      }

      return -1;
   }

   /**
    * Get the output schema of this query.
    * @return output schema.
    */
   public XTypeNode getOutputType() {
      XTypeNode root = new XTypeNode("table");
      int[] sel = getSelectedCols();

      if(sel == null) {
         ReportLog.print("No columns defined in query!", 4);
         return null;
      }

      root.setMinOccurs(0);
      root.setMaxOccurs(Integer.MAX_VALUE);

      for(int i = 0; i < sel.length; i++) {
         // This reads getTableSpec(), so it falls back to the output's selection when the field
         // is not set.
         String name = getTableSpec().getColumn(sel[i]);
         String alias = getTableSpec().getAlias(sel[i]);
         String type = getTableSpec().getType(name);
         String opname = alias == null ? name : alias;
         XNode col = type == null ? new StringType() :
            XSchema.createPrimitiveType(type);
         col.setName(opname);
         int didx = 2;

         // Duplicate names get a numeric suffix starting at 2, e.g. a, a2, a3.
         while(root.getNode(root.getName() + "." + col.getName()) != null) {
            col.setName(opname + (didx++));
         }

         root.addChild(col);
      }

      return root;
   }

   /**
    * Get the selected table.
    * @return the selected table.
    */
   public XSelection getTableSpec() {
      if(tablespec == null) {
         TextOutput output = getOutput();

         if(output != null) {
            return output.getTableSpec();
         }
      }

      return tablespec;
   }

   /**
    * Set the selected table.
    */
   public void setTableSpec(XSelection xselection) {
      this.tablespec = xselection;
   }

   /**
    * Get the selected columns.
    * @return array of column indexes, 0 based.
    */
   public int[] getSelectedCols() {
      return selcols;
   }

   /**
    * Set the selected columns.
    * @param cols array of column indexes, 0 based.
    */
   public void setSelectedCols(int[] cols) {
      this.selcols = cols;
   }

   /**
    * Parse the XML element to construct the object.
    * @param elem a XML element contains all of the info in XQuery Object.
    */
   public void parseXML(Element elem) throws Exception {
      NodeList list = Tool.getChildNodesByTagName(elem, "request");

      if(list != null && list.getLength() > 0){
         item = Tool.getValue(list.item(0));
      }

      TextOutput output = null;

      if(item != null) {
         // The output type is looked up before the rest is parsed so it can be updated from the
         // query below.
         output = (TextOutput) ((TextDataSource) getDataSource()).
            getRequestOutputType(item);
      }

      // The delimiter attribute takes priority over the element; the element uses the same
      // byte-list encoding as TextDataSource.
      String del = Tool.getAttribute(elem, "delimiter");

      if(del == null) {
         list = Tool.getChildNodesByTagName(elem, "delimiter");

         if(list != null && list.getLength() > 0) {
            String s = Tool.getValue(list.item(0)).trim();

            if(!s.equals("tab")) {
               // delimiter is stored as comma separated byte values
               StringTokenizer tok = new StringTokenizer(s, ",");
               byte[] b = new byte[tok.countTokens()];
               int j = 0;

               while(tok.hasMoreTokens()) {
                  String sc = tok.nextToken();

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
      }

      // An empty delimiter is stored as null so getDelimiter falls back to the output's delimiter.
      this.delim = (del == null || del != null &&
         del.length() <= 0) ? null : del;

      if(this.delim != null && this.delim.equals("tab")) {
         this.delim = "\t";
      }

      String header = Tool.getAttribute(elem, "header");
      // A missing header attribute takes the request's header setting.
      this.headerR = header == null ? output == null ||
         output.isFirstHeaderRow() : header.equalsIgnoreCase("true");

      list = Tool.getChildNodesByTagName(elem, "output");

      if(list != null && list.getLength() > 0) {
         String s = Tool.getValue(list.item(0));
         this.tablespec = XSelection.parse(s);
      }

      list = Tool.getChildNodesByTagName(elem, "column");

      if(list != null) {
         selcols = new int[list.getLength()];

         for(int i = 0; i < list.getLength(); i++) {
            selcols[i] = Integer.parseInt(Tool.getValue(list.item(i)));
         }
      }

      list = Tool.getChildNodesByTagName(elem, "length");

      if(list != null && list.getLength() > 0) {
         fixedLength = true;
         lengths = new int[list.getLength()];

         for(int i = 0; i < list.getLength(); i++) {
            lengths[i] = Integer.parseInt(Tool.getValue(list.item(i)));
         }
      }

      super.parseXML(elem);
   }

   /**
    * Write the query as a XML element.
    * @param writer the output writer.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      // The delimiter is written as comma separated byte values, as read by parseXML.
      writer.println("<query_text header=\"" + headerR + "\">");

      if(item != null) {
         writer.println("<request>" + "<![CDATA[" + item + "]]></request>");
      }

      if(tablespec != null) {
         writer.println("<output>" + "<![CDATA[" + tablespec.toString() +
            "]]></output>");
      }

      if(selcols != null) {
         for(int i = 0; i < selcols.length; i++) {
            writer.println("<column>" + selcols[i] + "</column>");
         }
      }

      if(delim != null) {
         byte[] b = delim.getBytes();
         writer.print("<delimiter>");

         for(int i = 0; i < b.length; i++) {
            writer.print((i > 0 ? "," : "") + b[i]);
         }

         writer.println("</delimiter>");
      }

      if(lengths != null) {
         for(int i = 0; i < lengths.length; i++) {
            writer.println("<length>" + lengths[i] + "</length>");
         }
      }

      super.writeXML(writer);
      writer.println("</query_text>");
   }

   /**
    * Get the output type of this query.
    */
   private TextOutput getOutput() {
      return (TextOutput) ((TextDataSource) getDataSource()).
         getRequestOutputType(item);
   }

   /**
    *  Clone TextQuery. <tt>item, delim, headerR, lengths</tt> are
    *  cloned through parent class. <tt>XSelection</tt> is copied.
    */
   public Object clone() {
      // Only tablespec is deep-copied here; the array fields are left as super.clone() set them.
      TextQuery query = (TextQuery) super.clone();

      if(query != null) {
         query.tablespec = tablespec == null ? null :
            (XSelection) tablespec.clone();
      }

      return query;
   }

   private String delim = null;
   private boolean headerR = true;
   private boolean fixedLength = false;
   private int[] lengths = null;
   private XSelection tablespec;
   private int[] selcols = null;
   private String item;
}

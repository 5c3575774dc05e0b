package fendato.uql.text;

import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XTableNode;
import fendato.uql.path.XSelection;
import fendato.uql.xml.XMLHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * <tt>TextHandler</tt> executes text queries at run time.
 *
 */
public class TextHandler extends XMLHandler {
   /**
    * Execute a query.
    * @param query the text query.
    * @param vars the variable table.
    */
   public XNode execute(XQuery query, VariableTable vars) throws Exception {
      TextQuery text = (TextQuery) query;

      return execute(query, vars, null);
   }

   /**
    * Execute the query.
    */
   public XNode execute(XQuery query, VariableTable vars, String[] hints)
      throws Exception
   {
      TextQuery tq = (TextQuery) query;

      // The data source is kept in dx for later getMetaData calls.
      dx = (TextDataSource) query.getDataSource();
      this.query = query;
      prepareVariableTable(tq, vars);

      InputStream in = getInputStream(tq.getRequest(), vars);
      Vector rows = new Vector();
      int ncol = 0;

      BufferedReader r = null;

      try {
         String encode = dx.getRequestEncode(tq.getRequest());

         // An empty or null encoding falls back to the platform default charset.
         if(encode != null && !encode.equals("")) {
            r = new BufferedReader(
               new InputStreamReader(in, encode));
         } else {
            r = new BufferedReader(new InputStreamReader(in));
         }

         String line = null;
         int maxrows = getIntHint(vars, "__HINT_MAX_ROWS__", tq.getMaxRows());
         int header = tq.isFirstHeaderRow() ? 1 : 0;

         while((maxrows <= 0 || rows.size() < maxrows + header) &&
            (line = r.readLine()) != null)
         {
            String[] rec = null;

            if(tq.isLengthFixed()) {
               // Fixed-width rows always have one cell per configured length; delimited rows
               // vary, so ncol is the widest row.
               rec = readFixedLengthLine(line, tq.getFixedLengths());
            } else {
               rec = split(line, tq.getDelimiter());
            }

            rows.addElement(rec);
            ncol = Math.max(ncol, rec.length);
         }
      }
      finally {
         if(r != null) {
            r.close();
         }
         else if(in != null) {
            in.close();
         }
      }

      // With a header the first row stays in rows and the table's cursor skips it.
      XTableNode table = new Table(this, rows, ncol, tq.isFirstHeaderRow());
      table.setName("table");

      XSelection tablespec = tq.getTableSpec();

      if(tablespec != null) {
         table = tablespec.select(table);
      }

      int[] sel = tq.getSelectedCols();
      TextOutput output = (TextOutput) dx.getRequestOutputType(tq.getRequest());

      // A query naming no columns takes those of its request. A null or empty
      // selection keeps every column.
      if((sel == null || sel.length == 0) && output != null) {
         sel = output.getSelectedCols();
      }

      if(sel != null && sel.length > 0) {
         table = new SelTable(this, table, sel);
      }

      table.setName("table");
      return table;
   }

   /**
    * Read the line according to the length specification. Characters
    * above 0xFF take two positions.
    * @param line current line.
    * @param length array of column lengths.
    * @return array of column values.
    */
   public String[] readFixedLengthLine(String line, int[] length)
      throws Exception {
      // lineLength counts display positions: any char above 255 takes two, so "aé中" spans 4
      // positions.
      int lineLength = line.length();

      for(int i = 0; i < line.length(); i++) {
         if(line.charAt(i) > 255) {
            lineLength++;
         }
      }

      Character[] tempRows = new Character[lineLength];
      int tempIndex = 0;

      for(int i = 0; i < line.length(); i++, tempIndex++) {
         char curchar = line.charAt(i);
         // A wide char is followed by a null placeholder that fills its second position and is
         // dropped when cells are built.
         tempRows[tempIndex] = new Character(curchar);

         if(curchar > 255) {
            tempIndex++;
            tempRows[tempIndex] = null;
         }
      }

      int startpos = 0;
      int endpos = 0;
      String[] rec = new String[length.length];

      for(int i = 0; i < length.length; i++) {
         endpos += length[i];

         // A short line clips the last field; once the line is used up, the remaining fields are
         // empty strings.
         if(endpos >= lineLength) {
            endpos = lineLength;
         }

         rec[i] = "";

         if(startpos == lineLength) {
            continue;
         }

         // A field boundary that falls inside a wide char keeps the char in the earlier field and
         // skips its placeholder.
         for(int j = startpos; j < endpos; j++) {
            if(tempRows[j] != null) {
               rec[i] += tempRows[j];
            }
         }

         startpos = endpos;
      }

      return rec;
   }

   /**
    * Connect to the data source.
    */
   public void connect(XDataSource ds, VariableTable vars) throws Exception {
      dx = (TextDataSource) ds;
   }

   /**
    * Get the meta data.
    * @param tables table list.
    * @return a tree with the data source name and its requests.
    */
   public XNode getMetaData(XNode tables) throws Exception {
      // Only the data source name and its request names are listed; the tables argument is not
      // used.
      XNode seltree = new XNode(dx.getName());

      for(int i = 0; i < dx.getRequestCount(); i++) {
         seltree.addChild(new XNode(dx.getRequest(i)));
      }

      return seltree;
   }

   /**
    * Close the data source.
    */
   public void close() throws Exception {}

   /**
    * Table of the file content.
    */
   static class Table extends XTableNode {
      /**
       * Create a new table.
       * @param rows the loaded rows, each row is a Object[]/String[].
       */
      public Table(TextHandler handler, Vector rows, int ncol, boolean header) {
         super();

         this.rows = rows;
         this.ncol = ncol;
         this.header = header;

         if(header) {
            // The cursor starts on the header row, so the first next() lands on the first data
            // row; without a header it starts at -1.
            idx = 0;
         }
      }

      /**
       * Move the cursor to next row.
       * @return true if has more rows.
       */
      public boolean next() {
         return ++idx < rows.size();
      }

      /**
       * Get the column count.
       * @return the column count.
       */
      public int getColCount() {
         return ncol;
      }

      /**
       * Get column name at specified column index.
       * @param col the specified column index.
       * @return the specified column name.
       */
      public String getName(int col) {
         if(header) {
            // Header names come from row 0; columns beyond the header's width get the name
            // "columnN".
            String[] hrow = (String[]) rows.elementAt(0);

            if(col < hrow.length) {
               return hrow[col];
            }
         }

         return "column" + col;
      }

      /**
       * Get the column type at specified column index.
       * @param col the specified column index.
       * @return the specified column type, now always return String.class
       */
      public Class getType(int col) {
         return String.class;
      }

      /**
       * Get the cell data at specified column index.
       */
      public Object getObject(int col) {
         Object[] r = (Object[]) rows.elementAt(idx);
         // Rows shorter than ncol return null for their missing cells.
         return col < r.length ? r[col] : null;
      }

      /**
       * Rewind the cursor to the first.
       */
      public boolean rewind() {
         idx = header ? 0 : -1;
         return true;
      }

      /**
       * Check if supports rewinding.
       * @return true if supports rewinding.
       */
      public boolean isRewindable() {
         return true;
      }

      Vector rows;
      int ncol;
      int idx = -1;
      boolean header = false;
   }

   /**
    * Selected columns.
    */
   static class SelTable extends XTableNode {
      /**
       * Create a new col-selected table.
       */
      public SelTable(TextHandler handler, XTableNode table, int[] cols) {
         super();

         this.table = table;
         this.cols = cols;
      }

      /**
       * Move the cursor to next row.
       * @return true if has more rows.
       */
      public boolean next() {
         return table.next();
      }

      /**
       * Get the column count.
       * @return the column count.
       */
      public int getColCount() {
         return cols.length;
      }

      /**
       * Get column name at specified column index.
       * @param col the specified column index.
       * @return the specified column name.
       */
      public String getName(int col) {
         // An index in cols beyond the wrapped table's columns is passed through unchecked.
         return table.getName(cols[col]);
      }

      /**
       * Get the column type at specified column index.
       * @param col the specified column index.
       * @return the type of the underlying column.
       */
      public Class getType(int col) {
         return table.getType(cols[col]);
      }

      /**
       * Get the cell data at specified column index.
       */
      public Object getObject(int col) {
         return table.getObject(cols[col]);
      }

      /**
       * Rewind the cursor to the first.
       */
      public boolean rewind() {
         return table.rewind();
      }

      /**
       * Check if supports rewinding.
       * @return true if supports rewinding.
       */
      public boolean isRewindable() {
         return table.isRewindable();
      }

      XTableNode table;
      int[] cols;
   }

   /**
    * Splits on the exact delimiter string, not a regex. Empty fields are kept, so "a,,b" gives
    * {"a","","b"} and "a," gives {"a",""}; an empty or null line gives a zero-length array.
    */
   public static String[] split(String str, String delimiter){
      if(str == null || str.length() == 0) {
         return new String[0];
      }

      Vector vec = new Vector();
      int idx;

      while((idx = str.indexOf(delimiter)) >= 0) {
         vec.addElement(str.substring(0, idx));
         str = str.substring(idx + delimiter.length());
      }

      vec.addElement(str);
      String[] ret = new String[vec.size()];

      vec.copyInto(ret);
      return ret;
   }
}

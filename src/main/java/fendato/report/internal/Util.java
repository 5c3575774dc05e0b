package fendato.report.internal;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.ReportLog;
import fendato.report.SectionLens;
import fendato.report.StyleConstants;
import fendato.report.TableLens;
import fendato.report.chart.ChartDescriptor;
import fendato.report.filter.Formula;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.HierarchyItem;
import fendato.uql.JunctionOperator;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;

/**
 * Utility functions of the report engine: column lookup in tables,
 * formulas, section structure, line styles, hyperlink URLs and image
 * data.
 */
public class Util {
   /**
    * The font of elements that have no font of their own.
    */
   public static final Font DEFAULT_FONT = new Font("Serif", Font.PLAIN, 10);

   /**
    * Find a column by its header (the object in row 0).
    * @param table the table.
    * @param col the column header. A header qualified by its source
    * ("source::column") also matches the column named by its last part.
    * @return the column index, -1 if not found.
    */
   public static int findColumn(TableLens table, String col) {
      // Row 0 holds the headers, so a table without any row has no columns to find.
      if(table == null || col == null || !table.moreRows(0)) {
         return -1;
      }

      // With duplicate headers the leftmost column wins.
      for(int i = 0; i < table.getColCount(); i++) {
         Object header = table.getObject(0, i);

         if(header != null && col.equals(header.toString())) {
            return i;
         }
      }

      // The exact header is tried first, so a header that itself contains "::" still matches. Only
      // then is "Orders::Total" retried as "Total".
      int idx = col.lastIndexOf("::");

      if(idx >= 0) {
         return findColumn(table, col.substring(idx + 2));
      }

      return -1;
   }

   /**
    * Find columns by their headers.
    * @return the column indexes, null if any column is not found.
    */
   public static int[] findColumns(TableLens table, String[] cols) {
      int[] idxs = new int[cols.length];

      for(int i = 0; i < cols.length; i++) {
         idxs[i] = findColumn(table, cols[i]);

         // This stops at the first missing column. An empty array gives an empty result, not null.
         if(idxs[i] < 0) {
            return null;
         }
      }

      return idxs;
   }

   /**
    * Find groups of columns by their headers.
    * @return the column indexes of each group, null if any column is not
    * found.
    */
   public static int[][] findColumns(TableLens table, String[][] cols) {
      int[][] idxs = new int[cols.length][];

      for(int i = 0; i < cols.length; i++) {
         idxs[i] = findColumns(table, cols[i]);

         if(idxs[i] == null) {
            return null;
         }
      }

      return idxs;
   }

   /**
    * Get the header of a column that summarizes the same column as other
    * summary columns before it. The first one keeps the header; the n-th
    * duplicate gets ".n" appended, e.g. "Sales.1".
    * @param header the header of the summarized column.
    * @param n the number of summary columns of the same header before it.
    */
   public static String getDuplicatedHeader(String header, int n) {
      // n 0 keeps the header, and n 2 gives "Sales.2".
      return (n == 0) ? header : header + "." + n;
   }

   /**
    * Create a formula from its pattern. The pattern is the formula name,
    * e.g. "Sum", "Average", "DistinctCount", followed by an argument in
    * parentheses for the formulas that take one: a number for
    * "PthPercentile(90)" or "NthLargest(2)", a column header for the two
    * column formulas, e.g. "WeightedAverage(Quantity)". "None" gives no
    * formula.
    * @param table the table the formula summarizes, to find the column of
    * a two column formula.
    * @param pattern the formula pattern.
    * @return the formula, null if the pattern names none.
    */
   public static Formula createFormula(TableLens table, String pattern) {
      // Null, blank and "None" (after trimming) all give no formula.
      if(pattern == null || pattern.trim().length() == 0 ||
         pattern.trim().equals("None"))
      {
         return null;
      }

      pattern = pattern.trim();
      String name = pattern;
      String arg = null;
      int lp = pattern.indexOf('(');

      // lp > 0 keeps a pattern starting with '(' whole, so its class is not found and null is
      // returned. "NthLargest(2)" gives the name "NthLargest" and the argument 2.
      if(lp > 0 && pattern.endsWith(")")) {
         name = pattern.substring(0, lp).trim();
         arg = pattern.substring(lp + 1, pattern.length() - 1).trim();
      }

      try {
         // An unknown name fails here with ClassNotFoundException and ends in the catch below.
         Class cls = Class.forName("fendato.report.filter." + name +
                                   "Formula");

         if(arg == null) {
            return (Formula) cls.newInstance();
         }

         int value;

         // A number is tried first, so a column whose header parses as an integer cannot be named
         // as the second column.
         try {
            value = Integer.parseInt(arg);
         }
         catch(NumberFormatException ex) {
            // a two column formula names its second column
            value = findColumn(table, arg);

            // A missing column gives null rather than a formula on column -1.
            if(value < 0) {
               ReportLog.print("Formula column not found: " + arg, 4);
               return null;
            }
         }

         // The formula class needs a public constructor taking an int; without one the catch below
         // returns null.
         return (Formula) cls.getConstructor(new Class[] {int.class}).
            newInstance(new Object[] {new Integer(value)});
      }
      catch(Exception ex) {
         ReportLog.print("Formula not supported: " + pattern, 4);
         return null;
      }
   }

   /**
    * Create the type node of a column, its type taken from the column type
    * of the table or from its first value.
    * @param table the table.
    * @param col the column header.
    * @return the type node named after the column.
    */
   public static XTypeNode createTypeNode(TableLens table, String col) {
      int idx = findColumn(table, col);
      Class cls = null;

      if(idx >= 0) {
         cls = table.getColType(idx);

         // Only the first data row is looked at, and a null there leaves the type STRING.
         if((cls == null || cls == Object.class) && table.moreRows(1)) {
            Object val = table.getObject(1, idx);
            cls = (val == null) ? null : val.getClass();
         }
      }

      // Unknown columns and unmatched classes fall back to STRING.
      String type = XSchema.STRING;

      if(cls != null) {
         if(Boolean.class.isAssignableFrom(cls)) {
            type = XSchema.BOOLEAN;
         }
         else if(Float.class.isAssignableFrom(cls)) {
            type = XSchema.FLOAT;
         }
         else if(Double.class.isAssignableFrom(cls) ||
                 java.math.BigDecimal.class.isAssignableFrom(cls))
         {
            type = XSchema.DOUBLE;
         }
         else if(Character.class.isAssignableFrom(cls)) {
            type = XSchema.CHAR;
         }
         else if(Byte.class.isAssignableFrom(cls)) {
            type = XSchema.BYTE;
         }
         else if(Short.class.isAssignableFrom(cls)) {
            type = XSchema.SHORT;
         }
         else if(Integer.class.isAssignableFrom(cls)) {
            type = XSchema.INTEGER;
         }
         else if(Long.class.isAssignableFrom(cls) ||
                 java.math.BigInteger.class.isAssignableFrom(cls))
         {
            type = XSchema.LONG;
         }
         else if(java.sql.Date.class.isAssignableFrom(cls)) {
            type = XSchema.DATE;
         }
         else if(java.sql.Time.class.isAssignableFrom(cls)) {
            type = XSchema.TIME;
         }
         else if(Date.class.isAssignableFrom(cls)) {
            type = XSchema.TIME_INSTANT;
         }
      }

      return new XTypeNode(col, type);
   }

   /**
    * Copy a condition list into the form the report filters evaluate: the
    * conditions and junctions are copied in order, and a junction that
    * joins no two conditions (at the start or the end) is dropped.
    */
   public static ConditionList buildReportConditionList(ConditionList list) {
      ConditionList rlist = new ConditionList();

      for(int i = 0; list != null && i < list.getSize(); i++) {
         HierarchyItem item = list.getItem(i);

         if(item instanceof ConditionItem) {
            // Conditions are cloned and junctions rebuilt, so the returned list holds its own
            // items.
            rlist.append((HierarchyItem) ((ConditionItem) item).clone());
         }
         else if(item instanceof JunctionOperator && rlist.getSize() > 0) {
            JunctionOperator op = (JunctionOperator) item;
            rlist.append(new JunctionOperator(op.getJunction(), op.getLevel()));
         }
      }

      rlist.trim();
      return rlist;
   }

   /**
    * Get the section lens at a nesting level: level 0 is the section
    * itself, level 1 the section lens in its content, and so on. The
    * deepest lens is returned for a level below it.
    */
   public static SectionLens getSection(SectionLens section, int level) {
      // A level of 0 or less returns the section itself.
      for(int i = 0; i < level &&
             section.getSectionContent() instanceof SectionLens; i++)
      {
         section = (SectionLens) section.getSectionContent();
      }

      return section;
   }

   /**
    * Get the value of a number, or a default for a null number.
    */
   public static double doubleValue(Number num, double def) {
      return (num == null) ? def : num.doubleValue();
   }

   /**
    * Check if the chart paints the points of its single dataset each in a
    * color of its own, like datasets (see Common.isFlatDatasetChart).
    */
   public static boolean isFlatDatasetChart(ChartLens lens,
                                            ChartDescriptor desc) {
      return lens != null && desc != null &&
         Common.isFlatDatasetChart(lens, desc);
   }

   /**
    * Draw a chart point symbol (see Common.drawPoint) and get the area it
    * covers, e.g. for a hyperlink on the point.
    * @return the square the symbol is drawn in.
    */
   public static Polygon drawPoint(Graphics g, int x, int y, int size,
                                   int style) {
      Common.drawPoint(g, x, y, size, style);

      // The half size rounds up so the square covers the symbol: size 5 gives r 3, a square 6
      // pixels wide around the point.
      int r = (size + 1) / 2;

      return new Polygon(new int[] {x - r, x + r, x + r, x - r},
                         new int[] {y - r, y - r, y + r, y + r}, 4);
   }

   /**
    * Get the heavier of two line styles, the wider one; the first when
    * they are as wide.
    */
   public static int mergeLineStyle(int style1, int style2) {
      // The strict comparison keeps style1 when both widths are equal.
      return (Common.getLineWidth(style2) > Common.getLineWidth(style1)) ?
         style2 : style1;
   }

   /**
    * Get the name of a line style constant in StyleConstants, e.g.
    * THIN_LINE, NONE for no line.
    * @return the name, null if the style has no constant.
    */
   public static String getLineStyleName(int style) {
      // NONE is tested first because its name does not pass the name filter below.
      if(style == StyleConstants.NONE) {
         return "NONE";
      }

      Field[] fields = StyleConstants.class.getFields();

      for(int i = 0; i < fields.length; i++) {
         String name = fields[i].getName();

         // Only int constants named like line styles are compared, so another constant with the
         // same value is not returned.
         if(fields[i].getType() != int.class ||
            !(name.endsWith("_LINE") || name.endsWith("_DASH") ||
              name.endsWith("_3D") || name.startsWith("DOUBLE_3D")))
         {
            continue;
         }

         try {
            if(fields[i].getInt(null) == style) {
               return name;
            }
         }
         catch(IllegalAccessException ex) {
            // the constants of an interface are public
         }
      }

      return null;
   }

   /**
    * Create the URL of a hyperlink: the link with its parameters added as
    * the query string, e.g. "report?name=value&other=value".
    */
   public static String createURL(Hyperlink.Ref ref) {
      StringBuffer url = new StringBuffer(ref.getLink() == null ?
                                          "" : ref.getLink());
      // A link that already has a query gets its parameters joined with '&': "r?x=1" plus y=2
      // gives "r?x=1&y=2". A null link yields just the query, e.g. "?y=2".
      char sep = (url.toString().indexOf('?') >= 0) ? '&' : '?';
      Enumeration names = ref.getParameterNames();

      while(names.hasMoreElements()) {
         String name = (String) names.nextElement();
         Object value = ref.getParameter(name);

         // Names and values are both URL encoded in UTF-8, so a space becomes '+'.
         url.append(sep).append(encode(name)).append('=').append(
            encode(fendato.util.Tool.getDataString(value)));
         sep = '&';
      }

      return url.toString();
   }

   /**
    * Remove the escapes an image writer puts in the image data of a
    * template: a backslash escapes the character after it.
    */
   public static String decodeImageData(String str) {
      // Null and strings without a backslash are returned as they are.
      if(str == null || str.indexOf('\\') < 0) {
         return str;
      }

      StringBuffer buf = new StringBuffer(str.length());

      for(int i = 0; i < str.length(); i++) {
         char c = str.charAt(i);

         // A backslash at the very end has nothing to escape and is kept. "a\x" becomes "ax" and
         // "a\\b" becomes "a\b".
         if(c == '\\' && i + 1 < str.length()) {
            c = str.charAt(++i);
         }

         buf.append(c);
      }

      return buf.toString();
   }

   /**
    * Get the pixels of an image as the data of a 24 bit device independent
    * bitmap: the rows from the bottom up, each pixel in blue, green, red
    * order, each row padded to a multiple of four bytes. Transparent
    * pixels are blended with a background color.
    */
   public static byte[] getImageBytesRGB(PixelConsumer pc, Color bg) {
      int w = pc.getWidth();
      int h = pc.getHeight();
      int[] pixels = pc.getPixels();
      // Each row is padded to a multiple of four bytes: a width of 5 needs 15 bytes and gets 16,
      // while a width of 4 keeps 12.
      int rowlen = (w * 3 + 3) / 4 * 4;
      byte[] data = new byte[rowlen * h];

      for(int y = 0; y < h; y++) {
         // Source row 0 (the top) goes to the last row of the data, so the bitmap reads bottom up.
         int off = (h - 1 - y) * rowlen;

         for(int x = 0; x < w; x++) {
            // Pixels are read row by row from the top, w per row, so the array must hold at least
            // w*h values.
            int argb = pixels[y * w + x];
            int a = (argb >>> 24) & 0xff;
            int r = blend((argb >> 16) & 0xff, bg.getRed(), a);
            int g = blend((argb >> 8) & 0xff, bg.getGreen(), a);
            int b = blend(argb & 0xff, bg.getBlue(), a);

            data[off++] = (byte) b;
            data[off++] = (byte) g;
            data[off++] = (byte) r;
         }
      }

      return data;
   }

   private static int blend(int c, int bg, int alpha) {
      // The blend stays in 0..255. Alpha 255 keeps the pixel and 0 gives the background; a white
      // pixel at alpha 128 over black gives 128.
      return (c * alpha + bg * (255 - alpha)) / 255;
   }

   private static String encode(String str) {
      try {
         // Every Java platform supports UTF-8, so the fallback below is not reached in practice.
         return URLEncoder.encode(str, "UTF-8");
      }
      catch(UnsupportedEncodingException ex) {
         return str;
      }
   }
}

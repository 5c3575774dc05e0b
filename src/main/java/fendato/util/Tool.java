/*
 * A static toolbox with no instances: it parses XML through one lazily built factory, escapes and
 * unescapes strings for HTML, XML, JavaScript and a bracketed hex form, formats numbers and dates,
 * splits and replaces text, sorts arrays, copies and zips files, and maps style and alignment
 * names to numbers and back. Its shared state is in static fields: the XML factory, three date
 * formats used by both toString(Object) and getData, escape tables read by encodeXML and by
 * getValue, and cached class-presence flags. getDataType, getDataString and getData together turn
 * a value into a type name and text and back again, and byteEncode and byteDecode are a matching
 * pair.
 */
package fendato.util;

import fendato.report.Common;
import fendato.report.Comparer;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.filter.DefaultComparer;
import fendato.report.internal.KeyRing;
import fendato.report.internal.StyleCore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Tool provide toolkit methods.
 */
public class Tool {
   /**
    * Stays null until the first parseXML call, which creates and configures it while holding the
    * lock on Tool.class.
    */
   static DocumentBuilderFactory docFactory = null;
   /**
    * Full date-time pattern used by toString(Object) for Timestamps, by getDataString for every
    * Date, and as the first pattern getData tries when parsing a "Date" value.
    */
   static final DateFormat datetimeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   static final DateFormat timeFmt = new SimpleDateFormat("HH:mm:ss");
   static final DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
   /**
    * One shared, stateless enumeration for emptyEnumeration; hasMoreElements is always false and
    * nextElement returns null instead of throwing.
    */
   static final Enumeration empty = new Enumeration() {
      public boolean hasMoreElements() {
         return false;
      }

      public Object nextElement() {
         return null;
      }
   };

   /**
    * Get document from input stream.
    */
   public static Document parseXML(InputStream input)
      throws UnsupportedEncodingException, SAXException, IOException,
      ParserConfigurationException
   {
      // Uses "UTF8", a charset name Java accepts for UTF-8, so callers with binary input in
      // another charset must use the two-argument form.
      return parseXML(input, "UTF8");
   }

   /**
    * Get document from input stream. If the stream is binary an encoding
    * should be specified.
    */
   public static Document parseXML(InputStream input, String encoding)
      throws UnsupportedEncodingException, SAXException, IOException,
      ParserConfigurationException
   {
      // the shared factory is created once
      synchronized(Tool.class) {
         // Checking and creating inside the lock means concurrent first callers build only one
         // factory, and the features below are set before any builder is made from it.
         if(docFactory == null) {
            docFactory = DocumentBuilderFactory.newInstance();

            // keep external entities and DTDs out of parsed documents
            try {
               // All three setFeature calls share one try block, so if one of them is unsupported
               // the calls after it are skipped and parsing goes on with the factory as it stands.
               docFactory.setFeature(
                  "http://xml.org/sax/features/external-general-entities", false);
               docFactory.setFeature(
                  "http://xml.org/sax/features/external-parameter-entities", false);
               docFactory.setFeature(
                  "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch(ParserConfigurationException ex) {
               // the parser does not support these features
            }
         }
      }

      // A new DocumentBuilder is made on every call, so builders are never shared between callers;
      // only the factory is.
      final DocumentBuilder builder = docFactory.newDocumentBuilder();
      // The bytes are decoded with the given encoding before the parser sees them; because the
      // parser gets a character stream, any encoding declared in the XML prolog is not used to
      // decode the bytes.
      final BufferedReader in = new BufferedReader(new InputStreamReader(input, encoding));
      return builder.parse(new InputSource(in));
   }

   /**
    * Encode a string for URL.
    */
   public static String encodeURL(String value) {
      // Works in two passes: this loop turns spaces into '+' and every non-alphanumeric character
      // up to 0xff into %xx, then byteEncode rewrites what is left above 127 as bracketed hex. For
      // example "a b=c" becomes "a+b%3dc", and a Latin-1 letter such as 0xe9 survives the first
      // pass and becomes "[e9]".
      final StringBuffer sb = new StringBuffer();

      for(int i = 0; i < value.length(); i++) {
         final char ch = value.charAt(i);

         if(ch == ' ') {
            sb.append("+");
         }
         else if(!Character.isLetterOrDigit(ch) && ch <= 0xff) {
            // Pads to two lowercase hex digits: for '/' (0x2f) the text is "002f" and the last two
            // characters "2f" are kept.
            String hs = "00" + Integer.toString(ch, 16);
            sb.append("%" + hs.substring(hs.length()-2));
         }
         else {
            sb.append(ch);
         }
      }

      // Only characters of 128 and above can still match byteEncode here, since '[', '/', '\'' and
      // '=' were already turned into %xx above.
      return byteEncode(sb.toString());
   }

   /**
    * Change string encoding.
    */
   public static String getEncodeString(String str, String newencoding,
      String oldencoding)
   {
      // Reinterprets text: the string is turned into bytes with oldencoding and those bytes are
      // decoded again with newencoding. A null string is returned as null.
      String tmpstr = str;

      if(str == null) {
         return str;
      }

      try {
         final String tmps = "" + tmpstr;
         tmpstr = new String(tmps.getBytes(oldencoding), newencoding);
      }
      catch(UnsupportedEncodingException ex) {
         // An unknown charset name prints the stack trace and returns the input unchanged rather
         // than throwing.
         ex.printStackTrace();
         tmpstr = str;
      }

      return tmpstr;
   }

   /**
    * Change encoding to newencoding.
    */
   public static String getEncodeString(String str, String newencoding) {
      // "8859_1" is Java's name for ISO-8859-1, which maps characters 0 to 255 to single bytes one
      // to one, so text read byte by byte as Latin-1 gets its original bytes back before they are
      // decoded again.
      return getEncodeString(str, newencoding, "8859_1");
   }

   /**
    * Change encoding to chinese.
    */
   public static String getCJKString(String str) {
      // Decodes Latin-1-read text again as gb2312, a simplified Chinese character set.
      return getEncodeString(str, "gb2312");
   }

   /**
    * Check if a string is a variable.
    */
   public static boolean isVariable(String str) {
      // Requires the "$(" prefix, a ")" suffix and a length over 3, so at least one character must
      // sit between them: "$(a)" passes and "$()" does not.
      return (str != null && str.startsWith("$(") && str.endsWith(")") &&
         str.length() > 3);
   }

   /**
    * Convert a string to a Java identifier by replacing every character
    * that is not allowed at its position with an underscore.
    */
   public static String toIdentifier(String str) {
      // The output has the same length as the input: "1a-b" becomes "_a_b". An empty string gives
      // an empty result, and a null string throws.
      final StringBuffer ret = new StringBuffer();

      for(int i = 0; i < str.length(); i++) {
         // The first character must be a valid identifier start, and every character, the first
         // included, must be a valid identifier part.
         if((i == 0 && !(Character.
            isJavaIdentifierStart(str.charAt(i)))) || !(Character.
            isJavaIdentifierPart(str.charAt(i)))) {
            ret.append("_");
         }
         else {
            ret.append(str.charAt(i));
         }
      }

      return ret.toString();
   }

   /**
    * Get the string representation of a number.
    */
   public static String toString(Number n, int scale) {
      // A null number gives an empty string; any other number goes through the double form below.
      return n == null ? "" : toString(n.doubleValue(), scale);
   }

   /**
    * Get the string representation of a number.
    */
   public static String toString(double val, int scale) {
      // A magnitude beyond long range cannot be scaled and rounded as a long, so the text from
      // Double.toString is cut by the private string helper instead.
      if(Math.abs(val) > Long.MAX_VALUE) {
         return toString(Double.toString(val), scale);
      }

      // Scale 0 returns the rounded integer with no point; Math.round rounds halves up, so 2.5
      // gives "3" and -2.5 gives "-2".
      if(0 == scale) {
         return Long.toString(Math.round(val));
      }

      final String s;
      long l;
      // multiro becomes 10 to the power scale, built as 10^(scale-1) times 10; for scale 2 it is
      // 100.
      long multiro = (long) Math.pow(10, scale-1);
      multiro *= 10;
      // Rounds the magnitude and adds the sign separately. For -3.14159 at scale 2, l =
      // round(314.159) = 314, the integer part is "-3", the fraction is 14, and the result is
      // "-3.14".
      l = Math.round(Math.abs(val)*multiro);
      s = (val < 0 ? "-" : "") + Long.toString(l/multiro);
      l = multiro == 0 ? 0 : l % multiro;

      // A zero fraction is written as scale zeros, so 2.0 at scale 3 gives "2.000".
      if(l == 0) {
         final StringBuffer sb = new StringBuffer("");

         for(int i = scale; i > 0; i--) {
            sb.insert(0, "0");
         }

         return s + "." + sb;
      }

      final StringBuffer buf = new StringBuffer(Long.toString(l));

      // Left-pads the fraction to scale digits. For 3.05 at scale 2, l = 305, the fraction 5 is
      // below 10, so one zero is added and the result is "3.05".
      for(long i = l; i < multiro/10; i *= 10) {
         buf.insert(0, "0");
      }

      return s + "." + buf;
   }

   /**
    * Truncates, with no rounding, after scale digits past the point and then drops a trailing
    * ".0": "12.3456" at scale 2 gives "12.34".
    */
   private static String toString(String v, int scale) {
      final int idx = v.indexOf(".");
      String v2 = (idx > 0 && v.length()-idx-1 > scale) ?
         v.substring(0, idx+scale+1) : v;

      // Applied after truncation, so "5.04" at scale 1 first becomes "5.0" and then "5".
      if(v2.endsWith(".0")) {
         v2 = v2.substring(0, v2.length()-2);
      }

      return v2;
   }

   /**
    * Convert an object to string based on its value.
    */
   public static String toString(Object val) {
      // Time and Timestamp are subclasses of java.util.Date, so they are tested before the plain
      // date pattern is used. A null value throws at val.toString() below.
      if(val instanceof Date) {
         if(val instanceof Time) {
            return (timeFmt.format((Time) val));
         }
         else if(val instanceof Timestamp) {
            return (datetimeFmt.format((Timestamp) val));
         }

         return (dateFmt.format((Date) val));
      }

      String v = val.toString();

      // For numbers the text from toString is tidied: exponent notation is expanded and long runs
      // of 9s or 0s left by binary rounding are trimmed.
      if(val instanceof Number) {
         final int idx = v.indexOf('.');

         if(idx >= 0) {
            final int esign = v.indexOf('E');

            // Handles only the d.ddd form with an exponent, where the point is at index 1 or, for
            // negatives, at index 2. buf collects the mantissa digits without the point and esc is
            // the exponent.
            if(idx == (v.startsWith("-") ? 2 : 1) && esign > 0) {
               final String str = v.substring(0, esign);
               final StringBuffer buf = new StringBuffer(str.substring(idx+1));
               buf.insert(0, str.substring(idx-1, idx));
               final int esc = Integer.parseInt(v.
                  substring(esign + 1));

               // For zero or negative exponents, one trailing '0' is dropped, -esc zeros are put
               // in front and the point goes after the first digit: "1.5E-3" gives "15", then
               // "00015", then "0.0015", and "1.0E-4" gives "0.0001".
               if(esc <= 0) {
                  if(buf.charAt(buf.length()-1) == '0') {
                     buf.deleteCharAt(buf.length()-1);
                  }

                  for(int i = 0; i < -esc; i++) {
                     buf.insert(0, "0");
                  }

                  buf.insert(1, ".");
               }
               else if(buf.length() <= esc+1) {
                  while(buf.length() < esc+1) {
                     buf.append("0");
                  }
               }
               else {
                  // Otherwise the point goes after esc+1 digits: "1.2345E3" gives "1234.5".
                  buf.insert(esc+1, '.');
               }

               // The sign was not part of buf, so it is put back here.
               v = (v.startsWith("-") ? "-" : "") + buf.toString();

               return v;
            }

            final String right = v.substring(idx+1);
            int idx2 = -1;

            // A "9999" run at fraction position idx2 rounds the value to idx2 decimals through
            // toString(Number, int): "0.29999999" has idx2 = 1 and gives "0.3".
            if((idx2 = right.indexOf("9999")) >= 0) {
               v = toString((Number) val, idx2);
            }
            else if((idx2 = right.indexOf("0000")) >= 0) {
               v = v.substring(0, idx + Math.max(idx2, 1) + 1);
            }

            // A whole number written by toString as "7.0" comes out as "7".
            if(v.endsWith(".0")) {
               v = v.substring(0, v.length()-2);
            }
         }
      }

      return v;
   }

   /**
    * Trim whitespace and control characters at the end of a string.
    */
   public static String trimEnd(String str) {
      // Every character at or below 32, meaning space and the ASCII control characters, counts as
      // trimmable; only the end is trimmed.
      if(str != null) {
         for(int i = str.length()-1; i >= 0; i--) {
            if(str.charAt(i) > 32) {
               return str.substring(0, i+1);
            }
         }

         // Reached when every character is 32 or below; the string is then returned as given.
         return str;
      }
      else {
         return str;
      }
   }

   /**
    * Sort an array of objects. The component data type should support
    * <tt>Comparable</tt> interface.
    */
   public static void qsort(Object[] data, boolean desc) {
      // Null or single-element arrays are left alone; otherwise the whole range is sorted with a
      // new DefaultComparer.
      if(data == null || data.length < 2) {
         return;
      }

      qsort(data, 0, data.length - 1, desc, new DefaultComparer());
   }

   /**
    * Quick sort algorithms.
    */
   public static void qsort(Object[] ary, int lo, int hi, boolean desc, Comparer comparer) {
      // Sorts ary in place between lo and hi, both inclusive, by recursion; a range of one element
      // or an empty range ends the recursion.
      if(lo >= hi) {
         return;
      }

      int up = lo;
      int down = hi;
      // a and b are the comparison signs that let the scans pass an element: up passes elements
      // that compare as zero or with sign a against the pivot, and down passes elements with sign
      // b. Setting desc swaps the two signs, so the same loop gives the reverse order.
      final int a = desc ? -1 : 1;
      final int b = desc ? 1 : -1;

      // The middle element is the pivot and is parked at lo, so both scans compare against ary[lo]
      // while the loop runs.
      final int pivot_idx = (lo+hi)/2;
      Object pivot = ary[pivot_idx];
      ary[pivot_idx] = ary[lo];
      ary[lo] = pivot;

      while(up < down) {
         int rc = comparer.compare(ary[up], ary[lo]);

         // rc/Math.abs(rc) reduces any comparer result to its sign, so the comparer may return
         // values of any size. The up < hi bound keeps this scan inside the range.
         while(up < hi && (rc == 0 || rc/Math.abs(rc) == a)) {
            up++;
            rc = comparer.compare(ary[up], ary[lo]);
         }

         rc = comparer.compare(ary[down], ary[lo]);

         // This scan has no index bound; it stops at lo at the latest, because comparing the pivot
         // with itself must give 0, which the comparer is relied on to do.
         while(rc != 0 && rc == (Math.abs(rc) * b)) {
            down--;
            rc = comparer.compare(ary[down], ary[lo]);
         }

         // Both scans stopped on elements that belong on the other side, so they are swapped and
         // the scans go on.
         if(up < down) {
            pivot = ary[up];
            ary[up] = ary[down];
            ary[down] = pivot;
         }
      }

      // down is the pivot's final slot; it is swapped in there and each side is sorted without it.
      pivot = ary[lo];
      ary[lo] = ary[down];
      ary[down] = pivot;
      qsort(ary, lo, down-1, desc, comparer);
      qsort(ary, down+1, hi, desc, comparer);
   }

   /**
    * String replace method.
    */
   public static String replace(String str, String src, String dest) {
      // Replaces only the first occurrence: replace("a.b.c", ".", "-") gives "a-b.c". A null
      // string is returned as null.
      if(str == null) {
         return str;
      }

      final int idx = str.indexOf(src, 0);

      if(idx >= 0) {
         str = str.substring(0, idx) + dest +
            str.substring(idx+src.length());
      }

      return str;
   }

   /**
    * String replace method.
    */
   public static String replace(String str, String src, String dest,
      int start, int number) {
      // Starts searching at start, copying the text before it unchanged. A positive number limits
      // how many replacements are made, and zero or less replaces every later occurrence.
      // replace("aXbXcX", "X", "-", 2, 1) gives "aXb-cX".
      if(str == null) {
         return str;
      }

      int idx = start;
      int n = 0;
      final int slen = src.length();
      final StringBuffer sbuf = new StringBuffer();

      if(idx > 0) {
         sbuf.append(str.substring(0, idx));
      }

      while((n = str.indexOf(src, idx)) >= 0) {
         sbuf.append(str.substring(idx, n));
         sbuf.append(dest);
         idx = n + slen;

         // The counter is lowered only when a limit is set, and the loop stops once it reaches
         // zero.
         if(number > 0 && --number <= 0) {
            break;
         }
      }

      str = new String(sbuf.append(str.substring(idx)));
      return str;
   }

   /**
    * Replace all occurrences of a string.
    */
   public static String replaceAll(String str, String src, String dest) {
      // Matches are found left to right without overlap: replacing "aa" with "X" in "aaa" gives
      // "Xa". A null string is returned as null.
      if(str == null) {
         return str;
      }

      int idx = 0;
      int n = 0;
      final int slen = src.length();
      final StringBuffer sbuf = new StringBuffer();

      while((n = str.indexOf(src, idx)) >= 0) {
         sbuf.append(str.substring(idx, n));
         sbuf.append(dest);
         idx = n + slen;
      }

      str = new String(sbuf.append(str.substring(idx)));
      return str;
   }

   /**
    * Clip a string to fit the size. The given suffix is appended at the end
    * of the clipped string.
    */
   public static String clipString(String str, int width, Font font,
      FontMetrics metrics, String suffix)
   {
      // Width is measured with Common.stringWidth. A string that already fits is returned
      // unchanged; otherwise longer prefixes plus the suffix are tried until one reaches the
      // width.
      if((int) Common.stringWidth(str, font, metrics) > width) {
         String tmp = "";

         for(int i = 0; i < str.length(); i++) {
            tmp = str.substring(0, i) + suffix;

            // The first candidate whose width reaches or passes the limit is taken; if no
            // candidate ever reaches it, the original string is returned.
            if((int) Common.stringWidth(tmp, font, metrics) >= width) {
               str = tmp;
               break;
            }
         }
      }

      return str;
   }

   /**
    * Concatenate a list of strings into a string separated by specified
    * separator.
    */
   public static String concat(String[] values, char sep) {
      // A null or empty array gives an empty string. Null entries are appended as the text "null".
      if(values == null || values.length == 0) {
         return "";
      }

      final StringBuffer value = new StringBuffer();

      for(int i = 0; i < values.length; i++) {
         value.append(values[i]);
         value.append(sep);
      }

      // A separator follows every value, so the last one is cut off: {"a","b"} with ',' gives
      // "a,b".
      return value.substring(0, value.length()-1);
   }

   /**
    * Split a string into an array.
    */
   public static String[] split(String value, char s) {
      return split(value, s, -1);
   }

   /**
    * Split a string into an array.
    */
   public static String[] split(String value, char s, int limit) {
      // A null or empty value gives an empty array. Empty fields are kept: "a,,b" gives
      // ["a","","b"], and "a," gives ["a",""].
      if(value == null || value.length() == 0) {
         return new String[0];
      }

      boolean break_split = false;
      final Vector splits = new Vector();
      int idx = -1;

      while((idx = value.indexOf(s)) >= 0) {
         splits.addElement(value.substring(0, idx));
         value = value.substring(idx+1);

         // With a positive limit, at most limit tokens are returned, each one ended by a
         // separator, and the text after the last one taken is dropped: "a,b,c" with limit 1 gives
         // ["a"].
         if(limit > 0 && --limit <= 0) {
            break_split = true;
            break;
         }
      }

      if(!break_split) {
         splits.addElement(value);
      }

      final String[] result = new String[splits.size()];
      splits.copyInto(result);
      return result;
   }

   /**
    * Split a string into an array.
    */
   public static String[] split(String value, String s) {
      return split(value, s, -1);
   }

   /**
    * Split a string into an array.
    */
   public static String[] split(String value, String s, int limit) {
      // Unlike the char form, s is a set of delimiter characters for StringTokenizer, and runs of
      // delimiters produce no empty tokens: "a;;b" with ";" gives ["a","b"].
      if(value == null || value.length() == 0) {
         return new String[0];
      }

      final Vector splits = new Vector();
      // a placeholder character is put in front of the value and stripped
      // from the first token again below
      final StringTokenizer tok = new StringTokenizer(new StringBuffer().append("X").append(value).toString(), s);

      // Because of the placeholder, a value that starts with a delimiter still yields a first
      // token "X", which becomes an empty first field: ";a" gives ["","a"]. A positive limit keeps
      // at most that many tokens and drops the rest.
      while(tok.hasMoreTokens()) {
         splits.addElement(tok.nextToken());

         if(limit > 0 && --limit <= 0) {
            break;
         }
      }

      String[] result = new String[splits.size()];
      splits.copyInto(result);
      // The value is not empty, so the placeholder token exists and result has at least one
      // element to strip.
      result[0] = result[0].substring(1);

      return result;
   }

   /**
    * Split a string into string array.
    * @param str the string being split.
    * @param s the split pattern.
    * @param same whether or not do this the one like string.split.
    * @return String[] the split results.
    */
   public static String[] split(String str, String s, boolean same) {
      // With same set, this delegates to the tokenizer split; otherwise s is matched as a whole
      // string and empty fields are kept: "a::b::" with "::" gives ["a","b",""].
      if(same) {
         return split(str, s);
      }

      if(str == null || str.length() == 0) {
         return new String[0];
      }

      final Vector splits = new Vector();
      int idx = -1;

      while((idx = str.indexOf(s)) >= 0) {
         splits.addElement(str.substring(0, idx));
         str = str.substring(idx+s.length());
      }

      splits.addElement(str);

      final String[] result = new String[splits.size()];
      splits.copyInto(result);
      return result;
   }

   /**
    * Remove a character out of a string.
    */
   public static String remove(String value, char c) {
      // Removes every occurrence of c, not just the first; a null value throws.
      final StringBuffer nvalue = new StringBuffer();

      for(int i = 0; i < value.length(); i++) {
         if(value.charAt(i) != c) {
            nvalue.append(value.charAt(i));
         }
      }

      return nvalue.toString();
   }

   /**
    * Escape characters in the string so the result can be enclosed by the
    * specified quote in a JavaScript string.
    */
   public static String toConstantInJavaScript(String val, String quote) {
      // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
      // not doubled again. With quote "'", it's becomes it\'s and a\b becomes a\\b.
      if(val == null) {
         return null;
      }

      val = replaceAll(val, "\\", "\\\\");
      val = replaceAll(val, quote, "\\" + quote);
      return val;
   }

   /**
    * Insert a number in a vector and keep it sorted.
    */
   public static void insertSorted(int nn, Vector idxs) {
      // Keeps idxs as ascending Integers without duplicates. It walks from the largest element
      // down and inserts nn after the first smaller one; [1,4,7] with 5 becomes [1,4,5,7]. An
      // equal value leaves the vector unchanged.
      int i;

      for(i = idxs.size() - 1; i >= 0; i--) {
         // Every element must be an Integer, or the cast throws ClassCastException.
         final int ii = ((Integer) idxs.elementAt(i)).intValue();

         if(nn == ii) {
            return;
         }

         if(nn > ii) {
            idxs.insertElementAt(new Integer(nn), i+1);
            break;
         }
      }

      // empty or smallest value?
      if(i < 0) {
         idxs.insertElementAt(new Integer(nn), 0);
      }
   }

   /**
    * Given a tagName, return a NodeList containing all the child nodes
    * of the current node with the matching tagName.
    */
   public static NodeList getChildNodesByTagName(Element elem, String tagName) {
      // Looks only at direct children and matches element tag names exactly; a node with no
      // children gets its own empty child list back.
      final NodeList nl2 = elem.getChildNodes();
      final int size = nl2.getLength();

      if(nl2 == null || size <= 0) {
         return nl2;
      }

      // A minimal NodeList kept in a Vector sized for the child count; addItem is an extra method
      // used only while the result is being filled.
      class NodeListImpl implements org.w3c.dom.NodeList {
         public int getLength() {
            return elems.size();
         }

         public Node item(int index) {
            return (Node) elems.elementAt(index);
         }

         public void addItem(Node elem) {
            elems.addElement(elem);
         }

         Vector elems = new Vector(size);
      }

      final NodeListImpl nl = new NodeListImpl();

      for(int i = 0; i < size; i++) {
         if(nl2.item(i) instanceof Element) {
            final Element el = (Element) nl2.item(i);

            if(el.getTagName().equals(tagName)) {
               nl.addItem(el);
            }
         }
      }

      return nl;
   }

   /**
    * Return the value of an attribute.
    */
   public static String getAttribute(Element elem, String name) {
      // Going through the Attr node lets a missing attribute give null; DOM's Element.getAttribute
      // returns an empty string in that case.
      final Attr attr = elem.getAttributeNode(name);
      return attr == null ? null : attr.getValue();
   }

   /**
    * Returns the value of an attribute if the given node is an attr or
    * the value if the given node is a CDATASection else,
    * null or leaf is returned.
    */
   public static String getValue(Node node) {
      return getValue(node, false);
   }

   /**
    * Returns the value of an attribute if the given node is an attr or
    * the value if the given node is a CDATASection else,
    * return null or leaf.
    * If iterative is true, iterative call this method for every leaf.
    */
   public static String getValue(Node node, boolean iterative) {
      // Blank text nodes are skipped. Without iterative, the last non-blank text or known entity
      // wins; with it, they are concatenated. A CDATA section replaces whatever was gathered and
      // ends the scan. For children "a", &amp;, "b" the iterative result is "a&b" and the other
      // result is "b".
      String val = "";
      final NodeList nl = node.getChildNodes();
      final int len = nl.getLength();

      for(int i = 0; i < len; i++) {
         Node node2 = nl.item(i);

         if(node2.getNodeType() == Node.TEXT_NODE) {
            String value = node2.getNodeValue();

            if(value.trim().length() > 0) {
               val = (iterative ? val + value : value);
            }
         }
         else if(node2.getNodeType() == Node.CDATA_SECTION_NODE) {
            val = node2.getNodeValue();
            break;
         }
         else if(node2.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
            // The entity name is wrapped back into "&name;" form because the decoding table is
            // keyed by the full entity text, such as "&amp;". Unknown entities add nothing.
            String enname = new StringBuffer().append("&")
               .append(node2.getNodeName()).append(";").toString();
            String decode = (String) decoding.get(enname);

            if(decode != null) {
               val = (iterative ? val + decode : decode);
            }
         }
      }

      // remove starting and ending line breaks
      while(val.startsWith("\n")) {
         val = val.substring(1);
      }

      // Only '\n' is stripped at either end, so a "\r\n" ending leaves its '\r' in place.
      while(val.endsWith("\n")) {
         val = val.substring(0, val.length()-1);
      }

      // An empty result is reported as null, so callers cannot tell an empty element from one with
      // no text children.
      return val.equals("") ? null : val;
   }

   /**
    * Find a file in class path.
    */
   public static String findFileInClasspath(String fname) {
      // Searches the classpath entries in order and returns the first match; jar entries are
      // skipped because only directories are tried. A missing class path property falls back to
      // ".".
      final String classpath = System.getProperty("java.class.path", ".");
      final StringTokenizer tok = new StringTokenizer(classpath,
         File.pathSeparator);

      while(tok.hasMoreTokens()) {
         String dir = tok.nextToken();

         if(new File(dir).isDirectory()) {
            // fname is appended with no separator added, so either fname must start with one or
            // the entry must end with one: "/opt/lib" plus "/conf.xml".
            dir += fname;

            if(new File(dir).isFile()) {
               return dir;
            }
         }
      }

      return null;
   }

   /**
    * Repeats separator level times; a level of zero or less gives an empty string.
    */
   public static String getChars(char separator, int level) {
      final StringBuffer sb = new StringBuffer();

      for(int i = 0; i < level; i++) {
         sb.append(separator);
      }

      return sb.toString();
   }

   /**
    * Remove a string in a string array.
    */
   public static String[] remove(String[] array, Object value) {
      // Removes only the first entry equal to value and returns the same array if none is; entries
      // must be non-null, since equals is called on each one.
      for(int i = 0; i < array.length; i++) {
         if(array[i].equals(value)) {
            return remove(array, i);
         }
      }

      return array;
   }

   /**
    * Remove the entry at idx from the array.
    */
   public static String[] remove(String[] array, int idx) {
      // Builds a new array one element shorter by copying the parts before and after idx; an idx
      // outside the array throws.
      final String[] array2 = new String[array.length-1];
      System.arraycopy(array, 0, array2, 0, idx);
      System.arraycopy(array, idx+1, array2, idx, array2.length-idx);
      return array2;
   }

   /**
    * A convenience method to show a window. It's a convenience method
    * to avoid calling two statements. It packs a window and show it in
    * the center of the screen.
    */
   public static void show(final Window win) {
      // pack runs first so that getSize returns the preferred size, which the centering uses.
      win.pack();

      // center the window
      final Dimension d = win.getSize();
      // Centers the window against the screen size that the default Toolkit reports.
      final Dimension screen = Toolkit.getDefaultToolkit().
         getScreenSize();
      win.setLocation(screen.width/2 - d.width/2,
         screen.height/2 - d.height/2);

      // For dialogs, the packed size is set again whenever the window is shown; d is captured by
      // the listener.
      if(win instanceof Dialog) {
         win.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
               win.setSize(d);
            }
         });
      }

      win.setVisible(true);
   }

   /**
    * Get the name of the caller of a method. This is used for tracking
    * methods call trace.
    */
   public static String getCaller() {
      // the caller is found by parsing a printed stack trace
      final ByteArrayOutputStream bout = new ByteArrayOutputStream();
      // The stack trace is printed into memory; each frame line reads like "\tat
      // pkg.Cls.method(Cls.java:10)".
      final PrintWriter w = new PrintWriter(bout);
      new Exception("dont remove me!!!").printStackTrace(w);
      w.close();

      final ByteArrayInputStream bais = new ByteArrayInputStream(bout.toByteArray());
      final BufferedReader reader = new BufferedReader(new InputStreamReader(bais));

      try {
         reader.readLine(); // header line, discard
         reader.readLine(); // getCaller(), discard
         reader.readLine(); // method asking for its caller, discard
         // After the three skipped lines, this is the frame of the method that called the one
         // asking for its caller. Any read or parse failure, such as a missing line, falls to the
         // catch below and yields null.
         String caller = reader.readLine().trim();
         final int paren = caller.indexOf('(');

         if(paren <= 0) {
            return null;
         }

         // Cutting at '(' and then after the last space turns "at pkg.Cls.method(...)" into
         // "pkg.Cls.method"; the step below drops ".method", so the result is a class name, not a
         // method name.
         caller = caller.substring(0, paren);
         final int last = caller.lastIndexOf(' ');

         if(last <= 0) {
            return null;
         }

         caller = caller.substring(last+1);
         // remove the member name
         final int point = caller.lastIndexOf('.');
         return point > 0 ? caller.substring(0, point) : caller;
      }
      catch(Exception ex) {
         return null;
      }
   }

   /**
    * Get the caller stack.
    */
   public static String[] getCallers() {
      // Lists the class names of every frame, in order, starting with getCallers itself, since
      // only the header line is skipped; repeated classes are kept.
      final ByteArrayOutputStream bout = new ByteArrayOutputStream();
      final PrintWriter w = new PrintWriter(bout);
      new Exception("dont remove me!!!").printStackTrace(w);
      w.close();

      final ByteArrayInputStream bais = new ByteArrayInputStream(bout.toByteArray());
      final BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
      String caller = null;
      final Vector callers = new Vector();

      try {
         caller = reader.readLine(); // header line, discard

         while((caller = reader.readLine()) != null) {
            caller = caller.trim();
            final int paren = caller.indexOf('(');

            // Lines without a usable '(' or space, such as a "Caused by" line, are skipped rather
            // than ending the scan.
            if(paren <= 0) {
               continue;
            }

            caller = caller.substring(0, paren);
            final int last = caller.lastIndexOf(' ');

            if(last <= 0) {
               continue;
            }

            caller = caller.substring(last+1);
            // remove the member name
            final int point = caller.lastIndexOf('.');
            callers.addElement(point > 0 ? caller.substring(0, point) :
               caller);
         }
      }
      catch(Exception ex) {
      }

      String[] callerList = new String[callers.size()];
      callers.copyInto(callerList);
      return callerList;
   }

   /**
    * Convert an array to vector.
    */
   public static Vector toVector(Object[] objs) {
      // A null array gives an empty vector rather than null.
      final Vector vec = new Vector();

      if(objs != null) {
         for(int i = 0; i < objs.length; i++) {
            vec.addElement(objs[i]);
         }
      }

      return vec;
   }

   /**
    * Convert an array to a set.
    */
   public static Hashtable toHashtable(Object[] objs) {
      // Each element is both key and value, so duplicates collapse into one entry; a null array
      // gives null, and a null element throws because Hashtable rejects null keys.
      if(objs == null) {
         return null;
      }

      final Hashtable h = new Hashtable();

      for(int i = 0; i < objs.length; i++) {
         h.put(objs[i], objs[i]);
      }

      return h;
   }

   /**
    * Encode a string so it contains only HTML printable character.
    */
   public static String encodeHTML(String val) {
      return encodeHTML(val, true);
   }

   /**
    * Encode a string so it contains only HTML printable character.
    */
   public static String encodeHTML(String val, boolean enc_new_line) {
      // Only '<' and '>' become entities; '&' and quotes pass through. A null value gives an empty
      // string.
      final StringBuffer buf = new StringBuffer();
      int state = 0;
      char last = ' ';

      if(val == null) {
         return "";
      }

      for(int i = 0; i < val.length(); i++) {
         final char ch = val.charAt(i);

         // With enc_new_line set, a backslash is held back and decides how the next character is
         // written.
         if(enc_new_line && state == 0 && ch == '\\') {
            state = 1;
            continue;
         }
         else if(enc_new_line && state != 0) {
            // A backslash before '<' or '>' is dropped and the bracket is written raw, which lets
            // markup through: "a\<b\>" gives "a<b>". Before any other character the backslash is
            // kept.
            if(ch != '<' && ch != '>') {
              buf.append('\\');
            }
            buf.append(ch);
            state = 0;
            last = ch;
            continue;
         }

         switch(ch) {
         // CR, CRLF, LF and LFCR each produce a single <br>, whatever enc_new_line is set to.
         case '\r':
            if(i+1 < val.length() && val.charAt(i+1) == '\n') {
               i++;
            }

            buf.append("<br>");
            break;
         case '\n':
            buf.append("<br>");

            if(i+1 < val.length() && val.charAt(i+1) == '\r') {
               i++;
            }

            break;
         // A tab becomes &nbsp; followed by the tab itself.
         case '\t':
            buf.append("&nbsp;").append(ch);
            break;
         // The first space of a run stays a plain space and the rest become &nbsp;, so browsers do
         // not collapse them: "a  b" gives "a &nbsp;b". last starts as ' ', so a leading space
         // becomes &nbsp;.
         case ' ':
            if(last == ' ') {
               buf.append("&nbsp;");
            }
            else {
               buf.append(' ');
            }

            break;
         case '<':
            buf.append("&lt;");
            break;
         case '>':
            buf.append("&gt;");
            break;
         default:
            buf.append(ch);
         }

         last = ch;
      }

      return buf.toString();
   }

   /**
    * Encode string.
    */
   public static String encodeXML(String text) {
      // Uses the table that also turns a space into &nbsp;, besides the five XML entities.
      return encodeXML(text, encoding);
   }

   /**
    * HTML attribute only allows &amp;, &lt;, &gt; and &quot; encoding.
    */
   public static String encodeHTMLAttribute(String val) {
      // Escapes &, <, > and the double quote, leaving the apostrophe as it is.
      return encodeXML(val, encoding3);
   }

   /**
    * Escape for javascript.
    */
   public static String escapeJavascript(String val) {
     // Puts a backslash before each backslash, single quote and double quote: it's becomes it\'s.
     return encodeXML(val, encoding4);
   }

   /**
    * Escape the XML string only.
    */
   public static String escape(String val) {
     // Escapes exactly the five characters that have predefined XML entities, with spaces left as
     // they are.
     return encodeXML(val, encoding2);
   }

   /**
    * enc[1] holds the characters to match and enc[0] the replacement at the same index; only the
    * first character of each enc[1] entry is compared. With the five-entity table, "a<b" gives
    * "a&lt;b". A null text gives an empty string.
    */
   private static String encodeXML(String text, String[][] enc) {
      if(text == null) {
         return "";
      }

      final StringBuffer buf = new StringBuffer();

      for(int i = 0; i < text.length(); i++) {
         int ci = 0;

         // A linear scan of the table for each character; the first match wins and an unmatched
         // character is copied as is.
         while(ci < enc[1].length && text.charAt(i) != enc[1][ci].charAt(0)) {
            ci++;
         }

         if(ci >= enc[1].length) {
            buf.append(text.charAt(i));
         }
         else {
            buf.append(enc[0][ci]);
         }
      }

      return buf.toString();
   }

   /**
    * Copy from one stream to another.
    */
   public static void copyTo(InputStream input, OutputStream out)
      throws IOException
   {
      // Copies in 4096-byte chunks until read reports the end of the stream, then flushes; neither
      // stream is closed here.
      int sz = 0;
      final byte[] buf = new byte[4096];

      while((sz = input.read(buf)) > 0) {
         out.write(buf, 0, sz);
      }

      out.flush();
   }

   /**
    * Encodes only the special characters, not every character.
    */
   public static String byteEncode(String val) {
      return byteEncode(val, false);
   }

   /**
    * encode a string to byte string.
    */
   public static String byteEncode(String val, boolean encodeAll) {
      // A null value is returned as null.
      if(val == null) {
         return val;
      }

      final StringBuffer buf = new StringBuffer();

      for(int i = 0; i < val.length(); i++) {
         final char ch = val.charAt(i);

         if(ch >= 128 || ch == '[' || encodeAll || ch == '/' || ch == '\'' ||
            ch == '=')
         {
            // Written as '[' plus unpadded lowercase hex plus ']': "a/b" gives "a[2f]b" and "["
            // gives "[5b]", so a literal bracket cannot be mistaken for an encoded one. With
            // encodeAll, every character is written this way.
            buf.append("[" + Integer.toString(ch, 16) + "]");
         }
         else {
            buf.append(ch);
         }
      }

      return buf.toString();
   }

   /**
    * decode a byte string.
    */
   public static String byteDecode(String val) {
      // Reverses byteEncode: "a[2f]b" gives "a/b". A null value is returned as null.
      if(val == null) {
         return val;
      }

      final StringBuffer buf = new StringBuffer();

      for(int i = 0; i < val.length(); i++) {
         char ch = val.charAt(i);

         // The '[' that closes a "<![CDATA[" opener is left as it is, so CDATA markers in the text
         // survive.
         if(ch == '[' && !(val.substring(i).startsWith("![CDATA[")) &&
            !(i >= 8 && val.substring(i-8).startsWith("<![CDATA["))) {
            // A "[" with no closing bracket, or with an empty "[]" pair, is kept as a plain
            // character.
            final int idx = val.indexOf(']', i+1);

            if(idx > i+1) {
               try {
                  // Non-hex content between the brackets throws NumberFormatException, which keeps
                  // the '[' and decodes nothing; i moves past the ']' only when parsing succeeds.
                  ch = (char) Integer.parseInt(val.substring(i+1,
                     idx), 16);
                  i = idx;
               }
               catch(NumberFormatException e) {
                  // keep the current character
               }
            }
         }

         buf.append(ch);
      }

      return buf.toString();
   }

   /**
    * Get the keys of a hashtable as a sorted array.
    */
   public static String[] getHashtableNames(Hashtable table, boolean sort) {
      // The keys must all be Strings or the cast throws.
      final String[] names = new String[table.size()];
      final Enumeration keys = table.keys();
      int i = 0;

      while(keys.hasMoreElements())
      {
         names[i++] = (String) keys.nextElement();
      }
      // The flag is passed to qsort as its desc argument, so it picks the direction of the sort;
      // the keys are sorted either way.
      qsort(names, sort);
      return names;
   }

   public static Hashtable mergeMap(Hashtable map1, Hashtable map2) {
      // Copies map2 first and then writes map1's entries over it, so map1's value wins for a
      // shared key; neither input is changed.
      final Hashtable map = (Hashtable) map2.clone();
      final Enumeration keys = map1.keys();

      while(keys.hasMoreElements()) {
         final Object key = keys.nextElement();
         map.put(key, map1.get(key));
      }

      return map;
   }

   /**
    * Remove the elements which in the map1 from the map2.
    */
   public static Hashtable removeMap(Hashtable map1, Hashtable map2) {
      // Works on a copy of map2, so map2 itself is untouched; only map1's keys matter, not its
      // values.
      final Hashtable map = (Hashtable) map2.clone();
      final Enumeration keys = map1.keys();

      while(keys.hasMoreElements()) {
         final Object key = keys.nextElement();

         if(map.containsKey(key)) {
            map.remove(key);
         }
      }

      return map;
   }

   /**
    * Remove all components in a container.
    */
   public static void delete(Container cont) {
      // Depth first: nested containers are emptied before their parent is, and nothing is removed
      // while this loop runs, so the indexes stay valid.
      for(int i = 0; i < cont.getComponentCount(); i++) {
         final Component ch = cont.getComponent(i);

         if(ch instanceof Container) {
            delete((Container) ch);
         }
      }

      cont.removeAll();
   }

   /**
    * Get the name of an alignment constant.
    */
   public static String getAlignmentString(int alignment) {
      // Both 2 and 16 map to "center", so this name alone does not tell the horizontal and
      // vertical values apart.
      switch(alignment) {
      case 1:
         return "left";
      case 2:
         return "center";
      case 4:
         return "right";
      case 8:
         return "top";
      case 16:
         return "center";
      case 32:
         return "bottom";
      case 64:
         return "baseline";
      case 128:
         return "currency";
      default:
         // unknown alignments fall back to left without an exception
         return "left";
      }
   }

   /**
    * Get the alignment constant by name.
    */
   public static int getAlignment(String alignment) {
      // Matching ignores case, and "center" always gives 2 because it is tested first. A null name
      // throws.
      if(alignment.equalsIgnoreCase("left")) {
         return 1;
      }
      else if(alignment.equalsIgnoreCase("center")) {
         return 2;
      }
      else if(alignment.equalsIgnoreCase("right")) {
         return 4;
      }
      else if(alignment.equalsIgnoreCase("currency")) {
         return 128;
      }
      else if(alignment.equalsIgnoreCase("top")) {
         return 8;
      }
      else if(alignment.equalsIgnoreCase("center")) {
         return 16;
      }
      else if(alignment.equalsIgnoreCase("bottom")) {
         return 32;
      }
      else if(alignment.equalsIgnoreCase("baseline")) {
         return 64;
      }

      // unknown names fall back to left
      return 1;
   }

   /**
    * Names are matched case-sensitively, and several groups reuse the same numbers (H_LEFT,
    * TABLE_FIT_PAGE and CHART_BAR all give 1), so a result means something only for the property
    * being read.
    */
   public static int getStyleConstantsFromString(String name) {
      if(name.equals("H_LEFT")) {
         return 1;
      }
      else if(name.equals("H_CENTER")) {
         return 2;
      }
      else if(name.equals("H_RIGHT")) {
         return 4;
      }
      else if(name.equals("V_BASELINE")) {
         return 64;
      }
      else if(name.equals("V_TOP")) {
         return 8;
      }
      else if(name.equals("V_CENTER")) {
         return 16;
      }
      else if(name.equals("V_BOTTOM")) {
         return 32;
      }
      else if(name.equals("V_SPACING")) {
         // V_SPACING and H_SPACING resolve to this class's own constants, 0x200 and 0x100.
         return Tool.V_SPACING;
      }
      else if(name.equals("H_SPACING")) {
         return Tool.H_SPACING;
      }

      else if(name.equals("THIN_LINE")) {
         return 4097;
      }
      else if(name.equals("THIN_THIN_LINE")) {
         return 528384;
      }
      else if(name.equals("DOUBLE_LINE")) {
         return 8195;
      }
      else if(name.equals("MEDIUM_LINE")) {
         return 4098;
      }
      else if(name.equals("THICK_LINE")) {
         return 4099;
      }
      else if(name.equals("RAISED_3D")) {
         return 24578;
      }
      else if(name.equals("LOWERED_3D")) {
         return 40962;
      }
      else if(name.equals("DOUBLE_3D_RAISED")) {
         return 24579;
      }
      else if(name.equals("DOUBLE_3D_LOWERED")) {
         return 40963;
      }
      else if(name.equals("DOT_LINE")) {
         return 4113;
      }
      else if(name.equals("DASH_LINE")) {
         return 4145;
      }
      else if(name.equals("MEDIUM_DASH")) {
         return 4193;
      }
      else if(name.equals("LARGE_DASH")) {
         return 4241;
      }
      else if(name.equals("ULTRA_THIN_LINE")) {
         return 266240;
      }
      else if(name.equals("NONE")) {
         return 0;
      }

      else if(name.equals("TABLE_FIT_PAGE")) {
         return 1;
      }
      else if(name.equals("TABLE_FIT_CONTENT")) {
         return 0;
      }
      else if(name.equals("TABLE_FIT_CONTENT_PAGE")) {
         return 4;
      }
      else if(name.equals("TABLE_EQUAL_WIDTH")) {
         return 2;
      }
      else if(name.equals("TABLE_FIT_CONTENT_1PP")) {
         return 3;
      }

      else if(name.equals("CHART_BAR")) {
         return 1;
      }
      else if(name.equals("CHART_PIE")) {
         return 8;
      }
      else if(name.equals("CHART_PIE3D")) {
         return 9;
      }
      else if(name.equals("CHART_LINE")) {
         return 10;
      }
      else if(name.equals("CHART_POINT")) {
         return 19;
      }
      else if(name.equals("CHART_BAR3D3D")) {
         return 7;
      }
      else if(name.equals("CHART_BAR3D")) {
         return 5;
      }
      else if(name.equals("CHART_STACKBAR")) {
         return 3;
      }
      else if(name.equals("CHART_STACKBAR3D")) {
         return 6;
      }
      else if(name.equals("CHART_AREA")) {
         return 15;
      }
      else if(name.equals("CHART_STOCK")) {
         return 17;
      }
      else if(name.equals("CHART_STICK")) {
         return 18;
      }
      else if(name.equals("CHART_STACKAREA")) {
         return 16;
      }
      else if(name.equals("CHART_XYSCATTER")) {
         return 21;
      }
      else if(name.equals("CHART_XYLINE")) {
         return 22;
      }
      else if(name.equals("CHART_BUBBLE")) {
         return 23;
      }
      else if(name.equals("CHART_RADAR")) {
         return 24;
      }
      else if(name.equals("CHART_SURFACE")) {
         return 27;
      }
      else if(name.equals("CHART_VOLUME")) {
         return 28;
      }
      else if(name.equals("CHART_WATERFALL")) {
         return 29;
      }
      else if(name.equals("CHART_PARETO")) {
         return 30;
      }
      else if(name.equals("CHART_FILLED_RADAR")) {
         return 25;
      }
      else if(name.equals("CHART_CANDLE")) {
         return 26;
      }
      else if(name.equals("CHART_CURVE")) {
         return 13;
      }
      else if(name.equals("CHART_INV_CURVE")) {
         return 14;
      }
      else if(name.equals("CHART_INVERTED_BAR")) {
         return 2;
      }
      else if(name.equals("CHART_INVERTED_STACKBAR")) {
         return 4;
      }
      else if(name.equals("CHART_INVERTED_LINE")) {
         return 11;
      }
      else if(name.equals("CHART_INVERTED_POINT")) {
         return 20;
      }
      else if(name.equals("CHART_RIBBON")) {
         return 12;
      }
      else if(name.equals("NO_BORDER")) {
         return 0;
      }
      else if(name.equals("Largest")) {
         // "Largest" and "Smallest" give the int extremes.
         return Integer.MAX_VALUE;
      }
      else if(name.equals("Smallest")) {
         return Integer.MIN_VALUE;
      }
      else {
         // Any other name is read as a decimal integer, which lets getLineStyleName's numeric
         // output be read back; text that is not a number gives 0.
         int i;

         try {
            i = Integer.parseInt(name);
         }
         catch(Exception ex) {
            i = 0;
         }

         return i;
      }
   }

   /**
    * Returns the name of a line style.
    */
   public static String getLineStyleName(int style1) {
      // Turns line-style numbers back into the names getStyleConstantsFromString accepts; 0 gives
      // "NO_BORDER".
      if(style1 == 0) {
         return "NO_BORDER";
      }
      else if(style1 == 266240) {
         return "ULTRA_THIN_LINE";
      }
      else if(style1 == 528384) {
         return "THIN_THIN_LINE";
      }
      else if(style1 == 4097) {
         return "THIN_LINE";
      }
      else if(style1 == 4098) {
         return "MEDIUM_LINE";
      }
      else if(style1 == 4099) {
         return "THICK_LINE";
      }
      else if(style1 == 8195) {
         return "DOUBLE_LINE";
      }
      else if(style1 == 24578) {
         return "RAISED_3D";
      }
      else if(style1 == 40962) {
         return "LOWERED_3D";
      }
      else if(style1 == 24579) {
         return "DOUBLE_3D_RAISED";
      }
      else if(style1 == 40963) {
         return "DOUBLE_3D_LOWERED";
      }
      else if(style1 == 4113) {
         return "DOT_LINE";
      }
      else if(style1 == 4145) {
         return "DASH_LINE";
      }
      else if(style1 == 4193) {
         return "MEDIUM_DASH";
      }
      else if(style1 == 4241) {
         return "LARGE_DASH";
      }
      else if(style1 == 0) {
         return "NONE";
      }
      else {
         // An unknown style comes back as its decimal text, which getStyleConstantsFromString
         // parses back into the same number.
         return Integer.toString(style1);
      }
   }

   public static String colorToHTMLString(Color color) {
      // Masking drops the alpha byte and the text is padded to six lowercase hex digits with no
      // '#': a color with red 0, green 128 and blue 255 gives "0080ff".
      String str = "000000" + Integer.toString(color.getRGB() & 0xffffff, 16);
      return str.substring(str.length() - 6);
   }

   public static Color getColorFromHexString(String color) {
      Color c = null;

      // Null and the literal text "null" both mean no color.
      if(color == null || color.equals("null")) {
        c = null;
      }
      // a zero length string has no color
      else if (color.length() == 0) {
        return null;
      }
      else {
         int tmp = 0;

         // Any '#' present is assumed to be the first character; otherwise every substring offset
         // below moves one place left.
         if(color.indexOf("#") >= 0) {
            tmp = 0;
         }
         else {
            tmp = 1;
         }

         // "#ff8000" and "ff8000" both give red 255, green 128 and blue 0. Blue takes everything
         // after green. Bad hex throws NumberFormatException, and text that is too short throws
         // StringIndexOutOfBoundsException.
         String reds = color.substring(1-tmp, 3-tmp);
         String greens = color.substring(3-tmp, 5-tmp);
         String blues = color.substring(5-tmp);
         c = new Color(Integer.parseInt(reds, 16),
            Integer.parseInt(greens, 16),
            Integer.parseInt(blues, 16));
      }

      return c;
   }

   /**
    * Deletes a directory's children first, since File.delete removes only empty directories; the
    * results of delete are not returned.
    */
   public static void deleteFile(File f) {
      if(f != null && f.exists()) {
         if(f.isDirectory()) {
            File[] fs = f.listFiles();

            for(int i = 0; i < fs.length; i++) {
               deleteFile(fs[i]);
            }
         }

         // Runs for plain files and for directories once their contents are gone; a null or
         // missing file is left alone.
         f.delete();
      }
   }

   public static boolean fileCopy(String inputFileName, String outputFileName)
      throws Exception
   {
      // Returns false without copying when a name is null, when both names are equal, or when the
      // input is not a regular file.
      if(inputFileName == null || outputFileName == null || inputFileName.equals(outputFileName)) {
         return false;
      }

      if (!new File(inputFileName).isFile()) {
         return false;
      }

      boolean flag = true;
      Exception ex = null;
      File fo = new File(outputFileName);

      // mkdir creates only the last missing directory level, not a whole missing chain.
      if (fo.getParentFile() != null && !fo.getParentFile().exists()) {
         fo.getParentFile().mkdir();
      }

      // Both names are locked through Common before copying and unlocked in the finally block, so
      // the locks are released even when the copy fails.
      Common.lock(inputFileName);
      Common.lock(outputFileName);

      try {
         FileInputStream input = new FileInputStream(inputFileName);
         FileOutputStream output = new FileOutputStream(outputFileName);
         byte[] buf = new byte[4096];
         int len;

         while((len = input.read(buf)) > 0) {
            output.write(buf, 0, len);
         }

         input.close();
         output.close();
      }
      catch(Exception e) {
         ex = e;
         flag = false;
      }
      finally {
         Common.unlock(inputFileName);
         Common.unlock(outputFileName);
      }

      // The exception is rethrown only after the unlock, and flag is false only when an exception
      // was caught, so past the early checks the method either returns true or throws.
      if(ex != null) {
         throw ex;
      }

      return flag;
   }

   /**
    * Copy inputstream to outputstream.
    * @param input the specified inputstream.
    * @param output the specified outputstream.
    * @return boolean if copy successfully.
    * @exception throw Exception if error occurs.
    */
   public static boolean fileCopy(InputStream input, OutputStream output)
      throws Exception
   {
      // Closes both streams after a successful copy; on failure the exception is rethrown, so the
      // method returns true or throws.
      boolean flag = true;
      Exception ex = null;

      try {
         byte[] buf = new byte[4096];
         int len;

         while((len = input.read(buf)) > 0) {
            output.write(buf, 0, len);
         }

         input.close();
         output.close();
      }
      catch(Exception e) {
         ex = e;
         flag = false;
      }

      if(ex != null) {
         throw ex;
      }

      return flag;
   }

   /**
    * The type names match what getDataType returns. The type "null" gives null, a null type means
    * String, and an unknown type returns the text as it is.
    */
   public static Object getData(String type, String str) {
      Object data = null;

      if(type != null && type.equals("null")) {
         return null;
      }

      try {
         // Numeric parse failures end in the NumberFormatException handler below and return null;
         // Boolean.valueOf never throws and gives false for any text other than "true" in any
         // case.
         if(type == null || type.equals("String")) {
            data = (str);
         }
         else if(type.equals("Boolean")) {
            data = (Boolean.valueOf(str));
         }
         else if(type.equals("Byte")) {
            data = (Byte.valueOf(str));
         }
         else if(type.equals("Character")) {
            // Takes only the first character; an empty string throws
            // StringIndexOutOfBoundsException, which is not caught here.
            data = (new Character(str.charAt(0)));
         }
         else if(type.equals("Double")) {
            data = (Double.valueOf(str));
         }
         else if(type.equals("Float")) {
            data = (Float.valueOf(str));
         }
         else if(type.equals("Integer")) {
            data = (Integer.valueOf(str));
         }
         else if(type.equals("Long")) {
            data = (Long.valueOf(str));
         }
         else if(type.equals("Short")) {
            data = (Short.valueOf(str));
         }
         else if(type.equals("Date")) {
            // Tries the date-time, date and time patterns in that order and falls back to the raw
            // string when none of them parses.
            try {
               data = (datetimeFmt.parse(str));
            }
            catch(Exception ex) {
               try {
                  data = (dateFmt.parse(str));
               }
               catch(Exception ex3) {
                  try {
                     data = (timeFmt.parse(str));
                  }
                  catch(Exception ex4) {
                     data = str;
                  }
               }
            }
         }
         else {
            data = str;
         }
      }
      catch(NumberFormatException ex) {
         data = null;
      }

      return data;
   }

   /**
    * Get data type string, in the form of java type.
    */
   public static String getDataType(Object val) {
      // Numbers, characters and booleans report their simple class name, such as "Integer" or
      // "BigDecimal"; any Date subclass reports "Date" and everything else reports "String".
      if(val == null) {
         return "null";
      }
      else if(val instanceof Number || val instanceof Character ||
         val instanceof Boolean)
      {
         final String name = val.getClass().getName();
         return name.substring(name.lastIndexOf('.')+1);
      }
      else if(val instanceof Date) {
         return "Date";
      }

      return "String";
   }

   /**
    * Get data content string.
    */
   public static String getDataString(Object val) {
      // Every Date, Time and Timestamp included, is written with the date-time pattern, which is
      // the first pattern getData tries, so the value can be read back.
      if(val == null) {
         return "null";
      }
      else if(val instanceof Date) {
         return datetimeFmt.format((Date)val);
      }

      return String.valueOf(val);
   }

   /**
    * Compress files into a zip format file.
    * @param filesName the files name array, it can be filename or directory name.
    * @param zipFileName the name of the compressed file.
    * @return boolean true if compress was successful, otherwise return false.
    */
   public static boolean zipFiles(String[] filesName, String zipFileName) {
      // Keeps the full paths as entry names.
      return zipFiles(filesName, zipFileName, false);
   }

   /**
    * Compress files into a zip format file.
    * @param filesName the files name array, it can be filename or directory name.
    * @param zipFileName the name of the compressed file.
    * @param strip strip full path when put files to zip file.
    * @return boolean true if compress was successful, otherwise return false.
    */
   public static boolean zipFiles(String[] filesName, String zipFileName,
         boolean strip) {
      // Directories always go through zipDirectory with their full paths, whatever strip is set
      // to. Names that are neither a directory nor an existing file are skipped. A failure on one
      // file sets ok to false and the loop goes on.
      boolean ok = true;

      try {
         FileOutputStream fout = new FileOutputStream(zipFileName);
         ZipOutputStream zipout = new ZipOutputStream(fout);

         for(int i = 0; i < filesName.length; i++) {
            File fin = new File(filesName[i]);

            if(fin.isDirectory()) {
               zipDirectory(fin.getPath(), zipout);
            }
            else if(fin.exists()) {
               byte[] data = new byte[1024];
               // With strip only the last name part is used, so two files with the same name in
               // different directories produce a duplicate entry, which putNextEntry rejects with
               // an IOException.
               ZipEntry ze = new ZipEntry(strip ? fin.getName() : fin.getPath());

               try {
                  FileInputStream fis = new FileInputStream(fin);
                  BufferedInputStream instr = new BufferedInputStream(fis);
                  zipout.putNextEntry(ze);
                  int c;

                  // read returns -1 at the end of the file, which ends the loop.
                  while((c = instr.read(data)) >= 0) {
                     zipout.write(data, 0, c);
                  }

                  instr.close();
                  zipout.closeEntry();
               }
               catch(FileNotFoundException e) {
                  ok = false;
               }
               catch(IOException e) {
                  ok = false;
               }
            }
         }

         zipout.close();
         fout.close();
      }
      catch(IOException e) {
         // Failing to create, write or close the archive itself is logged through ReportLog and
         // gives false.
         ReportLog.print(e, 4);
         return false;
      }

      return ok;
   }

   /**
    * Compress directory into a zip format file.
    * @param dirname the directory name.
    * @param zipFileName the name of the compressed file.
    * @return boolean true if compress was successful, otherwise return false.
    */
   public static boolean zipDirectory(String dirname, String zipFileName) {
      // Entry names are the file paths as built from dirname. A missing directory throws
      // IllegalArgumentException out of this method, because only IOException is caught.
      try {
         FileOutputStream fout = new FileOutputStream(zipFileName);
         ZipOutputStream zipout = new ZipOutputStream(fout);
         zipDirectory(dirname, zipout);
         zipout.close();
         fout.close();
      }
      catch(IOException e) {
         ReportLog.print(e, 4);
         return false;
      }

      return true;
   }

   /**
    * Get International string from catalog.
    */
   public static String[] getInterString(String[] t) {
      // Passes each string through Catalog.getString and returns a new array of the same length
      // and order.
      String[] tt = new String[t.length];

      for (int i = 0; i < tt.length; i++) {
         tt[i] = Catalog.getString(t[i]);
      }

      return tt;
   }

   /**
    * Walks the tree recursively and adds every file under its path; I/O errors on single files are
    * ignored, and a directory that cannot be listed adds nothing.
    */
   private static void zipDirectory(String dirname, ZipOutputStream zipout) {
      File dir = new File(dirname);

      if(!dir.exists()) {
         throw new IllegalArgumentException(dirname + " does not exist");
      }

      File[] files = dir.listFiles();

      if(files == null) {
         return;
      }

      for(int i = 0; i < files.length; i++) {
         // Any path ending in ".zip" is skipped, including an archive with that suffix being
         // written into the same directory.
         if(files[i].getPath().endsWith(".zip")) {
           continue;
         }

         if(files[i].isDirectory()) {
            zipDirectory(files[i].getPath(), zipout);
         }
         else {
            byte[] data = new byte[1024];
            ZipEntry ze = new ZipEntry(files[i].getPath());

            try {
               FileInputStream fis = new FileInputStream(files[i]);
               BufferedInputStream instr = new BufferedInputStream(fis);
               zipout.putNextEntry(ze);
               int c;

               while((c = instr.read(data)) >= 0) {
                  zipout.write(data, 0, c);
               }

               instr.close();
               zipout.closeEntry();
            }
            catch(FileNotFoundException e) {
               // ignore
            }
            catch(IOException e) {
               // ignore
            }
         }
      }
   }

   /**
    * Runs the task on the calling thread, not on a new one, with KeyRing.start called before it
    * and KeyRing.stop after it for that thread.
    */
   public static void invokeThread(ThreadGroup group, Runnable runner) {
      KeyRing.start(Thread.currentThread(), group);
      runner.run();
      KeyRing.stop(Thread.currentThread());
   }

   /**
    * Get an empty enumeration.
    */
   public static Enumeration emptyEnumeration() {
      return empty;
   }

   /**
    * Get a vector enumeration.
    */
   public static Enumeration enumerate(final Object[] objs) {
      // Walks the caller's array itself, so later changes to it are visible; each call has its own
      // index.
      return new Enumeration() {
         public boolean hasMoreElements() {
            return idx < objs.length;
         }

         // Reading past the end throws ArrayIndexOutOfBoundsException instead of
         // NoSuchElementException.
         public Object nextElement() {
            return objs[idx++];
         }

         int idx = 0;
      };
   }

   /**
    * Get an object iterator.
    */
   public static Iterator iterator(final Object[] objs) {
      // Like enumerate, this walks the given array directly with its own index.
      return new Iterator() {
         public boolean hasNext() {
            return idx < objs.length;
         }

         public Object next() {
            return objs[idx++];
         }

         // remove does nothing, so the elements are kept.
         public void remove() {
         }

         int idx = 0;
      };
   }

   /**
    * Writes a debug listing to System.err with each element's index.
    */
   public static void printVector(Vector v, String name) {
      if(v == null) {
         System.err.println("Vector " + name + " is null");
         return;
      }

      System.err.println("Vector " + name + " size is " + v.size() + ".");

      for(int i = 0; i < v.size(); i++) {
         System.err.println("idx: " + i + " " + v.elementAt(i));
      }
   }

   /**
    * Reads the enumeration to its end, so the caller cannot reuse it afterwards.
    */
   public static void printEnumeration(Enumeration nu, String name) {
      if(nu == null) {
         System.err.println("Enumeration " + name + " is null");
         return;
      }

      System.err.println("Enumeration " + name + ".");
      int size = 0;

      while(nu.hasMoreElements()) {
         System.err.println("idx " + size++ + " " + nu.nextElement());
      }

      System.err.println("Enumeration " + name + " size is " + size + ".");
   }

   /**
    * Build a key identifying an image from its size and data.
    */
   public static Object getImageKey(int w, int h, byte[] data) {
      // Folds the bytes into 256 int slots: byte i goes to slot i mod 256, and each slot is
      // rotated before the next byte is added. Data {1,2} leaves slot 0 at 1 and slot 1 at 2.
      final int[] buf = new int[256];
      int n = 0;

      for(int i = 0; i < data.length; i++) {
         // rotate left by one bit before adding the next byte
         int carry = buf[n] >>> 31;
         buf[n] = (buf[n] << 1) + carry;
         // Bytes are signed, so each adds a value from -128 to 127; n wraps to 0 after slot 255.
         buf[n++] += data[i];
         n = (n == buf.length) ? 0 : n;
      }

      // A Vector compares and hashes element by element, so equal sizes and data give equal keys
      // that work in hash tables; different data can still give the same key.
      Vector ret = new Vector();
      ret.addElement(new Integer(w));
      ret.addElement(new Integer(h));
      ret.addElement(new Integer(data.length));

      for(int i = 0; i < buf.length; i++) {
         ret.addElement(new Integer(buf[i]));
      }

      return ret;
   }

   /**
    * Every character that is not a letter or digit becomes '_', and the length is kept: "a b.txt"
    * gives "a_b_txt". Unicode letters are kept.
    */
   public static String toFileName(String str) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);

         if(Character.isLetterOrDigit(ch)) {
            buf.append(ch);
         }
         else {
            buf.append('_');
         }
      }

      return buf.toString();
   }

   /**
    * Returned by getStyleConstantsFromString for the names "H_SPACING" and "V_SPACING".
    */
   public static final int H_SPACING = 0x100;
   public static final int V_SPACING = 0x200;

   /**
    * The entities and the characters they replace in XML encoding.
    */
   private static final String encoding[][] = {
     {"&nbsp;", "&amp;", "&lt;", "&gt;", "&apos;", "&quot;"},
     {" ", "&", "<", ">", "'", "\""}
   };

   /**
    * In each escape table, row 0 holds the replacements and row 1 the single characters they
    * replace, at matching indexes. This table also feeds the decoding map used by getValue.
    */
   private static final String encoding2[][] = {
     {"&amp;", "&lt;", "&gt;", "&apos;", "&quot;"},
     {"&", "<", ">", "'", "\""}
   };

   /**
    * Has no apostrophe entry, so an apostrophe passes through unchanged.
    */
   private static final String encoding3[][] = {
     {"&amp;", "&lt;", "&gt;", "&quot;"},
     {"&", "<", ">", "\""}
   };

   /**
    * The replacements in row 0 are a backslash followed by the character itself.
    */
   private static final String encoding4[][] = {
     {"\\\\", "\\'", "\\\""},
     {"\\", "'", "\""}
   };

   /**
    * Hashtable of (String &lt;code&gt; , String escape).
    */
   private static Hashtable decoding;

   static {
     // Maps each entity text, such as "&amp;", to its character. encoding2 is declared above this
     // block, so it is already set when the block runs at class load.
     decoding = new Hashtable();

     for(int i = 0; i < encoding2[0].length; i++) {
        decoding.put(encoding2[0][i], encoding2[1][i]);
     }
   }

   // xor mask for hashed password strings
   private static final int pwdMask[] = new int[]
     {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

   /**
    * Hash a password.
    * @param password the password to create a hasher password.
    * @return the hashed password.
    */
   public static String hashPassword(String password) {
      // The result is the four-character marker "\pwd" followed by two hex digits for each
      // character, so its length is 4 + 2n. A null password throws.
      StringBuffer ret = new StringBuffer();

      // add a prolog to identify the string is encoded
      ret.append("\\pwd");

      // j cycles through the mask indexes in step with the characters; unhashPassword must cycle
      // the same way.
      for(int i = 0, j = 0; i < password.length(); i++, j++) {
         if(j == pwdMask.length) {
            j = 0;
         }

         // Only the low 8 bits of each character are kept, so a character above 0xff cannot be
         // recovered exactly.
         String val = Integer.toString(
            (password.charAt(i) & 0xff) ^ pwdMask[j], 16);

         // One-digit values are padded so that unhashPassword can read fixed two-character pairs.
         if(val.length() == 1) {
            val = "0"+val;
         }

         ret.append(val);
      }

      return ret.toString();
   }

   /**
    * Unhash a password. Any password not hashed by hashPassword will return
    * the input string as is.
    * @param password the hashed password.
    * @return the password.
    */
   public static String unhashPassword(String password) {
      // Text without the "\pwd" marker, or null, is returned as it is, so the method accepts both
      // plain and hashed values.
      String str = password;

      // not hashed string?
      if(str == null || !str.startsWith("\\pwd")) {
         return str;
      }

      // remove prolog id
      str = str.substring(4);
      StringBuffer ret = new StringBuffer();

      // Reads two hex digits at a time and applies the same mask entry that hashPassword used at
      // that position.
      for(int i = 0, j = 0; i < str.length(); i+=2, j++) {
         if(j == pwdMask.length) {
            j = 0;
         }

         int val;

         // The last pair is read with substring(i), which takes the same two characters as the
         // other branch.
         if(i == str.length()-2) {
            val = Integer.parseInt(str.substring(i), 16)
               ^ pwdMask[j];
         }
         else {
            val = Integer.parseInt(str.substring(i, i+2), 16)
               ^ pwdMask[j];
         }

         ret.append((char) val);
      }

      str = ret.toString();

      return str;
   }

   /**
    * Get a file from cache directory.
    */
   public static File getCacheTempFile(String pref, String suf) {
      // The cache directory comes from the "replet.cache.directory" property, or else from
      // KeyRing.getKey() with "/cache" added.
      String dir = ReportEnv.getProperty("replet.cache.directory");

      if(dir == null) {
         dir = KeyRing.getKey()+"/cache";
      }

      File folder = new File(dir);

      // cache folder does not exist?
      if(!folder.exists() && !folder.mkdir()) {
         // mkdir creates only one level, so a missing parent also ends up here and null is
         // returned.
         ReportLog.print(
            "Cache directory does not exist, table paging disabled: " +
            dir, 3);
         return null;
      }

      // File names are pref, a counter that starts at the current time in milliseconds, a dot and
      // suf, such as "tbl" + millis + ".tdat"; the counter goes up after each try.
      long suffix = System.currentTimeMillis();
      File file = new File(dir, pref + (suffix++) + "." + suf);

      while(true) {
         try {
            // createNewFile creates the file only if it does not exist yet, and does so in one
            // step, so concurrent callers get different files; a taken name moves on to the next
            // counter value.
            if(file.createNewFile()) {
               // The file is marked for deletion when the JVM exits.
               file.deleteOnExit();
               return file;
            }
         }
         catch(IOException ex) {
            ReportLog.print(ex, 4);
            return null;
         }
         catch(Exception ex2) {
            ReportLog.print(ex2, 4);
            return null;
         }

         file = new File(dir, pref + (suffix++) + "." + suf);
      }
   }

   /**
    * Verify that the system JVM passes the minimum supported JVM.
    */
   public static boolean passesMinimumSupportedJVM() {
      // A missing java.version property passes the check.
      String version = System.getProperty("java.version");

      // Compares the version strings character by character, not as numbers: "1.1.8" is below
      // "1.2" and fails, while "1.4.2" passes.
      if(version != null && version.compareTo(MINIMUM_JVM_VERSION) < 0) {
         return false;
      }

      return true;
   }

   /**
    * Returns the error message to display if a lower than supported
    * JVM is being used.
    */
   public static String getJVMUpgradeMessage() {
      // Each fixed phrase and the version text go through Catalog.getString, and a newline
      // separates the two sentences.
      final StringBuffer buf = new StringBuffer();
      buf.append(Catalog.getString("Style Report requires JVM version"));
      buf.append(" ");
      buf.append(Catalog.getString(MINIMUM_JVM_VERSION));
      buf.append(" ");
      buf.append(Catalog.getString("or greater."));
      buf.append("\n");
      buf.append(Catalog.getString("Please update the system JVM."));
      return buf.toString();
   }

   /**
    * Get the build version number.
    */
   public static String getBuildNumber() {
      // Delegates to StyleCore.
      return StyleCore.getBuildNumber();
   }

   /**
    * Check if the version is SREE by looking for its Replet class.
    */
   public static boolean isSree() {
      // Loads the result lazily with a check on each side of the lock, so Class.forName runs at
      // most once per flag and the answer is kept for the rest of the process.
      if(sree == null) {
         synchronized(Tool.class) {
            if(sree == null) {
               try {
                  // Only whether the class fendato.sree.Replet can be found matters; the Class
                  // object is not kept.
                  Class.forName("fendato.sree.Replet");
                  sree = Boolean.TRUE;
               }
               catch(ClassNotFoundException ex) {
                  sree = Boolean.FALSE;
               }
            }
         }
      }

      return sree.booleanValue();
   }

   /**
    * Check if the version is SRAE by looking for its AnalyticEngine class.
    */
   public static boolean isSrae() {
      // Same lazy check as isSree, here for fendato.analytic.AnalyticEngine.
      if(srae == null) {
         synchronized(Tool.class) {
            if(srae == null) {
               try {
                  Class.forName("fendato.analytic.AnalyticEngine");
                  srae = Boolean.TRUE;
               }
               catch(ClassNotFoundException ex) {
                  srae = Boolean.FALSE;
               }
            }
         }
      }

      return srae.booleanValue();
   }

   /**
    * Null means not checked yet; after the first check they hold TRUE or FALSE.
    */
   private static Boolean srae = null;
   private static Boolean sree = null;
   /**
    * Compared as a string by passesMinimumSupportedJVM and shown in getJVMUpgradeMessage.
    */
   private static final String MINIMUM_JVM_VERSION = "1.2";

  /**
    * Flatten an array of string array into a single dimension array.
    */
   public static String[] flatten(String[][] arr) {
      // Joins the rows in order; a null row throws.
      Vector elems = new Vector();

      for(int i = 0; i < arr.length; i++) {
         for(int j = 0; j < arr[i].length; j++) {
            elems.addElement(arr[i][j]);
         }
      }

      String[] ret = new String[elems.size()];
      elems.copyInto(ret);
      return ret;
   }

   /**
    * Flatten an array of int array into a single dimension array.
    */
   public static int[] flatten(int[][] arr) {
      // The first pass adds up the row lengths so the result can be allocated at its exact size:
      // {{1,2},{3}} gives {1,2,3}.
      int len = 0;

      for(int i = 0; i < arr.length; i++) {
         len += arr[i].length;
      }

      int[] ret = new int[len];
      int cnt = 0;

      for(int i = 0; i < arr.length; i++) {
         for(int j = 0; j < arr[i].length; j++) {
            ret[cnt++] = arr[i][j];
         }
      }

      return ret;
   }

   /**
    * Get a string representation of an array.
    * @param arr the specified object(array).
    * @return the string representation of the array.
    */
   public static String arrayToString(Object arr) {
      if(arr == null) {
         return "[empty array]";
      }

      // Reflection handles primitive arrays too, boxing each element: an int[] {1,2} gives "1,2".
      // An empty array gives "", while null gives "[empty array]", and a value that is not an
      // array throws IllegalArgumentException.
      int length = java.lang.reflect.Array.getLength(arr);
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < length; i++) {
         if(i > 0) {
            buf.append(",");
         }

         buf.append(java.lang.reflect.Array.get(arr, i));
      }

      return buf.toString();
   }

   /**
    * Do a deeper clone of a list.
    * @return the cloned list of list elements and objects have been deep cloned.
    */
   public static List deepCloneList(List list) {
      if(list == null) {
         return null;
      }

      try {
         // The new list is made with the list class's public no-argument constructor; if there is
         // none, the exception is logged and null is returned.
         List newlist = (List) list.getClass().newInstance();

         for(int i = 0; i < list.size(); i++) {
            Object item = list.get(i);

            if(item == null) {
               newlist.add(null);
               continue;
            }

            // Only one level deep: Cloneable elements are copied with their own clone method and
            // other elements are shared with the original list.
            if(item instanceof Cloneable) {
               // getMethod finds only public methods, so a Cloneable element without a public
               // clone throws NoSuchMethodException, and the whole method then logs it and returns
               // null.
               Method m = item.getClass().getMethod("clone");

               if(m == null) {
                  newlist.add(item);
               }
               else {
                  newlist.add(m.invoke(item));
               }
            }
            else {
               newlist.add(item);
            }
         }

         return newlist;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }

      return null;
   }

   /**
    * Doubles, Floats and BigDecimals are compared as floating values, so 0.5 is not zero and -0.0
    * is; a null argument throws.
    */
   public static boolean isZero(Number obj) {
      if(obj instanceof Double) {
         return obj.doubleValue() == 0.0;
      }
      else if(obj instanceof Float) {
         return obj.floatValue() == 0.0F;
      }
      else if(obj instanceof BigDecimal) {
         return obj.doubleValue() == 0.0;
      }

      // Every other Number type is tested through intValue.
      return obj.intValue() == 0;
   }

   /**
    * Do a deeper clone of a map.
    * @return the cloned map of map entries and objects have been deep cloned.
    */
   public static Map deepCloneMap(Map map) {
      if(map == null) {
         return null;
      }

      try {
         // Follows the same rules as deepCloneList: the map class needs a public no-argument
         // constructor, keys are reused, Cloneable values are cloned one level deep, and any
         // failure is logged and gives null.
         Map newmap = (Map) map.getClass().newInstance();
         Iterator iter = map.keySet().iterator();

         while(iter.hasNext()) {
            Object key = iter.next();
            Object item = map.get(key);

            if(item == null) {
               newmap.put(key, null);
               continue;
            }

            if(item instanceof Cloneable) {
               Method m = item.getClass().getMethod("clone");

               if(m == null) {
                  newmap.put(key, item);
               }
               else {
                  newmap.put(key, m.invoke(item));
               }
            }
            else {
               newmap.put(key, item);
            }
         }

         return newmap;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }

      return null;
   }

}

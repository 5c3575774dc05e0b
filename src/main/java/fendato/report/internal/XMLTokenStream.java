package fendato.report.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.util.Hashtable;

/**
 * XMLTokenStream reads an XML document as a flat stream of tokens, the way
 * the old report formats are read. Each token is either a Tag (a start tag,
 * or an end tag whose name starts with '/') or a String holding the text
 * between two tags. An empty element tag (&lt;name/&gt;) gives its start tag
 * followed by its end tag. Comments, processing instructions and document
 * type declarations are skipped.
 */
public class XMLTokenStream {
   /**
    * A start or end tag with its attributes.
    */
   public static class Tag {
      /**
       * Create a tag.
       * @param name tag name, starting with '/' for an end tag.
       */
      public Tag(String name) {
         this.name = name;
      }

      /**
       * Get the tag name. The name of an end tag starts with '/'.
       */
      public String getName() {
         return name;
      }

      /**
       * Check if this tag has the name, case ignored.
       */
      public boolean is(String name) {
         return this.name.equalsIgnoreCase(name);
      }

      /**
       * Get an attribute value.
       * @return the value with its entities decoded, or null if the tag has
       * no such attribute.
       */
      public String get(String attr) {
         return (String) attrs.get(attr);
      }

      /**
       * Set an attribute value.
       */
      void put(String attr, String val) {
         attrs.put(attr, val);
      }

      public String toString() {
         return "<" + name + " " + attrs + ">";
      }

      private String name;
      private Hashtable attrs = new Hashtable();
   }

   /**
    * Create a token stream reading an XML document.
    * @param input the document, encoded in UTF-8.
    */
   public XMLTokenStream(InputStream input) throws IOException {
      // At most one character is pushed back at a time, which fits this buffer of two.
      this.input = new PushbackReader(
         new BufferedReader(new InputStreamReader(input, "UTF8")), 2);
   }

   /**
    * Get the next token.
    * @return a Tag, a String, or null at the end of the document.
    */
   public Object getToken() throws IOException, XMLException {
      // The end tag made up for an empty element is handed out before any more input is read.
      if(pending != null) {
         Tag tag = pending;

         pending = null;
         return tag;
      }

      while(true) {
         int ch = input.read();

         if(ch < 0) {
            return null;
         }

         if(ch != '<') {
            input.unread(ch);
            // Text between tags, whitespace included, is returned as a String token with its
            // entities decoded.
            return decode(readUntil("<", false));
         }

         ch = input.read();

         if(ch == '!') {
            // After "<!" two characters pick the kind. "--" starts a comment and "[C" a CDATA
            // section; anything else, such as a document type declaration, is skipped to the first
            // '>'.
            String head = readChars(2);

            if(head.equals("--")) {
               readUntil("-->", true);
            }
            else if(head.equals("[C")) {
               // This skips the rest of "[CDATA[" so the section text starts right after it.
               readUntil("[", true);
               // CDATA text is returned as a String token with its entities left undecoded.
               return readUntil("]]>", true);
            }
            else {
               readUntil(">", true);
            }

            continue;
         }
         else if(ch == '?') {
            readUntil("?>", true);
            continue;
         }
         else if(ch < 0) {
            throw new XMLException("Unterminated tag at end of document");
         }

         input.unread(ch);
         return readTag();
      }
   }

   /**
    * Read a tag after its '<'.
    */
   private Tag readTag() throws IOException, XMLException {
      String text = readUntil(">", true);
      // An end tag keeps a trailing '/' in its text; only a start tag such as "br/" is treated as
      // empty.
      boolean empty = text.endsWith("/") && !text.startsWith("/");

      if(empty) {
         text = text.substring(0, text.length() - 1);
      }

      int idx = 0;
      int len = text.length();

      while(idx < len && !Character.isWhitespace(text.charAt(idx))) {
         idx++;
      }

      // "<>", or a name preceded by whitespace as in "< a>", has no tag name.
      if(idx == 0) {
         throw new XMLException("Missing tag name: <" + text + ">");
      }

      Tag tag = new Tag(text.substring(0, idx));

      while(idx < len) {
         while(idx < len && Character.isWhitespace(text.charAt(idx))) {
            idx++;
         }

         if(idx >= len) {
            break;
         }

         int eq = text.indexOf('=', idx);

         if(eq < 0) {
            throw new XMLException("Missing attribute value: <" + text + ">");
         }

         String attr = text.substring(idx, eq).trim();

         idx = eq + 1;

         while(idx < len && Character.isWhitespace(text.charAt(idx))) {
            idx++;
         }

         if(idx >= len || (text.charAt(idx) != '"' && text.charAt(idx) != '\'')) {
            throw new XMLException("Unquoted attribute value: <" + text + ">");
         }

         char quote = text.charAt(idx);
         // A value ends at the next quote of the same kind, so the other kind may appear inside:
         // title="it's".
         int end = text.indexOf(quote, idx + 1);

         if(end < 0) {
            throw new XMLException("Unterminated attribute value: <" + text + ">");
         }

         // A repeated attribute keeps its last value.
         tag.put(attr, decode(text.substring(idx + 1, end)));
         idx = end + 1;
      }

      if(empty) {
         // This is set only after the start tag is fully parsed, so "<br/>" gives "br" and then
         // "/br".
         pending = new Tag("/" + tag.getName());
      }

      return tag;
   }

   /**
    * Read up to a terminator.
    * @param term the terminator.
    * @param skip true to read past the terminator, which must be found,
    * false to leave the terminator (a single character) unread.
    * @return the text before the terminator.
    */
   private String readUntil(String term, boolean skip)
      throws IOException, XMLException
   {
      StringBuffer buf = new StringBuffer();
      int ch;

      while((ch = input.read()) >= 0) {
         buf.append((char) ch);

         if(buf.length() >= term.length() &&
            buf.substring(buf.length() - term.length()).equals(term))
         {
            buf.setLength(buf.length() - term.length());

            if(!skip) {
               // This pushes back the single-character terminator so the next getToken sees the
               // '<' and reads a tag.
               input.unread(term.toCharArray());
            }

            return buf.toString();
         }
      }

      // With skip false, the end of the document simply ends the text, which becomes the last
      // token.
      if(skip) {
         throw new XMLException("Missing '" + term + "' at end of document");
      }

      return buf.toString();
   }

   /**
    * Read a number of characters, fewer at the end of the document.
    */
   private String readChars(int n) throws IOException {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < n; i++) {
         int ch = input.read();

         if(ch < 0) {
            break;
         }

         buf.append((char) ch);
      }

      return buf.toString();
   }

   /**
    * Replace the predefined and numeric character entities.
    */
   private static String decode(String str) {
      if(str.indexOf('&') < 0) {
         return str;
      }

      StringBuffer buf = new StringBuffer();
      int idx = 0;

      while(idx < str.length()) {
         char ch = str.charAt(idx);
         int semi = str.indexOf(';', idx);

         // An '&' with no ';' after it is copied as is.
         if(ch != '&' || semi < 0) {
            buf.append(ch);
            idx++;
            continue;
         }

         String ent = str.substring(idx + 1, semi);

         if(ent.equals("lt")) {
            buf.append('<');
         }
         else if(ent.equals("gt")) {
            buf.append('>');
         }
         else if(ent.equals("amp")) {
            buf.append('&');
         }
         else if(ent.equals("quot")) {
            buf.append('"');
         }
         else if(ent.equals("apos")) {
            buf.append('\'');
         }
         else if(ent.startsWith("#x") || ent.startsWith("#X")) {
            // "&#x41;" and "&#65;" both give 'A'. A digit string that does not parse throws
            // NumberFormatException out of getToken.
            buf.append((char) Integer.parseInt(ent.substring(2), 16));
         }
         else if(ent.startsWith("#")) {
            buf.append((char) Integer.parseInt(ent.substring(1)));
         }
         else {
            // An unknown entity such as "&nbsp;" is kept literally: the '&' is copied and scanning
            // resumes at the next character.
            buf.append('&');
            idx++;
            continue;
         }

         idx = semi + 1;
      }

      return buf.toString();
   }

   private PushbackReader input;
   private Tag pending = null;
}

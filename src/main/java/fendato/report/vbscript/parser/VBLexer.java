/*
 * Reads the whole VBScript source on the first call to nextToken, turns it into a list of Token
 * objects in one pass, and then hands them out one at a time. The scan picks each token's type
 * from the first character, using the static words and operators tables for names and symbols.
 * After the scan, markFunctions revisits the finished list and retypes names that are callable.
 * The reader, knownFuncs, the token list and the read position belong to one lexer. Call
 * setKnownFuncs before the first nextToken, because the list is built only once.
 */
package fendato.report.vbscript.parser;

import fendato.util.Catalog;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * VBLexer splits VBScript source into the tokens of VBParserTokenTypes for
 * VBParser. Keywords, built-in function names and vb constants match without
 * regard to case. Any other name is an OBJ_NAME token, or a VALID_FUNC token
 * when it is one of the known functions (same case) or a Function or Sub of
 * the script itself (any case; the token then takes the spelling of the
 * definition). A space and "_" at the end of a line join the next line to it.
 */
public class VBLexer implements VBParserTokenTypes {

   /**
    * Creates a lexer that reads the script from reader.
    */
   public VBLexer(Reader reader) {
      this.reader = reader;
   }

   /**
    * Sets the names of the functions the script can call; a name in the set
    * followed by arguments is a call, not an array element.
    */
   public void setKnownFuncs(Set funcs) {
      // The set is read only by markFunctions, which runs once inside the first nextToken, so a
      // later call has no effect. Lookup uses the exact text, so case matters here.
      knownFuncs = funcs;
   }

   /**
    * Returns the next token; at the end of the script, EOF on every call. The
    * whole script is read on the first call.
    */
   Token nextToken() throws ParseException {
      // Tokenizing happens lazily here, so creating a lexer does not touch the reader.
      if (tokens == null) {
         tokenize();
      }

      // After a completed tokenize the list ends with EOF, so it is never empty and next is always
      // a valid index.
      Token token = (Token) tokens.elementAt(next);

      // The index stops at the last token. For the list [x, EOL, EOF], successive calls return x,
      // EOL, EOF, EOF, and so on.
      if (next < tokens.size() - 1) {
         next++;
      }

      return token;
   }

   /**
    * Creates the exception for a syntax error, with the line in its message
    * and the character offset in the script as its error offset.
    */
   static ParseException syntaxError(int line, int offset, String detail) {
      // The line is 1-based and goes only into the message. The offset is the character index in
      // the script where the faulty token starts.
      return new ParseException(Catalog.getString("Syntax error at line") +
         " " + line + ": " + detail, offset);
   }

   private void tokenize() throws ParseException {
      StringBuffer buf = new StringBuffer();
      char[] chars = new char[4096];
      int n;

      try {
         // The loop reads 4096-character chunks until read returns -1 at the end of input.
         while ((n = reader.read(chars)) > 0) {
            buf.append(chars, 0, n);
         }
      }
      catch (IOException ex) {
         // A read failure is reported as a parse error at offset 0, so callers handle only one
         // exception type.
         throw new ParseException(ex.getMessage(), 0);
      }

      String src = buf.toString();
      int len = src.length();
      int pos = 0;
      int line = 1;

      tokens = new Vector();

      while (pos < len) {
         char c = src.charAt(pos);
         int start = pos;

         // Blanks produce no token. Skipping '\r' means a CRLF ending gives a single EOL token.
         if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
            pos++;
         }
         else if (c == '\n') {
            // Each newline is a token, so the parser can see statement ends, and the line counter
            // advances after it.
            addToken(EOL, "\n", line, pos);
            pos++;
            line++;
         }
         else if (c == '_') {
            // a line continuation: only spaces may follow the _ on its line
            pos++;

            // This branch is reached only when "_" begins a token; underscores inside names are
            // taken by the name loop below.
            while (pos < len && (src.charAt(pos) == ' ' ||
               src.charAt(pos) == '\t' || src.charAt(pos) == '\r'))
            {
               pos++;
            }

            // Reaching the end of the text right after "_" is not an error; any other character
            // before the newline is.
            if (pos < len && src.charAt(pos) != '\n') {
               throw syntaxError(line, start,
                  Catalog.getString("unexpected") + " \"_\"");
            }

            // Skipping the newline without emitting EOL joins the two lines, while line++ keeps
            // the line numbers in messages correct.
            pos++;
            line++;
         }
         else if (c == '\'') {
            // The comment stops before the newline, so the EOL token still follows it.
            pos = endOfLine(src, pos);
            addToken(SL_COMMENT, src.substring(start, pos), line, start);
         }
         else if (c == '"') {
            // VB doubles a quote inside a string; the token holds the
            // JavaScript literal
            StringBuffer js = new StringBuffer("\"");
            pos++;

            while (true) {
               // A string cannot span lines; an unclosed string is reported at the opening quote.
               if (pos >= len || src.charAt(pos) == '\n') {
                  throw syntaxError(line, start,
                     Catalog.getString("unterminated string"));
               }

               char ch = src.charAt(pos++);

               if (ch == '"') {
                  // For example, the VB literal "a""b" produces the token text "a\"b".
                  if (pos < len && src.charAt(pos) == '"') {
                     js.append("\\\"");
                     pos++;
                  }
                  else {
                     break;
                  }
               }
               else if (ch == '\\') {
                  // A backslash is doubled so JavaScript reads it as a plain character, not as an
                  // escape.
                  js.append("\\\\");
               }
               else if (ch == '\r') {
                  // A raw carriage return cannot appear in a JavaScript literal, so it is written
                  // as an escape. Other characters are copied as they are.
                  js.append("\\r");
               }
               else {
                  js.append(ch);
               }
            }

            // The token text includes both quote marks.
            addToken(QUOTED_STRING, js.append('"').toString(), line, start);
         }
         else if (Character.isDigit(c) ||
            (c == '.' && pos + 1 < len && Character.isDigit(src.charAt(pos + 1))))
         {
            // For "1.5e-3", the integer part ends at '.', which makes it FLOAT_NUM. The fraction
            // "5" follows, then 'e', an optional sign and the digit 3 make it EXP_NUM with the
            // text "1.5e-3". A text such as ".5" enters here with no integer digits.
            int type = NUM;

            pos = skipDigits(src, pos);

            if (pos < len && src.charAt(pos) == '.') {
               type = FLOAT_NUM;
               pos = skipDigits(src, pos + 1);
            }

            // The 'e' is taken only if a digit follows it, after an optional sign. In "2em", the
            // token is NUM "2", and "em" then starts a name.
            if (pos + 1 < len && Character.toLowerCase(src.charAt(pos)) == 'e') {
               int exp = pos + 1;

               if (src.charAt(exp) == '+' || src.charAt(exp) == '-') {
                  exp++;
               }

               if (exp < len && Character.isDigit(src.charAt(exp))) {
                  type = EXP_NUM;
                  pos = skipDigits(src, exp);
               }
            }

            addToken(type, src.substring(start, pos), line, start);
         }
         else if (c == '&') {
            // Any character after '&' is lowercased so that &H and &h match alike. At the end of
            // the text a blank stands in, which matches neither radix.
            char radix = pos + 1 < len ?
               Character.toLowerCase(src.charAt(pos + 1)) : ' ';
            // Digits are scanned from just after the two-character prefix.
            int end = pos + 2;

            if (radix == 'h') {
               while (end < len &&
                  Character.digit(src.charAt(end), 16) >= 0)
               {
                  end++;
               }
            }
            else if (radix == 'o') {
               while (end < len && Character.digit(src.charAt(end), 8) >= 0) {
                  end++;
               }
            }

            // At least one digit is required. "&Hz" becomes CONCAT, followed by the name "Hz".
            if (end > pos + 2) {
               // &HFF is kept as &hFF, &O17 becomes the octal literal 017
               String digits = src.substring(pos + 2, end);

               addToken(radix == 'h' ? HEX_NUM : OCT_NUM,
                  (radix == 'h' ? "&h" : "0") + digits, line, start);
               pos = end;
            }
            else {
               // A lone '&' is string concatenation and uses one character.
               addToken(CONCAT, "&", line, start);
               pos++;
            }
         }
         else if (Character.isLetter(c)) {
            // Names may go on with letters, digits and underscores.
            while (pos < len && (Character.isLetterOrDigit(src.charAt(pos)) ||
               src.charAt(pos) == '_'))
            {
               pos++;
            }

            String word = src.substring(start, pos);
            // Lookups use lower case, but the token keeps the spelling from the source.
            String lower = word.toLowerCase();

            // Rem comments out the rest of the line, and the token text includes the word itself.
            if (lower.equals("rem")) {
               pos = endOfLine(src, pos);
               addToken(SL_COMMENT, src.substring(start, pos), line, start);
            }
            else if (words.get(lower) != null) {
               // Keywords, built-in names and vb constants all take their type from the table;
               // several names share one type and differ only in text.
               addToken(((Integer) words.get(lower)).intValue(), word, line,
                  start);
            }
            else {
               // Other names start as OBJ_NAME; markFunctions may later upgrade them.
               addToken(OBJ_NAME, word, line, start);
            }
         }
         else {
            int type = -1;
            String op = src.substring(pos, pos + 1);
            // At the last character op2 is empty, so only the single-character table applies.
            String op2 = pos + 1 < len ? src.substring(pos, pos + 2) : "";

            // Two-character comparisons are tried first so that "<=" is not split into LT and
            // EQUAL.
            if (op2.equals("<>") || op2.equals("<=") || op2.equals(">=")) {
               type = op2.equals("<>") ? NOT_EQUAL :
                  (op2.equals("<=") ? LTE : GTE);
               op = op2;
            }
            else if (operators.get(op) != null) {
               type = ((Integer) operators.get(op)).intValue();
            }
            else {
               // Any character not covered above, such as '#', stops the scan with an error.
               throw syntaxError(line, start,
                  Catalog.getString("invalid character") + " \"" + op + "\"");
            }

            addToken(type, op, line, start);
            // The position advances by one or two characters, matching the operator that was
            // taken.
            pos += op.length();
         }
      }

      // EOF takes the offset just past the text and the last line number, so errors at the end
      // point there.
      addToken(EOF, "", line, len);
      // This runs after the full scan, so a call can come before the Function that defines it.
      markFunctions();
   }

   /**
    * Turns the names of known functions, and of the Functions and Subs the
    * script defines, into VALID_FUNC tokens.
    */
   private void markFunctions() {
      // The table maps each lowercased defined name to the spelling used in its definition. If a
      // name is defined twice, the later spelling wins.
      Hashtable defined = new Hashtable();

      // The loop stops one short of the end so that i + 1 is always valid; each pair checked is a
      // Function or Sub keyword followed by a name. A definition named like a built-in, such as
      // Len, is skipped, because that name is a keyword token rather than an OBJ_NAME.
      for (int i = 0; i < tokens.size() - 1; i++) {
         Token token = (Token) tokens.elementAt(i);
         Token name = (Token) tokens.elementAt(i + 1);

         if ((token.type == FUNCTION || token.type == SUB) &&
            name.type == OBJ_NAME)
         {
            defined.put(name.text.toLowerCase(), name.text);
         }
      }

      for (int i = 0; i < tokens.size(); i++) {
         Token token = (Token) tokens.elementAt(i);

         if (token.type != OBJ_NAME) {
            continue;
         }

         // Known functions are checked first and keep their own text, even when the script also
         // defines a function of the same name.
         if (knownFuncs != null && knownFuncs.contains(token.text)) {
            token.type = VALID_FUNC;
         }
         else if (defined.get(token.text.toLowerCase()) != null) {
            token.type = VALID_FUNC;
            // If a script defines MyFunc and calls myfunc, the call token becomes VALID_FUNC
            // "MyFunc". The definition's own name token is retyped as well.
            token.text = (String) defined.get(token.text.toLowerCase());
         }
      }
   }

   private void addToken(int type, String text, int line, int offset) {
      tokens.addElement(new Token(type, text, line, offset));
   }

   /**
    * The return value is the index of the next newline, or the text length; the newline itself is
    * not consumed.
    */
   private static int endOfLine(String src, int pos) {
      int end = src.indexOf('\n', pos);

      return end < 0 ? src.length() : end;
   }

   /**
    * The return value is the first index that is not a digit, which is pos itself when there are
    * none.
    */
   private static int skipDigits(String src, int pos) {
      while (pos < src.length() && Character.isDigit(src.charAt(pos))) {
         pos++;
      }

      return pos;
   }

   private static void put(Hashtable table, String key, int type) {
      table.put(key, new Integer(type));
   }

   /**
    * A token of the script: its type, its text and where it starts.
    */
   static class Token {
      /**
       * The type and text stay writable because markFunctions changes them after the scan.
       */
      Token(int type, String text, int line, int offset) {
         this.type = type;
         this.text = text;
         this.line = line;
         this.offset = offset;
      }

      int type;
      String text;
      int line;
      /**
       * This is the character index in the whole script where the token starts.
       */
      int offset;
   }

   private Reader reader;
   private Set knownFuncs;
   /**
    * This is null until the first nextToken; it then holds every token, ending with EOF.
    */
   private Vector tokens;
   /**
    * This is the index of the token the next call returns.
    */
   private int next = 0;

   // keywords, built-in functions and vb constants by lower case name
   private static Hashtable words = new Hashtable();
   /**
    * The table holds single characters only; "<>", "<=" and ">=" are matched directly in tokenize.
    */
   private static Hashtable operators = new Hashtable();

   static {
      // The tables are shared by every lexer; they are filled once here and only read afterwards.
      put(operators, "=", EQUAL);
      put(operators, "<", LT);
      put(operators, ">", GT);
      put(operators, "+", PLUS);
      put(operators, "-", MINUS);
      put(operators, "*", MUL);
      put(operators, "/", DIV);
      // integer division shares DIV, the parser tells it by its text
      put(operators, "\\", DIV);
      put(operators, "^", EXPONENT);
      put(operators, "(", OPEN_PAREN);
      put(operators, ")", CLOSE_PAREN);
      put(operators, ",", COMMA);
      put(operators, ".", DOT);
      put(operators, ":", COLON);

      put(words, "dim", DIM);
      put(words, "redim", REDIM);
      put(words, "preserve", PRESERVE);
      put(words, "erase", ERASE);
      put(words, "set", SET);
      put(words, "call", CALL);
      put(words, "execute", EXECUTE);
      put(words, "exit", EXIT);
      put(words, "do", DO);
      put(words, "loop", LOOP);
      put(words, "while", WHILE);
      put(words, "until", UNTIL);
      put(words, "wend", WEND);
      put(words, "for", FOR);
      put(words, "to", TO);
      put(words, "step", STEP);
      put(words, "next", NEXT);
      put(words, "each", EACH);
      put(words, "in", IN);
      put(words, "if", IF);
      put(words, "then", THEN);
      put(words, "elseif", ELSEIF);
      put(words, "else", ELSE);
      put(words, "end", END);
      put(words, "select", SELECT);
      put(words, "case", CASE);
      put(words, "function", FUNCTION);
      put(words, "sub", SUB);
      put(words, "public", PUBLIC);
      put(words, "private", PRIVATE);
      put(words, "byval", BYVAL);
      put(words, "byref", BYREF);
      put(words, "randomize", RANDOMIZE);
      put(words, "and", LAND);
      put(words, "or", LOR);
      put(words, "xor", LXOR);
      put(words, "not", LNOT);
      put(words, "mod", MOD);
      // Is compares object references
      put(words, "is", COMP_OP);
      // True and False share one type, and so do Nothing and Null; only the token text tells them
      // apart.
      put(words, "true", BOOL);
      put(words, "false", BOOL);
      put(words, "nothing", NOTHING);
      put(words, "null", NOTHING);

      put(words, "cbool", BOOL_FUNC_CBOOL);
      put(words, "isarray", BOOL_FUNC_ISARRAY);
      put(words, "isdate", BOOL_FUNC_ISDATE);
      put(words, "isempty", BOOL_FUNC_ISEMPTY);
      put(words, "isnull", BOOL_FUNC_ISNULL);
      put(words, "isnumeric", BOOL_FUNC_ISNUMERIC);
      put(words, "abs", FLOAT_FUNC_ABS);
      put(words, "atn", FLOAT_FUNC_ATN);
      put(words, "ccur", FLOAT_FUNC_CCUR);
      put(words, "cdbl", FLOAT_FUNC_CDBL);
      put(words, "cos", FLOAT_FUNC_COS);
      put(words, "csng", FLOAT_FUNC_CSNG);
      put(words, "exp", FLOAT_FUNC_EXP);
      put(words, "log", FLOAT_FUNC_LOG);
      put(words, "rnd", FLOAT_FUNC_RND);
      put(words, "round", FLOAT_FUNC_ROUND);
      put(words, "sin", FLOAT_FUNC_SIN);
      put(words, "sqr", FLOAT_FUNC_SQR);
      put(words, "tan", FLOAT_FUNC_TAN);
      put(words, "asc", INT_FUNC_ASC);
      put(words, "cbyte", INT_FUNC_CBYTE);
      put(words, "cint", INT_FUNC_CINT);
      put(words, "clng", INT_FUNC_CLNG);
      put(words, "datediff", INT_FUNC_DATE_DIFF);
      put(words, "datepart", INT_FUNC_DATE_PART);
      put(words, "instr", INT_FUNC_INSTR);
      put(words, "instrrev", INT_FUNC_INSTR_REV);
      put(words, "int", INT_FUNC_INT);
      put(words, "fix", INT_FUNC_FIX);
      put(words, "lbound", INT_FUNC_LBOUND);
      put(words, "len", INT_FUNC_LEN);
      put(words, "rgb", INT_FUNC_RGB);
      put(words, "sgn", INT_FUNC_SGN);
      put(words, "ubound", INT_FUNC_UBOUND);
      put(words, "weekday", INT_FUNC_WEEKDAY);
      put(words, "chr", CHR_FUNC_CHR);
      put(words, "write", LOG_FUNC_WRITE);
      put(words, "writeline", LOG_FUNC_WRITELINE);
      put(words, "cstr", STR_FUNC_CSTR);
      put(words, "escape", STR_FUNC_ESCAPE);
      put(words, "filter", STR_FUNC_FILTER);
      put(words, "formatcurrency", STR_FUNC_FORMAT_CUR);
      put(words, "formatdatetime", STR_FUNC_FORMAT_DATE_TIME);
      put(words, "formatnumber", STR_FUNC_FORMAT_NUM);
      put(words, "formatpercent", STR_FUNC_FORMAT_PERCENT);
      put(words, "hex", STR_FUNC_HEX);
      put(words, "join", STR_FUNC_JOIN);
      put(words, "lcase", STR_FUNC_LCASE);
      put(words, "left", STR_FUNC_LEFT);
      put(words, "monthname", STR_FUNC_MONTHNAME);
      put(words, "mid", STR_FUNC_MID);
      put(words, "oct", STR_FUNC_OCT);
      put(words, "replace", STR_FUNC_REPLACE);
      put(words, "right", STR_FUNC_RIGHT);
      put(words, "space", STR_FUNC_SPACE);
      put(words, "split", STR_FUNC_SPLIT);
      put(words, "string", STR_FUNC_STRING);
      put(words, "strcomp", STR_FUNC_STR_COMP);
      put(words, "strreverse", STR_FUNC_STR_REVERSE);
      put(words, "trim", STR_FUNC_TRIM);
      // Trim, LTrim and RTrim share one type and differ only in their text.
      put(words, "ltrim", STR_FUNC_TRIM);
      put(words, "rtrim", STR_FUNC_TRIM);
      put(words, "ucase", STR_FUNC_UCASE);
      put(words, "unescape", STR_FUNC_UNESCAPE);
      put(words, "weekdayname", STR_FUNC_WEEKDAYNAME);
      put(words, "cdate", DATE_FUNC_CDATE);
      put(words, "date", DATE_FUNC_DATE);
      put(words, "dateadd", DATE_FUNC_DATE_ADD);
      // Day reads the day of the month, as DatePart("d", ...)
      put(words, "day", DATE_FUNC_DATE_PART);
      put(words, "dateserial", DATE_FUNC_DATE_SERIAL);
      put(words, "datevalue", DATE_FUNC_DATE_VALUE);
      put(words, "timeserial", DATE_FUNC_TIME_SERIAL);
      put(words, "timevalue", DATE_FUNC_TIME_VALUE);
      put(words, "now", DATE_FUNC_NOW);
      put(words, "time", DATE_FUNC_TIME);
      put(words, "hour", HOUR);
      put(words, "minute", MINUTE);
      put(words, "month", MONTH);
      put(words, "year", YEAR);
      put(words, "second", SECOND);
      put(words, "eval", ANY_EVAL);
      put(words, "array", ARRAY_FUNC);
      put(words, "getlocale", OBJ_ID_FUNC_GET_LOCALE);
      put(words, "loadpicture", OBJ_PIC_FUNC_LOAD_PICTURE);
      put(words, "sec", DER_FUNC_SEC);
      put(words, "cosec", DER_FUNC_COSEC);
      put(words, "cotan", DER_FUNC_COTAN);
      put(words, "arcsin", DER_FUNC_ARCSIN);
      put(words, "arccos", DER_FUNC_ARCCOS);
      put(words, "arcsec", DER_FUNC_ARCSEC);
      put(words, "arccosec", DER_FUNC_ARCCOSEC);
      put(words, "arccotan", DER_FUNC_ARCCOTAN);
      put(words, "hsin", DER_FUNC_HSIN);
      put(words, "hcos", DER_FUNC_HCOS);
      put(words, "htan", DER_FUNC_HTAN);
      put(words, "hsec", DER_FUNC_HSEC);
      put(words, "hcosec", DER_FUNC_HCOSEC);
      put(words, "hcotan", DER_FUNC_HCOTAN);
      put(words, "harcsin", DER_FUNC_HARCSIN);
      put(words, "harccos", DER_FUNC_HARCCOS);
      put(words, "harctan", DER_FUNC_HARCTAN);
      put(words, "harcsec", DER_FUNC_HARCSEC);
      put(words, "harccosec", DER_FUNC_HARCCOSEC);
      put(words, "harccotan", DER_FUNC_HARCCOTAN);
      put(words, "logn", DER_FUNC_LOGN);

      // Each group of vb constants shares a single type, and the token keeps the constant's name
      // as its text.
      put(words, "vbtrue", TRISTATE_CONSTANT);
      put(words, "vbfalse", TRISTATE_CONSTANT);
      put(words, "vbusedefault", TRISTATE_CONSTANT);
      put(words, "vbblack", COLOR_CONSTANT);
      put(words, "vbred", COLOR_CONSTANT);
      put(words, "vbgreen", COLOR_CONSTANT);
      put(words, "vbyellow", COLOR_CONSTANT);
      put(words, "vbblue", COLOR_CONSTANT);
      put(words, "vbmagenta", COLOR_CONSTANT);
      put(words, "vbcyan", COLOR_CONSTANT);
      put(words, "vbwhite", COLOR_CONSTANT);
      put(words, "vbsunday", DATE_TIME_CONSTANT);
      put(words, "vbmonday", DATE_TIME_CONSTANT);
      put(words, "vbtuesday", DATE_TIME_CONSTANT);
      put(words, "vbwednesday", DATE_TIME_CONSTANT);
      put(words, "vbthursday", DATE_TIME_CONSTANT);
      put(words, "vbfriday", DATE_TIME_CONSTANT);
      put(words, "vbsaturday", DATE_TIME_CONSTANT);
      put(words, "vbusesystemdayofweek", DATE_TIME_CONSTANT);
      put(words, "vbfirstjan1", DATE_TIME_CONSTANT);
      put(words, "vbfirstfourdays", DATE_TIME_CONSTANT);
      put(words, "vbfirstfullweek", DATE_TIME_CONSTANT);
      put(words, "vbgeneraldate", DATE_FORMAT_CONSTANT);
      put(words, "vblongdate", DATE_FORMAT_CONSTANT);
      put(words, "vbshortdate", DATE_FORMAT_CONSTANT);
      put(words, "vblongtime", DATE_FORMAT_CONSTANT);
      put(words, "vbshorttime", DATE_FORMAT_CONSTANT);
      put(words, "vbcr", STRING_CONSTANT);
      put(words, "vbcrlf", STRING_CONSTANT);
      put(words, "vbformfeed", STRING_CONSTANT);
      put(words, "vblf", STRING_CONSTANT);
      put(words, "vbnewline", STRING_CONSTANT);
      put(words, "vbnullchar", STRING_CONSTANT);
      put(words, "vbnullstring", STRING_CONSTANT);
      put(words, "vbtab", STRING_CONSTANT);
      put(words, "vbverticaltab", STRING_CONSTANT);
   }
}

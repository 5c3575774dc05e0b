package fendato.uql.path;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An XNodePath selects nodes in a tree by the names of the nodes from the
 * root down, each name optionally followed by a condition in brackets:
 * <pre>
 *    rows.row[price &gt; 10 and @type = 'book'].title
 * </pre>
 * The first name is the name of the root (or "this"). A name may be a
 * variable, $(name), whose value is taken from the variable table. A
 * condition compares operands with =, !=, &lt;&gt;, &lt;, &lt;=, &gt;, &gt;=
 * and joins comparisons with and, or, not and parentheses. An operand is a
 * number, a quoted string, a variable $(name), or a path from the node
 * being tested: a child name ("price", "supplier.name"), an attribute
 * ("@type") or "this" for the node's own value. Numbers are compared as
 * numbers, dates by time, other values as text.
 * <p>
 * select() returns an XSequenceNode named after the last name, holding
 * every node that matches the whole path.
 */
public class XNodePath implements Serializable, Cloneable {
   /**
    * A step of the path: a node name and an optional condition.
    */
   public static class PathNode implements Serializable, Cloneable {
      /**
       * Create a step.
       * @param name node name, or a $(name) variable.
       * @param condition condition text, null for none.
       */
      public PathNode(String name, String condition) throws ParseException {
         this.name = name;
         this.condition = condition;

         if(condition != null) {
            // The condition is parsed here, so a syntax error shows up when the path is parsed,
            // not when it is selected.
            expr = new CondParser(condition).parse();
         }
      }

      /**
       * Get the node name (a $(name) variable if the name is variable).
       */
      public String getName() {
         return name;
      }

      /**
       * Get the condition text.
       * @return the condition, or null if the step has none.
       */
      public String getCondition() {
         return condition;
      }

      /**
       * Check if a node matches this step.
       */
      boolean matches(XNode node, VariableTable vars) {
         // The variable is resolved on each match, so one path can select different nodes as the
         // variable values change.
         String nname = resolve(name, vars);

         if(!nname.equals(node.getName())) {
            return false;
         }

         // A step without a condition matches every node with the name.
         return expr == null || expr.test(node, vars);
      }

      public Object clone() {
         try {
            // The clone shares the parsed condition. test() never changes it.
            return super.clone();
         }
         catch(CloneNotSupportedException ex) {
            return null;
         }
      }

      public String toString() {
         return condition == null ? name : name + "[" + condition + "]";
      }

      private String name;
      private String condition;
      private Expr expr;
   }

   /**
    * Create an empty path.
    */
   public XNodePath() {
   }

   /**
    * Parse a path.
    * @param path path text, e.g. "rows.row[price &gt; 10].title".
    */
   public static XNodePath parse(String path) throws ParseException {
      XNodePath xpath = new XNodePath();
      int depth = 0;
      char quote = 0;
      int start = 0;
      int cond = -1;
      int condEnd = -1;

      path = path.trim();

      // The loop runs one past the end, and that extra position acts as a dot that ends the last
      // step.
      for(int i = 0; i <= path.length(); i++) {
         // the end of the text ends the last step like a dot
         char ch = i < path.length() ? path.charAt(i) : '.';

         // Inside quotes, dots and brackets are plain text. A quote starts a string only inside
         // brackets, so a quote in a node name is part of the name.
         if(quote != 0) {
            quote = (ch == quote) ? 0 : quote;
         }
         else if((ch == '\'' || ch == '"') && depth > 0) {
            quote = ch;
         }
         else if(ch == '[' || ch == '(') {
            // Only an outermost "[" starts a condition. Parentheses nest inside it, and a name
            // cannot start a condition with "(".
            if(ch == '[' && depth == 0) {
               cond = i;
            }

            depth++;
         }
         else if(ch == ']' || ch == ')') {
            depth--;

            if(ch == ']' && depth == 0) {
               condEnd = i;
            }
         }
         else if(ch == '.' && depth == 0) {
            // Example: "rows.row[price > 10].title" gives the steps "rows", "row" with condition
            // "price > 10", and "title". Empty text, "a..b" or a trailing dot leave an empty name
            // and throw.
            String name = path.substring(start, cond >= 0 ? cond : i).trim();
            String condition = cond >= 0 ?
               path.substring(cond + 1, condEnd).trim() : null;

            if(name.length() == 0) {
               throw new ParseException("Missing node name in path: " + path, i);
            }

            xpath.nodes.addElement(new PathNode(name, condition));
            start = i + 1;
            cond = -1;
         }

         // A closing bracket with no matching opening one fails at once.
         if(depth < 0) {
            throw new ParseException("Unbalanced brackets in path: " + path, i);
         }
      }

      // This catches an unclosed bracket or an unterminated quote at the end of the text.
      if(depth != 0 || quote != 0) {
         throw new ParseException("Unbalanced brackets in path: " + path,
            path.length());
      }

      return xpath;
   }

   /**
    * Get the number of steps of the path.
    */
   public int getPathNodeCount() {
      return nodes.size();
   }

   /**
    * Get a step of the path.
    */
   public PathNode getPathNode(int idx) {
      return (PathNode) nodes.elementAt(idx);
   }

   /**
    * Get the names of the path joined by dots, without the conditions.
    * @param vars the values of variable names, null to keep the variables.
    */
   public String getPath(VariableTable vars) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < getPathNodeCount(); i++) {
         if(i > 0) {
            buf.append(".");
         }

         // With no variable table, $(name) stays as written. A variable with no value also stays
         // as written.
         buf.append(vars == null ? getPathNode(i).getName() :
            resolve(getPathNode(i).getName(), vars));
      }

      return buf.toString();
   }

   /**
    * Get the names of the variables used in the names and conditions.
    */
   public String[] getVariables() {
      Vector vec = new Vector();

      for(int i = 0; i < getPathNodeCount(); i++) {
         findVariables(getPathNode(i).getName(), vec);
         findVariables(getPathNode(i).getCondition(), vec);
      }

      String[] names = new String[vec.size()];

      vec.copyInto(names);
      return names;
   }

   /**
    * Add the $(name) variables in a text.
    */
   private static void findVariables(String text, Vector vec) {
      // Each name is added once, in order of first use. An unterminated "$(" ends the scan, and
      // the search resumes after each ")".
      for(int idx = 0; text != null && (idx = text.indexOf("$(", idx)) >= 0;) {
         int end = text.indexOf(')', idx);

         if(end < 0) {
            break;
         }

         String name = text.substring(idx + 2, end);

         if(!vec.contains(name)) {
            vec.addElement(name);
         }

         idx = end;
      }
   }

   /**
    * Select the nodes matching the path.
    * @param root the root of the tree.
    * @param vars the variable values for the names and conditions.
    * @return a sequence named after the last step holding the matched
    * nodes; the root itself if the path is empty.
    */
   public XNode select(XNode root, VariableTable vars) {
      // An empty path, or a null root, returns the root itself rather than a sequence.
      if(getPathNodeCount() == 0 || root == null) {
         return root;
      }

      Vector matched = new Vector();
      PathNode first = getPathNode(0);

      // "this" matches the root whatever its name, but the root must still meet the step's
      // condition.
      if(first.getName().equals("this") ? first.expr == null ||
         first.expr.test(root, vars) : first.matches(root, vars))
      {
         matched.addElement(root);
      }

      // Each step keeps the matching children of the previous matches. Document order is kept: all
      // matching children of the first match come before those of the second.
      for(int i = 1; i < getPathNodeCount(); i++) {
         PathNode step = getPathNode(i);
         Vector next = new Vector();

         for(int j = 0; j < matched.size(); j++) {
            XNode node = (XNode) matched.elementAt(j);

            for(int k = 0; k < node.getChildCount(); k++) {
               if(step.matches(node.getChild(k), vars)) {
                  next.addElement(node.getChild(k));
               }
            }
         }

         matched = next;
      }

      // The sequence is named after the resolved last step, even when nothing matched.
      XSequenceNode seq = new XSequenceNode(
         resolve(getPathNode(getPathNodeCount() - 1).getName(), vars));

      for(int i = 0; i < matched.size(); i++) {
         seq.addChild((XNode) matched.elementAt(i));
      }

      return seq;
   }

   /**
    * Read the path from the text of a path element.
    */
   public void parseXML(Element elem) throws Exception {
      String text = Tool.getValue(elem);

      // Missing text gives an empty path, so select() returns the root unchanged.
      nodes = text == null ? new Vector() : parse(text).nodes;
   }

   /**
    * Write the path as a path element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<path>" + Tool.escape(toString()) + "</path>");
   }

   /**
    * Make a copy of the path.
    */
   public Object clone() {
      try {
         XNodePath path = (XNodePath) super.clone();

         // The step list is copied, but the PathNode objects are shared with this path.
         path.nodes = (Vector) nodes.clone();
         return path;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * The path text, the form parse() reads.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < getPathNodeCount(); i++) {
         if(i > 0) {
            buf.append(".");
         }

         buf.append(getPathNode(i));
      }

      return buf.toString();
   }

   /**
    * Replace a $(name) variable by its value; other text is returned as it
    * is, and so is a variable without a value.
    */
   static String resolve(String text, VariableTable vars) {
      if(vars != null && Tool.isVariable(text)) {
         try {
            // This strips the "$(" and ")" around the name. If the lookup fails, the error is
            // logged and the text is kept.
            Object val = vars.get(text.substring(2, text.length() - 1));

            if(val != null) {
               return val.toString();
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
         }
      }

      return text;
   }

   /**
    * Compare two values: numbers (or texts of numbers) as numbers, dates
    * by time, others as text.
    */
   static int compare(Object v1, Object v2) {
      // Numbers are tried first, so the texts "9" and "10" compare as 9 < 10, though as text "10"
      // sorts before "9".
      Double d1 = toNumber(v1);
      Double d2 = toNumber(v2);

      if(d1 != null && d2 != null) {
         return d1.compareTo(d2);
      }

      if(v1 instanceof Date && v2 instanceof Date) {
         long t1 = ((Date) v1).getTime();
         long t2 = ((Date) v2).getTime();

         return t1 < t2 ? -1 : (t1 > t2 ? 1 : 0);
      }

      // Mixed kinds, such as a Date and a non-numeric String, fall back to comparing their text.
      return v1.toString().compareTo(v2.toString());
   }

   private static Double toNumber(Object val) {
      if(val instanceof Number) {
         return new Double(((Number) val).doubleValue());
      }

      if(val instanceof String) {
         try {
            return Double.valueOf(((String) val).trim());
         }
         catch(NumberFormatException ex) {
         }
      }

      return null;
   }

   /**
    * A parsed condition.
    */
   static abstract class Expr implements Serializable {
      abstract boolean test(XNode node, VariableTable vars);
   }

   /**
    * A value in a condition.
    */
   static class Operand implements Serializable {
      Operand(Object constant, String path, String var) {
         this.constant = constant;
         this.path = path;
         this.var = var;
      }

      Object getValue(XNode node, VariableTable vars) {
         // A variable operand takes precedence over any path or constant. With no variable table,
         // its value is null.
         if(var != null) {
            try {
               return vars == null ? null : vars.get(var);
            }
            catch(Exception ex) {
               ReportLog.print(ex, 4);
               return null;
            }
         }

         if(path == null) {
            return constant;
         }

         String[] names = Tool.split(path, '.');

         for(int i = 0; node != null && i < names.length; i++) {
            if(names[i].startsWith("@")) {
               return node.getAttribute(names[i].substring(1));
            }
            else if(!names[i].equals("this")) {
               // A missing child makes the node null, and the loop ends with a null value.
               node = node.getChild(names[i]);
            }
         }

         return node == null ? null : node.getValue();
      }

      private Object constant;
      private String path;
      private String var;
   }

   /**
    * A comparison of two operands.
    */
   static class Compare extends Expr {
      Compare(Operand left, String op, Operand right) {
         this.left = left;
         this.op = op;
         this.right = right;
      }

      boolean test(XNode node, VariableTable vars) {
         Object v1 = left.getValue(node, vars);
         Object v2 = right.getValue(node, vars);
         boolean eq = op.equals("=");
         boolean ne = op.equals("!=") || op.equals("<>");

         // With a null operand, "=" holds only if both are null, and "!=" only if exactly one is.
         // Ordering operators never hold.
         if(v1 == null || v2 == null) {
            return eq ? v1 == v2 : (ne ? v1 != v2 : false);
         }

         int res = compare(v1, v2);

         // Any operator not listed falls through to ">=". The parser only produces the seven
         // operators it knows.
         return eq ? res == 0 : ne ? res != 0 : op.equals("<") ? res < 0 :
            op.equals("<=") ? res <= 0 : op.equals(">") ? res > 0 : res >= 0;
      }

      private Operand left;
      private String op;
      private Operand right;
   }

   /**
    * and, or, not of conditions.
    */
   static class Junction extends Expr {
      Junction(String op, Expr e1, Expr e2) {
         this.op = op;
         this.e1 = e1;
         this.e2 = e2;
      }

      boolean test(XNode node, VariableTable vars) {
         // "and" and "or" stop as soon as the result is known, so e2 may not be evaluated.
         if(op.equals("not")) {
            return !e1.test(node, vars);
         }
         else if(op.equals("and")) {
            return e1.test(node, vars) && e2.test(node, vars);
         }

         return e1.test(node, vars) || e2.test(node, vars);
      }

      private String op;
      private Expr e1;
      private Expr e2;
   }

   /**
    * Parser of conditions.
    */
   static class CondParser {
      CondParser(String text) {
         this.text = text;
      }

      Expr parse() throws ParseException {
         Expr expr = parseOr();

         skipSpace();

         if(pos < text.length()) {
            throw error("Unexpected text");
         }

         return expr;
      }

      /**
       * Precedence from loose to tight is or, and, not. "a = 1 or b = 2 and c = 3" reads as "a = 1
       * or (b = 2 and c = 3)". Chains group to the left.
       */
      private Expr parseOr() throws ParseException {
         Expr expr = parseAnd();

         while(nextWord("or")) {
            expr = new Junction("or", expr, parseAnd());
         }

         return expr;
      }

      private Expr parseAnd() throws ParseException {
         Expr expr = parseUnary();

         while(nextWord("and")) {
            expr = new Junction("and", expr, parseUnary());
         }

         return expr;
      }

      private Expr parseUnary() throws ParseException {
         if(nextWord("not")) {
            // Recursion allows "not not x" and "not (x)". In a "not" junction, e2 is always null.
            return new Junction("not", parseUnary(), null);
         }

         skipSpace();

         if(pos < text.length() && text.charAt(pos) == '(') {
            pos++;
            Expr expr = parseOr();

            skipSpace();

            if(pos >= text.length() || text.charAt(pos) != ')') {
               throw error("Missing )");
            }

            pos++;
            return expr;
         }

         Operand left = parseOperand();
         String op = parseOperator();

         return new Compare(left, op, parseOperand());
      }

      private String parseOperator() throws ParseException {
         // Two-character operators come first, so "<=" is not read as "<" followed by a stray "=".
         String[] ops = {"<=", ">=", "!=", "<>", "=", "<", ">"};

         skipSpace();

         for(int i = 0; i < ops.length; i++) {
            if(text.startsWith(ops[i], pos)) {
               pos += ops[i].length();
               return ops[i];
            }
         }

         throw error("Missing comparison operator");
      }

      private Operand parseOperand() throws ParseException {
         skipSpace();

         if(pos >= text.length()) {
            throw error("Missing operand");
         }

         char ch = text.charAt(pos);

         // Strings have no escapes. A string ends at the next quote of the same kind, so it cannot
         // hold that quote.
         if(ch == '\'' || ch == '"') {
            int end = text.indexOf(ch, pos + 1);

            if(end < 0) {
               throw error("Unterminated string");
            }

            String str = text.substring(pos + 1, end);

            pos = end + 1;
            return new Operand(str, null, null);
         }

         if(text.startsWith("$(", pos)) {
            int end = text.indexOf(')', pos);

            if(end < 0) {
               throw error("Unterminated variable");
            }

            String var = text.substring(pos + 2, end);

            pos = end + 1;
            return new Operand(null, null, var);
         }

         int start = pos;

         // A bare word ends at an operator character, a parenthesis or white space. This lets
         // "supplier.name" and "@type" be one operand.
         while(pos < text.length() && "=!<>() \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
         }

         String word = text.substring(start, pos);

         if(word.length() == 0) {
            throw error("Missing operand");
         }

         // A word starting with a digit, "-" or "." must be a number. A path starting with "-" or
         // "." is therefore rejected.
         if(Character.isDigit(ch) || ch == '-' || ch == '.') {
            try {
               return new Operand(Double.valueOf(word), null, null);
            }
            catch(NumberFormatException ex) {
               throw error("Invalid number " + word);
            }
         }

         return new Operand(null, word, null);
      }

      /**
       * Check for a keyword followed by a space or parenthesis.
       */
      private boolean nextWord(String word) {
         skipSpace();

         int end = pos + word.length();

         // Keywords match in any case but must be followed by white space, "(" or the end. This
         // keeps "order = 1" from being read as "or".
         if(text.regionMatches(true, pos, word, 0, word.length()) &&
            (end == text.length() || " \t\r\n(".indexOf(text.charAt(end)) >= 0))
         {
            pos = end;
            return true;
         }

         return false;
      }

      private void skipSpace() {
         while(pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
         }
      }

      private ParseException error(String msg) {
         return new ParseException(msg + " at " + pos + " in condition: " +
            text, pos);
      }

      private String text;
      private int pos = 0;
   }

   private Vector nodes = new Vector();
}

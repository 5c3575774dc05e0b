/*
 * Translates small VBScript programs to JavaScript with VBLexer and VBParser, runs the result in
 * Rhino, and reads the variables it set back out of the scope by name. Each test gets a fresh
 * Context and standard-object scope from enter, and exit releases them. translate builds the lexer
 * and parser, run translates and then evaluates, get reads one variable, and assertSyntaxError
 * expects translation to throw a ParseException with a given message.
 */
package fendato.report.vbscript;

import fendato.report.vbscript.parser.VBLexer;
import fendato.report.vbscript.parser.VBParser;

import java.io.StringReader;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Translates VBScript the way VBScriptEngine.translate0 does and runs the
 * JavaScript through Rhino.
 */
public class VBParserTest {
   @Before
   public void enter() {
      // Context.enter binds a context to the current thread, and the Context.exit in exit must
      // pair with it.
      cx = Context.enter();
      // A new scope for each test, so variables set by one test are never seen by the next.
      scope = cx.initStandardObjects();
   }

   @After
   public void exit() {
      Context.exit();
   }

   @Test
   public void translatesScript() throws Exception {
      String js = translate(
         "' totals\n" +
         "Dim total, i, names(2), x, s\n" +
         "total = 0\n" +
         "For i = 1 To 5\n" +
         "   total = total + i\n" +
         "Next\n" +
         "names(0) = \"Ann\" : names(1) = \"Bob\" : names(2) = \"Cy\"\n" +
         "For Each x In names\n" +
         "   s = s & Left(x, 1)\n" +
         "Next\n" +
         "If total > 20 Then\n" +
         "   size = \"big\"\n" +
         "ElseIf total > 10 Then\n" +
         "   size = \"mid\"\n" +
         "Else\n" +
         "   size = \"small\"\n" +
         "End If\n" +
         "k = 0\n" +
         "Do While k < 3\n" +
         "   k = k + 1\n" +
         "Loop\n" +
         "Select Case k\n" +
         "   Case 1, 2\n" +
         "      kind = \"low\"\n" +
         "   Case 3\n" +
         "      kind = \"three\"\n" +
         "   Case Else\n" +
         "      kind = \"other\"\n" +
         "End Select\n" +
         "label = twice(total) & \"/\" & Mid(\"Hello\", 1, 3)\n" +
         "Function Twice(n)\n" +
         "   Twice = n * 2\n" +
         "End Function\n", null);

      // Dim with a bound becomes new Array(2); a JavaScript array grows on assignment, so names[2]
      // can still be set later.
      assertTrue(js, js.indexOf("var total, i, names = new Array(2), x, s;") >= 0);
      // Assigning to the function's own name becomes an assignment to the local ret_var, which the
      // function returns at its end.
      assertTrue(js, js.indexOf("function Twice(n) {\nvar ret_var\nret_var = n * 2;\n" +
                                "return ret_var\n}") >= 0);
      // A Case with two values becomes two case labels that fall through to the same body.
      assertTrue(js, js.indexOf("switch (k) {\ncase 1:\ncase 2:\n") >= 0);

      // s is declared by Dim but never assigned, so without the leading s = '' the first s &
      // Left(x, 1) would join onto undefined; the hoisted var s has no initializer and keeps the
      // ''.
      cx.evaluateString(scope, "s = ''\n" + js, "<cmd>", 1, null);
      // total is 1 + 2 + 3 + 4 + 5 = 15, so size skips "big" (15 > 20 fails) and takes "mid", and
      // the Do loop leaves k at 3, which picks "three".
      assertEquals(15, ((Number) get("total")).intValue());
      assertEquals("ABC", get("s"));
      assertEquals("mid", get("size"));
      assertEquals("three", get("kind"));
      // Mid counts from 0, as InStr does
      assertEquals("30/ell", get("label"));
   }

   @Test
   public void keepsVBScriptPrecedence() throws Exception {
      run("a = 1 + 2 * 3 ^ 2\n" +
          "b = -2 ^ 2\n" +
          "c = 7 Mod 3 * 2\n" +
          "d = 7 \\ 2 + 10 - (4 - 1)\n" +
          "e = \"a\" & 1 + 2\n" +
          "f = 1 & 2\n" +
          "g = 1 + 2 & \"x\" & 2 * 3\n");

      // a is 1 + 2 * 9 = 19, since ^ binds tighter than * and * tighter than +.
      assertEquals(19, ((Number) get("a")).intValue());
      // b is -(2 ^ 2) = -4, since the power is taken before the negation.
      assertEquals(-4, ((Number) get("b")).intValue());
      // c is 7 Mod (3 * 2) = 1, since * binds tighter than Mod.
      assertEquals(1, ((Number) get("c")).intValue());
      // d is (7 \ 2) + 10 - 3 = 3 + 10 - 3 = 10, with \ dividing to a whole number.
      assertEquals(10, ((Number) get("d")).intValue());
      // & binds looser than +, so e is "a" & (1 + 2) = "a3", and f joins two numbers as text,
      // giving "12".
      assertEquals("a3", get("e"));
      assertEquals("12", get("f"));
      assertEquals("3x6", get("g"));
   }

   @Test
   public void translatesComparisonsAndLogic() throws Exception {
      String js = run("a = 1 <> 2 And Not 3 = 4\n" +
                      "b = 1 < 2 Or 2 > 3 And False\n" +
                      "c = 1 >= 2 Xor 2 <= 3\n" +
                      "Set o = Nothing\n" +
                      "d = o Is Nothing\n" +
                      "If Not a Or b Then e = 1 Else e = 2\n");

      // <> becomes != and = becomes ==, and Not wraps the whole comparison 3 = 4 in parentheses so
      // that it negates the comparison and not just 3.
      assertTrue(js, js.indexOf("a = 1 != 2 && !(3 == 4);") >= 0);
      assertEquals(Boolean.TRUE, get("a"));
      // And binds tighter than Or, so b is true Or (false And False), which is true.
      assertEquals(Boolean.TRUE, get("b"));
      // Xor of false and true comes back as the number 1, not a boolean.
      assertEquals(1, ((Number) get("c")).intValue());
      assertEquals(Boolean.TRUE, get("d"));
      // a is true, so Not a is false, but b is true and the one-line If takes its Then branch.
      assertEquals(1, ((Number) get("e")).intValue());
   }

   @Test
   public void joinsContinuedLinesAndDropsComments() throws Exception {
      // The trailing _ joins the first two lines into x = 1 + 2; the apostrophe and Rem start
      // comments that leave nothing in the JavaScript; "" inside a string stands for one quote,
      // and the backslash must come through as a literal character.
      String js = run("x = 1 + _\n" +
                      "    2 ' the rest is a comment\n" +
                      "Rem so is this line\n" +
                      "y = \"say \"\"hi\"\" \\ \" & x\n");

      assertTrue(js, js.indexOf("comment") < 0 && js.indexOf("Rem") < 0);
      assertEquals(3, ((Number) get("x")).intValue());
      assertEquals("say \"hi\" \\ 3", get("y"));
   }

   @Test
   public void callsKnownFunctionsAndIndexesArrays() throws Exception {
      // Names in this set are treated as functions, so sum(1, 2) stays a call while v(0), an
      // array, becomes v[0].
      Set known = new HashSet();
      known.add("sum");
      // Rhino reaches Java classes through the java package, so list is a real Vector whose add
      // and size are called from the translated code.
      cx.evaluateString(scope, "function sum(a, b) { return a + b }\n" +
                        "var list = new java.util.Vector()", "<lib>", 1, null);

      String js = translate("Dim v(1)\n" +
                            "v(0) = sum(1, 2)\n" +
                            "list.add v(0)\n" +
                            "Call list.add(5)\n" +
                            "n = list.size()\n" +
                            "addTwice list, 7\n" +
                            "Sub addTwice(vec, item)\n" +
                            "   vec.add item : vec.add(item)\n" +
                            "End Sub\n", known);

      assertTrue(js, js.indexOf("v[0] = sum(1, 2);") >= 0);
      // A Sub call written without parentheses becomes an ordinary call with its arguments in
      // parentheses.
      assertTrue(js, js.indexOf("(addTwice(list, 7));") >= 0);
      cx.evaluateString(scope, js, "<cmd>", 1, null);
      // The list gets 3 from sum, then 5, then 7 twice from the two call forms inside addTwice;
      // the numbers arrive in Java as doubles, hence "3.0". n reads the size before addTwice runs,
      // so it is 2.
      assertEquals("[3.0, 5.0, 7.0, 7.0]", Context.toString(get("list")));
      assertEquals(2, ((Number) get("n")).intValue());
   }

   @Test
   public void translatesBuiltInFunctions() throws Exception {
      // gives the pattern VBScript's FormatNumber is turned into
      cx.evaluateString(scope, "function formatNumber(n, p) { return p }", "<lib>", 1, null);
      // The stub returns the pattern it is given, so f and g show the pattern FormatNumber was
      // turned into rather than a formatted number.
      run("a = Int(2.7) & \",\" & Int(-2.5)\n" +
          "b = StrComp(\"a.c\", \"a.c\") & \",\" & StrComp(\"a\", \"b\")\n" +
          "c = InStr(3, \"abcabc\", \"c\", 1)\n" +
          "d = InStrRev(\"abcabc\", \"c\", 4)\n" +
          "f = FormatNumber(1234.5, 0)\n" +
          "g = FormatNumber(1.5, 2)\n");

      // Int rounds down, not toward zero, so Int(-2.5) is -3.
      assertEquals("2,-3", get("a"));
      // StrComp gives 0 for equal strings and -1 when the first sorts before the second.
      assertEquals("0,-1", get("b"));
      // positions count from 0
      assertEquals(5, ((Number) get("c")).intValue());
      // InStrRev searching back from 4 finds the c at 2 in "abcabc".
      assertEquals(2, ((Number) get("d")).intValue());
      assertEquals("0", get("f"));
      // With 0 decimals the pattern is "0"; with 2 it is ".00".
      assertEquals(".00", get("g"));
   }

   @Test
   public void reportsSyntaxErrorsWithTheirLine() throws Exception {
      // An If left open is only noticed at the end of the script; the other errors name the script
      // line they are found on, with blank lines counted.
      assertSyntaxError("x = 1\nIf x = 1 Then\n   y = 2\n", "end of script");
      assertSyntaxError("x = 1\ny = (1 + 2\n", "line 2: unexpected end of line");
      assertSyntaxError("x = 1 2\n", "line 1: unexpected \"2\"");
      assertSyntaxError("\n\nx = \"open\n", "line 3: unterminated string");
      assertSyntaxError("x = Left(\"a\")\n", "wrong number of arguments: Left");
   }

   private void assertSyntaxError(String vb, String message) throws Exception {
      try {
         // fail throws an AssertionError, which the catch below does not take, so a translation
         // that succeeds fails the test with the JavaScript as its message.
         fail(translate(vb, null));
      }
      catch(ParseException ex) {
         // Every syntax error message starts with the same prefix, whatever its cause.
         assertTrue(ex.getMessage(), ex.getMessage().startsWith("Syntax error at line"));
         assertTrue(ex.getMessage(), ex.getMessage().indexOf(message) >= 0);
      }
   }

   private String run(String vb) throws Exception {
      String js = translate(vb, null);

      cx.evaluateString(scope, js, "<cmd>", 1, null);
      return js;
   }

   private Object get(String name) {
      Object value = scope.get(name, scope);

      // joined strings come back as a ConsString
      return value instanceof CharSequence ? value.toString() : value;
   }

   /**
    * The steps of VBScriptEngine.translate0.
    */
   private static String translate(String vb, Set known) throws Exception {
      // The added newline ends the last statement even when the source lacks a trailing line end.
      VBLexer lexer = new VBLexer(new StringReader(vb + '\n'));
      VBParser parser = new VBParser(lexer);

      // Without a set of known names the lexer gets an empty set.
      lexer.setKnownFuncs(known == null ? new HashSet() : known);
      parser.setLexerReference(lexer);
      // The empty array is passed as translate's only argument; convertToJS then renders the
      // parsed program as JavaScript text.
      return parser.translate(new String[0]).convertToJS();
   }

   private Context cx;
   private Scriptable scope;
}

/*
 * Wraps the first child's JavaScript in eval(translate(...)). With no children the result is
 * "eval(translate())".
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeExecute extends VBRootNode {

   public VBStatementNodeExecute() {
      super(27, "");
   }


   public String convertToJS() {
      String jsCode = "eval(translate(";

      if (children.size() > 0) {
         jsCode += ((VBASTNode)children.elementAt(0)).convertToJS();
      }

      // The trailing newline is stripped so the closing parentheses stay on the same line as the
      // child's text.
      jsCode = removeTrailingNewline(jsCode);

      return jsCode + "))";
   }
}

/*
 * Opens a JavaScript while loop on child 0 and emits the other children as its body. This node
 * adds no closing brace.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeWhileBlock extends VBStatementNode {

   public String convertToJS() {
      String jsCode = "while (";

      int size = children.size();

      jsCode += ((VBASTNode)children.elementAt(0)).convertToJS();
      jsCode += ") {\n";

      for (int i=1; i<size; i++) {
         jsCode += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return jsCode;
   }
}

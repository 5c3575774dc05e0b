/*
 * Emits a JavaScript switch on child 0, then the remaining children as its cases, and closes the
 * block with a brace.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeSelectBlock extends VBStatementNode {

   public String convertToJS() {
      String jsCode = "switch (";

      int size = children.size();

      jsCode += ((VBASTNode)children.elementAt(0)).convertToJS();
      jsCode += ") {\n";

      for (int i=1; i<size; i++) {
         jsCode += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return jsCode + "}\n";
   }
}

/*
 * Emits a JavaScript default label, then each converted child on its own line.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeCaseElseSubBlock extends VBStatementNode {

   public String convertToJS() {
      String jsString = "default:\n";

      int size = children.size();
      for (int i=0; i<size; i++) {
         jsString += ((VBASTNode)children.elementAt(i)).convertToJS() + "\n";
      }

      return jsString;
   }
}

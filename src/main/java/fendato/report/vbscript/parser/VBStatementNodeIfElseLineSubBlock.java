/*
 * Concatenates its converted children and appends "}\n", which ends a brace opened by an earlier
 * node.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeIfElseLineSubBlock extends VBStatementNode {

   public String convertToJS() {
      String returnValue = "";

      int size = children.size();
      for (int i=0; i<size; i++) {
         returnValue += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return returnValue + "}\n";
   }
}

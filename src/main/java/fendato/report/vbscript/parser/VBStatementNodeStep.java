/*
 * Has type 171, which the For...Next node checks for, and emits child 0 in parentheses.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeStep extends VBStatementNode {

   public VBStatementNodeStep() {
      type = 171;
   }


   public String convertToJS() {
      String returnValue = "(";

      returnValue += ((VBASTNode)children.elementAt(0)).convertToJS();

      return returnValue + ")";
   }
}

/*
 * Emits an else-if branch with a fixed type of 21. Child 0 is the condition, and the remaining
 * children form the body.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeElseIf extends VBStatementNode {

   public VBStatementNodeElseIf() {
      type = 21;
   }


   public String convertToJS() {
      String returnValue = "else if(";

      int size = children.size();

      // At least one child is required, because elementAt(0) throws otherwise.
      returnValue += ((VBASTNode)children.elementAt(0)).convertToJS();
      returnValue += ") {\n";

      for (int i=1; i<size; i++) {
         returnValue += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return returnValue;
   }
}

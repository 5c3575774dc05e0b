/*
 * Opens a JavaScript if statement. Child 0 is the condition and the later children are the body;
 * this node emits no closing brace.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeIfElseBlock extends VBStatementNode {

   public String convertToJS() {
      String returnValue = "if(";

      int size = children.size();

      returnValue += ((VBASTNode)children.elementAt(0)).convertToJS();
      returnValue += ") {\n";

      for (int i=1; i<size; i++) {
         returnValue += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return returnValue;
   }
}

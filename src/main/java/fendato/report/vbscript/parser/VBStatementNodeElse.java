/*
 * Emits "else {" followed by its converted children. The type is fixed at 168, and this node adds
 * no closing brace.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeElse extends VBStatementNode {

   public VBStatementNodeElse() {
      type = 168;
   }


   public String convertToJS() {
      String returnValue = "else {\n";

      int size = children.size();
      for (int i=0; i<size; i++) {
         returnValue += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return returnValue;
   }
}

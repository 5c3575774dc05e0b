/*
 * Gives the same output as the if-else block node: child 0 becomes the condition of "if(...) {"
 * and the rest follow, unclosed here.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeIfElseLine extends VBStatementNode {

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

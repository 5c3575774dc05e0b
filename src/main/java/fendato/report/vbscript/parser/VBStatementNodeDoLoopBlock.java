/*
 * Builds a do-while loop. Child 0 holds the loop condition and is emitted after the body, giving
 * "do {\n...} while (...)".
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeDoLoopBlock extends VBStatementNode {

   public String convertToJS() {
      String jsCode = "do {\n";

      int size = children.size();

      String whileClause = ((VBASTNode)children.elementAt(0)).convertToJS();

      for (int i=1; i<size; i++) {
         jsCode += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return jsCode + "} " + whileClause;
   }
}

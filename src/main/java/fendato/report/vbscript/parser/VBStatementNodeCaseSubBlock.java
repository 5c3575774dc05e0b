/*
 * Turns the children before the first type-22 end-of-line node into case labels, and the children
 * after it into body lines.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeCaseSubBlock extends VBStatementNode {

   public String convertToJS() {
      String returnValue = "";

      int size = children.size();
      boolean inQualifiers = false;
      int newLineType = 22;

      for (int i=0; i<size; i++) {
         // The first EOL node only switches modes and emits nothing itself, so children [1, 2,
         // EOL, s] give "case 1:\ncase 2:\ns\n".
         if (!inQualifiers && ((VBASTNode)children.elementAt(i)).getType() == newLineType) {
            inQualifiers = true;
         }
         else if (!inQualifiers) {
            returnValue += "case " +
                  ((VBASTNode)children.elementAt(i)).convertToJS() + ":" +
                  "\n";
         }
         else {
            returnValue += ((VBASTNode)children.elementAt(i)).convertToJS() + "\n";
         }
      }

      return returnValue;
   }
}

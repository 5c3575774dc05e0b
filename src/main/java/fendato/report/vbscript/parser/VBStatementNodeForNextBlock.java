/*
 * Builds a JavaScript for loop. Child 0 is the variable, child 1 the start, child 2 the end, and
 * child 3 an optional Step node; the body follows them.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeForNextBlock extends VBStatementNode {

   public String convertToJS() {
      String jsCode = "for (var ";

      String varName = ((VBASTNode)children.elementAt(0)).convertToJS();
      String lowerBound = "(" + ((VBASTNode)children.elementAt(1)).convertToJS() + ")";
      String upperBound = "(" + ((VBASTNode)children.elementAt(2)).convertToJS() + ")";
      String step = "";
      int startingNode = 4;

      int size = children.size();

      // At least four children are required, because child 3 is always read here.
      if ((((VBASTNode)children.elementAt(3)).getType() == 171)) {
         step = ((VBASTNode)children.elementAt(3)).convertToJS();
      }
      else {
         // Without Step, the direction is chosen from the bounds: For i = 1 To 5 gives ((5) >=
         // (1))?1:-1, which is 1.
         step = "((" + upperBound + " >= " +
                lowerBound + ")?1:-1)";
         startingNode = 3;
      }

      jsCode += varName + " = " + lowerBound + "; ";
      // The step and bound texts are inlined, so they are evaluated again on every loop test.
      jsCode += "(" + step + " > 0 && " + varName + " <= " + upperBound + ") || ";
      jsCode += "(" + step + " < 0 && " + upperBound + " <= " + varName + "); ";
      jsCode += varName + " += " + step + ") {" + "\n";

      for (int i=startingNode; i<size; i++) {
         jsCode += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return jsCode + "}\n";
   }
}

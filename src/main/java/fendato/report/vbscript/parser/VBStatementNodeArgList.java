/*
 * Converts its children in order into a parenthesized, comma-separated JavaScript argument list.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeArgList extends VBStatementNode {

   public String convertToJS() {
      String output = "(";

      int size = children.size();

      for (int i=0; i<size; i++) {
         output += ((VBASTNode)children.elementAt(i)).convertToJS();
         // No comma follows the last child, and a node with no children yields "()".
         if (i < size -1) {  output += ", ";  }
      }
      return output + ")";
   }
}

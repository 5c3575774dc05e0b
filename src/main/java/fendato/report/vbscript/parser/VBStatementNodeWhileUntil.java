/*
 * Emits the trailing " while (...)" of a do loop, with a leading space so it follows "}".
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeWhileUntil extends VBStatementNode {

   public VBStatementNodeWhileUntil(int myType) {
      super();
      type = myType;
   }


   public String convertToJS() {
      String jsCode = " while (";

      // Type 174 negates the condition, so x > 3 gives " while (!(x > 3))".
      if (type == 174) {
         jsCode += "!(";
      }

      jsCode += ((VBASTNode)children.elementAt(0)).convertToJS();
      jsCode += ")";

      if (type == 174) {
         jsCode += ")";
      }

      return jsCode;
   }
}

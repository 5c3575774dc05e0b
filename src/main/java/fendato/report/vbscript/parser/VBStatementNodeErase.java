/*
 * Ignores its children and reassigns the named variable to an empty array, e.g. "arr = new
 * Array()".
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeErase extends VBRootNode {

   public VBStatementNodeErase(int myType, String val) {
      super(myType, val);
   }


   public String convertToJS() {
      return value + " = new Array()";
   }
}

/*
 * Emits a JavaScript function named by its value and declares ret_var to hold the result. The
 * return and closing brace come from a type-38 close-block node.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeFunctionBlock extends VBStatementNode {

   public VBStatementNodeFunctionBlock(String myValue) {
      super();
      type = 38;
      value = myValue;
   }


   public String convertToJS() {
      String jsCode = "function ";
      int startingNode = 0;
      jsCode += value;

      int size = children.size();

      String returnVariable = "ret_var";

      // This shared static state is visible to child nodes while they convert, and it is reset
      // below.
      setFunctionBlock(true);
      setFunctionName(value);

      // An argument list is optional, but at least one child must exist.
      if (((VBASTNode)children.elementAt(0)) instanceof VBStatementNodeArgList) {
         jsCode += ((VBASTNode)children.elementAt(0)).convertToJS();
         startingNode = 1;
      }
      else {
         jsCode += "()";
      }

      jsCode += " {\n";
      jsCode += "var " + returnVariable + "\n";

      for (int i=startingNode; i<size; i++) {
         jsCode += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      setFunctionBlock(false);
      setFunctionName("");

      return jsCode;
   }
}

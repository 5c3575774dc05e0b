/*
 * Emits the JavaScript that leaves a loop or routine, chosen by the type given at construction.
 */
package fendato.report.vbscript.parser;

public class VBTerminalNodeExit extends VBTerminalNode {

   public VBTerminalNodeExit(int myType) {
      super();
      type = myType;
   }


   public String convertToJS() {
      String jsCode = "";

      switch (type) {
         case 36:
         case 37:
            jsCode = "break";
            break;
         case 38:
            // Returns ret_var, the result variable that a function block declares.
            jsCode = "return " + "ret_var";
            break;
         case 39:
            jsCode = "return";
            break;
         // Any other type emits nothing.
         default:
            break;
      }

      return jsCode;
   }
}

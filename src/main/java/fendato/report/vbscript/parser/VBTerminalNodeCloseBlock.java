/*
 * Emits the text that ends a block, chosen by the node's type.
 */
package fendato.report.vbscript.parser;

public class VBTerminalNodeCloseBlock extends VBTerminalNode {

   public VBTerminalNodeCloseBlock() {
      super();
   }


   public VBTerminalNodeCloseBlock(int myType) {
      super(myType, "}");
   }


   public String convertToJS() {
      String jsCode = "}\n";

      // Type 38 ends a function by returning the ret_var that its function block declared.
      if (type == 38) {
         jsCode = "return ret_var\n}\n";
      }
      if (type == 181) {
         jsCode = "break";
      }

      return jsCode;
   }
}

/*
 * Emits true when the value is "true" in any letter case, and false for any other value.
 */
package fendato.report.vbscript.parser;

public class VBTerminalNodeBoolean extends VBTerminalNode {

   public VBTerminalNodeBoolean(int myType, String myValue) {
      super(myType, myValue);
   }


   public String convertToJS() {
      String jsCode = "false";

      if (value.toLowerCase().equals("true")) {
         jsCode = "true";
      }

      return jsCode;
   }
}

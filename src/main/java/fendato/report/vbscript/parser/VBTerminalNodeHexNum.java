/*
 * Rewrites hex literals into JavaScript form; values of other types are only uppercased.
 */
package fendato.report.vbscript.parser;

public class VBTerminalNodeHexNum extends VBTerminalNode {

   public VBTerminalNodeHexNum(int myType, String myValue) {
      super(myType, myValue);
      isTerminal = true;
   }


   public String convertToJS() {
      String hexAlphaPrefix = "0x";
      String jsCode;

      if (type == 155) {
         // For type 155, the digits after "&h" get a 0x prefix, so "&hff" gives "0xFF".
         int hexStartPos = value.indexOf("&h") + 2;
         jsCode = hexAlphaPrefix + (value.substring(hexStartPos)).toUpperCase();

      }
      else {
         jsCode = value.toUpperCase();
      }

      return jsCode;
   }
}

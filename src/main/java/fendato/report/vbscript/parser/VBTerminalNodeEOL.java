/*
 * Fixes the type at 22 and the value at "\n"; the inherited conversion emits that newline.
 */
package fendato.report.vbscript.parser;

public class VBTerminalNodeEOL extends VBTerminalNode {

   public VBTerminalNodeEOL() {
      super(22, "\n");
   }
}

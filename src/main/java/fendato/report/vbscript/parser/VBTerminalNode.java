package fendato.report.vbscript.parser;

/**
 * VBTerminalNode is a subtype of VBRootNode and is used for any terminal
 * nodes of the VBScript code.  It is functionally equivalent to the VBRootNode
 * except that isTerminal is set to true when the node is constructed with a
 * type and value.
 *
 * @see VBRootNode
 */
public class VBTerminalNode extends VBRootNode {

   /**
    * Leaves isTerminal false; only the typed constructor marks the node terminal.
    */
   public VBTerminalNode() {
      super();
   }


   public VBTerminalNode(int myType, String myValue) {
      super(myType, myValue);
      isTerminal = true;
   }
}

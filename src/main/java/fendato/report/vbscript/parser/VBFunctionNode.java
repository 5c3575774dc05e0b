package fendato.report.vbscript.parser;

/**
 * VBFunctionNode is a subtype of VBRootNode and the parent of the function
 * node types. Its type is the token type of the function, its value the
 * function name and its children the arguments in order. Each subtype writes
 * the JavaScript for its function.
 *
 * @see VBRootNode
 */
public class VBFunctionNode extends VBRootNode {

   /**
    * Constructor which passes in the type and value
    */
   public VBFunctionNode(int myType, String myValue) {
      // VBRootNode keeps the type and value. Subtypes add the JavaScript output for their
      // function.
      super(myType, myValue);
   }
}

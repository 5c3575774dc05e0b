/*
 * Emits its value and its converted children, comma-separated, inside one pair of parentheses, and
 * toggles the shared static array-as-function flag around the children.
 */
package fendato.report.vbscript.parser;

public class VBStatementNodeCall extends VBRootNode {

   public VBStatementNodeCall(int myType, String myValue) {
      super(myType, myValue);
   }

   public String convertToJS() {
      String output = "(" + value;

      int size = children.size();

      // The flag is set before the children convert, so they can read it while they are converted.
      if (type == 33) {
         setTreatNextArrayAsFunc(true);
      }

      for (int i=0; i<size; i++) {
         output += ((VBASTNode)children.elementAt(i)).convertToJS();
         if (i < size -1) {  output += ", ";  }
      }

      output += ")";

      // This clears the flag for every type, not only type 33.
      setTreatNextArrayAsFunc(false);

      return output;
   }
}

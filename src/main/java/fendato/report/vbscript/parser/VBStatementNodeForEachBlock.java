package fendato.report.vbscript.parser;

public class VBStatementNodeForEachBlock extends VBStatementNode {

   public String convertToJS() {
      String jsCode = "for each (";

      int size = children.size();

      // Child 0 is the loop variable, child 1 the collection; the body starts at child 2. The
      // variable takes the values of the collection, as For Each does, not its indexes.
      jsCode += ((VBASTNode)children.elementAt(0)).convertToJS();
      jsCode += " in ";
      jsCode += ((VBASTNode)children.elementAt(1)).convertToJS();
      jsCode += ") {\n";

      for (int i=2; i<size; i++) {
         jsCode += ((VBASTNode)children.elementAt(i)).convertToJS();
      }

      return jsCode + "}\n";
   }
}

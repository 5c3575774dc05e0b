package fendato.report.vbscript.parser;

import java.io.BufferedWriter;

/**
 * VBASTNode is a node of the VBScript syntax tree that VBParser builds. Each
 * node has a token type from VBParserTokenTypes and writes itself and its
 * children as JavaScript.
 *
 * @see VBRootNode
 */
public interface VBASTNode {
   /**
    * Returns the token type of the node, one of VBParserTokenTypes.
    */
   public int getType();

   /**
    * Returns the JavaScript for this node and its children.
    */
   public String convertToJS();

   /**
    * Returns the VBScript text of this node and its children.
    */
   public String getVB();

   /**
    * Returns the warnings of this node and its children, empty if none.
    */
   public String getWarningMessage();

   /**
    * Prints this node and its subtree, indented by indentLevel, to standard
    * output and to bw when it is not null.
    */
   public void printChildren(int indentLevel, BufferedWriter bw);
}

package fendato.report.vbscript.parser;

import java.io.BufferedWriter;
import java.util.Vector;

/**
 * VBRootNode is the base node of the VBScript syntax tree. It holds the node
 * type, value and children, and provides getVB() and convertToJS(), which
 * subtypes override to perform more complex conversions. VBRootNode also
 * contains a function to print itself and all of its children nodes.
 */
public class VBRootNode implements VBASTNode {
   protected int type = -1;
   protected String value = "";
   protected Vector children = new Vector();
   protected boolean isTerminal = false;

   /**
    * Shared by every node; converters set these flags while they run and read them from nested
    * nodes, so conversion is not reentrant across threads.
    */
   protected static boolean declaring = false;

   protected static boolean functionBlock = false;
   protected static String functionName = "";
   protected static boolean treatNextArrayAsFunc = false;

   /**
    * Counter behind getUniqueVarName; static, so names stay unique across all trees converted in
    * one run.
    */
   private static int varIndex = 0;
   private static String indent = "   ";

 public VBRootNode()
 {
 }


   /**
     * Constructor which passes in the type and value
     */
   public VBRootNode(int myType, String myValue) {
      type = myType;
      value = myValue;
   }

   /**
    * Returns all the children of node.
    * @returns A Vector of all VBASTNodes (children) of RootNode.
    */
   public Vector getChildren() {
      try {
         return children;
      }
      catch (Exception e) {
         return null;
      }
   }

   /**
    * Returns type
    * @returns type
    */
   public int getType() {
      return type;
   }

   /**
    * Returns value
    * @returns value
    */
   public String getValue() {
      return value;
   }

   /**
    * adds a child to a node.
    *
    * @param child The child to be added to the root.
    */
   public void addChild(VBASTNode child) {
      children.addElement(child);
   }

   /**
    * Prints this node and its subtree to standard output, and also to bw when it is not null; each
    * level indents two more spaces.
    */
   public void printChildren(int indentLevel, BufferedWriter bw) {
      String indentString = "";
      int i;

      // build a string of spaces used to indent the subtrees under the
      // current node
      for (i=0; i<indentLevel; i++) {
         indentString = indentString + "  ";
      }

      // print the current node's value and type
      System.out.println(indentString + value
              + "    type:" + getType()
              + ", object:" + this);

      // write out the same information to bw, if bw exists
      if (bw != null) {
         try {
            bw.write(indentString + value
                    + "    type:" + getType()
                    + ", object:" + this);
            bw.newLine();
         }
         catch (Exception ex) {
            ex.printStackTrace();
            System.exit(0);
         }

      }

      // recursively print the current node's children
      for (i=0; i<children.size(); i++) {
         ((VBASTNode)children.elementAt(i)).printChildren(indentLevel+1, bw);
      }
   }


   /**
     * Returns the VBScript code that was entered to create the children of
     * the Root Node.
     * @returns VBScript code that was used to create the children of the this
     *          Root object.
     */
   public String getVB()
   {
      // Rebuilds the source text by concatenating this node's value with each child's text, depth
      // first.
      String VBCode = "";
      VBCode = value;

      for (int i=0; i<children.size(); i++) {
         VBCode += ((VBASTNode)children.elementAt(i)).getVB();
      }
      return VBCode;
   }


   /**
    * A virtual method for use in converting a Root type node to JavaScript
    * @returns JavaScript version of the current VBRootNode object.
    */
   public String convertToJS() {
      String jsCode = value;

      //  This is the real root node
      if (value.equals("Root")) {
         jsCode = "";
      }

      for (int i=0; i<children.size(); i++)
      {
         jsCode += ((VBASTNode)children.elementAt(i)).convertToJS();

      }

      return jsCode;
   }

   /**
    * Collects warnings from the whole subtree, in child order; empty when no child reports any.
    */
   public String getWarningMessage() {
      String warningMessage = "";

      for (int i=0; i<children.size(); i++) {
         warningMessage += ((VBASTNode)children.elementAt(i)).getWarningMessage();
      }

      return warningMessage;
   }


   protected String removeTrailingNewline(String valueToStrip) {
      String outputValue = valueToStrip;

      if (outputValue.endsWith("\r\n")) {
         outputValue = outputValue.substring(0, outputValue.length() - 2);
      }
      else if (outputValue.endsWith("\n")) {
         outputValue = outputValue.substring(0, outputValue.length() - 1);
      }

      return outputValue;
   }


   /**
    * Each call yields the next name, e.g. "temp1", then "temp2".
    */
   protected String getUniqueVarName() {
      return "temp" + ++varIndex;
   }


   void setDeclaring(boolean declaringBool) {
      declaring = declaringBool;
   }


   protected boolean getDeclaring() {
      return declaring;
   }


   void setFunctionBlock(boolean arg) {
      functionBlock = arg;
   }


   protected boolean getFunctionBlock() {
      return functionBlock;
   }


   void setFunctionName(String arg) {
      functionName = arg;
   }


   protected String getFunctionName() {
      return functionName;
   }


   void setTreatNextArrayAsFunc(boolean arg) {
      treatNextArrayAsFunc = arg;
   }


   protected boolean getTreatNextArrayAsFunc() {
      return treatNextArrayAsFunc;
   }
}

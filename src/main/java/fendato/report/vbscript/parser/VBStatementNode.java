package fendato.report.vbscript.parser;

/**
 * VBStatementNode is a subtype of VBRootNode and the parent of the statement
 * node types. The default behavior of VBStatementNode is to inherit all
 * of the behavior of VBRootNode.
 *
 * @see VBRootNode
 */
public class VBStatementNode extends VBRootNode {

}

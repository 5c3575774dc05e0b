/*
 * A root node subclass with no members of its own.
 */
package fendato.report.vbscript.parser;

public class VBParameterList extends VBRootNode {
}

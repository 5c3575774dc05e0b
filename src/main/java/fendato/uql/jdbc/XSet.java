package fendato.uql.jdbc;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A set of conditions joined by a relation, "and" or "or". The
 * conditions are the child nodes of the set.
 */
public class XSet extends XFilterNode {
	/**
	 * Create an empty "and" set, to be read from XML.
	 */
	public XSet() {
		this("and");
	}

	/**
	 * Create an empty set.
	 * @param relation "and" or "or".
	 */
	public XSet(String relation) {
		this.relation = relation;
	}

	/**
	 * Get the relation joining the conditions, "and" or "or".
	 */
	public String getRelation() {
		return relation;
	}

	/**
	 * Read the set: the relation attribute and a filter element for each
	 * condition.
	 */
	public void parseXML(Element elem) throws Exception {
		super.parseXML(elem);
		String rel = Tool.getAttribute(elem, "relation");

		// Without a relation attribute the set keeps "and".
		if(rel != null) {
			relation = rel;
		}

		// Earlier children are cleared so that reading again does not append to them.
		removeAllChildren();
		Element[] elems = getChildElements(elem);

		for(int i = 0; i < elems.length; i++) {
			XFilterNode node = parseFilterNode(elems[i]);

			// One unknown child fails the whole set.
			if(node == null) {
				throw new Exception("Unknown condition in XSet: " +
					elems[i].getTagName());
			}

			addChild(node);
		}
	}

	protected void writeAttributes(PrintWriter writer) {
		// The relation is written as it is held. combineWhereByAnd compares it ignoring case.
		writer.print(" relation=\"" + Tool.escape(relation) + "\"");
	}

	protected void writeContents(PrintWriter writer) {
		for(int i = 0; i < getChildCount(); i++) {
			getChild(i).writeXML(writer);
		}
	}

	private String relation;
}

package fendato.report.internal.dataview;

import fendato.report.internal.binding.ConditionAttr;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds a named condition with a description and one ConditionAttr. Unlike the other views, it is
 * neither XMLSerializable nor Serializable, though it has the same write and parse methods.
 */
public class ConditionView{
	
	/**
	 * Create an instance of ConditionView
	 */
	public ConditionView() {
		this("");
	}
	
	/**
	 * Create an instance of <tt>ConditionView</tt> using the
	 * specified <tt>String</tt>.
	 * @param name
	 */
	public ConditionView(String name) {
		setName(name);
	}
	
	/**
	 * Get name.
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name to be the specified <tt>String</tt>.
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get description of the condition.
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the description to be the specified <tt>String</tt>.
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Get conditionAttr.
	 * @return conditionAttr of this conditionView
	 */
	public ConditionAttr getConditionAttr(){
		return conditionAttr;
	}
	
	/**
	 * Set the specified conditionAttr to be conditionAttr.
	 * @param conditionAttr 
	 */
	public void setConditionAttr(ConditionAttr conditionAttr){
		this.conditionAttr = conditionAttr;
	}
	
	/**
	 * Clone conditionView.
	 * @return condtionView clone
	 */
	public Object clone() {
		ConditionView condition = new ConditionView();
		// name
		condition.setName(getName());
		// description
		condition.setDescription(getDescription());
		// conditionAttr
		condition.setConditionAttr((ConditionAttr)getConditionAttr().clone());
		return condition;
	}
	
	/**
	 * Write this conditionView to a <code>PrintWriter</code>
	 * as an XML fragment.
	 * @param writer the specified <code>PrintWriter</code> to print to
	 */
	public void writeXML(PrintWriter writer){
		 // The name is written into the attribute with XML special characters escaped.
		 writer.println("<conditionView name=\"" + Tool.escape(getName()) + "\">");
		 writer.println("<description><![CDATA[" + getDescription() + "]]></description>");
		 // A null conditionAttr writes no filter element, and parsing that output keeps the
		 // default ConditionAttr rather than null.
		 if (conditionAttr != null){
			 this.conditionAttr.writeXML(writer);
		 }
		 writer.println("</conditionView>");
	}
	
	/**
	 * Parse an <code>Element</code> to get the contents of 
	 * this conditionView.
	 * @param tag the specified <code>Element</code> to parse
	 * @exception Exception if the specified tag cannot be parsed correctly
	 */
	public void parseXML(Element tag) throws Exception {
		String val;
		Element elem;

		if((val = Tool.getAttribute(tag, "name")) != null) {
			setName(val);
		}
		// description
		NodeList nodes = Tool.getChildNodesByTagName(tag, "description");
		if ((val = Tool.getValue((Element)nodes.item(0))) != null){
			this.setDescription(val);
		}
		// ConditionAttr
		NodeList conditionAttrNodes = Tool.getChildNodesByTagName(tag, "filter");
		// Only the first "filter" child is used; any others are ignored.
		if ((conditionAttrNodes != null) && (conditionAttrNodes.getLength() > 0)) {
			elem = (Element) conditionAttrNodes.item(0);
			this.conditionAttr = new ConditionAttr();
			this.conditionAttr.parseXML(elem);
		}
	}

	/**
	 * Variable: name of this conditionView
	 */
	private String name = "";
	
	/**
	 * Variable: description of this conditionView
	 */
	private String description = "";
	
	/**
	 * Variable: condition of contidition view
	 */
	private ConditionAttr conditionAttr = new ConditionAttr();
}

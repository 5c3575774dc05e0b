package fendato.report.internal.dataview;

import fendato.report.internal.XMLSerializable;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds a name, a description and an ordered list of aggregate fields, and round-trips them
 * through XML. The list may hold duplicates and keeps insertion order.
 */
public class AggregateFieldsView implements XMLSerializable {

	/**
	 * Create an instance of AggregateFieldsView.
	 */
	public AggregateFieldsView() {
		this("");
	}

	/**
	 * Create an instance of <tt>AggregateFieldsView</tt> using the
	 * specified <tt>String</tt>.
	 * @param name
	 */
	public AggregateFieldsView(String name) {
		setName(name);
	}

	/**
	 * Get name of the aggregateFieldsView.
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
	 * Get description of the aggregateFieldsView.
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
	 * Clear aggregateField list.
	 */
	public void clear(){
		aggregateFieldList.clear();
	}
	
	/**
	 * Add the specified aggregateField to aggregateField list.
	 * @param aggregateField 
	 */
	public void addAggregateField(AggregateField aggregateField){
		aggregateFieldList.add(aggregateField);
	}
	
	/**
	 * Get the aggregateField at the specified position in aggregateField list.
	 * @param index index of the aggregateField to get
	 * @return aggregateField
	 */
	public AggregateField getAggregateField(int index){
		return (AggregateField)aggregateFieldList.get(index);
	}
	
	/**
	 * Get the aggregateField count in aggregateField list.
	 * @return aggregateField count
	 */
	public int getAggregateFieldCount(){
		return aggregateFieldList.size();
	}
	
	/**
	 * Clone aggregateFieldsView. The aggregate fields themselves are shared.
	 * @return cloned aggregateFieldsView
	 */
	public Object clone() {
		// Only the list is new; each AggregateField is the same instance as in this view, so
		// changing a field through the clone also changes it here.
		AggregateFieldsView aggregate = new AggregateFieldsView();
		aggregate.setName(getName());
		aggregate.setDescription(getDescription());
		AggregateField aggregateField = null;
		for (int i = 0; i < aggregateFieldList.size(); i++){
			aggregateField = (AggregateField)aggregateFieldList.get(i);
			aggregate.addAggregateField(aggregateField);
		}
		return aggregate;
	}
	
	/**
	 * Write this aggregateFieldsView to a <code>PrintWriter</code>
	 * as an XML fragment.
	 * @param writer the specified <code>PrintWriter</code> to print to
	 */
	public void writeXML(PrintWriter writer){
		 // The name is escaped for the attribute, so parseXML reads it back as it was.
		 writer.println("<aggregateFieldsView name=\"" + Tool.escape(getName()) + "\">");
		 // The description goes inside CDATA, so markup characters survive, but a null description
		 // is written as the text "null".
		 writer.println("<description><![CDATA[" + getDescription() + "]]></description>");
		 for (int i = 0; i < aggregateFieldList.size(); i++){
			 AggregateField aggregateField = (AggregateField)aggregateFieldList.get(i);
			 aggregateField.writeXML(writer);
		 }
		 writer.println("</aggregateFieldsView>");
	}
	
	/**
	 * Parse an <code>Element</code> to get the contents of 
	 * this aggregateFieldsView.
	 * @param tag the specified <code>Element</code> to parse
	 * @exception Exception if the specified tag cannot be parsed correctly
	 */
	public void parseXML(Element tag) throws Exception {
		String val;
		Element elem;

		// A missing name attribute leaves the current name in place rather than resetting it to
		// empty.
		if((val = Tool.getAttribute(tag, "name")) != null) {
			setName(val);
		}
		// description
		NodeList nodes = Tool.getChildNodesByTagName(tag, "description");
		// Assumes a description child exists; item(0) on an empty list gives null, and what
		// Tool.getValue does with null decides whether parsing goes on.
		if ((val = Tool.getValue((Element)nodes.item(0))) != null){
			this.setDescription(val);
		}
		// aggregate fields
		NodeList aggregateFieldNodes = Tool.getChildNodesByTagName(tag, "dataRef");
		// Parsed fields are appended to any already held; call clear() first to replace the list
		// instead of growing it.
		for (int i = 0; i < aggregateFieldNodes.getLength(); i++) {
			elem = (Element) aggregateFieldNodes.item(i);
			// Each field starts from a fresh BaseField, which its own parseXML then fills in.
			AggregateField aggregateField = new AggregateField(new BaseField());
			aggregateField.parseXML(elem);
			this.addAggregateField(aggregateField);
		}
	}
	
	/**
	 * Variable: name of this aggregateFieldsView
	 */
	private String name = "";
	
	/**
	 * Variable: description of this aggregateFieldsView
	 */
	private String description = "";
	
	/**
	 * Variable: aggregateField list
	 */
	private List aggregateFieldList = new ArrayList();
}

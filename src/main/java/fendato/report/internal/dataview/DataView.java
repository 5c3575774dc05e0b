package fendato.report.internal.dataview;

import fendato.report.internal.XMLSerializable;
import fendato.report.internal.binding.SourceAttr;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Top level of the tree: a source attribute, condition views and column views. There is no
 * no-argument constructor, so callers must supply a name.
 */
public class DataView implements XMLSerializable, Serializable {

	/**
	 * Create an instance of <tt>DataView</tt>
	 * @param name
	 */
	public DataView(String name) {
		setName(name);
	}

	/**
	 * Get name of the dataview.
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
	 * Get description of the dataview.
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
	 * Clear conditionView and columnView lists.
	 */
	public void clear(){
		conditionViewList.clear();
		columnViewList.clear();
	}
	
	/**
	 * Set the specified sourceAttr to be sourceAttr.
	 * @param sourceAttr 
	 */
	public void setSourceAttr(SourceAttr sourceAttr){
		this.sourceAttr = sourceAttr;
	}
	
	/**
	 * Get sourceAttr.
	 * @return sourceAttr of this dataView
	 */
	public SourceAttr getSourceAttr(){
		return sourceAttr;
	}
	
	/**
	 * Add the specified conditionView to conditionView list.
	 * @param conditionView 
	 */
	public void addConditionView(ConditionView conditionView){
		conditionViewList.add(conditionView);
	}
	
	/**
	 * Get the conditionView count in contdionView list.
	 * @return conditoinView count
	 */
	public int getConditionViewCount(){
		return conditionViewList.size();
	}
	
	/**
	 * Get the conditionView at the specified position in conditinView list.
	 * @param index index of the conditoniView to get
	 * @return conditionView
	 */
	public ConditionView getConditionView(int index){
		return (ConditionView)conditionViewList.get(index);
	}
	
	/**
	 * Get the conditionView with the specified name in conditionView list.
	 * @param name name of the conditionView to get
	 * @return conditionView, or null if none
	 */
	public ConditionView getConditionView(String name){
		for (int i = 0; i < conditionViewList.size(); i++){
			ConditionView view = (ConditionView)conditionViewList.get(i);
			if (view.getName().equals(name)){
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Add the specified columnView to columnView list.
	 * @param columnView 
	 */
	public void addColumnView(ColumnView columnView){
		columnViewList.add(columnView);
	}
	
	/**
	 * Get the columnView count in columnView list.
	 * @return columnView count
	 */
	public int getColumnViewCount(){
		return columnViewList.size();
	}
	
	/**
	 * Get the columnView at the specified position in columnView list.
	 * @param index index of the columnView to get
	 * @return columnView
	 */
	public ColumnView getColumnView(int index){
		return (ColumnView)columnViewList.get(index);
	}
	
	/**
	 * Get the columnView with the specified name in columnView list.
	 * @param name name of the columnView to get
	 * @return columnView, or null if none
	 */
	public ColumnView getColumnView(String name){
		for (int i = 0; i < columnViewList.size(); i++){
			ColumnView view = (ColumnView)columnViewList.get(i);
			if (view.getName().equals(name)){
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Clone DataView.
	 * @return cloned DataView
	 */
	public Object clone() {
		DataView view = new DataView(this.getName());
		// The source attribute may be null here, so it is copied as null; otherwise it is cloned,
		// like every child view.
		SourceAttr sourceAttrClone = this.getSourceAttr();
		if (sourceAttrClone == null) {
			view.setSourceAttr(null);
		}
		else {
			view.setSourceAttr((SourceAttr)sourceAttrClone.clone());
		}
		
		// description
		view.setDescription(this.getDescription());
		// Order is kept in both lists, so index lookups on the clone return the matching copies.
		for (int i = 0; i < conditionViewList.size(); i++){
			view.addConditionView((ConditionView)((ConditionView)conditionViewList.get(i)).clone());
		}
		for (int i = 0; i < columnViewList.size(); i++){
			view.addColumnView((ColumnView)((ColumnView)columnViewList.get(i)).clone());
		}
		return view;
	}
	
	/**
	 * Write this dataView to a <code>PrintWriter</code>
	 * as an XML fragment.
	 * @param writer the specified <code>PrintWriter</code> to print to
	 */
	public void writeXML(PrintWriter writer){
		 writer.println("<dataView name=\"" + Tool.escape(getName()) + "\">");
		 writer.println("<description><![CDATA[" + getDescription() + "]]></description>");
		 // A null sourceAttr, which clone also accepts, writes no filter element.
		 if (this.getSourceAttr() != null) {
			 this.getSourceAttr().writeXML(writer);
		 }
		 // The wrapper elements are always written, even when empty, matching the optional lookups
		 // in parseXML.
		 writer.println("<conditionViews>");
		 for (int i = 0; i < conditionViewList.size(); i++){
			 ConditionView condtionView = (ConditionView)conditionViewList.get(i);
			 condtionView.writeXML(writer);
		 }
		 writer.println("</conditionViews>");
		 writer.println("<columnViews>");
		 for (int i = 0; i < columnViewList.size(); i++){
			 ColumnView columnView = (ColumnView)columnViewList.get(i);
			 columnView.writeXML(writer);
		 }
		 writer.println("</columnViews>");
		 writer.println("</dataView>");
	}
	
	/**
	 * Parse an <code>Element</code> to get the contents of 
	 * this dataView.
	 * @param tag the specified <code>Element</code> to parse
	 * @exception Exception if the specified tag cannot be parsed correctly
	 */
	public void parseXML(Element tag) throws Exception {
		String val;
		Element elem;

		// name
		if((val = Tool.getAttribute(tag, "name")) != null) {
			this.setName(val);
		}
		// description
		NodeList descriptionNodes = Tool.getChildNodesByTagName(tag, "description");
		// Needs a description child, the same as the other views: item(0) is null when none
		// exists.
		if ((val = Tool.getValue((Element)descriptionNodes.item(0))) != null){
			this.setDescription(val);
		}
		// sourceAttr
		NodeList sourceAttrNodes = Tool.getChildNodesByTagName(tag, "filter");
		// The first "filter" child sets the source attribute; with none, the current one is kept.
		if ((sourceAttrNodes != null) && (sourceAttrNodes.getLength() > 0)) {
			elem = (Element) sourceAttrNodes.item(0);
			this.sourceAttr = new SourceAttr();
			this.sourceAttr.parseXML(elem);
		}
		// conditionViews
		NodeList conditionViewsNodes = Tool.getChildNodesByTagName(tag, "conditionViews");
		// Unlike ColumnView, a missing conditionViews or columnViews wrapper is skipped, so older
		// or partial XML still parses.
		if (conditionViewsNodes.getLength() > 0) {
			NodeList conditionViewNodes = Tool.getChildNodesByTagName((Element)conditionViewsNodes.item(0), "conditionView");
			if (conditionViewNodes != null && conditionViewNodes.getLength() > 0) {
				for (int i = 0; i < conditionViewNodes.getLength(); i++) {
					elem = (Element) conditionViewNodes.item(i);
					ConditionView conditionView = new ConditionView();
					conditionView.parseXML(elem);
					// Appended to the existing list; call clear() first when parsing into a used
					// instance.
					this.addConditionView(conditionView);
				}
			}
		}
		// columnViews
		NodeList columnViewsNodes = Tool.getChildNodesByTagName(tag, "columnViews");
		if (columnViewsNodes.getLength() > 0) {
			NodeList columnViewNodes = Tool.getChildNodesByTagName((Element)columnViewsNodes.item(0), "columnView");
			if (columnViewNodes != null && columnViewNodes.getLength() > 0) {
				for (int i = 0; i < columnViewNodes.getLength(); i++) {
					elem = (Element) columnViewNodes.item(i);
					ColumnView columnView = new ColumnView();
					columnView.parseXML(elem);
					this.addColumnView(columnView);
				}
			}
		}
	}
	
	/**
	 * Variable: name of this dataView
	 */
	private String name = "";
	
	/**
	 * Variable: description of this dataView
	 */
	private String description = "";
	
	/**
	 * Variable: source attribute of dataView
	 */
	private SourceAttr sourceAttr = new SourceAttr();
	
	/**
	 * Variable: condtionView list of the dataView
	 */
	private List conditionViewList = new ArrayList();
	
	/**
	 * Variable: columnView list of the dataView
	 */
	private List columnViewList = new ArrayList();
}

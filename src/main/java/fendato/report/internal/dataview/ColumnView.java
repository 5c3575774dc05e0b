package fendato.report.internal.dataview;

import fendato.report.internal.XMLSerializable;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes one column: a name, a description, a column selection attribute, and ordered lists of
 * summary views and aggregate field views.
 */
public class ColumnView implements XMLSerializable, Serializable {
	/**
	 * Create an instance of ColumnView.
	 */
	public ColumnView() {
		this("");
	}

	/**
	 * Create an instance of <tt>ColumnView</tt> using the
	 * specified <tt>String</tt>.
	 * @param name
	 */
	public ColumnView(String name) {
		setName(name);
	}

	/**
	 * Get name of the column.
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
	 * Get description of the column.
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
	 * Clear all list.
	 */
	public void clear(){
		// Empties both lists but keeps name, description and columnSelectionAttr.
		summaryViewList.clear();
		aggregateFieldsViewList.clear();
	}
	
	/**
	 * Set the specified columnSelectionAttr to be columnSelectionAttr.
	 * @param columnSelectionAttr 
	 */
	public void setColumnSelectionAttr(ColumnSelectionAttr columnSelectionAttr){
		this.columnSelectionAttr = columnSelectionAttr;
	}
	
	/**
	 * Get columnSelectionAttr.
	 * @return columnSelectionAttr of this columnView
	 */
	public ColumnSelectionAttr getColumnSelectionAttr(){
		return columnSelectionAttr;
	}
	
	/**
	 * Add the specified summaryView to summaryView list.
	 * @param summaryView 
	 */
	public void addSummaryView(SummaryView summaryView){
		summaryViewList.add(summaryView);
	}
	
	/**
	 * Get the summaryView count of summaryView list.
	 * @return summaryView count
	 */
	public int getSummaryViewCount(){
		return summaryViewList.size();
	}
	
	/**
	 * Get the summaryView in the specified position of summaryView list.
	 * @param index index of the summaryView to get
	 * @return summaryView at specified position
	 */
	public SummaryView getSummaryView(int index){
		return (SummaryView)summaryViewList.get(index);
	}
	
	/**
	 * Get the summaryView with the specified name in summaryView list.
	 * @param name name of the summaryView to get
	 * @return summaryView with the specified name, or null if none
	 */
	public SummaryView getSummaryView(String name){
		// Returns the first match, so a duplicate name later in the list is never found. A view
		// whose name is null throws NullPointerException here.
		for (int i = 0; i < summaryViewList.size(); i++){
			SummaryView view = (SummaryView)summaryViewList.get(i);
			if (view.getName().equals(name)){
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Add the specified aggregateFieldsView to aggregateFieldsView list.
	 * @param aggregateFieldsView 
	 */
	public void addAggregateFieldsView(AggregateFieldsView aggregateFieldsView){
		aggregateFieldsViewList.add(aggregateFieldsView);
	}
	
	/**
	 * Get the aggregateFieldsView count of aggregateFieldsView list.
	 * @return aggregateFieldsView count
	 */
	public int getAggregateFieldsViewCount(){
		return aggregateFieldsViewList.size();
	}
	
	/**
	 * Get the aggregateFieldsView in the specified position of aggregateFieldsView list.
	 * @param index index of the aggregateFieldsView to get
	 * @return aggregateFieldsView at specified position
	 */
	public AggregateFieldsView getAggregateFieldsView(int index){
		return (AggregateFieldsView)aggregateFieldsViewList.get(index);
	}
	
	/**
	 * Get the aggregateFieldsView with the specified name in aggregateFieldsView list.
	 * @param name name of the aggregateFieldsView to get
	 * @return aggregateFieldsView with the specified name, or null if none
	 */
	public AggregateFieldsView getAggregateFieldsView(String name){
		// Same first-match rule as the summary view lookup; a null name inside the list throws
		// NullPointerException.
		for (int i = 0; i < aggregateFieldsViewList.size(); i++){
			AggregateFieldsView view = (AggregateFieldsView)aggregateFieldsViewList.get(i);
			if (view.getName().equals(name)){
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Clone column view.
	 * @return cloned column view
	 */
	public Object clone() {
		// A deep copy of its parts: the selection attribute and every child view are cloned. Child
		// aggregate views still share their AggregateField instances, as their own clone does.
		ColumnView columnView = new ColumnView();
		// name
		columnView.setName(this.getName());
		// description
		columnView.setDescription(this.getDescription());
		// columnSelectionAttr
		columnView.setColumnSelectionAttr((ColumnSelectionAttr)this.getColumnSelectionAttr().clone());
		// summaryViewList
		for (int i = 0; i < summaryViewList.size(); i++){
			columnView.addSummaryView((SummaryView)(((SummaryView)this.summaryViewList.get(i))).clone());
		}
		// aggregateFieldsViewList
		for (int i = 0; i < aggregateFieldsViewList.size(); i++){
			columnView.addAggregateFieldsView((AggregateFieldsView)((AggregateFieldsView)this.aggregateFieldsViewList.get(i)).clone() );
		}
		return columnView;
	}
	
	/**
	 * Write this columnView to a <code>PrintWriter</code>
	 * as an XML fragment.
	 * @param writer the specified <code>PrintWriter</code> to print to
	 */
	public void writeXML(PrintWriter writer){
		 // The name is escaped for the attribute. The child order here, description,
		 // selection attribute, summaryViews, aggregateFieldsViews, is the order parseXML looks
		 // for.
		 writer.println("<columnView name=\"" + Tool.escape(getName()) + "\">");
		 writer.println("<description><![CDATA[" + getDescription() + "]]></description>");
		 // Throws NullPointerException if columnSelectionAttr is null; unlike ConditionView, there
		 // is no null check.
		 this.columnSelectionAttr.writeXML(writer);
		 // The wrapper elements are written even for empty lists, so parseXML always finds them in
		 // output from this method.
		 writer.println("<summaryViews>");
		 for (int i = 0; i < summaryViewList.size(); i++){
			 SummaryView summaryView = (SummaryView)summaryViewList.get(i);
			 summaryView.writeXML(writer);
		 }
		 writer.println("</summaryViews>");
		 writer.println("<aggregateFieldsViews>");
		 for (int i = 0; i < aggregateFieldsViewList.size(); i++){
			 AggregateFieldsView aggregateFieldsView = (AggregateFieldsView)aggregateFieldsViewList.get(i);
			 aggregateFieldsView.writeXML(writer);
		 }
		 writer.println("</aggregateFieldsViews>");
		 writer.println("</columnView>");
	}
	
	/**
	 * Parse an <code>Element</code> to get the contents of 
	 * this columnView.
	 * @param tag the specified <code>Element</code> to parse
	 * @exception Exception if the specified tag cannot be parsed correctly
	 */
	public void parseXML(Element tag) throws Exception {
		String val;
		Element elem;

		if ((val = Tool.getAttribute(tag, "name")) != null) {
			this.setName(val);
		}
		// description
		NodeList nodes = Tool.getChildNodesByTagName(tag, "description");
      if ((val = Tool.getValue((Element)nodes.item(0))) != null){
         this.setDescription(val);
      }
      // columnSelectionAttr
      nodes = Tool.getChildNodesByTagName(tag, "filter");
      // Only exactly one "filter" child replaces the selection attribute; none, or more than one,
      // leaves the current one unchanged.
      if ((nodes != null) && (nodes.getLength() == 1)) {
         this.columnSelectionAttr =  new ColumnSelectionAttr();
         this.columnSelectionAttr.parseXML((Element)nodes.item(0));
      }
      // summaryView list
     NodeList summaryViewsNodes = Tool.getChildNodesByTagName(tag, "summaryViews");
     // Needs a summaryViews wrapper: item(0) is null when it is absent, and what
     // Tool.getChildNodesByTagName does with a null element is outside this class.
     NodeList summaryViewNodes = Tool.getChildNodesByTagName((Element)summaryViewsNodes.item(0), "summaryView");
     if (summaryViewNodes != null && summaryViewNodes.getLength() > 0) {
        for (int i = 0; i < summaryViewNodes.getLength(); i++) {
           elem = (Element) summaryViewNodes.item(i);
           SummaryView summaryView = new SummaryView();
           summaryView.parseXML(elem);
           // Appended after any views already held; parsing into a used instance without clear()
           // grows the lists.
           this.addSummaryView(summaryView);
        }
     }
      // aggregateFieldsView list
     NodeList aggregateFieldsViewsNodes = Tool.getChildNodesByTagName(tag, "aggregateFieldsViews");
     // Needs the aggregateFieldsViews wrapper, the same as the summaryViews wrapper above.
     NodeList aggregateFieldsViewNodes = Tool.getChildNodesByTagName((Element)aggregateFieldsViewsNodes.item(0), "aggregateFieldsView");
     if (aggregateFieldsViewNodes != null && aggregateFieldsViewNodes.getLength() > 0) {
        for (int i = 0; i < aggregateFieldsViewNodes.getLength(); i++) {
           elem = (Element) aggregateFieldsViewNodes.item(i);
           AggregateFieldsView aggregateFieldsView = new AggregateFieldsView();
           aggregateFieldsView.parseXML(elem);
           this.addAggregateFieldsView(aggregateFieldsView);
        }
     }
	}
	
	
	/**
	 * Variable: name of this columnView
	 */
	private String name = "";
	
	/**
	 * Variable: description of this columnView
	 */
	private String description = "";
	
	/**
	 * Variable: column selection attribute of the columnView
	 */
	private ColumnSelectionAttr columnSelectionAttr = new ColumnSelectionAttr();
	
	/**
	 * Variable: summaryView list of the columnView
	 */
	private List summaryViewList = new ArrayList();
	
	/**
	 * Variable: aggregateFieldsView list of the columnView
	 */
	private List aggregateFieldsViewList = new ArrayList();
}

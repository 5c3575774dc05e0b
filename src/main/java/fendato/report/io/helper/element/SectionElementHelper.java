/*
 * Reads a section report element from its XML node into a SectionElementDef. Common element
 * attributes and properties come first, then binding, data view and highlight children, then the
 * tree of the first nested Section, then a table lens, and finally a leftover query property is
 * turned into a binding. readSectionLens builds the tree recursively from header, content and
 * footer, and content may itself hold another Section. Each band goes through readSectionBand,
 * which reads the band attributes, shapes and child elements. Highlights of bound text elements
 * move into the section's shared HighlightAttr, so the section object is passed all the way down.
 */
package fendato.report.io.helper.element;

import fendato.report.PageLayout;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.filter.ColumnHighlight;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.HighlightAttr;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.old.FilterAttr4_4;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.ShapeHelper;
import fendato.report.io.helper.old.GroupableFilterAttrHelper4_4;
import fendato.report.lens.DefaultSectionLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SectionElementHelper extends ElementHelper {
   public Object read(Element elem, Object obj) throws Exception {
      String tag;
      ReportSheet rep = (ReportSheet) obj;
      // If the inherited createElement yields nothing, a fresh section with a null second argument
      // is built instead.
      SectionElementDef sec = (SectionElementDef) createElement(rep);

      if(sec == null) {
	 sec = new SectionElementDef(rep, null);
      }

      setElementAttributes(sec, elem, rep);
      // readProperties must run before readFilter, because readFilter checks the "query" property
      // to decide whether a dataselection child counts as a legacy filter.
      readProperties(sec, elem);    
      
      // Boolean.valueOf gives true only for "true" in any case, and any other value gives false;
      // with no attribute the flag is left as it is.
      if((tag = Tool.getAttribute(elem, "AdhocEnabled")) != null) {
	 sec.setAdhocEnabled(Boolean.valueOf(tag));
      }
      
      readFilter(sec, elem);

      // only the first Section is read
      NodeList childs = Tool.getChildNodesByTagName(elem, "Section");
      // With no Section child the section keeps whatever lens it was built with, and the
      // repeat-header step below is skipped.
      if(childs.getLength() > 0) {
	 Element lens = (Element) childs.item(0);
	 sec.setSection(readSectionLens(sec, lens, rep));

            // repeat header defaults to true when the first header band doesn't specify it
            NodeList headers = Tool.getChildNodesByTagName(lens, "SectionHeader");
            if(headers.getLength() > 0) {
               NodeList bands = Tool.getChildNodesByTagName((Element) headers.item(0), "SectionBand");
               if(bands.getLength() > 0) {
                  // readSectionLens fills the header array from the same SectionBand children in
                  // the same order, so index 0 here is the band at bands.item(0) and the array is
                  // known to be non-empty.
                  if(Tool.getAttribute((Element) bands.item(0), "RepeatHeader") == null) {
                     sec.getSection().getSectionHeader()[0].setRepeatHeader(true);
                  }
               }
            }
      }

      // a 'GroupedTable' takes precedence over a 'Table'
      boolean fnd = false;
      // Only direct children are scanned, and tag names are compared without regard to case; the
      // first GroupedTable found is read and the scan stops.
      NodeList elems = (NodeList) elem.getChildNodes();

      for(int i = 0; i < elems.getLength(); i++) {
	 Node ele = elems.item(i);

	 if(ele.getNodeName().equalsIgnoreCase("GroupedTable")) {
	    sec.setTable(readTableLens((Element) elems.item(i)));
	    fnd = true;
	    break;
	 }
      }

      // Only when no GroupedTable exists is the first Table child used; with neither, no table is
      // set.
      if(!fnd) {
	 elems = (NodeList) elem.getChildNodes();

	 for(int i = 0; i < elems.getLength(); i++) {
	    Node ele = elems.item(i);

	    if(ele.getNodeName().equalsIgnoreCase("Table")) {
	       sec.setTable(readTableLens((Element)elems.item(i)));
	       break;
	    }
	 }
      }

      // readFilter has already set any binding by now; a query left in the properties is moved
      // into a new BindingAttr with source type 0 and then cleared, so it is not kept in two
      // places.
      if(sec.isSourceBlank()) {
	 String query = (String) sec.getProperty("query");
	 
	 // remove query since property was binded
	 if(query != null) {
	    BindingAttr fattr = new BindingAttr(sec.getClass());
	    fattr.getSourceAttr().setSource(query);
	    fattr.getSourceAttr().setType(0);
	    sec.setBindingAttr(fattr);
	    sec.setProperty("query", null);
	 }
      }

      return sec;
   }

   /**
    * Prase and generate the filter.
    */
   private void readFilter(SectionElementDef sec, Element elem)
      throws Exception
   {
      // Makes one pass over the direct child elements. "odd" marks legacy filter markup and "ok"
      // records that a binding was read, so the outcome depends on document order: a legacy tag
      // seen after a binding sets odd again, and the legacy reader then replaces that binding.
      NodeList nodes = elem.getChildNodes();
      boolean odd = false; // old dataset
      boolean ok = false; // found filter
      
      for(int i = 0; i < nodes.getLength(); i++) {
	 if(!(nodes.item(i) instanceof Element)) {
	    continue;
	 }

	 Element node = (Element) nodes.item(i);

	 // A dataselection child counts as legacy only when no query property exists; conditionFilter
	 // and filter children always count.
	 if(node.getTagName().equals("conditionFilter")) {
            odd = true;
         }
	 else if(node.getTagName().equals("dataselection") &&
		 sec.getProperty("query") == null) {
            odd = true;
         }
	 else if(node.getTagName().equals("filter")) {
            odd = true;
         }
	 else if(!ok && (node.getTagName().equals("filters") ||
			 node.getTagName().equals("bindingAttr"))) {
	    ReportHelper helper =
	       ReportHelper.getReportHelper(node, reportVersion, reportType);
	    BindingAttr fattr = (BindingAttr) helper.read(node, sec);
	    sec.setBindingAttr(fattr);
	    odd = false;
	    ok = true;
	 }
	 else if(node.getTagName().equals("dataViewAttr")) {
	    DataViewAttr dvattr = new DataViewAttr();
	    dvattr.parseXML(node);
	    sec.setDataViewAttr(dvattr);
	 }
	 else if(node.getTagName().equals("highlightGroups")) {
	    ReportHelper helper =
	       ReportHelper.getReportHelper(node, reportVersion, reportType);
	    // The highlight attribute is read with no owner; readSectionBand may later add column
	    // groups to the same object through getHighlightFilter.
	    HighlightAttr hattr = (HighlightAttr) helper.read(node, null);
	    sec.setHighlightFilter(hattr);
	 }
      }
      
      // The legacy helper rereads the whole section element, not a single child, and its
      // FilterAttr4_4 is turned into a BindingAttr for this section.
      if(odd) {
	 GroupableFilterAttrHelper4_4 helper =
	              new GroupableFilterAttrHelper4_4();
	 FilterAttr4_4 ofattr = (FilterAttr4_4) helper.read(elem, sec);
	 sec.setBindingAttr(ofattr.createBindingAttr(sec));
      }
   }

   // a section has header, content and footer
   protected SectionLens readSectionLens(SectionElementDef elem, Element node,
					 ReportSheet rep)
      throws Exception
   {
      Element ele;
      // Children may come in any order; a repeated header, content or footer tag is read again and
      // passed to the same setter.
      DefaultSectionLens sec = new DefaultSectionLens();
      NodeList childs = node.getChildNodes();

      for(int i = 0; i < childs.getLength(); i++) {
	 if(!(childs.item(i) instanceof Element)) {
	    continue;
	 }

	 ele = (Element) childs.item(i);

	 if (ele.getTagName().equals("SectionHeader")) {

            // Only direct SectionBand children of the header are read, and their order is kept in
            // the array; a header with no bands leaves the header unset.
            NodeList bands = Tool.getChildNodesByTagName(ele, "SectionBand");
            if(bands.getLength() > 0) {
               SectionBand[] lens = new SectionBand[bands.getLength()];

               for(int j = 0; j < lens.length; j++) {
                  lens[j] = readSectionBand(elem, (Element) bands.item(j), rep);
               }

               sec.setSectionHeader(lens);
            }
	 }
	 else if (ele.getTagName().equals("SectionContent")) {
            NodeList nodes = ele.getChildNodes();
            Vector vec = new Vector();

            // Content may hold a nested Section, read recursively, and/or plain bands collected in
            // document order.
            for(int j = 0; j < nodes.getLength(); j++) {
               if(!(nodes.item(j) instanceof Element)) {
                  continue;
               }

               Element ele2 = (Element) nodes.item(j);

	       if(ele2.getTagName().equals("Section")) {
		  sec.setSectionContent(readSectionLens(elem, ele2, rep));
	       }
	       else if(ele2.getTagName().equals("SectionBand")) {
		  vec.addElement(readSectionBand(elem, ele2, rep));
	       }
            }

            // The collected bands are applied after the loop, so they are set after any nested
            // Section in this content.
            if(vec.size() > 0) {
               SectionBand[] lens = new SectionBand[vec.size()];
               vec.copyInto(lens);
               sec.setSectionContent(lens);
            }
	 }
	 else if (ele.getTagName().equals("SectionFooter")) {
            NodeList bands = Tool.getChildNodesByTagName(ele, "SectionBand");
            if(bands.getLength() > 0) {
               SectionBand[] lens = new SectionBand[bands.getLength()];
                              
               for(int j = 0; j < lens.length; j++) {
                  lens[j] = readSectionBand(elem, (Element) bands.item(j), rep);
               }
                     
               sec.setSectionFooter(lens);
            }
	 }

      }

      return sec;
   }

   // a SectionBand contains elements and separators
   private SectionBand readSectionBand(SectionElementDef elem, Element node,
				       ReportSheet rep) throws Exception {
      // Each band node yields a new band tied to the report sheet.
      SectionBand sec = new SectionBand(rep);

      // Band attributes are read outside the try block below, so a malformed number here makes
      // readSectionBand, and so read, throw.
      readBandProperties(sec, node);
      
      NodeList shapes = Tool.getChildNodesByTagName(node, "Shapes");

      // Every Shapes child is scanned, and each Shape inside it is read by the helper registered
      // for its tag and cast to PageLayout.Shape.
      for(int i = 0; i < shapes.getLength(); i++) {
	 Element shapesElem = (Element) shapes.item(i);
	 NodeList subshapes = Tool.getChildNodesByTagName(shapesElem, "Shape");

	 for(int j = 0; j < subshapes.getLength(); j++) {
	    Element shapeElem = (Element)subshapes.item(j);
	    ShapeHelper helper = (ShapeHelper)
	       ReportHelper.getReportHelper(
		  shapeElem, reportVersion, reportType);
	    Object elementObj = helper.read(shapeElem, null);
	    sec.addShape((PageLayout.Shape)elementObj);
	 }
      }
      
      String tag = Tool.getAttribute(node, "Elements");
      int elenum = tag == null ? 0 : Integer.parseInt(tag);

      // Any failure while reading child elements is logged and the band is returned with the
      // elements added before the failure.
      try {
	 ReportElement curele = null;
	 Element ele;

	 NodeList childs = node.getChildNodes();

	 for(int i = 0; i < childs.getLength(); i++) {
	    if(!(childs.item(i) instanceof Element)) {
	       continue;
	    }

	    ele = (Element) childs.item(i);

	    // A FieldProperty places the element read just before it; one that appears before any
	    // element is ignored. X, Y, Width and Height must be integers, and a missing one makes
	    // parseInt throw, which ends the band's element loop.
	    if(ele.getTagName().equals("FieldProperty") && curele != null) {
	       Rectangle rect = new Rectangle();
	       SectionBand.Separator ssep = null;

	       rect.x = Integer.parseInt(Tool.getAttribute(ele, "X"));
	       rect.y = Integer.parseInt(Tool.getAttribute(ele, "Y"));
	       rect.width = Integer.parseInt(Tool.getAttribute(ele, "Width"));
	       rect.height = Integer.parseInt(Tool.getAttribute(ele, "Height"));

	       String binding = Tool.getAttribute(ele, "Binding");

	       if(binding != null) {
		  sec.setBinding(curele.getID(), binding);
	       }

	       // The separator sits on the element's right edge, e.g. X=10 and Width=50 give a
	       // separator at 60, black unless VLineColor says otherwise.
	       ssep = new SectionBand.Separator(rect.x + rect.width, 0, Color.black);
	       String tag2;
	       
	       if((tag2 = Tool.getAttribute(ele, "VLine")) != null) {
		  ssep.setBorder(Integer.parseInt(tag2));
	       }

	       if((tag2 = Tool.getAttribute(ele, "VLineColor")) != null) {
		  // The color attribute is an integer RGB value handed to java.awt.Color, which makes it
		  // fully opaque.
		  ssep.setColor(new Color(Integer.parseInt(tag2)));
	       }

	       sec.addElement(curele, rect, ssep);

	       // move highlights from the element to the binding attr so
	       // same highlights can be applied to multiple linked columns
	       if(curele instanceof TextBased &&
		  sec.getBinding(curele.getID()) != null)
	       {
		  HighlightGroup hg = ((TextBased) curele).getHighlightGroup();

		  if(hg != null) {
		     HighlightAttr attr = elem.getHighlightFilter();

		     if(attr == null) {
			attr = new HighlightAttr();
		     }

		     // When this FieldProperty carries no Binding attribute, the group is stored under the
		     // catch-all key "__ALL CELLS__".
		     String colname = binding == null ? "__ALL CELLS__" :
			binding;
		     String[] hmames = hg.getNames();

		     // change highlight in group to ColumnHighlight to select
		     // by column
		     for(int j = 0; j < hmames.length; j++) {
			Highlight h = hg.getHighlight(hmames[j]);
			ColumnHighlight ch = new ColumnHighlight(h);
			hg.addHighlight(hmames[j], ch);
		     }

		     attr.setHighlightGroup(colname, hg);
		     ((TextBased) curele).setHighlightGroup(null);
		     // The attribute is stored back so that a new one created just above becomes the
		     // section's highlight filter.
		     elem.setHighlightFilter(attr);
		  }
	       }
	    }
	    else if(!ele.getTagName().equals("Shapes")) {
              // Any other tag but the shapes read above goes to its registered helper. Only an
              // ElementHelper result becomes the current element; it is given the enclosing section
              // before reading.
              ReportHelper reader = ReportHelper.getReportHelper(
                 ele, reportVersion, reportType);

              // A tag whose helper is not an ElementHelper leaves curele unchanged, so a following
              // FieldProperty still places the previous element.
              if(reader instanceof ElementHelper) {
                 ((ElementHelper)reader).setCurrentSection(elem);
                 curele = (ReportElement)reader.read(ele, rep);
              }
	    }
	 }
      }
      catch (Exception ex) {
	 ReportLog.print(ex, 4);
      }
      
      return sec;
   }
   
   /**
    * Every attribute is optional, and a missing one leaves the band's value as it is. A boolean
    * becomes true only for "true" in any case. Height is a float, borders are integers passed
    * through, and colors are integer RGB values; a malformed number throws.
    */
   private void readBandProperties(SectionBand sec, Element elem)
      throws Exception
   {
      String tag;

      if((tag = Tool.getAttribute(elem, "Height")) != null) {
	 sec.setHeight(Float.valueOf(tag).floatValue());
      }
      
      if((tag = Tool.getAttribute(elem, "Visible")) != null) {
	 sec.setVisible(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "ShrinkToFit")) != null) {
	 sec.setShrinkToFit(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "RepeatHeader")) != null) {
	 sec.setRepeatHeader(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "Underlay")) != null) {
	 sec.setUnderlay(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "AtBottom")) != null) {
	 sec.setAtBottom(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "KeepTogether")) != null) {
	 sec.setKeepTogether(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "OrphanControl")) != null) {
	 sec.setOrphanControl(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "SuppressBlank")) != null) {
	 sec.setSuppressBlank(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "Breakable")) != null) {
	 sec.setBreakable(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "PageBefore")) != null) {
	 sec.setPageBefore(tag.equalsIgnoreCase("true"));
      }

      if((tag = Tool.getAttribute(elem, "PageAfter")) != null) {
	 sec.setPageAfter(tag.equalsIgnoreCase("true"));
      }

      // set background
      if((tag = Tool.getAttribute(elem, "Background")) != null) {
	 sec.setBackground(new Color(Integer.parseInt(tag)));
      }

      // set the border types of each direction
      if((tag = Tool.getAttribute(elem, "TopBorder")) != null) {
	 sec.setTopBorder(Integer.parseInt(tag));
      }
      
      if((tag = Tool.getAttribute(elem, "LeftBorder")) != null) {
	 sec.setLeftBorder(Integer.parseInt(tag));
      }
		     
      if((tag = Tool.getAttribute(elem, "BottomBorder")) != null) {
	 sec.setBottomBorder(Integer.parseInt(tag));
      }
		     
      if((tag = Tool.getAttribute(elem, "RightBorder")) != null) {
	 sec.setRightBorder(Integer.parseInt(tag));
      }

      // set the border colors of each direction
      if((tag = Tool.getAttribute(elem, "TopColor")) != null) {
	 sec.setTopBorderColor(new Color(Integer.parseInt(tag)));
      }
      
      if((tag = Tool.getAttribute(elem, "LeftColor")) != null) {
	 sec.setLeftBorderColor(new Color(Integer.parseInt(tag)));
      }
		     
      if((tag = Tool.getAttribute(elem, "BottomColor")) != null) {
	 sec.setBottomBorderColor(new Color(Integer.parseInt(tag)));
      }
		     
      if((tag = Tool.getAttribute(elem, "RightColor")) != null) {
	 sec.setRightBorderColor(new Color(Integer.parseInt(tag)));
      }
   }
}

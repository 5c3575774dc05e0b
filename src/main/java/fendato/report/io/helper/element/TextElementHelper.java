/*
 * Reads a text element from XML into a TextElementDef. It covers element and tab attributes,
 * justify, orphan control, text ID and advance, then the text body, highlight group, data binding
 * and an optional hyperlink. The protected setHighlight and setFilters can be reused by
 * subclasses. setFilters picks its binding in the same order as the text box reader: bindingAttr
 * child, then filters child, then the older filter helper applied to the element itself.
 */
package fendato.report.io.helper.element;

import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.old.FilterAttr4_4;
import fendato.report.io.helper.BindingAttrHelper;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.HighlightGroupHelper;
import fendato.report.io.helper.HyperlinkHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.old.ElementFilterAttrHelper4_4;
import fendato.report.lens.DefaultTextLens;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TextElementHelper is used to load attributes into TextElement.
 *
 */
public class TextElementHelper extends ElementHelper {
   public TextElementHelper() {
   }

   /**
    * Read the text element definition from the xml document.
    */
   @Override
   public Object read(Element root, Object obj) throws Exception {
      ReportSheet report = (ReportSheet) obj;

       // Unlike the text box reader, this lens is attached through setTextLens after reading,
       // whether or not createElement supplied the element.
       DefaultTextLens txt = new DefaultTextLens();
       TextElementDef elem = (TextElementDef) createElement(report);

      if(elem == null) {
         elem = new TextElementDef(report, txt);
      }

      setElementAttributes(elem, root, report);
      setTabAttributes(elem, root);

      String attr;
      if((attr = Tool.getAttribute(root, "Justify")) != null) {
         // Boolean.valueOf gives true only for a case-insensitive "true".
         elem.setJustify(Boolean.valueOf(attr));
      }

      if((attr = Tool.getAttribute(root, "Orphan")) != null) {
         elem.setOrphanControl(Boolean.valueOf(attr));
      }

      if((attr = Tool.getAttribute(root, "TextID")) != null) {
         elem.setTextID(attr);
      }

      if((attr = Tool.getAttribute(root, "TextAdvance")) != null) {
         // A present but non-numeric TextAdvance throws NumberFormatException out of read.
         elem.setTextAdvance(Integer.parseInt(attr));
      }

      readProperties(elem, root);

      // No empty-string fallback is applied here, unlike the text box and text area readers, so
      // the lens receives the value exactly as getValue returns it.
      txt.setText(Tool.getValue(root));
      elem.setTextLens(txt);

      setHighlight(elem, root);
      setFilters(elem, root);
      NodeList nodes;
      // Only the first Hyperlink node is read; without one, the element's hyperlink is left
      // unchanged.
      nodes = Tool.getChildNodesByTagName(root, "Hyperlink");

      if(nodes.getLength() > 0) {
         Element elem2 = (Element) nodes.item(0);
         HyperlinkHelper helper = (HyperlinkHelper)
            ReportHelper.getReportHelper(elem2, reportVersion, reportType);
         elem.setHyperlink((Hyperlink) helper.read(elem2, null));
      }

      return elem;
   }

   /**
    * Read the Highlight group of the text element and set it to the element.
    */
   protected void setHighlight(TextElementDef elem, Element root)
      throws Exception
   {
      NodeList nodes;
      nodes = Tool.getChildNodesByTagName(root, "HighlightGroup");

      // Only the first HighlightGroup node is read, and its helper is chosen from that node and
      // this helper's version and type.
      if(nodes.getLength() > 0) {
         Element elem2 = (Element) nodes.item(0);
         HighlightGroupHelper helper = (HighlightGroupHelper)
            ReportHelper.getReportHelper(elem2, reportVersion, reportType);
         elem.setHighlightGroup((HighlightGroup) helper.read(elem2, null));
      }
   }

   /**
    * Read filter of the text element and set it to the element.
    */
   protected void setFilters(TextElementDef elem, Element root)
      throws Exception
   {
      NodeList nodes;

      // bindingAttr wins over filters; the return stops the later branches from replacing its
      // binding.
      nodes = Tool.getChildNodesByTagName(root, "bindingAttr");

      if(nodes.getLength() > 0) {
         Element elem2 = (Element) nodes.item(0);
         BindingAttrHelper helper = (BindingAttrHelper)
            ReportHelper.getReportHelper(elem2, reportVersion, reportType);
         elem.setBindingAttr((BindingAttr) helper.read(elem2, elem));
         return;
      }

      nodes = Tool.getChildNodesByTagName(root, "filters");

      if(nodes.getLength() > 0) {
         Element elem2 = (Element) nodes.item(0);
         elem.setBindingAttr((BindingAttr) ReportHelper.getReportHelper(
            elem2, reportVersion, reportType).read(elem2, elem));
      }
      else {
         // Fallback when neither child exists: filter attributes on the root element are read by
         // the older helper and converted into a binding for this element.
         FilterAttr4_4 oattr = (FilterAttr4_4)
            (new ElementFilterAttrHelper4_4()).read(root, elem);
         elem.setBindingAttr(oattr.createBindingAttr(elem));
      }
   }
}

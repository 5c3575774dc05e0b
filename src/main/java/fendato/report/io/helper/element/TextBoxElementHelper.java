/*
 * Reads a text box element from XML into a TextBoxElementDef, covering border, shape, padding,
 * corner and text settings, its highlight group and its data binding. read applies the attributes
 * in order and puts the body text into a DefaultTextLens. It copies that text into the element
 * info, then calls setHighlight and setFilters. setFilters takes its binding from a single source.
 * It prefers a "bindingAttr" child, then a "filters" child. Failing both, it reads filter
 * attributes from the element itself with the older helper and converts them into a binding.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.old.FilterAttr4_4;
import fendato.report.internal.info.TextBoxElementInfo;
import fendato.report.io.helper.BindingAttrHelper;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.HighlightGroupHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.old.ElementFilterAttrHelper4_4;
import fendato.report.lens.DefaultTextLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TextBoxElementHelper is used to load attributes into TextBoxElement.
 *
 */
public class TextBoxElementHelper extends ElementHelper {
   public TextBoxElementHelper() {
   }

   /**
    * Read the text box element definition from the xml document.
    */
   @Override
   public Object read(Element root, Object obj) throws Exception {
      ReportSheet report = (ReportSheet) obj;

       // The lens goes into the element only when createElement returns null and a new one is
       // built; it also receives the text read below.
       DefaultTextLens txt = new DefaultTextLens();
       TextBoxElementDef elem = (TextBoxElementDef) createElement(report);

      if(elem == null) {
         elem = new TextBoxElementDef(report, txt);
      }

      setElementAttributes(elem, root, report);
      setPainterAttributes(elem, root);

      String attr;
      if((attr = Tool.getAttribute(root, "Border")) != null) {
         elem.setBorder(Integer.parseInt(attr));
      }

      // the TextBox shape
      if((attr = Tool.getAttribute(root, "Shape")) != null) {
         elem.setShape(Integer.parseInt(attr));
      }

      // Read the justify attribute.
      if((attr = Tool.getAttribute(root, "Justify")) != null) {
         // Any value other than a case-insensitive "true" gives false.
         elem.setJustify(Boolean.valueOf(attr));
      }

      if((attr = Tool.getAttribute(root, "Shadow")) != null) {
         elem.setShadow(Boolean.valueOf(attr));
      }

      if((attr = Tool.getAttribute(root, "TextAlignment")) != null) {
         elem.setTextAlignment(Integer.parseInt(attr));
      }

      if((attr = Tool.getAttribute(root, "Padding")) != null) {
         // Four comma-separated integers in top, left, bottom, right order; for example "2,4,2,4"
         // gives Insets(2, 4, 2, 4).
         String[] pieces = Tool.split(attr, ',');
         elem.setPadding(new Insets(Integer.parseInt(pieces[0]),
            Integer.parseInt(pieces[1]), Integer.parseInt(pieces[2]),
            Integer.parseInt(pieces[3])));
      }

      // Uses the same four-part, comma-separated format as Padding, read into an Insets value per
      // side.
      if((attr = Tool.getAttribute(root, "Borders")) != null) {
         String[] pieces = Tool.split(attr, ',');
         elem.setBorders(new Insets(Integer.parseInt(pieces[0]),
            Integer.parseInt(pieces[1]), Integer.parseInt(pieces[2]),
            Integer.parseInt(pieces[3])));
      }

      if((attr = Tool.getAttribute(root, "BorderColor")) != null) {
         elem.setBorderColor(new Color(Integer.parseInt(attr)));
      }

      String cornerWidth = null;
      String cornerHeight = null;
      // Because && short-circuits, CornerHeight is not read when CornerWidth is absent, and either
      // one alone is ignored; CornerWidth="8" with CornerHeight="6" gives Dimension(8, 6).
      if((cornerWidth = Tool.getAttribute(root, "CornerWidth")) != null &&
            (cornerHeight = Tool.getAttribute(root, "CornerHeight")) !=
          null)
      {
         elem.setCornerSize(new Dimension(Integer.parseInt(cornerWidth),
            Integer.parseInt(cornerHeight)));
      }

      if((attr = Tool.getAttribute(root, "TextID")) != null) {
         elem.setTextID(attr);
      }

      readProperties(elem, root);

      String text = Tool.getValue(root);

      // A missing body becomes an empty string before it reaches the lens.
      if(text == null) {
         text = "";
      }

      // The element info takes its text back from the lens's getText, not from the raw string.
      txt.setText(text);
      ((TextBoxElementInfo) elem.getElementInfo()).setText(txt.getText());
      setHighlight(elem, root);
      setFilters(elem, root);
      return elem;
   }

   /**
    * Read the Highlight group of the text box element and set it to the element.
    */
   private void setHighlight(TextBoxElementDef elem, Element root)
      throws Exception
   {
      NodeList nodes;
      // Only the first HighlightGroup node is read; without one, the element's highlight group is
      // left as it was.
      nodes = Tool.getChildNodesByTagName(root, "HighlightGroup");

      if(nodes.getLength() > 0) {
         Element elem2 = (Element) nodes.item(0);
         HighlightGroupHelper helper = (HighlightGroupHelper)
            ReportHelper.getReportHelper(elem2, reportVersion, reportType);
         elem.setHighlightGroup((HighlightGroup) helper.read(elem2, null));
      }
   }

   /**
    * Read filter of the text box element and set it to the element.
    */
   private void setFilters(TextBoxElementDef elem, Element root)
      throws Exception
   {
      NodeList nodes;

      // A bindingAttr child takes precedence, and the early return keeps the filters and legacy
      // branches from overwriting it.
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
         // The filters child is read by whatever helper getReportHelper picks for it, and the
         // result is cast to BindingAttr.
         elem.setBindingAttr((BindingAttr) ReportHelper.getReportHelper(
            elem2, reportVersion, reportType).read(elem2, elem));
      }
      else {
         // With neither child, the older helper reads filter attributes from the root element
         // itself, and the resulting FilterAttr4_4 is turned into a binding for this element, so
         // each of the three branches sets a binding.
         FilterAttr4_4 oattr = (FilterAttr4_4)
            (new ElementFilterAttrHelper4_4()).read(root, elem);
         elem.setBindingAttr(oattr.createBindingAttr(elem));
      }
   }
}

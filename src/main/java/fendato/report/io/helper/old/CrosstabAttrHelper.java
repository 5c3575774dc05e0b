/*
 * Builds a new CrosstabAttrOld from a legacy crosstab element; the obj argument is not used.
 * Attributes on the root set orders, total and suppression flags, percentage direction and
 * grand-total styling. Formula columns are then read by the inherited readFormulaColumns. Child
 * elements are dispatched by tag: rowHeader and colHeader add headers with per-header colors, font
 * and group-total suppression; sumCol sets the summary column; formula sets the formula;
 * CrosstabGrid builds the border grid. Colors are stored as decimal integers and turned into
 * java.awt.Color.
 */
package fendato.report.io.helper.old;

import fendato.report.StyleFont;
import fendato.report.filter.CrosstabGrid;
import fendato.report.internal.binding.old.CrosstabAttrOld;
import fendato.util.Tool;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CrosstabAttrHelper, convert old crosstab element to crosstabattr format.
 *
 */
public class CrosstabAttrHelper extends FilterAttrHelper4_4 {
   /**
    * Process the conversion.
    */
   public Object read(Element root, Object obj) throws Exception {
      CrosstabAttrOld target = new CrosstabAttrOld();
      readFilterProperties(target, root);
      readFormulaColumns(target, root);

      // A root formula attribute takes precedence over a formula child. When present, it is
      // applied when sumCol is read, and any formula child element is ignored.
      String formula = Tool.getAttribute(root, "formula");
      NodeList nodes = root.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
	 // Text and comment nodes between elements are skipped, since only element tags are
	 // dispatched.
	 if(!(nodes.item(i) instanceof Element)) {
	    continue;
	 }

	 Element elem = (Element) nodes.item(i);

	 if(elem.getTagName().equals("rowHeader")) {
	    readRowHeader(target, elem);
	 }
	 else if(elem.getTagName().equals("colHeader")){
	    readColHeader(target, elem);
	 }
	 else if(elem.getTagName().equals("sumCol")) {
	    // The formula attribute is applied only if a sumCol child exists; without one, only a
	    // formula child element can set the formula.
	    target.setSummaryCol(Tool.getValue(elem));

	    if(formula != null) {
	       target.setFormula(formula);
	    }
	 }
	 else if(elem.getTagName().equals("formula")) {
	    // The formula child is used only when the root has no formula attribute.
	    if(formula == null) {
	       target.setFormula(Tool.getValue(elem));
	    }
	 }
	 else if(elem.getTagName().equals("CrosstabGrid")) {
	    readCrosstabGrid(target, elem);
	 }
      }

      return target;
   }

   //read all local property in filter attr.
   private void readFilterProperties(CrosstabAttrOld target, Element root) {
      String value = null;
      // col order
      if((value = Tool.getAttribute(root, "orderC")) != null) {
	      // Order values must be decimal integers; anything else throws NumberFormatException.
	      target.setColOrder(Integer.parseInt(value));
      }

      // row order
      if((value = Tool.getAttribute(root, "orderR")) != null) {
	 target.setRowOrder(Integer.parseInt(value));
      }

      // keep col header visible
      if((value=Tool.getAttribute(root, "keepHeader")) != null) {
	 // Boolean flags are true only for "true" in any letter case; any other present value sets
	 // false.
	 target.setKeepColHeader(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(root, "fillBlankWith0")) != null) {
	 target.setFillBlankWithZero(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(root, "repeatRowLabels")) != null) {
	 target.setRepeatRowLabels(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(root, "rowTotalOnTop")) != null) {
	 target.setRowTotalOnTop(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(root, "columnTotalOnFirst")) != null) {
	 target.setColumnTotalOnFirst(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(root, "percentageDirection")) != null) {
	 target.setPercentageDirection(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(root, "supRowGrandTotal")) != null) {
	 target.setSuppressRowGrandTotal(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(root, "RowGrandBackground")) != null) {
	 // Grand-total styling is stored under the empty header name "", while per-header styling uses
	 // the header's text. Color(int) takes the value as packed RGB, so "16711680" (0xFF0000) gives
	 // red.
	 target.setRowBackground("", new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(root, "RowGrandForeground")) != null) {
	 target.setRowForeground("", new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(root, "RowGrandFont")) != null) {
	 target.setRowFont("", StyleFont.decode(value));
      }

      if((value = Tool.getAttribute(root, "supColGrandTotal")) != null) {
	 target.setSuppressColumnGrandTotal(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(root, "ColGrandBackground")) != null) {
	 target.setColBackground("", new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(root, "ColGrandForeground")) != null) {
	 target.setColForeground("", new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(root, "ColGrandFont")) != null) {
	 target.setColFont("", StyleFont.decode(value));
      }
   }

   private void readRowHeader(CrosstabAttrOld target, Element root) throws Exception {
      String name = null, value = null;
      // The header's text content is both the header added and the key for the styling set below.
      name = Tool.getValue(root);
      target.addRowHeader(name);

      if((value = Tool.getAttribute(root, "Background")) != null) {
	 target.setRowBackground(name, new Color(Integer.parseInt(value)));
      }

      value = null;

      if((value = Tool.getAttribute(root, "Foreground")) != null) {
	 target.setRowForeground(name, new Color(Integer.parseInt(value)));
      }

      value = null;

      if((value = Tool.getAttribute(root, "Font")) != null) {
	 target.setRowFont(name, StyleFont.decode(value));
      }

      value = null;

      // Group-total suppression is recorded per row header name.
      if((value = Tool.getAttribute(root, "supRowGroupTotal")) != null) {
	 target.setSuppressRowGroupTotal(name, value.equalsIgnoreCase("true"));
      }
   }

   private void readColHeader(CrosstabAttrOld target, Element root) throws Exception {
      String name = null, value = null;
      name = Tool.getValue(root);
      target.addColHeader(name);

      if((value = Tool.getAttribute(root, "Background")) != null) {
	 target.setColBackground(name, new Color(Integer.parseInt(value)));
      }

      value = null;

      if((value = Tool.getAttribute(root, "Foreground")) != null) {
	 target.setColForeground(name, new Color(Integer.parseInt(value)));
      }

      value = null;

      if((value = Tool.getAttribute(root, "Font")) != null) {
	 target.setColFont(name, StyleFont.decode(value));
      }

      value = null;

      // Group-total suppression is recorded per column header name.
      if((value = Tool.getAttribute(root, "supColGroupTotal")) != null) {
	 target.setSuppressColumnGroupTotal(name, value.equalsIgnoreCase("true"));
      }
   }

   private void readCrosstabGrid(CrosstabAttrOld target, Element root) {
      String time, style, color;
      CrosstabGrid grid = new CrosstabGrid();
      NodeList bdrs = Tool.getChildNodesByTagName(root, "Border");

      for(int i = 0; i < bdrs.getLength(); i++) {
	 Element elem = (Element) bdrs.item(i);
	 time = Tool.getAttribute(elem, "type");
	 style = Tool.getAttribute(elem, "style");
	 color = Tool.getAttribute(elem, "color");

	 // Borders lacking a type or a style are skipped entirely, so a color is applied only together
	 // with a border style of the same type.
	 if(time != null && style != null) {
	    int t = Integer.parseInt(time);
	    grid.setBorder(t, Integer.parseInt(style));

	    if(color != null) {
	       grid.setBorderColor(t, new Color(Integer.parseInt(color)));
	    }
	 }
      }

      // The grid is set even when no Border children were found.
      target.setGrid(grid);
   }
}

/*
 * Reads a highlight element into a Highlight, a ColumnHighlight when the type attribute is "table"
 * in any case and otherwise a TextHighlight, and decodes its font and colors from attributes. Each
 * highlightCond child adds its condition, read by the helper registered for that element, to one
 * condition list, which becomes the highlight's condition group.
 */
package fendato.report.io.helper.old;

import fendato.report.StyleFont;
import fendato.report.filter.ColumnHighlight;
import fendato.report.filter.Highlight;
import fendato.report.filter.TextHighlight;
import fendato.report.internal.Util;
import fendato.report.io.helper.HighlightHelper;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;
import fendato.uql.erm.AttributeRef;
import fendato.util.Tool;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 4.4 ReportHelper of Highlight.
 *
 *
 */
public class HighlightHelper4_4 extends HighlightHelper {
   /**
    * Parse a highlight element.
    * @param elem the highlight DOM element.
    * @param obj null.
    * @return a Highlight instance, or null if the element has no name.
    */
   public Object read(Element elem, Object obj) throws Exception {
      String fgStr, bgStr, name = Tool.getAttribute(elem, "name"), fontStr;
      Highlight h = null;

      if(name == null) {
         return null;
      }
      else {
         if(Tool.getAttribute(elem, "type").equalsIgnoreCase("table")) {
            h = new ColumnHighlight();
         }
         else {
            h = new TextHighlight();
         }

         h.setName(name);
      }

      // font
      fontStr = Tool.getAttribute(elem, "font");
      // A missing attribute sets the font or color to null instead of leaving it unset.
      h.setFont(fontStr == null ? null : StyleFont.decode(fontStr));

      // foreground
      fgStr = Tool.getAttribute(elem, "foreground");
      h.setForeground(fgStr == null ? null : Color.decode(fgStr));

      // background
      bgStr = Tool.getAttribute(elem, "background");
      h.setBackground(bgStr == null ? null : Color.decode(bgStr));

      ConditionList clist = new ConditionList();
      NodeList ns = Tool.getChildNodesByTagName(elem, "highlightCond");
      String relation = null;

      for(int i = 0; i < ns.getLength(); i++) {
         elem = (Element)ns.item(i);
         relation = Tool.getAttribute(elem, "relation");
         // A missing or non-integer relation attribute falls back to 0, since the parse exception
         // is swallowed.
         int rl = 0;

         try {
            rl = Integer.parseInt(relation);
         }
         catch(Exception e) {
         }

         NodeList cnodes = Tool.getChildNodesByTagName(elem, "condition");

         // Only the first condition child is read; a highlightCond with none adds nothing, so its
         // relation is dropped too.
         if(cnodes.getLength() > 0) { // should have one
            elem = (Element)cnodes.item(0);

            Condition condition =
               (Condition) ((ConditionHelper) getReportHelper(elem,
                                                              reportVersion,
                                                              reportType)).
               read(elem, null);
            // Each condition goes in at level 0 with an empty attribute reference, followed by a
            // junction carrying its relation, so two conditions give item, junction, item,
            // junction.
            clist.append(new ConditionItem(
               new AttributeRef(null, ""), condition, 0));
            clist.append(new JunctionOperator(rl, 0));
         }
      }

      clist.trim();
      h.setConditionGroup(Util.buildReportConditionList(clist));

      return h;
   }
}

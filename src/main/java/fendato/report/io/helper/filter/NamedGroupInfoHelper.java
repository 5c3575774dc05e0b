package fendato.report.io.helper.filter;

import fendato.report.internal.Util;
import fendato.report.internal.binding.ExpertNamedGroupInfo;
import fendato.report.internal.binding.SimpleNamedGroupInfo;
import fendato.report.io.helper.ReportHelper;
import fendato.uql.ConditionList;
import fendato.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * NamedGroupInfoHelper parses a NamedGroupInfo from an Element.
 *
 */
public class NamedGroupInfoHelper extends ReportHelper {
   public NamedGroupInfoHelper() {
      super();
   }

   /**
    * Read an object form an xml fragment.
    * @param tag the element containing xml definition.
    * @param parent the parent object
    */
   public Object read(Element tag, Object parent) throws Exception {
      String type = Tool.getAttribute(tag,"type");
      // A missing type defaults to 1, so only an explicit 2 selects the simple form; any other
      // number falls to the expert form, and a non-numeric value throws NumberFormatException.
      int namedType = (type == null) ? 1 : Integer.parseInt(type);

      if(namedType == 2) {
        return readSimpleNamedGroupInfo(tag, parent);
      }
      else {
        return readExpertNamedGroupInfo(tag, parent);
      }
   }

   /**
    * Read an object form an xml fragment.
    * @param tag the element containing xml definition.
    * @param parent the parent object
    */
   private Object readExpertNamedGroupInfo(Element tag, Object parent)
      throws Exception
   {
      NodeList props = Tool.getChildNodesByTagName(tag, "namedGroup");
      ExpertNamedGroupInfo op = new ExpertNamedGroupInfo();

      if(props.getLength() > 0) {
         for(int i = 0; i < props.getLength(); i++) {
            Element prop = (Element) props.item(i);

            String name = Tool.getValue(prop);
            // An element with no text still registers its conditions, under the empty name.
            if(name == null){
              name = "";
            }

            NodeList contags = Tool.getChildNodesByTagName(prop, "conditions");

            // Only the first conditions child is parsed; a group with none is skipped and never
            // added.
            if(contags.getLength() > 0) {
               fendato.uql.ConditionList cons = new fendato.uql.ConditionList();
               Element contag = (Element) contags.item(0);
               cons.parseXML(contag);
               // The parsed list is converted to the report form before it is stored; a repeated
               // name presumably replaces the earlier entry.
               op.setGroupCondition(name, Util.buildReportConditionList(cons));
            }
         }
      }

      return op;
   }

   /**
    * Read an object form an xml fragment.
    * @param tag the element containing xml definition.
    * @param parent the parent object
    */
   private Object readSimpleNamedGroupInfo(Element tag, Object parent)
      throws Exception
   {
      NodeList props = Tool.getChildNodesByTagName(tag, "namedGroup");
      SimpleNamedGroupInfo op = new SimpleNamedGroupInfo();

      if(props.getLength() > 0) {
         for(int i = 0; i < props.getLength(); i++) {
            Element prop = (Element) props.item(i);
            String name = Tool.getValue(prop);

            // Unlike the expert form, a group with no text is dropped entirely.
            if(name != null) {
               NodeList values = Tool.getChildNodesByTagName(prop, "value");

               List tvalues = new ArrayList();

               // Values keep document order, and a value element without text adds a null entry.
               for(int j = 0; j < values.getLength(); j++) {
                  Element value = (Element) values.item(j);
                  tvalues.add(Tool.getValue(value));
               }

               op.setGroupValue(name, tvalues);
            }
         }
      }

      return op;
   }
}

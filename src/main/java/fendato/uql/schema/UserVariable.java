package fendato.uql.schema;

import fendato.report.ReportLog;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A user variable describes a variable of a query or report: its name,
 * the label shown when the user is prompted (alias), its type, its
 * default value, whether the user is prompted for it, and the choices
 * offered, either given or read from a choice query (first column the
 * values, second the labels).
 * <p>
 * In XML a variable is written as
 * &lt;variable name="x" alias="X" type="integer" prompt="true"
 * choiceQuery="q"&gt;&lt;value&gt;10&lt;/value&gt;&lt;/variable&gt;.
 */
public class UserVariable implements Serializable, Cloneable {
   /**
    * Create an unnamed variable.
    */
   public UserVariable() {
   }

   /**
    * Create a variable of type string.
    * @param name variable name.
    */
   public UserVariable(String name) {
      this.name = name;
   }

   /**
    * Get the variable name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the variable name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the label of the variable.
    * @return the alias, or the name if no alias is set.
    */
   public String getAlias() {
      // Only null falls back to the name. An empty alias is kept as the label.
      return alias == null ? name : alias;
   }

   /**
    * Set the label of the variable.
    */
   public void setAlias(String alias) {
      this.alias = alias;
   }

   /**
    * Get the type of the variable.
    * @return the type node, a string type if none is set.
    */
   public XTypeNode getTypeNode() {
      // The default string type is made once and kept. It takes the name current at that time, so
      // a later setName does not rename it.
      if(type == null) {
         type = new StringType(name);
      }

      return type;
   }

   /**
    * Set the type of the variable.
    */
   public void setTypeNode(XTypeNode type) {
      this.type = type;
   }

   /**
    * Get the node holding the default value.
    * @return the value node, or null if there is no default.
    */
   public XValueNode getValueNode() {
      return value;
   }

   /**
    * Set the node holding the default value.
    */
   public void setValueNode(XValueNode value) {
      this.value = value;
   }

   /**
    * Set if the variable may be set by the user.
    */
   public void setCustomization(boolean customization) {
      this.customization = customization;
   }

   /**
    * Check if the user is prompted for the variable.
    */
   public boolean isPrompt() {
      return prompt;
   }

   /**
    * Set if the user is prompted for the variable.
    */
   public void setPrompt(boolean prompt) {
      this.prompt = prompt;
   }

   /**
    * Get the name of the query giving the choices.
    */
   public String getChoiceQuery() {
      return choiceQuery;
   }

   /**
    * Get the labels of the choices.
    * @return the labels, or null if the variable has no choices.
    */
   public Object[] getChoices() {
      return choices;
   }

   /**
    * Set the labels of the choices.
    */
   public void setChoices(Object[] choices) {
      this.choices = choices;
   }

   /**
    * Get the values of the choices, in the order of the labels.
    * @return the values, or null if the variable has no choices.
    */
   public Object[] getValues() {
      return values;
   }

   /**
    * Set the values of the choices, in the order of the labels.
    */
   public void setValues(Object[] values) {
      this.values = values;
   }

   /**
    * Read the variable from a variable element.
    */
   public void parseXML(Element elem) throws Exception {
      name = Tool.getAttribute(elem, "name");
      alias = Tool.getAttribute(elem, "alias");
      choiceQuery = Tool.getAttribute(elem, "choiceQuery");

      String str = Tool.getAttribute(elem, "type");

      if(str != null) {
         // An unknown code leaves type null, so getTypeNode later supplies a string type, as the
         // log message says.
         type = XSchema.createPrimitiveType(str);

         if(type == null) {
            ReportLog.print("Invalid variable type, string used: " + str, 3);
         }
      }

      str = Tool.getAttribute(elem, "prompt");
      // An absent prompt attribute gives true, while an absent customization attribute gives
      // false. Any text other than "true", in any case, gives false.
      prompt = str == null || str.equalsIgnoreCase("true");
      str = Tool.getAttribute(elem, "customization");
      customization = str != null && str.equalsIgnoreCase("true");

      // Only the first value child is read. Missing text parses as empty, which the numeric types
      // take as 0.
      NodeList list = Tool.getChildNodesByTagName(elem, "value");

      if(list.getLength() > 0) {
         String text = Tool.getValue(list.item(0));

         // This must follow the type step above, since the value node comes from the type. If the
         // text cannot be parsed, the exception leaves name, alias and type already set.
         value = (XValueNode) getTypeNode().newInstance(false);
         value.setName(name);
         value.parse(text == null ? "" : text);
      }
   }

   /**
    * Write the variable as a variable element.
    */
   public void writeXML(PrintWriter writer) {
      // Prompt is always written, because an absent attribute reads back as true. Choices and
      // values are not written; only the choice query is.
      writer.print("<variable name=\"" + Tool.escape(name) + "\" type=\"" +
         getTypeNode().getType() + "\" prompt=\"" + prompt + "\"");

      if(alias != null) {
         writer.print(" alias=\"" + Tool.escape(alias) + "\"");
      }

      if(choiceQuery != null) {
         writer.print(" choiceQuery=\"" + Tool.escape(choiceQuery) + "\"");
      }

      if(customization) {
         writer.print(" customization=\"true\"");
      }

      writer.println(">");

      if(value != null && value.format() != null) {
         // The value goes in CDATA, so markup characters in it need no escaping.
         writer.println("<value><![CDATA[" + value.format() + "]]></value>");
      }

      writer.println("</variable>");
   }

   /**
    * Make a copy of the variable; the type and choices are shared, the
    * value node is copied.
    */
   public Object clone() {
      try {
         UserVariable var = (UserVariable) super.clone();

         // The value node is copied so a copy's default can change without touching the original.
         // The type and the choice arrays stay shared.
         var.value = value == null ? null : (XValueNode) value.clone();
         return var;
      }
      catch(CloneNotSupportedException ex) {
         // This cannot happen, because the class implements Cloneable.
         return null;
      }
   }

   /**
    * The label of the variable.
    */
   public String toString() {
      return getAlias();
   }

   private String name;
   private String alias;
   private XTypeNode type;
   private XValueNode value;
   /**
    * These defaults match what parseXML sets when the attributes are absent.
    */
   private boolean customization = false;
   private boolean prompt = true;
   private String choiceQuery;
   private Object[] choices;
   private Object[] values;
}

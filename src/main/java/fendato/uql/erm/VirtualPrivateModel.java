package fendato.uql.erm;

import fendato.report.ReportLog;
import fendato.uql.XCubeMember;
import fendato.uql.XDimension;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XSet;
import fendato.uql.jdbc.XTrinaryCondition;
import fendato.uql.jdbc.XUnaryCondition;
import fendato.util.IteratorEnumeration;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * VirtualPrivateModel is a shallow wrapper around a XLogicalModel.
 *
 * <p>The VirtualPrivateModel keeps track of which attributes are hidden
 * from the end user and provides various alterations of the logical model
 * to appear that the hidden attributes are not present.</p>
 */
public class VirtualPrivateModel extends XLogicalModel implements
   Cloneable, Serializable
{
   /**
    * Constructs a VirtualPrivateModel for the parent XLogicalModel.
    * Conditions, hidden attributes and roles will be empty to start.
    *
    * @param parent logical model
    */
   public VirtualPrivateModel(XLogicalModel parent) {
      this(parent, null);
   }

   /**
    * Constructs a VirtualPrivateModel for the parent XLogicalModel with
    * the specified private name.
    *
    * <p>Conditions, hidden attributes and roles will be empty to start.</p>
    *
    * @param parent logical model
    * @param privateName name of the private model
    */
   public VirtualPrivateModel(XLogicalModel parent, String privateName) {
      super();

      this.parent = parent;
      this.privateName = privateName;

      this.conditions = new HashMap();
      this.hiddenAttributes = new HashSet();
      this.roles = new HashSet();
      this.priorityListeners = new ArrayList();

      // listen to parent model for changes
      parent.addDataModelListener(listener);
   }

   /**
    * Changes the parent logical model.
    *
    * @param parent logical model
    */
   void setParent(XLogicalModel parent) {
      // The listener moves from the old parent to the new one; otherwise the old parent's renames
      // and removals would keep changing this model's hidden attributes and conditions.
      this.parent.removeDataModelListener(listener);
      this.parent = parent;
      this.parent.addDataModelListener(listener);
   }

   /**
    * Gets the name of the model.
    *
    * @return model name
    */
   public String getPrivateName() {
      return privateName;
   }

   /**
    * Sets the name of the model.
    *
    * @param name model name
    */
   public void setPrivateName(String name) {
      this.privateName = name;
   }

   /***
    * Gets the parent logical model.
    *
    * @return parent logical model
    */
   public XLogicalModel getParent() {
      return parent;
   }

   /***
    * Adds a role to this private model, if not already present.  If the
    * role is the default role, then it is set to the maximum priority and
    * all other roles are removed.  If the default role is already set, and
    * one of the other roles is added, then the priority is automatically
    * set to the next lowest.
    *
    * @param role role to add
    */
   public void addRole(String role) {
      // The default role is exclusive: adding it raises priority to Integer.MAX_VALUE and drops
      // every other role, so only "{DEFAULT_ROLE}" remains.
      if(role.equals("{DEFAULT_ROLE}")) {
         if(priority != Integer.MAX_VALUE) {
            setPriority(Integer.MAX_VALUE);
         }

         roles.clear();
      }
      else {
         // Adding any ordinary role evicts the default role, and a priority still at
         // Integer.MAX_VALUE drops to Integer.MAX_VALUE - 1, so the maximum stays tied to the
         // default role.
         if(roles.contains("{DEFAULT_ROLE}")) {
            roles.remove("{DEFAULT_ROLE}");

            if(priority == Integer.MAX_VALUE) {
               setPriority(Integer.MAX_VALUE - 1);
            }
         }
      }

      roles.add(role);
   }

   /***
    * Gets an enumeration of the role set.
    *
    * @return enumeration of role strings
    */
   public Enumeration getRoles() {
      return new IteratorEnumeration(roles.iterator());
   }

   /***
    * Gets the number of roles in this role set.
    *
    * @return number of roles
    */
   public int getRoleCount() {
      return roles.size();
   }

   /***
    * Checks if a role is assigned to this private model.
    *
    * @param role role to check
    */
   public boolean isRoleAssigned(String role) {
      return roles.contains(role);
   }

   /***
    * Removes a role from this private model's set.  If that role was the
    * default role and the priority is the maximum, then this private
    * model's priority is set to the next lowest.
    *
    * @param role to remove
    */
   public void removeRole(String role) {
      roles.remove(role);

      // Only removing the default role lowers the priority; the role is dropped before setPriority
      // fires, so listeners see the new role set.
      if(role.equals("{DEFAULT_ROLE}")) {
         if(priority == Integer.MAX_VALUE) {
            setPriority(Integer.MAX_VALUE - 1);
         }
      }
   }

   /***
    * Removes all roles.  This call has the same effect as removing all
    * roles one by one.
    */
   public void removeAllRoles() {
      // The default role is dropped before setPriority so listeners already see it gone; if the
      // priority is below the maximum, the role is simply cleared with the rest and the priority
      // stays.
      if(roles.contains("{DEFAULT_ROLE}")) {
         if(priority == Integer.MAX_VALUE) {
            roles.remove("{DEFAULT_ROLE}");
            setPriority(Integer.MAX_VALUE - 1);
         }
      }

      roles.clear();
   }

   /***
    * Adds conditions to this model.  If conditions with the specified
    * name already exist, they are overwritten.
    *
    * @param conditions conditions to add.
    */
   public void addConditions(VpmConditions conditions) {
      this.conditions.put(conditions.getName(), conditions);
   }

   /***
    * Removes a condition with a specific name from this model.
    *
    * @param name condition name
    */
   public void removeConditions(String name) {
      conditions.remove(name);
   }

   /***
    * Gets all the conditions in this model.
    *
    * @return enumeration of VpmConditions objects
    */
   public Enumeration getAllConditions() {
      return new IteratorEnumeration(conditions.values().iterator());
   }

   /***
    * Gets an enumration of condition names in this model.
    *
    * @return enumeration of condition names (Strings)
    */
   public Enumeration getConditionNames() {
      return new IteratorEnumeration(conditions.keySet().iterator());
   }

   /***
    * Gets a specific condition.
    *
    * @param name name of condition
    */
   public VpmConditions getConditions(String name) {
      return (VpmConditions) conditions.get(name);
   }

   /***
    * Gets all the conditions for an entity in this model
    *
    * @param entity name of entity
    * @return all the conditions for an entity
    */
   public XFilterNode[] getConditionsForEntity(String entity) {
      ArrayList v = new ArrayList();

      for(Iterator it = conditions.values().iterator(); it.hasNext();) {
         VpmConditions c = (VpmConditions) it.next();

         if(c.containsEntity(entity)) {
            v.add(c.getCondition());
         }
      }

      XFilterNode[] result = new XFilterNode[v.size()];
      v.toArray(result);

      return result;
   }

   /***
    * Gets all the names of conditions for an entity in this model
    *
    * @param entity name of entity
    * @return all the names of conditions for an entity
    */
   public String[] getConditionNamesForEntity(String entity) {
      ArrayList v = new ArrayList();

      for(Iterator it = conditions.values().iterator(); it.hasNext();) {
         VpmConditions c = (VpmConditions) it.next();

         if(c.containsEntity(entity)) {
            v.add(c.getName());
         }
      }

      String[] result = new String[v.size()];
      v.toArray(result);

      return result;
   }

   /***
    * Gets the variable names in this VPMs conditions.
    *
    * @return an enumeration of variable names as Strings
    */
   public Enumeration getDefinedVariables() {
      return getVariableNames();
   }

   /***
    * Gets the variable names used by this VPMs conditions.
    *
    * @return an enumeration of variable names as Strings
    */
   public Enumeration getVariableNames() {
      Vector v = new Vector();

      for(Iterator it = conditions.values().iterator(); it.hasNext();) {
         VpmConditions c = (VpmConditions) it.next();
         // getCondition may be null for a set parsed without a Condition element; that falls
         // through every instanceof test and gives no names.
         Enumeration names = getVariableNamesFromConditions(
            c.getCondition()).elements();

         while(names.hasMoreElements()) {
            String name = (String) names.nextElement();

            if(!v.contains(name)) {
               v.add(name);
            }
         }
      }

      return v.elements();
   }

   /**
    * A private method for getting all the variable names from an XFilterNode.
    *
    * @param node XFilterNode to get variable names from
    * @return a Vector of all the variable names found in the XFilterNode
    */
   private Vector getVariableNamesFromConditions(XFilterNode node) {
      Vector v = new Vector();

      if(node instanceof XUnaryCondition) {
         String name = getVariableNameFromExpression(((XUnaryCondition) node).getExpression1());

         if(name != null && !v.contains(name)) {
            v.add(name);
         }
      }
      else if(node instanceof XBinaryCondition) {
         XBinaryCondition bc = (XBinaryCondition) node;

         String name = getVariableNameFromExpression(bc.getExpression1());

         if(name != null && !v.contains(name)) {
            v.add(name);
         }

         name = getVariableNameFromExpression(bc.getExpression2());

         if(name != null && !v.contains(name)) {
            v.add(name);
         }
      }
      else if(node instanceof XTrinaryCondition) {
         XTrinaryCondition tc = (XTrinaryCondition) node;

         String name = getVariableNameFromExpression(tc.getExpression1());

         if(name != null && !v.contains(name)) {
            v.add(name);
         }

         name = getVariableNameFromExpression(tc.getExpression2());

         if(name != null && !v.contains(name)) {
            v.add(name);
         }

         name = getVariableNameFromExpression(tc.getExpression3());

         if(name != null && !v.contains(name)) {
            v.add(name);
         }
      }
      else if(node instanceof XSet) {
         // Nested names are appended without the duplicate check used above, so this Vector may
         // repeat a name; getVariableNames removes duplicates across all condition sets.
         XSet set = (XSet) node;

         for(int i = 0; i < set.getChildCount(); i++) {
            if(set.getChild(i) instanceof XFilterNode) {
               Enumeration names = getVariableNamesFromConditions(
                  (XFilterNode) set.getChild(i)).elements();

               while(names.hasMoreElements()) {
                  v.add(names.nextElement());
               }
            }
         }
      }

      return v;
   }

   /**
    * A private method for getting a variable name, written as $(name),
    * from an expression.
    *
    * @param expression expression to get the variable name from
    * @return the variable name as a String, or null if there is none
    */
   private String getVariableNameFromExpression(XExpression expression) {
      // Only "Other" expressions whose whole value is wrapped as $(...) count as variables;
      // "$(region)" yields "region", and "$()" yields an empty name. The value is cast to String,
      // so a non-String value in an "Other" expression fails here.
      if(expression.getType().equals("Other") &&
         expression.getValue() != null &&
         ((String) expression.getValue()).startsWith("$(") &&
         ((String) expression.getValue()).endsWith(")")) {
         String s = (String) expression.getValue();
         s = s.substring(2, s.length() - 1);
         return s;
      }

      return null;
   }

   /***
    * Gets the number of hidden attributes in the model.
    *
    * @return number of hidden attributes
    */
   public int getHiddenAttributeCount() {
      return hiddenAttributes.size();
   }

   /***
    * Gets an enumeration of the hidden attributes.
    *
    * @return enumeration of AttributeRef objects
    */
   public Enumeration getHiddenAttributes() {
      return new IteratorEnumeration(hiddenAttributes.iterator());
   }

   /***
    * Checks if an attribute is hidden.
    *
    * @param entity name of entity containing the attribute
    * @param attribute name of attribute
    */
   public boolean isHidden(String entity, String attribute) {
      return hiddenAttributes.contains(new AttributeRef(entity, attribute));
   }

   /***
    * Hides (or removes the visibility) of an attribute from the
    * perspective of the model.
    *
    * @param entity name of entity containing the attribute
    * @param attribute name of attribute.
    */
   public void hideAttribute(String entity, String attribute) {
      hiddenAttributes.add(new AttributeRef(entity, attribute));
   }

   /***
    * Shows an attribute.  If the attribute is already visible, then
    * this has no effect.
    *
    * @param entity name of entity containing the attribute
    * @param attribute name of attribute
    */
   public void showAttribute(String entity, String attribute) {
      hiddenAttributes.remove(new AttributeRef(entity, attribute));
   }

   /***
    * Shows all attributes.  This is similar to removing all of the
    * hidden attributes from the set.
    */
   public void showAllAttributes() {
      hiddenAttributes.clear();
   }

   /**
    * Gets the priority of this private model.
    *
    * @return priority of this private model
    */
   public int getPriority() {
      return priority;
   }

   /***
    * Sets the priority of this private model.  The priority can range from
    * 1 to Integer.MAX_VALUE.  If a lower value than 1 is passed in, then it
    * is ignored.
    *
    * @param priority new priority of the model
    */
   public void setPriority(int priority) {
      // The old value is taken before the range check, but a value below 1 returns early, so no
      // event fires and the priority keeps its range of 1 to Integer.MAX_VALUE.
      int old = this.priority;

      if(priority < 1) {
         return;
      }

      this.priority = priority;

      // The event fires even when the new value equals the old one.
      firePriorityChanged(old);
   }

   /***
    * Makes a copy of this VirtualPrivateModel, deep copying the conditions.
    *
    * @return new VirtualPrivateModel object, a copy of this
    */
   public Object clone() {
      // The constructor registers the copy as a listener on the same parent, so both models track
      // the parent's renames and removals.
      VirtualPrivateModel vpm =
         new VirtualPrivateModel(parent, privateName);

      // Conditions are deep-copied so editing one model's condition sets doesn't change the other;
      // roles and hidden attributes hold immutable keys, so a shallow set copy suffices.
      vpm.conditions = (HashMap) Tool.deepCloneMap(conditions);

      vpm.hiddenAttributes = (HashSet) hiddenAttributes.clone();
      // shallow copy of the roles set
      vpm.roles = (HashSet) roles.clone();
      // Assigned directly rather than through setPriority so no priority event fires while
      // building the copy.
      vpm.priority = priority;
      vpm.priorityListeners = new ArrayList();

      // we don't copy the priority listener list, since it references the
      // original.  The constructor already registers the copy as a
      // listener to the parent model

      return vpm;
   }

   /***
    * Checks equality of this VPM to an Object.  The Object must be a
    * VPM, both the parent models must be equal and the private
    * names must be equal.  The other fields don't need to be equal.
    *
    * @param obj Object to test against
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof VirtualPrivateModel)) {
         return false;
      }

      VirtualPrivateModel vpm = (VirtualPrivateModel) obj;

      // Only the private name and parent are compared, so models differing in roles, conditions or
      // hidden attributes are equal. A null private name matches only another null private name.
      return (privateName == null ? vpm.privateName == null :
         privateName.equals(vpm.privateName)) &&
         parent.equals(vpm.parent);
   }

   /**
    * Destructor to make sure it is removed from the parent's listener list.
    */
   protected void finalize() throws Throwable {
      // Unregisters from the parent so it doesn't keep notifying a discarded model.
      parent.removeDataModelListener(listener);

      super.finalize();
   }

   /**
    * Gets the name of the model.
    *
    * @return the model's name
    */
   public String getName() {
      // Name, description, partition, dimensions and measures all come from the parent, so the
      // private model shows the parent's current state.
      return parent.getName();
   }

   /**
    * Gets the description of the model.
    *
    * @return the model's description
    */
   public String getDescription() {
      return parent.getDescription();
   }

   /**
    * Sets the data source partition linked to this model.  This is a complete
    * no-op; the partition is always the partition of the parent.
    *
    * @param partition a partition name
    */
   public void setPartition(String partition) {
   }

   /**
    * Gets the data source partition linked to this model.
    *
    * @return the data source partition
    */
   public String getPartition() {
      return parent.getPartition();
   }

   /**
    * Gets a specific dimension from the model.
    *
    * @param name the dimension name
    * @return the dimension with name <code>name</code>
    */
   public XDimension getDimension(String name) {
      return parent.getDimension(name);
   }

   /**
    * Gets all the dimensions in the model.
    *
    * @return an enumeration of the dimensions in the model
    */
   public Enumeration getDimensions() {
      return parent.getDimensions();
   }

   /**
    * Gets a specific entity from the model.
    *
    * @param name the name of the entity
    * @return the entity with the specified name
    */
   public XEntity getEntity(String name) {
      // Each call returns a fresh filtered copy, so changes to the result never reach this model
      // or its parent.
      return createPrivateEntity(parent.getEntity(name));
   }

   /**
    * Gets all the entities in the model, in an Enumeration.
    *
    * @return an enumertion of all the entities (XEntity) in the model
    */
   public Enumeration getEntities() {
      // Entities are filtered lazily, one per nextElement, against the hidden set as it is at that
      // moment.
      return new EntityEnumeration();
   }

   /**
    * Gets a specific measure from the model.
    *
    * @param name the name of the measure to get
    * @return the measure with the specified name
    */
   public XCubeMember getMeasure(String name) {
      return parent.getMeasure(name);
   }

   /**
    * Gets all the measures in the model.
    *
    * @return an enumeration of all the measures in the model
    */
   public Enumeration getMeasures() {
      return parent.getMeasures();
   }

   /**
    * Adds a dimension to the list of dimensions. This is a complete no-op
    * on the VirtualPrivateModel; all updates should be performed on the parent
    * model.
    *
    * @param dimension the dimension to add
    */
   public void addDimension(XDimension dimension) {
   }

   /**
    * Removes a dimension from the list of dimensions. This is a complete
    * no-op on the VirtualPrivateModel; all updates should be performed on
    * the parent model.
    *
    * @param name the name of the dimension to remove
    */
   public void removeDimension(String name) {
   }

   /**
    * Adds an entity to the logical model. This is a complete
    * no-op on the VirtualPrivateModel; all updates should be performed on the
    * parent model.
    *
    * @param entity the entity to add
    */
   public void addEntity(XEntity entity) {
   }

   /**
    * Removes an entity from the model. This is a complete no-op
    * on the VirtualPrivateModel; all updates should be performed on the parent
    * model.
    *
    * @param name the name of the entity to remove
    */
   public void removeEntity(String name) {
   }

   /**
    * Adds a measure to the list of measures. This is a complete no-op
    * on the VirtualPrivateModel; all updates should be performed on the parent
    * model.
    *
    * @param measure the measure to add
    */
   public void addMeasure(XMeasure measure) {
   }

   /**
    * Removes a measure from the list of measures. This is a complete no-op
    * on the VirtualPrivateModel; all updates should be performed on the parent
    * model.
    *
    * @param name the name of the measure to remove
    */
   public void removeMeasure(String name) {
   }

   /**
    * Adds a listener to the model.  This is a complete no-op on the
    * VirtualPrivateModel; all updates should be performed on the parent model.
    *
    * @param listener a DataModelListener
    */
   public void addDataModelListener(DataModelListener listener) {
   }

   /**
    * Removes a listener from the model.  This is a complete no-op on the
    * VirtualPrivateModel; all updates should be performed on the parent model.
    *
    * @param listener a DataModelListener
    */
   public void removeDataModelListener(DataModelListener listener) {
   }

   /**
    * Adds a PriorityListener to this model.
    *
    * @param listener Listener for priority changes.
    */
   public void addPriorityListener(PriorityListener listener) {
      if(!priorityListeners.contains(listener)) {
         priorityListeners.add(listener);
      }
   }

   /**
    * Removes a PriorityListener from this model.
    *
    * @param listener Listener for priority changes.
    */
   public void removePriorityListener(PriorityListener listener) {
      priorityListeners.remove(listener);
   }

   /**
    * Notify the PriorityListeners of a change to the priority.
    *
    * @param old The original priority.
    */
   private void firePriorityChanged(int old) {
      // The event object is built lazily, so nothing is allocated when there are no listeners, and
      // all listeners share one instance.
      PriorityEvent evt = null;

      for(int i = 0; i < priorityListeners.size(); i++) {
         if(evt == null) {
            evt = new PriorityEvent(this, old);
         }

         ((PriorityListener) priorityListeners.get(i)).priorityChanged(evt);
      }
   }

   /**
    * A private method for creating a "private" version of an entity.
    *
    * @param entity original entity
    * @return a private entity, according to the private model's definitions
    */
   private XEntity createPrivateEntity(XEntity entity) {
      if(entity == null) {
         return null;
      }

      // The parent's entity is cloned so hiding attributes never changes the parent model;
      // listeners are removed so the copy's changes don't reach the original's observers.
      XEntity privateEntity = (XEntity) entity.clone();

      privateEntity.removeAllEntityListeners();

      // Iteration runs over the original entity's attributes while removing from the clone, so
      // removal can't disturb this enumeration.
      for(Enumeration attrs = entity.getAttributes(); attrs.hasMoreElements();) {
         XAttribute attr = (XAttribute) attrs.nextElement();

         if(hiddenAttributes.contains(
            new AttributeRef(entity.getName(), attr.getName()))) {
            privateEntity.removeAttribute(attr.getName());
         }
      }

      return privateEntity;
   }

   /***
    * Writes the attributes, contents, and any sub-objects of this object
    * to an XML file.
    *
    * @param writer PrintWriter object to output the XML to
    */
   protected void writeXML(PrintWriter writer) {
      writer.print("<VirtualPrivateModel name=\"");
      writer.print(Tool.escape(privateName));
      writer.print("\" parent=\"");
      writer.print(Tool.escape(parent.getName()));
      writer.print("\" priority=\"");
      writer.print(priority);
      writer.println("\">");

      for(Iterator it = roles.iterator(); it.hasNext();) {
         String role = (String) it.next();

         writer.print("<Role name=\"");
         writer.print(Tool.escape(role));
         writer.println("\"/>");
      }

      writer.println("<HiddenAttributes>");

      for(Iterator it = hiddenAttributes.iterator(); it.hasNext();) {
         AttributeRef ref = (AttributeRef) it.next();

         ref.writeXML(writer);
      }

      writer.println("</HiddenAttributes>");

      for(Iterator it = conditions.values().iterator(); it.hasNext();) {
         VpmConditions conditions = (VpmConditions) it.next();

         conditions.writeXML(writer);
      }

      writer.println("</VirtualPrivateModel>");
   }

   /**
    * Parses an XML fragment, generally created from a previous call to
    * the writeXML() method.  This method calls all necessary parseXML()
    * methods for inner classes when there are any.
    *
    * @param elem element associated with this class of object
    * @throws DOMException documented exception
    */
   public void parseXML(Element elem) throws DOMException {
      String val;

      // Attributes that are absent leave the current values; a priority that isn't a number is
      // logged and skipped, and one below 1 is ignored by setPriority.
      if((val = Tool.getAttribute(elem, "name")) != null) {
         setPrivateName(val);
      }

      if((val = Tool.getAttribute(elem, "priority")) != null) {
         try {
            setPriority(Integer.parseInt(val));
         }
         catch(NumberFormatException nfe) {
            ReportLog.print(nfe, 3);
         }
      }

      NodeList tmp = Tool.getChildNodesByTagName(elem, "Role");

      // Roles go through addRole, so a stored default role still forces the priority to the
      // maximum and clears roles parsed before it.
      for(int i=0; tmp != null && i < tmp.getLength(); i++) {
         if((val = Tool.getAttribute((Element) tmp.item(i), "name")) != null) {
            addRole(val);
         }
      }

      tmp = Tool.getChildNodesByTagName(elem, "HiddenAttributes");

      if(tmp != null && tmp.getLength() > 0) {
         NodeList children = ((Element) tmp.item(0)).getChildNodes();

         for(int i = 0; i < children.getLength(); i++) {
            if(!(children.item(i) instanceof Element)) {
               continue;
            }

            Element elemAtr = (Element) children.item(i);
            AttributeRef newAttr = null;

            // A "dataRef" element names its own class, defaulting to AttributeRef; a class that
            // can't be created is logged and that element is skipped. A class that isn't an
            // AttributeRef fails at the cast and stops the parse.
            if(elemAtr.getTagName().equals("dataRef")) {
               String classAtr = Tool.getAttribute(elemAtr, "class");

               if(classAtr == null) {
                  classAtr = "fendato.uql.erm.AttributeRef";
               }

               // make a dynamic object that is the same type as that
               // which constructed the XML.
               try {
                  Object objAtr = Class.forName(classAtr).newInstance();

                  newAttr = (AttributeRef) objAtr;
               }
               catch(Exception ex) {
                  ReportLog.print("Class " + classAtr + " not found!", 4);
               }
            }
            else if(elemAtr.getTagName().equals("attributeref")) {
               newAttr = new AttributeRef();
            }

            if(newAttr != null) {
               try {
                  // Any parse failure of a hidden attribute aborts the whole parse, unlike an
                  // unknown class, which is only logged.
                  newAttr.parseXML(elemAtr);
               }
               catch(Exception ex) {
                  throw new RuntimeException("Invalid DataRef tag found");
               }

               hideAttribute(newAttr.getEntity(), newAttr.getAttribute());
            }
         }
      }

      tmp = Tool.getChildNodesByTagName(elem, "VpmConditions");

      // Conditions are keyed by name, so a later VpmConditions with the same name replaces an
      // earlier one.
      for(int i=0; tmp != null && i < tmp.getLength(); i++) {
         VpmConditions c = new VpmConditions();
         c.parseXML((Element) tmp.item(i));
         addConditions(c);
      }
   }

   /**
    * This class provides an Enumeration of the entities in the logical
    * model.
    */
   private class EntityEnumeration implements Enumeration {
      public EntityEnumeration() {
         enum_ = parent.getEntities();
      }

      public boolean hasMoreElements() {
         return enum_.hasMoreElements();
      }

      public Object nextElement() {
         return createPrivateEntity((XEntity) enum_.nextElement());
      }

      /***** private data *****/

      private Enumeration enum_ = null;
   }

   /**
    * The listener to the parent model's modifications.
    */
   private DataModelListener listener = new DataModelListener() {
      public void attributeAdded(DataModelEvent evt) {}

      public void attributeRemoved(DataModelEvent evt) {
         // get rid of hidden attribute
         AttributeRef ref = new AttributeRef(evt.getEntity(), evt.getAttribute());
         hiddenAttributes.remove(ref);
      }

      public void attributeRenamed(DataModelEvent evt) {
         // search for the attribute, rename it if found
         for(Iterator it = hiddenAttributes.iterator(); it.hasNext();) {
            AttributeRef ref = (AttributeRef) it.next();

            if(ref.getEntity().equals(evt.getEntity()) &&
               ref.getAttribute().equals(evt.getOriginalAttribute())) {
               it.remove();
               hiddenAttributes.add(new AttributeRef(
                  evt.getEntity(), evt.getAttribute()));
               break;
            }
         }
      }

      public void entityAdded(DataModelEvent evt) {}

      public void entityRemoved(DataModelEvent evt) {
         // remove the entity from all conditions
         for(Iterator it = conditions.values().iterator(); it.hasNext();) {
            VpmConditions conditions = (VpmConditions) it.next();
            conditions.removeEntity(evt.getEntity());
         }
         // get rid of all hidden attributes that don't apply anymore
         for(Iterator it = hiddenAttributes.iterator(); it.hasNext();) {
            AttributeRef ref = (AttributeRef) it.next();

            if(ref.getEntity().equals(evt.getEntity())) {
               it.remove();
            }
         }
      }

      public void entityRenamed(DataModelEvent evt) {
         // renamed entity in all conditions
         for(Iterator it = conditions.values().iterator(); it.hasNext();) {
            VpmConditions conditions = (VpmConditions) it.next();

            if(conditions.containsEntity(evt.getOriginalEntity())) {
               conditions.removeEntity(evt.getOriginalEntity());
               conditions.addEntity(evt.getEntity());
            }
         }

         // rename entity in all hidden attributes
         ArrayList renamed = new ArrayList();

         for(Iterator it = hiddenAttributes.iterator(); it.hasNext();) {
            AttributeRef ref = (AttributeRef) it.next();

            if(ref.getEntity().equals(evt.getOriginalEntity())) {
               it.remove();
               renamed.add(new AttributeRef(evt.getEntity(), ref.getAttribute()));
            }
         }

         hiddenAttributes.addAll(renamed);
      }
   };

   /***** private data *****/

   private XLogicalModel parent = null; // parent of this privatemodel

   private String privateName = null; // name of this private model

   // key is string of condition name, data is a VpmConditions object
   private HashMap conditions = null;

   // set of attributes that are hidden (AttributeRef objects)
   private HashSet hiddenAttributes = null;

   // set of roles that are attached to this 'private model' (Strings)
   private HashSet roles = null;

   // priority of this model (must have a value of 1 or more), relative
   // to other private models
   private int priority = 1;

   // listeners that should be notified when priority changes
   private ArrayList priorityListeners = null;
}

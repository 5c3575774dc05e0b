package fendato.uql.erm;

import fendato.uql.XCube;
import fendato.uql.XCubeMember;
import fendato.uql.XDimension;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XLogicalModel is a logical model of a data model: the entities (each a
 * group of attributes mapped to columns of the tables of its partition),
 * and the dimensions and measures of the cube it is to an analysis. The
 * model tells its DataModelListeners when entities are added, removed or
 * renamed and when the attributes of its entities change.
 * <p>
 * In XML a model is written as
 * &lt;LogicalModel name="Sales" partition="Sales Tables"&gt;
 * &lt;description&gt;...&lt;/description&gt; &lt;entity&gt;...
 * &lt;Measure&gt;...&lt;/LogicalModel&gt;.
 */
public class XLogicalModel implements XCube, Cloneable, Serializable {
   /**
    * Create an unnamed model.
    */
   public XLogicalModel() {
   }

   /**
    * Create a model.
    * @param name the model name.
    */
   public XLogicalModel(String name) {
      this.name = name;
   }

   /**
    * Get the model name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the model name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the description.
    */
   public String getDescription() {
      return description;
   }

   /**
    * Set the description.
    */
   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * Get the name of the data source of the model.
    */
   public String getDatasource() {
      return datasource;
   }

   /**
    * Set the name of the data source of the model.
    */
   public void setDatasource(String datasource) {
      this.datasource = datasource;
   }

   /**
    * Get the name of the partition (the tables) the model is built on.
    */
   public String getPartition() {
      return partition;
   }

   /**
    * Set the name of the partition the model is built on.
    */
   public void setPartition(String partition) {
      this.partition = partition;
   }

   /**
    * Get a dimension.
    * @return the dimension, or null if the model has no such dimension.
    */
   public XDimension getDimension(String name) {
      for(int i = 0; i < dims.size(); i++) {
         XDimension dim = (XDimension) dims.elementAt(i);

         if(dim.getName().equals(name)) {
            return dim;
         }
      }

      return null;
   }

   /**
    * Get the dimensions (XDimension).
    */
   public Enumeration getDimensions() {
      return dims.elements();
   }

   /**
    * Add a dimension, replacing the dimension of the same name.
    */
   public void addDimension(XDimension dimension) {
      // Removing first means a replaced dimension moves to the end of the list.
      removeDimension(dimension.getName());
      dims.addElement(dimension);
   }

   /**
    * Remove a dimension.
    * @param name the dimension name.
    */
   public void removeDimension(String name) {
      XDimension dim = getDimension(name);

      if(dim != null) {
         dims.removeElement(dim);
      }
   }

   /**
    * Get an entity.
    * @return the entity, or null if the model has no such entity.
    */
   public XEntity getEntity(String name) {
      for(int i = 0; i < entities.size(); i++) {
         XEntity entity = (XEntity) entities.elementAt(i);

         if(entity.getName().equals(name)) {
            return entity;
         }
      }

      return null;
   }

   /**
    * Get the entities (XEntity), in the order they were added.
    */
   public Enumeration getEntities() {
      return entities.elements();
   }

   /**
    * Add an entity, replacing the entity of the same name. The listeners
    * are told of the new entity.
    */
   public void addEntity(XEntity entity) {
      XEntity old = getEntity(entity.getName());

      if(old != null) {
         // The replaced entity stops passing its changes on to this model; the new one takes its
         // position.
         old.removeEntityListener(entityListener);
         entities.setElementAt(entity, entities.indexOf(old));
      }
      else {
         entities.addElement(entity);
      }

      // addEntityListener skips a listener it already holds, so adding the same entity twice
      // registers it once.
      entity.addEntityListener(entityListener);

      // Replacing an entity sends no entityAdded event.
      if(old == null) {
         DataModelEvent evt = new DataModelEvent(this, entity.getName(),
                                                 entity.getName());

         for(int i = 0; i < listeners.size(); i++) {
            ((DataModelListener) listeners.elementAt(i)).entityAdded(evt);
         }
      }
   }

   /**
    * Remove an entity. The listeners are told of the removal.
    * @param name the entity name.
    */
   public void removeEntity(String name) {
      XEntity entity = getEntity(name);

      if(entity == null) {
         return;
      }

      // Detach first, so the removed entity's later changes no longer reach this model's
      // listeners.
      entity.removeEntityListener(entityListener);
      entities.removeElement(entity);

      DataModelEvent evt = new DataModelEvent(this, name, name);

      for(int i = 0; i < listeners.size(); i++) {
         ((DataModelListener) listeners.elementAt(i)).entityRemoved(evt);
      }
   }

   /**
    * Get a measure.
    * @return the measure, or null if the model has no such measure.
    */
   public XCubeMember getMeasure(String name) {
      for(int i = 0; i < measures.size(); i++) {
         XMeasure measure = (XMeasure) measures.elementAt(i);

         if(measure.getName().equals(name)) {
            return measure;
         }
      }

      return null;
   }

   /**
    * Get the measures (XMeasure).
    */
   public Enumeration getMeasures() {
      return measures.elements();
   }

   /**
    * Add a measure, replacing the measure of the same name.
    */
   public void addMeasure(XMeasure measure) {
      removeMeasure(measure.getName());
      measures.addElement(measure);
   }

   /**
    * Remove a measure.
    * @param name the measure name.
    */
   public void removeMeasure(String name) {
      XCubeMember measure = getMeasure(name);

      if(measure != null) {
         measures.removeElement(measure);
      }
   }

   /**
    * Add a listener told of the changes of the entities of the model.
    */
   public void addDataModelListener(DataModelListener listener) {
      if(!listeners.contains(listener)) {
         listeners.addElement(listener);
      }
   }

   /**
    * Remove a listener.
    */
   public void removeDataModelListener(DataModelListener listener) {
      listeners.removeElement(listener);
   }

   /**
    * Make a copy of the model with copies of its entities and measures;
    * the dimensions are shared. The copy has no listeners.
    */
   public Object clone() {
      // Built with new rather than super.clone, so the copy gets its own listener list and its own
      // EntityListener, which passes events to the copy's listeners rather than the original's.
      XLogicalModel model = new XLogicalModel(name);

      model.description = description;
      model.datasource = datasource;
      model.partition = partition;
      // A new Vector, but the dimensions in it are the same objects as in this model.
      model.dims = (Vector) dims.clone();

      for(int i = 0; i < entities.size(); i++) {
         XEntity entity = (XEntity) ((XEntity) entities.elementAt(i)).clone();

         // The cloned entity still lists this model's EntityListener; clearing it keeps changes to
         // the copy from reaching this model's listeners. addEntity then attaches the copy's own.
         entity.removeAllEntityListeners();
         model.addEntity(entity);
      }

      for(int i = 0; i < measures.size(); i++) {
         model.measures.addElement(((XMeasure) measures.elementAt(i)).clone());
      }

      return model;
   }

   /**
    * Two logical models are equal when they are of the same class and
    * have the same name.
    */
   public boolean equals(Object obj) {
      // getClass rather than instanceof, so a subclass instance is never equal to an
      // XLogicalModel.
      if(obj == null || obj.getClass() != getClass()) {
         return false;
      }

      String oname = ((XLogicalModel) obj).getName();

      return getName() == null ? oname == null : getName().equals(oname);
   }

   public int hashCode() {
      // Matches equals: only the name counts, and a null name hashes to 0. A model renamed while
      // in a hash set changes its hash.
      return getName() == null ? 0 : getName().hashCode();
   }

   /**
    * Write the LogicalModel element.
    */
   protected void writeXML(PrintWriter writer) {
      writer.print("<LogicalModel name=\"" + Tool.escape(name) + "\"");

      if(partition != null) {
         writer.print(" partition=\"" + Tool.escape(partition) + "\"");
      }

      if(datasource != null) {
         writer.print(" datasource=\"" + Tool.escape(datasource) + "\"");
      }

      writer.println(">");

      if(description != null) {
         writer.println("<description><![CDATA[" + description +
            "]]></description>");
      }

      for(int i = 0; i < entities.size(); i++) {
         ((XEntity) entities.elementAt(i)).writeXML(writer);
      }

      for(int i = 0; i < measures.size(); i++) {
         ((XMeasure) measures.elementAt(i)).writeXML(writer);
      }

      writer.println("</LogicalModel>");
   }

   /**
    * Read the LogicalModel element.
    */
   public void parseXML(Element elem) throws DOMException {
      name = Tool.getAttribute(elem, "name");
      partition = Tool.getAttribute(elem, "partition");
      datasource = Tool.getAttribute(elem, "datasource");

      NodeList list = Tool.getChildNodesByTagName(elem, "description");

      if(list != null && list.getLength() > 0) {
         description = Tool.getValue(list.item(0));
      }

      list = Tool.getChildNodesByTagName(elem, "entity");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XEntity entity = new XEntity();

         entity.parseXML((Element) list.item(i));
         // addEntity attaches the EntityListener and tells any listeners already added of each
         // entity.
         addEntity(entity);
      }

      list = Tool.getChildNodesByTagName(elem, "Measure");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XMeasure measure = new XMeasure();

         measure.parseXML((Element) list.item(i));
         addMeasure(measure);
      }
   }

   /**
    * Passes the changes of the entities on to the listeners of the model.
    */
   private class EntityListener implements DataModelListener, Serializable {
      /**
       * The inner class reads the outer model's listener list when each event comes, so listeners
       * added later are told too.
       */
      public void attributeAdded(DataModelEvent evt) {
         for(int i = 0; i < listeners.size(); i++) {
            ((DataModelListener) listeners.elementAt(i)).attributeAdded(evt);
         }
      }

      public void attributeRemoved(DataModelEvent evt) {
         for(int i = 0; i < listeners.size(); i++) {
            ((DataModelListener) listeners.elementAt(i)).attributeRemoved(evt);
         }
      }

      public void attributeRenamed(DataModelEvent evt) {
         for(int i = 0; i < listeners.size(); i++) {
            ((DataModelListener) listeners.elementAt(i)).attributeRenamed(evt);
         }
      }

      /**
       * Entities send no entityAdded or entityRemoved events; the model sends these itself from
       * addEntity and removeEntity.
       */
      public void entityAdded(DataModelEvent evt) {
      }

      public void entityRemoved(DataModelEvent evt) {
      }

      public void entityRenamed(DataModelEvent evt) {
         for(int i = 0; i < listeners.size(); i++) {
            ((DataModelListener) listeners.elementAt(i)).entityRenamed(evt);
         }
      }
   }

   private String name;
   private String description;
   private String datasource;
   private String partition;
   private Vector dims = new Vector(); // XDimension
   private Vector entities = new Vector(); // XEntity
   private Vector measures = new Vector(); // XMeasure
   private Vector listeners = new Vector(); // DataModelListener
   /**
    * One listener per model, detached from an entity when it is replaced or removed.
    */
   private DataModelListener entityListener = new EntityListener();
}

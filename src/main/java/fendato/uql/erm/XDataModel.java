package fendato.uql.erm;

import fendato.uql.XCube;
import fendato.uql.XDomain;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XDataModel is the data model of a JDBC data source: its partitions (the
 * sets of tables), the relationships between the tables, the logical
 * models built on the partitions and the virtual private models of the
 * logical models. It is the domain of the data source, its logical models
 * the cubes.
 * <p>
 * In XML a data model is written as &lt;DataModel datasource="ds"&gt;
 * holding partition, relationship, LogicalModel and VirtualPrivateModel
 * elements.
 */
public class XDataModel implements XDomain, Cloneable, Serializable {
   /**
    * Create an empty data model.
    * @param datasource the name of the data source.
    */
   public XDataModel(String datasource) {
      this.datasource = datasource;
   }

   /**
    * Get the name of the data source.
    */
   public String getDatasource() {
      return datasource;
   }

   /**
    * Get a logical model as a cube.
    */
   public XCube getCube(String name) {
      return getLogicalModel(name);
   }

   /**
    * Get the logical models as cubes.
    */
   public Enumeration getCubes() {
      return lmodels.elements();
   }

   /**
    * Add a logical model, replacing the model of the same name.
    */
   public void addLogicalModel(XLogicalModel model) {
      lmodels.put(model.getName(), model);
   }

   /**
    * Get a logical model.
    * @return the model, or null if there is no model of the name.
    */
   public XLogicalModel getLogicalModel(String name) {
      return name == null ? null : (XLogicalModel) lmodels.get(name);
   }

   /**
    * Get the names of the logical models.
    */
   public Enumeration getLogicalModelNames() {
      return lmodels.keys();
   }

   /**
    * Remove a logical model with its virtual private models.
    * @param name the model name.
    */
   public void removeLogicalModel(String name) {
      lmodels.remove(name);

      for(int i = vpms.size() - 1; i >= 0; i--) {
         if(getVPM(i).getParent().getName().equals(name)) {
            vpms.removeElementAt(i);
         }
      }
   }

   /**
    * Rename a logical model. Its virtual private models stay with it.
    * @param oname the model name.
    * @param nname the new name.
    */
   public void renameLogicalModel(String oname, String nname) {
      XLogicalModel model = (XLogicalModel) lmodels.remove(oname);

      if(model != null) {
         model.setName(nname);
         lmodels.put(nname, model);
      }
   }

   /**
    * Put an edited logical model in place of the model of its name. The
    * virtual private models of the replaced model are moved to it.
    */
   public void updateLogicalModel(XLogicalModel model) {
      XLogicalModel old = (XLogicalModel) lmodels.put(model.getName(), model);

      for(int i = 0; old != null && old != model && i < vpms.size(); i++) {
         if(getVPM(i).getParent() == old) {
            getVPM(i).setParent(model);
         }
      }
   }

   /**
    * Add a relationship between two tables.
    */
   public void addRelationship(XRelationship relationship) {
      relationships.addElement(relationship);
   }

   /**
    * Get the relationships (XRelationship).
    */
   public Enumeration getRelationships() {
      return relationships.elements();
   }

   /**
    * Add a partition, replacing the partition of the same name.
    */
   public void addPartition(XPartition partition) {
      partitions.put(partition.getName(), partition);
   }

   /**
    * Get a partition.
    * @return the partition, or null if there is no partition of the name.
    */
   public XPartition getPartition(String name) {
      return name == null ? null : (XPartition) partitions.get(name);
   }

   /**
    * Get the number of partitions.
    */
   public int getPartitionCount() {
      return partitions.size();
   }

   /**
    * Remove a partition.
    * @param name the partition name.
    */
   public void removePartition(String name) {
      partitions.remove(name);
   }

   /**
    * Rename a partition; the logical models built on it follow.
    * @param oname the partition name.
    * @param nname the new name.
    */
   public void renamePartition(String oname, String nname) {
      XPartition partition = (XPartition) partitions.remove(oname);

      if(partition == null) {
         return;
      }

      partition.setName(nname);
      partitions.put(nname, partition);

      for(Enumeration e = lmodels.elements(); e.hasMoreElements();) {
         XLogicalModel model = (XLogicalModel) e.nextElement();

         if(oname.equals(model.getPartition())) {
            model.setPartition(nname);
         }
      }
   }

   /**
    * Add a virtual private model, replacing the model of the same logical
    * model and private name.
    */
   public void addVirtualPrivateModel(VirtualPrivateModel vpm) {
      addVirtualPrivateModel(vpm, false);
   }

   /**
    * Add a virtual private model.
    * @param vpm the private model.
    * @param rename true to give the model a private name of its own when
    * its logical model already has a private model of the name ("name1",
    * "name2", ...), false to replace that model.
    */
   public void addVirtualPrivateModel(VirtualPrivateModel vpm, boolean rename)
   {
      String lmodel = vpm.getParent().getName();
      String pname = vpm.getPrivateName();

      if(rename) {
         for(int i = 1; getVirtualPrivateModel(lmodel, pname) != null; i++) {
            pname = vpm.getPrivateName() + i;
         }

         vpm.setPrivateName(pname);
      }
      else {
         VirtualPrivateModel old = getVirtualPrivateModel(lmodel, pname);

         if(old != null) {
            vpms.removeElement(old);
         }
      }

      vpms.addElement(vpm);
   }

   /**
    * Remove a virtual private model.
    */
   public void removeVirtualPrivateModel(VirtualPrivateModel vpm) {
      vpms.removeElement(vpm);
   }

   /**
    * Get a virtual private model.
    * @param lmodel the name of its logical model.
    * @param pname the private name.
    * @return the private model, or null if there is none.
    */
   public VirtualPrivateModel getVirtualPrivateModel(String lmodel,
                                                     String pname) {
      for(int i = 0; i < vpms.size(); i++) {
         VirtualPrivateModel vpm = getVPM(i);

         if(vpm.getParent().getName().equals(lmodel) &&
            (pname == null ? vpm.getPrivateName() == null :
             pname.equals(vpm.getPrivateName())))
         {
            return vpm;
         }
      }

      return null;
   }

   /**
    * Read the DataModel element.
    */
   public void parseXML(Element elem) throws Exception {
      NodeList list = Tool.getChildNodesByTagName(elem, "partition");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XPartition partition = new XPartition();

         partition.parseXML((Element) list.item(i));
         addPartition(partition);
      }

      list = Tool.getChildNodesByTagName(elem, "relationship");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XRelationship relationship = new XRelationship();

         relationship.parseXML((Element) list.item(i));
         addRelationship(relationship);
      }

      list = Tool.getChildNodesByTagName(elem, "LogicalModel");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XLogicalModel model = new XLogicalModel();

         model.parseXML((Element) list.item(i));
         addLogicalModel(model);
      }

      // private models come after the logical models they refer to
      list = Tool.getChildNodesByTagName(elem, "VirtualPrivateModel");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         Element node = (Element) list.item(i);
         XLogicalModel parent =
            getLogicalModel(Tool.getAttribute(node, "parent"));

         if(parent == null) {
            throw new Exception("Logical model of private model not found: " +
               Tool.getAttribute(node, "parent"));
         }

         VirtualPrivateModel vpm = new VirtualPrivateModel(parent);

         vpm.parseXML(node);
         addVirtualPrivateModel(vpm);
      }
   }

   /**
    * Write the DataModel element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<DataModel datasource=\"" + Tool.escape(datasource) +
         "\">");

      for(Enumeration e = partitions.elements(); e.hasMoreElements();) {
         ((XPartition) e.nextElement()).writeXML(writer);
      }

      for(int i = 0; i < relationships.size(); i++) {
         ((XRelationship) relationships.elementAt(i)).writeXML(writer);
      }

      for(Enumeration e = lmodels.elements(); e.hasMoreElements();) {
         ((XLogicalModel) e.nextElement()).writeXML(writer);
      }

      for(int i = 0; i < vpms.size(); i++) {
         getVPM(i).writeXML(writer);
      }

      writer.println("</DataModel>");
   }

   /**
    * Make a copy of the data model: copies of its partitions,
    * relationships and logical models, and copies of the private models
    * on the copied logical models.
    */
   public Object clone() {
      XDataModel model = new XDataModel(datasource);

      for(Enumeration e = partitions.elements(); e.hasMoreElements();) {
         model.addPartition((XPartition) ((XPartition) e.nextElement()).clone());
      }

      for(int i = 0; i < relationships.size(); i++) {
         model.addRelationship((XRelationship)
            ((XRelationship) relationships.elementAt(i)).clone());
      }

      for(Enumeration e = lmodels.elements(); e.hasMoreElements();) {
         model.addLogicalModel((XLogicalModel)
            ((XLogicalModel) e.nextElement()).clone());
      }

      for(int i = 0; i < vpms.size(); i++) {
         VirtualPrivateModel vpm = (VirtualPrivateModel) getVPM(i).clone();

         vpm.setParent(model.getLogicalModel(vpm.getParent().getName()));
         model.vpms.addElement(vpm);
      }

      return model;
   }

   /**
    * Get a virtual private model by its position.
    */
   private VirtualPrivateModel getVPM(int idx) {
      return (VirtualPrivateModel) vpms.elementAt(idx);
   }

   private String datasource;
   private Hashtable partitions = new Hashtable(); // name -> XPartition
   private Vector relationships = new Vector(); // XRelationship
   private Hashtable lmodels = new Hashtable(); // name -> XLogicalModel
   private Vector vpms = new Vector(); // VirtualPrivateModel
}

package fendato.uql.erm;

import fendato.report.ReportLog;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XJoin;
import fendato.uql.jdbc.XSet;
import fendato.uql.jdbc.XTrinaryCondition;
import fendato.uql.jdbc.XUnaryCondition;
import fendato.util.IteratorEnumeration;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***
 * VpmConditions is a VirtualPrivateModel helper class that keeps
 * track of which entities are involved in a set of conditions and
 * keeps those conditions in an internal XFilterNode representation.
 * Each VPM keeps a map of the VpmConditions with a key of the
 * name of the condition set.  A VPM's internal map of
 * condition sets is initially empty.
 */
public class VpmConditions implements Cloneable {
   /**
    * This method is used to create an empty VpmConditions object prior
    * to calling parseXML().
    */
   VpmConditions() {
   }

   /***
    * Constructs a VpmConditions object with a specified name.
    */
   public VpmConditions(String name) {
      this.name = name;
   }

   // Pre: nm is the string for the new name of this condition set
   /***
    * Sets the name of this condition set.
    */
   public void setName(String nm) {
      this.name = nm;
   }

   // Post: the name of this condition set
   /***
    * Accessor for the name of the condition set.
    */
   public String getName() {
      return name;
   }

   // Pre: entity is the name of the entity to be added to condition set
   // Post: adds an entity to the condition set; else no affects, if
   //       class contains the entity passed.
   /**
    * Adds an entity to this list of entities in this set of conditions.
    * <UL><CODE><B>PRECONDITION:</B> entity != null</CODE></UL>
    * <UL><CODE><B>POSTCONDITION:</B> self.containsEntity(entity) == true</CODE></UL>
    */
   public void addEntity(String entity) {
      // Entities are kept as a list without duplicates, so adding the same name twice has no
      // effect and the order of first insertion is kept.
      if(!entities.contains(entity)) {
         entities.add(entity);
      }
   }

   // Pre: entity is the name of the entity to be removed of condition set
   // Post: removes an entity from the condition set; else no affects, if
   //       class does NOT contain the entity passed.
   /**
    * Removes an entity from the list of entities in this set of conditions.
    * <UL><CODE><B>POSTCONDITION:</B> self.containsEntity(entity) == false</CODE></UL>
    */
   public void removeEntity(String entity) {
      entities.remove(entity);
   }

   /**
    * Removes all entities from this set of conditions.
    */
   public void removeAllEntities() {
      entities.clear();
   }

   /**
    * Gets the number of entities in this set of conditions.
    *
    * @return number of entities in this condition set
    */
   public int getEntityCount() {
      return entities.size();
   }

   // Pre: no precondition
   // Post: an Enumeration of entities (Strings) in the condition set,
   //       stored as Strings
   /***
    * Accessor for an Enumreation of entities.
    */
   public Enumeration getEntities() {
      return new IteratorEnumeration(entities.iterator());
   }
   /**
    * Return true if this condition set contains the specified entity.
    *
    * @param entity an entity reference.
    * @return true if the condition set uses the entity, false otherwise.
    */
   public boolean containsEntity(String entity) {
      return entities.contains(entity);
   }
   // Pre: nd is the new Conditions (as an XFilterNode) to be added to
   //      this set
   // Post: the internal XFilterNode is set to nd
   /***
    * Sets the root node of the condition set.
    */
   public void setCondition(XFilterNode nd) {
      this.condition = nd;
   }

   // Pre: no precondition
   // Post: an XFilterNode object as the root to the query for this set
   /***
    * Accessor for the root XFilterNode of this set of conditions.
    */
   public XFilterNode getCondition() {
      return condition;
   }

   /***
    * Returns a copy of the Conditions object with its own entity list.
    */
   public Object clone() {
      VpmConditions c = null;

      try {
         c = (VpmConditions) super.clone();
         // The entity list is copied so the clone's entity edits stay separate; the condition node
         // is still shared with the original.
         c.entities = (ArrayList) entities.clone();
      }
      catch(CloneNotSupportedException e) {
         ReportLog.print(e, 4);
      }

      return c;
   }

   /***
    * Writes the attributes, contents, and any sub-objects of this object
    * to an XML file.
    *
    * @param writer PrintWriter object to output the XML to
    */
   protected void writeXML(PrintWriter writer) {
      writer.print("<VpmConditions name=\"");
      writer.print(getName());
      writer.println("\">");

      for(Enumeration en = getEntities();en.hasMoreElements();) {
         writer.print("<Entity name=\"");
         writer.print((String) en.nextElement());
         writer.println("\"/>");
      }

      writer.println("<Condition>");

      if(getCondition() != null) {
         getCondition().writeXML(writer);
      }

      writer.println("</Condition>");
      writer.println("</VpmConditions>");
   }

   /**
    * Parses an XML fragment, generally created from a previous call to
    * the writeXML() method.  This method calls all necessary parseXML()
    * methods for inner classes when there are any.
    *
    * @param elem element associated with this class of object
    * @throws DOMException documented exception
    */
   protected void parseXML(Element elem) throws DOMException {
      // The name is set even when the attribute is absent.
      setName(Tool.getAttribute(elem, "name"));
      NodeList tmp = Tool.getChildNodesByTagName(elem, "Entity");

      for(int i=0; tmp != null && i < tmp.getLength(); i++) {
         addEntity(Tool.getAttribute((Element) tmp.item(i), "name"));
      }

      tmp = Tool.getChildNodesByTagName(elem, "Condition");

      if(tmp != null && tmp.getLength() > 0) {
         NodeList tmpNc = ((Element) tmp.item(0)).getChildNodes();

         // Each recognised child replaces the previous condition, so only the last one is kept;
         // unknown tags are skipped silently.
         for(int j=0; tmpNc != null && j<tmpNc.getLength();j++) {
            XFilterNode tmpFilterNode = null;
            Node tmpNode = tmpNc.item(j);

            if(tmpNode.getNodeType() != Node.ELEMENT_NODE) {
               continue;
            }

            Element tmpElem = (Element) tmpNode;

            if(tmpElem.getTagName().equals("XSet")) {
               tmpFilterNode = new XSet();
            }
            else if(tmpElem.getTagName().equals("XJoin")) {
               tmpFilterNode = new XJoin();
            }
            else if(tmpElem.getTagName().equals("XUnaryCondition")) {
               tmpFilterNode = new XUnaryCondition();
            }
            else if(tmpElem.getTagName().equals("XBinaryCondition")) {
               tmpFilterNode = new XBinaryCondition();
            }
            else if(tmpElem.getTagName().equals("XTrinaryCondition")) {
               tmpFilterNode = new XTrinaryCondition();
            }

            if(tmpFilterNode != null) {
               try {
                  tmpFilterNode.parseXML(tmpElem);
                  setCondition(tmpFilterNode);
               }
               catch(DOMException dex) {
                  // rethrow DOM errors unchanged
                  throw dex;
               }
               catch(Exception jex) {
                  ReportLog.print(jex, 4);
                  throw new DOMException(DOMException.SYNTAX_ERR,
                                         jex.getMessage());
               }
            }
         }
      }
   }

   /***** Private Data *****/

   private String name = null;
   private ArrayList entities = new ArrayList();
   private XFilterNode condition = null;
}

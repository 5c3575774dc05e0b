package fendato.uql.erm;

import fendato.uql.XCubeMember;
import fendato.uql.schema.XSchema;

import java.io.Serializable;

/**
 * ERMCubeMember is a cube member of a logical model: a named piece of data
 * of a data type, refering to its data (an attribute or an expression)
 * through a DataRef.
 */
public class ERMCubeMember implements XCubeMember, Cloneable, Serializable {
   /**
    * Create an unnamed member.
    */
   public ERMCubeMember() {
   }

   /**
    * Create a member.
    * @param name the member name.
    */
   public ERMCubeMember(String name) {
      this.name = name;
   }

   /**
    * Get the member name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the member name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the data type of the member, an XSchema type code.
    */
   public String getType() {
      return type;
   }

   /**
    * Set the data type of the member.
    */
   public void setType(String type) {
      this.type = type;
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
    * Get the data the member refers to.
    */
   public DataRef getDataRef() {
      return ref;
   }

   /**
    * Set the data the member refers to.
    */
   public void setDataRef(DataRef ref) {
      this.ref = ref;
   }

   /**
    * Make a copy of the member with its own data ref.
    */
   public Object clone() {
      try {
         ERMCubeMember member = (ERMCubeMember) super.clone();

         // The data ref is cloned too, so editing the copy's ref leaves the original's ref
         // unchanged. A null ref stays null. Name, type and description are strings and are
         // shared.
         member.ref = ref == null ? null : (DataRef) ref.clone();
         return member;
      }
      catch(CloneNotSupportedException ex) {
         // Not reached, since this class implements Cloneable.
         return null;
      }
   }

   private String name;
   /**
    * A member never given a type reads as a string.
    */
   private String type = XSchema.STRING;
   private String description;
   private DataRef ref;
}

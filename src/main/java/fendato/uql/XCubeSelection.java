package fendato.uql;

import fendato.uql.erm.DataRef;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A cube selection asks a cube for measures by dimensions: the dimensions
 * to group by, the measures and calculated measures to compute, and for
 * each dimension a member path (a value at each of some levels) that
 * narrows the members taken. A drill-through selection asks for the
 * detail rows instead of the grouped values.
 */
public class XCubeSelection extends XDynamicQuery {
   /**
    * The member path of a dimension: the value taken at each level.
    */
   public static class MemberPath implements Serializable {
      /**
       * Narrow the members to a value at a level.
       */
      public void addElement(String level, Object value) {
         // levels and values are parallel: the value at index i belongs to the level at index i.
         levels.addElement(level);
         values.addElement(value);
      }

      private Vector levels = new Vector();
      private Vector values = new Vector();
   }

   /**
    * Create an empty selection.
    */
   public XCubeSelection() {
      // Every cube selection has query type "cube".
      super("cube");
   }

   /**
    * Set the cube name.
    */
   public void setCube(String cube) {
      this.cube = cube;
   }

   /**
    * Add a dimension to group by.
    */
   public void addDimension(String name) {
      dimensions.addElement(name);
   }

   /**
    * Add a measure.
    */
   public void addMeasure(String name) {
      measures.addElement(name);
   }

   /**
    * Remove a measure.
    */
   public void removeMeasure(String name) {
      // Only the first equal name is removed.
      measures.removeElement(name);
   }

   /**
    * Add a calculated measure, a formula over the measures.
    */
   public void addCalculatedMeasure(DataRef formula) {
      calcs.addElement(formula);
   }

   /**
    * Remove the calculated measure of the name of a measure ref.
    */
   public void removeCalculatedMeasure(DataRef ref) {
      // Walking backwards keeps a removal from skipping the next element. Every formula with the
      // same name is removed.
      for(int i = calcs.size() - 1; i >= 0; i--) {
         if(((DataRef) calcs.elementAt(i)).getName().equals(ref.getName())) {
            calcs.removeElementAt(i);
         }
      }
   }

   /**
    * Get the member path of a dimension, created when first asked for.
    */
   public MemberPath getPath(String dimension) {
      // The new path is stored before it is returned, so values added to it later stay in the
      // selection. Asking for a path therefore leaves an empty path behind.
      MemberPath path = (MemberPath) paths.get(dimension);

      if(path == null) {
         path = new MemberPath();
         paths.put(dimension, path);
      }

      return path;
   }

   /**
    * Set if the detail rows are asked for.
    */
   public void setDrillThrough(boolean drill) {
      this.drill = drill;
   }

   private String cube;
   private Vector dimensions = new Vector();
   private Vector measures = new Vector();
   private Vector calcs = new Vector();
   private Hashtable paths = new Hashtable();
   private boolean drill = false;
}

package fendato.uql;

import java.util.Enumeration;

/**
 * A cube: the dimensions and measures an analysis runs on.
 */
public interface XCube {
   /**
    * Get the cube name.
    */
   public String getName();

   /**
    * Get a dimension.
    * @return the dimension, or null if the cube has no such dimension.
    */
   public XDimension getDimension(String name);

   /**
    * Get all dimensions (XDimension).
    */
   public Enumeration getDimensions();

   /**
    * Get a measure.
    * @return the measure, or null if the cube has no such measure.
    */
   public XCubeMember getMeasure(String name);

   /**
    * Get all measures (XCubeMember).
    */
   public Enumeration getMeasures();
}

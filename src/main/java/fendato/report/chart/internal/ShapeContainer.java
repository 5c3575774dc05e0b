package fendato.report.chart.internal;

import fendato.report.ReportLog;

import java.awt.Point;
import java.awt.Shape;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * ShapeContainer stores a set of shapes with associated integer id
 * (row and column) and provides functionality to locate a shape containing
 * the query point.
 */
public class ShapeContainer implements Cloneable, Serializable {
   /**
    * Constructor.
    */
   public ShapeContainer() {
      this.shapes = new HashMap();
   }

   /**
    * Get all shapes associated with the specified id.
    */
	public Shape[] getShapes(int row, int col) {
		// Point has value equality, so a new Point with the same row and column finds the existing
		// entry.
		Point id = new Point(row, col);
		HashSet a = (HashSet)shapes.get(id);
		
		if(a == null) {
			return new Shape[0];
		}
		
		// Returns a fresh array, so callers can change it without touching the stored set. Shapes
		// are stored in a HashSet, so the order is not defined.
		Shape[] shapes = new Shape[a.size()];
		a.toArray(shapes);
		
		return shapes;
	}
	
   /**
    * Add the specified shape with the associated id.
    * @param row the row of the id associated with the shape.
    * @param col the column of the id associated with the shape.
    * @param shape the shape to add.
    */
   public void addShape(int row, int col, Shape shape) {
   	Point id = new Point(row, col);
   	HashSet a = (HashSet)shapes.get(id);
   	
   	if(a == null) {
   		a = new HashSet();
   		shapes.put(id, a);
   	}
   	
      a.add(shape);
   }

   /**
    * Find the point of the shape that contains the query point.
    * @param qx the x coordinate of the query point.
    * @param qy the y coordinate of the query point.
    * @return point with row, column of shape if found;
    * null if no shapes contain the query point.
    */
   public Point locate(int qx, int qy) {
      Point ret = null;

      // Map keys come out in hash order, so when shapes of several ids overlap the point, which id
      // is returned is not defined. The outer loop stops at the first match.
      for(Iterator it = shapes.keySet().iterator();
         it.hasNext() && ret == null;) {
         Point id = (Point)it.next();
         Iterator it2 = ((HashSet) shapes.get(id)).iterator();

         while(it2.hasNext()) {
            if(((Shape) it2.next()).contains(qx, qy)) {
               ret = id;
               break;
            }
         }
      }

      return ret;
   }

   /**
    * Return a clone copy of this object.
    */
   public Object clone() {
      try {
         // Object.clone is shallow, so the shape map and its sets are copied for the clone.
         ShapeContainer obj = (ShapeContainer) super.clone();
         obj.shapes = new HashMap();

         for(Iterator it = shapes.keySet().iterator(); it.hasNext();) {
            Object id = it.next();
            obj.shapes.put(id, new HashSet((HashSet) shapes.get(id)));
         }

         return obj;
      }
      catch(Exception e) {
         ReportLog.print(e, 4);
      }

      // null is returned only if cloning threw.
      return null;
   }

   private HashMap shapes;
}

package fendato.report;

import fendato.report.internal.BaseElement;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
 * FixedContainer holds elements at fixed positions. Each element has its
 * bounds in points, relative to the top-left corner of the container. A
 * script may move an element while the report prints (the print bounds)
 * without changing the bounds it was designed with.
 */
public class FixedContainer implements Serializable, Cloneable {
   /**
    * Create an empty container.
    * @param report the report the elements belong to.
    */
   public FixedContainer(ReportSheet report) {
      // Elements added later are not told of this report here; setReport passes the report to the
      // elements held at that time.
      this.report = report;
   }

   /**
    * Get the report the elements belong to.
    */
   public ReportSheet getReport() {
      return report;
   }

   /**
    * Set the report the elements belong to. The elements are moved to the
    * report too.
    */
   public void setReport(ReportSheet report) {
      this.report = report;

      for(int i = 0; i < elems.size(); i++) {
         Object elem = elems.elementAt(i);

         // Only BaseElement children take the new report; other ReportElement implementations keep
         // their own.
         if(elem instanceof BaseElement) {
            ((BaseElement) elem).setReport(report);
         }
      }
   }

   /**
    * Get the number of elements.
    */
   public int getElementCount() {
      return elems.size();
   }

   /**
    * Get an element.
    */
   public ReportElement getElement(int idx) {
      return (ReportElement) elems.elementAt(idx);
   }

   /**
    * Get an element by its ID, null if the container has no such element.
    */
   public ReportElement getElement(String id) {
      int idx = getElementIndex(id);
      return (idx < 0) ? null : getElement(idx);
   }

   /**
    * Get the index of an element by its ID, -1 if not found.
    */
   public int getElementIndex(String id) {
      for(int i = 0; i < elems.size(); i++) {
         // A null id never matches. When IDs repeat, the first element wins.
         if(id != null && id.equals(getElement(i).getID())) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Add an element at a position.
    * @param elem the element.
    * @param box the bounds of the element in points.
    */
   public void addElement(ReportElement elem, Rectangle box) {
      if(elem instanceof BaseElement) {
         ((BaseElement) elem).setParent(this);
      }

      // elems, bounds and pbounds are parallel: index i is the same element in all three. Every
      // add and remove must change all three together.
      elems.addElement(elem);
      // The box is copied, so later changes to the caller's rectangle do not move the element. A
      // null box throws NullPointerException.
      bounds.addElement(new Rectangle(box));
      // A null print bound means the element prints at its designed bounds.
      pbounds.addElement(null);
   }

   /**
    * Remove an element.
    */
   public void removeElement(int idx) {
      elems.removeElementAt(idx);
      bounds.removeElementAt(idx);
      pbounds.removeElementAt(idx);
   }

   /**
    * Remove all elements.
    */
   public void removeAllElements() {
      elems.removeAllElements();
      bounds.removeAllElements();
      pbounds.removeAllElements();
   }

   /**
    * Get the bounds of an element in points.
    */
   public Rectangle getBounds(int idx) {
      // This returns the stored rectangle itself, so changing it changes the bounds.
      return (Rectangle) bounds.elementAt(idx);
   }

   /**
    * Set the bounds of an element in points.
    */
   public void setBounds(int idx, Rectangle box) {
      bounds.setElementAt(new Rectangle(box), idx);
   }

   /**
    * Get the bounds an element is printed in: the bounds set by a script
    * while printing, or the bounds of the element.
    */
   public Rectangle getPrintBounds(int idx) {
      Rectangle box = (Rectangle) pbounds.elementAt(idx);
      return (box != null) ? box : getBounds(idx);
   }

   /**
    * Set the bounds an element is printed in. The bounds of the element
    * are not changed.
    */
   public void setPrintBounds(int idx, Rectangle box) {
      // A null box clears the bounds set by a script, and the element goes back to its designed
      // bounds.
      pbounds.setElementAt((box == null) ? null : new Rectangle(box), idx);
   }

   /**
    * Clear the print bounds set while printing.
    */
   public void resetPrintBounds() {
      for(int i = 0; i < pbounds.size(); i++) {
         pbounds.setElementAt(null, i);
      }
   }

   /**
    * Create a copy of the container and of its elements.
    */
   public Object clone() {
      try {
         FixedContainer obj = (FixedContainer) super.clone();

         obj.elems = new Vector();
         obj.bounds = new Vector();
         obj.pbounds = new Vector();

         for(int i = 0; i < elems.size(); i++) {
            // Elements are cloned and given the copy as parent, so they do not point back at this
            // container. The report reference stays shared.
            ReportElement elem = (ReportElement) getElement(i).clone();

            if(elem instanceof BaseElement) {
               ((BaseElement) elem).setParent(obj);
            }

            obj.elems.addElement(elem);
            obj.bounds.addElement(new Rectangle(getBounds(i)));
            // Print bounds are not copied; the copy starts at the designed bounds.
            obj.pbounds.addElement(null);
         }

         return obj;
      }
      catch(CloneNotSupportedException ex) {
         // Callers get null if the copy fails.
         ReportLog.print(ex, 4);
         return null;
      }
   }

   private ReportSheet report;
   private Vector elems = new Vector(); // ReportElement
   private Vector bounds = new Vector(); // Rectangle
   private Vector pbounds = new Vector(); // print bounds
}

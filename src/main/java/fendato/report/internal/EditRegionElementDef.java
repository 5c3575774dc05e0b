package fendato.report.internal;

import fendato.report.EditRegionElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;

import java.util.Vector;

/**
 * An edit region holds elements that stay editable in a report made from
 * a meta template. The elements are printed in the flow of the report.
 */
public class EditRegionElementDef extends BaseElement
   implements EditRegionElement
{
   /**
    * Create an edit region that belongs to no report.
    */
   public EditRegionElementDef() {
   }

   /**
    * Create an empty edit region.
    */
   public EditRegionElementDef(ReportSheet report) {
      super(report, true);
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
    * Add an element to the region.
    */
   public void addElement(ReportElement elem) {
      // The parent is set so the child refers to this region. An element that is not a BaseElement
      // is added without a parent.
      if(elem instanceof BaseElement) {
         ((BaseElement) elem).setParent(this);
      }

      elems.addElement(elem);
   }

   /**
    * Get the elements of the region.
    */
   public Vector getElements() {
      // This is the live vector, so changes to it change the region. Elements added directly to it
      // bypass the parent set in addElement.
      return elems;
   }

   /**
    * Set the report of the region and its elements.
    */
   public void setReport(ReportSheet report) {
      // The new report is passed down so that the children belong to the same report as the
      // region.
      super.setReport(report);

      for(int i = 0; i < elems.size(); i++) {
         Object elem = elems.elementAt(i);

         if(elem instanceof BaseElement) {
            ((BaseElement) elem).setReport(report);
         }
      }
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "EditRegion";
   }

   /**
    * Create a copy of the region and of its elements.
    */
   public Object clone() {
      EditRegionElementDef region = (EditRegionElementDef) super.clone();

      // super.clone() copied the reference to the vector. A new vector keeps the copy from sharing
      // its children with the original.
      region.elems = new Vector();

      for(int i = 0; i < elems.size(); i++) {
         try {
            // addElement sets the new region as the parent of each copied child.
            region.addElement((ReportElement) getElement(i).clone());
         }
         catch(CloneNotSupportedException ex) {
            // element definitions are Cloneable
            throw new InternalError(ex.toString());
         }
      }

      return region;
   }

   private Vector elems = new Vector();
}

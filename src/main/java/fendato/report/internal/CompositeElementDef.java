package fendato.report.internal;

import fendato.report.CompositeElement;
import fendato.report.CompositeLens;
import fendato.report.Context;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StylePage;
import fendato.util.Catalog;

import java.util.Vector;

public class CompositeElementDef extends BaseElement 
   implements CompositeElement
{
   public CompositeElementDef(ReportSheet report, CompositeLens l) {
      super(report, true);
      setComposite(l);
   }

   /**
    * Get the preferred size.
    * @return the size, in points.
    */
   public Size getPreferredSize() {
      // A fixed default of 200 by 50 points, whatever the children are.
      return new Size(200F, 50F);
   }

   /**
    * Print the element to the style page, at the current print area.
    * @param page the style page to print the element.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);

      // An invisible element prints nothing and reports that it has no more to print.
      if(!checkVisible()) {
	 return false;
      }

      // reconstruct the element list
      if(elems == null) {
         // The children are built once, on the first print after a reset, and reused on later
         // pages until resetPrint clears them.
         elems = new Vector();
         CompositeLens comp = getComposite();

	 Context ctx = new Context(this);
         comp.reset();
	 Object t;

	 // A fresh Context is made for each item, so state from one item cannot carry into the next.
	 while((t = comp.nextElement(ctx)) != null) {
	    BaseElement elem = null;

	    if(t instanceof ReportElement) {
	       try {
		  elem = (BaseElement) t;

		  if(isDynamicID()) {
		     // The first ID is kept so repeated prints do not nest the prefix, e.g. parent "c1",
		     // child "t1" gives "c1.t1__Composite".
		     String oID = elem.getProperty("oldID");

		     // original ID haven't been set?
		     if(oID == null) {	
			elem.setProperty("oldID", elem.getID());
			oID = elem.getID();
		     }

		     elem.setID(getID() + '.' + oID + "__" + getType());
		  }
	       }
	       catch(Exception ex) {
		  // If the cast or renaming fails, the error is logged. An object that is not a
		  // BaseElement is then skipped, since elem stays null.
		  ReportLog.print(ex, 4);
	       }
	    }
	    else {
	       // Items that are not report elements are turned into elements by the report sheet.
	       elem = (BaseElement)
		  report.getCompositeElement(getID(), t, ctx);
	    }

	    if(elem != null) {
	       elem.setParent(this);
	       elems.addElement(elem);
	    }

	    ctx = new Context(this);
         }

         // is there a target specified?
         if(getTarget() != null) {
            for(int i = 0; i < elems.size(); i++) {
               ReportElement elem = (ReportElement) elems.get(i);

               if(elem.getTarget() == null) {
                  elem.setTarget(getTarget());
                  break;
               }
            }
         }
      }

      // print the children starting at the current child position
      int c = report.current;
      report.current = curr;
      report.printNextArea(page, elems, true);
      curr = report.current;
      report.current = c;
      // True while children are left, so the caller carries on printing on the next page.
      return curr < elems.size();
   }

   /**
    * Rewind to the position before the specified element.
    */
   public void rewind(ReportElement elem) {
      int start = curr;
      int i = start;

      // Searches back from the current child; index 0 is not compared, and i ends at 0 or above,
      // so curr is always set.
      for(; i > 0; i--) {
         if(elems.elementAt(i).equals(elem)) {
            break;
         }
      }

      if(i >= 0) {
         curr = i;
      }
   }

   /**
    * Check if the list of children elements are dynamic. IDs of the
    * dynamic children need to be created dynamically based on the
    * ID of this element.
    */
   protected boolean isDynamicID() {
      return true;
   }

   /**
    * Get the composite lens.
    * @return the composite lens.
    */
   public CompositeLens getComposite() {
      return composite;
   }

   /**
    * Set the composite lens.
    * @param comp the composite lens.
    */
   public void setComposite(CompositeLens comp) {
      this.composite = comp;
   }
   
   /**
    * Reset for printing.
    */
   public void resetPrint() {
      super.resetPrint();
      // Clearing the list makes the next print rebuild it from the lens.
      elems = null;
      curr = 0;
   }

   public String toString() {
      return getID() + " [" + Catalog.getString(getType()) + "]";
   }

   /**
    * Get the type of this element.
    * @return the type in the catalog.
    */
   public String getType() {
      return "Composite";
   }

   // composite lens provide the elements
   private CompositeLens composite;
   private Vector elems = null;
   private int curr = 0;
}

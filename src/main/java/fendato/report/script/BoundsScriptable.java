package fendato.report.script;

import fendato.report.FixedContainer;

import java.awt.Rectangle;

/**
 * This class provides the scriptable wrapper to the element bounds extracted
 * from a report element.
 *
 */
class BoundsScriptable extends ProxyScriptable {
   /**
    * Create an bounds wrapper.
    */
    BoundsScriptable(ElementScriptable owner, Object element,
                     String[] methods, FixedContainer band, int index,
                     Rectangle box) {
      super(element, methods);

      this.owner = owner;
      this.band = band;
      this.index = index;
      this.box = box;
   }

   /**
    * Update the element location.
    */
   @Override
   public void update() {
      // The shared box is written back to the band slot at this index, in points with no scaling.
      band.setPrintBounds(index, box);
   }

   private FixedContainer band;
   private int index;
   private Rectangle box;
   private ElementScriptable owner;
}

package fendato.report.script;

import fendato.report.FixedContainer;

import java.awt.Rectangle;

import org.mozilla.javascript.Scriptable;

/**
 * This class provides the scriptable wrapper to the element bounds extracted
 * from a report element. Numeric values are converted between points and
 * inches (72 points per inch).
 *
 */
class ScaledBoundsScriptable extends ProxyScriptable {
   /**
    * Create an bounds wrapper.
    */
   ScaledBoundsScriptable(ElementScriptable owner, Object element,
                         String[] methods, FixedContainer band, int index,
                         Rectangle box) {
      super(element, methods);

      this.owner = owner;
      this.band = band;
      this.index = index;
      this.box = box;
   }

   /**
    * Look up a value.
    * @param name the name under which the object was stored.
    * @param start the logical scope.
    * @return the value of a property, or NOT_FOUND if none is defined.
    */
   public Object get(String name, Scriptable start) {
      Object val = super.get(name, start);
      // Reads are converted from points to inches as floats, so 144 points becomes 2.0.
      return (val instanceof Number) ? new Float(((Number) val).floatValue() / 72f) : val;
   }

   /**
    * Put a value.
    * @param name the name to store the object under.
    * @param value the object to store.
    */
   public void put(String name, Scriptable start, Object value) {
      if(value instanceof Number) {
         // Writes are converted from inches to whole points and truncated, so 1.5 becomes 108 and
         // 0.01 becomes 0.
         value = new Integer((int) (((Number) value).floatValue() * 72f));
      }

      super.put(name, start, value);
   }

   /**
    * Update the element location.
    */
   @Override
   public void update() {
      // The shared box is written back to the band slot at this index. Changes reach the band only
      // when update() runs.
      band.setPrintBounds(index, box);
   }

   private FixedContainer band;
   private int index;
   private Rectangle box;
   private ElementScriptable owner;
}

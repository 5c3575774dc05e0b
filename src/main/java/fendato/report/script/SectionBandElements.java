package fendato.report.script;

import fendato.report.ReportElement;
import fendato.report.SectionBand;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * SectionBandElements shows the elements of a section band to scripts, as
 * an array (element[0]) and by element id (element['Text1']). The items
 * are the script objects of the elements, as the report scope holds them.
 */
public class SectionBandElements extends ScriptableObject implements ArrayObject {
   /**
    * Create the element array of a band.
    * @param band the section band.
    * @param scope the scope holding the script objects of the elements.
    */
   public SectionBandElements(SectionBand band, Scriptable scope) {
      this.band = band;
      this.scope = scope;
   }

   /**
    * Get the type of the items.
    */
   public Class getType() {
      return ReportElement.class;
   }

   /**
    * Get the name of this script object's class.
    */
   public String getClassName() {
      return "SectionBandElements";
   }

   /**
    * Check if the band has an element with the id, or the name is length.
    */
   public boolean has(String id, Scriptable start) {
      // An element id is found through the band, before any property set by a script.
      return id.equals("length") || band.getElementIndex(id) >= 0 ||
         super.has(id, start);
   }

   /**
    * Check if the band has an element at the index.
    */
   public boolean has(int index, Scriptable start) {
      return index >= 0 && index < band.getElementCount();
   }

   /**
    * Get the number of elements, or an element by id.
    */
   public Object get(String id, Scriptable start) {
      if(id.equals("length")) {
         return Integer.valueOf(band.getElementCount());
      }

      int idx = band.getElementIndex(id);

      // An id reaches the same object as its index.
      return (idx >= 0) ? get(idx, start) : super.get(id, start);
   }

   /**
    * Get an element by index.
    */
   public Object get(int index, Scriptable start) {
      // Without a scope, every element reads as Undefined.
      if(!has(index, start) || scope == null) {
         return Undefined.instance;
      }

      String id = band.getElement(index).getID();
      Object obj = ScriptableObject.getProperty(scope, id);

      if(obj == NOT_FOUND) {
         // Tries the id with spaces as underscores. For example, "Text 1" is looked up as
         // "Text_1".
         obj = ScriptableObject.getProperty(scope, id.replace(' ', '_'));
      }

      return (obj == NOT_FOUND) ? Undefined.instance : obj;
   }

   /**
    * Set a member. The length and the elements can not be set.
    */
   public void put(String id, Scriptable start, Object value) {
      // Writes to length or to an element id are dropped.
      if(!id.equals("length") && band.getElementIndex(id) < 0) {
         super.put(id, start, value);
      }
   }

   /**
    * Set an element. Ignored.
    */
   public void put(int index, Scriptable start, Object value) {
   }

   /**
    * Get the primitive value: true as a boolean, NaN as a number, this
    * object otherwise.
    */
   public Object getDefaultValue(Class hint) {
      return ElementScriptable.getDefaultValue(hint, this);
   }

   /**
    * Get the ids of the elements and length.
    */
   public Object[] getIds() {
      // One slot per element plus the last one for length.
      Object[] ids = new Object[band.getElementCount() + 1];

      for(int i = 0; i < ids.length - 1; i++) {
         ids[i] = band.getElement(i).getID();
      }

      ids[ids.length - 1] = "length";
      return ids;
   }

   private SectionBand band;
   private Scriptable scope;
}

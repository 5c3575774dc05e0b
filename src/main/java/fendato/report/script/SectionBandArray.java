package fendato.report.script;

import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;

import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A SectionBandArray shows the bands of a section element to scripts as an
 * array of band objects (SectionBandScriptable), in the order they are
 * laid out in the section: the header bands of the section and of each
 * nested group level, the content bands, then the footer bands from the
 * innermost level out. The members header, content and footer are the
 * arrays of the header, content and footer bands alone, in the same
 * order.
 */
public class SectionBandArray extends ScriptableObject implements ArrayObject {
   /**
    * Create the band array of a section element.
    * @param section the script object of the section element.
    */
   public SectionBandArray(SectionScriptable section) {
      this(section, null);
   }

   private SectionBandArray(SectionScriptable section, String part) {
      this.section = section;
      this.part = part;
   }

   /**
    * Get the type of the items.
    */
   public Class getType() {
      return SectionBand.class;
   }

   /**
    * Get the name of this script object's class.
    */
   public String getClassName() {
      return "SectionBandArray";
   }

   /**
    * Check if the array has a member: length, or header, content and
    * footer.
    */
   public boolean has(String id, Scriptable start) {
      // The part members exist only on the full array, see isPart.
      return id.equals("length") || isPart(id) || super.has(id, start);
   }

   /**
    * Check if the section has a band.
    */
   public boolean has(int index, Scriptable start) {
      return index >= 0 && index < getBands().size();
   }

   /**
    * Get the number of bands, or the array of a part of the bands.
    */
   public Object get(String id, Scriptable start) {
      if(id.equals("length")) {
         // Counted anew on each call, so it follows changes to the section.
         return Integer.valueOf(getBands().size());
      }
      else if(isPart(id)) {
         SectionBandArray arr = new SectionBandArray(section, id);

         // The part array shares the cache, so a band gives the same script object from any array.
         arr.scriptables = scriptables;
         return arr;
      }

      return super.get(id, start);
   }

   /**
    * Get a band object.
    */
   public Object get(int index, Scriptable start) {
      // The band list is rebuilt on each access. An index refers to the current layout.
      Vector bands = getBands();

      if(index < 0 || index >= bands.size()) {
         return Undefined.instance;
      }

      SectionBand band = (SectionBand) bands.elementAt(index);
      SectionBandScriptable obj = (SectionBandScriptable) scriptables.get(band);

      if(obj == null) {
         obj = new SectionBandScriptable();
         // The band object lives in the scope of the section object.
         obj.setParentScope(section.getParentScope());
         obj.setSectionBand(band);
         scriptables.put(band, obj);
      }

      return obj;
   }

   /**
    * Set a member. The length and the parts can not be set.
    */
   public void put(String id, Scriptable start, Object value) {
      // Writes to length and to the part names are dropped without a message.
      if(!id.equals("length") && !isPart(id)) {
         super.put(id, start, value);
      }
   }

   /**
    * Set a band. Ignored, the bands are changed through their properties.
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
    * Get the member names.
    */
   public Object[] getIds() {
      return (part == null) ?
         new Object[] {"length", "header", "content", "footer"} :
         new Object[] {"length"};
   }

   private boolean isPart(String id) {
      // A part array has no nested parts, so table.header.header is not a part.
      return part == null && (id.equals("header") || id.equals("content") ||
                              id.equals("footer"));
   }

   /**
    * Get the bands of the section (of the part of this array).
    */
   private Vector getBands() {
      Vector bands = new Vector();
      SectionElement elem = (SectionElement) section.getElement();
      // No element or no section lens gives an empty array.
      SectionLens lens = (elem == null) ? null : elem.getSection();

      if(lens != null) {
         addBands(bands, lens);
      }

      return bands;
   }

   private void addBands(Vector bands, SectionLens lens) {
      if(part == null || part.equals("header")) {
         // Headers are added before the nested level and footers after it. This gives outer
         // headers first and inner footers first.
         addBands(bands, lens.getSectionHeader());
      }

      Object content = lens.getSectionContent();

      // A nested lens is always entered, so its headers and footers are still filtered by part.
      // The content filter applies only to band arrays.
      if(content instanceof SectionLens) {
         addBands(bands, (SectionLens) content);
      }
      else if(content instanceof SectionBand[] &&
              (part == null || part.equals("content")))
      {
         addBands(bands, (SectionBand[]) content);
      }

      if(part == null || part.equals("footer")) {
         addBands(bands, lens.getSectionFooter());
      }
   }

   private static void addBands(Vector bands, SectionBand[] arr) {
      for(int i = 0; arr != null && i < arr.length; i++) {
         bands.addElement(arr[i]);
      }
   }

   private SectionScriptable section;
   private String part; // header, content, footer or null for all
   private Hashtable scriptables = new Hashtable(); // band -> script object
}

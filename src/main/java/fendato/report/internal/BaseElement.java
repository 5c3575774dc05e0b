package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.StylePage;
import fendato.report.internal.info.ElementInfo;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * BaseElement is the base class of all element definitions. It holds the
 * attributes common to all elements: the ID, the text attributes (font,
 * colors, alignment, indentation, spacing), the layout flags, the scripts
 * and the user defined properties. The attributes of a kind of element
 * are kept in its ElementInfo, created by createElementInfo().
 * <p>
 * The report sheet lays the elements out into paintables. Before an
 * element is laid out the sheet calls print(), which runs the element
 * script.
 */
public class BaseElement implements ReportElement {
   /**
    * Create an element that belongs to no report. This is used when an
    * element is read back from a stream.
    */
   public BaseElement() {
      // einfo comes from the overridable createElementInfo, so a subclass that overrides it gets
      // its own kind. The override runs before the subclass's fields are set, so it must not read
      // them.
      einfo = createElementInfo();
   }

   /**
    * Create an element of a report. The element gets the next free ID of
    * its type in the report.
    * @param report the report the element belongs to.
    * @param block true if the element starts on a new line and ends its
    * line (a block element), false if it flows in the line.
    */
   public BaseElement(ReportSheet report, boolean block) {
      // this() runs first so that einfo exists before the report and ID are set.
      this();
      this.report = report;
      this.block = block;

      if(report != null) {
         // getType is overridable, so the ID follows the subclass's type, such as "AreaBreak".
         // Without a report the ID stays null until setID is called.
         id = report.getNextID(getType());
      }
   }

   /**
    * Create the information object that holds the attributes of this kind
    * of element.
    */
   protected ElementInfo createElementInfo() {
      return new ElementInfo();
   }

   /**
    * Get the information object that holds the attributes of the element.
    */
   public ElementInfo getElementInfo() {
      return einfo;
   }

   /**
    * Get the report the element belongs to.
    */
   public ReportSheet getReport() {
      return report;
   }

   /**
    * Set the report the element belongs to.
    */
   public void setReport(ReportSheet report) {
      this.report = report;
   }

   /**
    * Get the container of the element: a section band, a fixed container,
    * a composite element, or null for an element in the report flow.
    */
   public Object getParent() {
      return parent;
   }

   /**
    * Set the container of the element.
    */
   public void setParent(Object parent) {
      this.parent = parent;
   }

   /**
    * Get the element ID.
    */
   public String getID() {
      return id;
   }

   /**
    * Set the element ID.
    */
   public void setID(String id) {
      this.id = id;
   }

   /**
    * Get the full name of the element, the ID if no full name is set.
    */
   public String getFullName() {
      // Falls back to the ID, which is null until one is given.
      return (fullName == null) ? id : fullName;
   }

   /**
    * Set the full name of the element.
    */
   public void setFullName(String name) {
      this.fullName = name;
   }

   /**
    * Get the element type. A generic element has the type set with
    * setType; the element definitions return their own type.
    */
   public String getType() {
      return type;
   }

   /**
    * Set the type of a generic element.
    */
   public void setType(String type) {
      this.type = type;
   }

   /**
    * Get the alignment, the H_ and V_ flags of StyleConstants.
    */
   public int getAlignment() {
      return alignment;
   }

   /**
    * Set the alignment.
    */
   public void setAlignment(int align) {
      this.alignment = align;
   }

   /**
    * Get the indentation in inches.
    */
   public double getIndent() {
      return indent;
   }

   /**
    * Set the indentation in inches.
    */
   public void setIndent(double indent) {
      this.indent = indent;
   }

   /**
    * Get the hanging indentation in points. The lines after the first line
    * of an element are indented by this amount.
    */
   public int getHindent() {
      return hindent;
   }

   /**
    * Set the hanging indentation in points.
    */
   public void setHindent(int hindent) {
      this.hindent = hindent;
   }

   /**
    * Get the line spacing in points.
    */
   public int getSpacing() {
      return spacing;
   }

   /**
    * Set the line spacing in points.
    */
   public void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   /**
    * Get the font.
    */
   public Font getFont() {
      return font;
   }

   /**
    * Set the font.
    */
   public void setFont(Font font) {
      this.font = font;
   }

   /**
    * Get the foreground color.
    */
   public Color getForeground() {
      return fg;
   }

   /**
    * Set the foreground color.
    */
   public void setForeground(Color fg) {
      this.fg = fg;
   }

   /**
    * Get the background color, null if transparent.
    */
   public Color getBackground() {
      return bg;
   }

   /**
    * Set the background color, null for transparent.
    */
   public void setBackground(Color bg) {
      this.bg = bg;
   }

   /**
    * Check if the element is a block element. A block element starts on a
    * new line and ends its line.
    */
   public boolean isBlock() {
      return block;
   }

   /**
    * Set whether the element is a block element.
    */
   public void setBlock(boolean block) {
      this.block = block;
   }

   /**
    * Check if the element continues the line of the previous element
    * (the element is printed after the previous one without a line break).
    */
   public boolean isContinuation() {
      return continuation;
   }

   /**
    * Set whether the element continues the line of the previous element.
    */
   public void setContinuation(boolean cont) {
      this.continuation = cont;
   }

   /**
    * Check if the element is visible.
    */
   public boolean isVisible() {
      return visible;
   }

   /**
    * Set the visibility.
    */
   public void setVisible(boolean vis) {
      this.visible = vis;
   }

   /**
    * Check if the element is printed: a hidden element is not printed,
    * and neither is an element inside a hidden element.
    */
   public boolean checkVisible() {
      // Hiding passes down through BaseElement parents. A parent of any other kind ends the check.
      if(!isVisible()) {
         return false;
      }

      if(parent instanceof BaseElement) {
         return ((BaseElement) parent).checkVisible();
      }

      return true;
   }

   /**
    * Check if the element is kept on the page of the next element.
    */
   public boolean isKeepWithNext() {
      return keepWithNext;
   }

   /**
    * Set whether the element is kept on the page of the next element.
    */
   public void setKeepWithNext(boolean keep) {
      this.keepWithNext = keep;
   }

   /**
    * Get the element script.
    */
   public String getScript() {
      return script;
   }

   /**
    * Set the element script.
    */
   public void setScript(String script) {
      this.script = script;
   }

   /**
    * Get the onClick script.
    */
   public String getOnClick() {
      return onClick;
   }

   /**
    * Set the onClick script.
    */
   public void setOnClick(String script) {
      this.onClick = script;
   }

   /**
    * Get a user defined property.
    */
   public String getProperty(String name) {
      // Hashtable takes no null key, so a null name throws NullPointerException.
      return (String) props.get(name);
   }

   /**
    * Set a user defined property. A null value removes the property.
    */
   public void setProperty(String name, String value) {
      // Hashtable holds no null value, so null removes the property instead.
      if(value == null) {
         props.remove(name);
      }
      else {
         props.put(name, value);
      }
   }

   /**
    * Get the names of the user defined properties.
    */
   public Enumeration getPropertyNames() {
      return props.keys();
   }

   /**
    * Get the hyperlink target (anchor) name.
    */
   public String getTarget() {
      return target;
   }

   /**
    * Set the hyperlink target (anchor) name.
    */
   public void setTarget(String target) {
      this.target = target;
   }

   /**
    * Get the user object.
    */
   public Object getUserObject() {
      return userObj;
   }

   /**
    * Set the user object.
    */
   public void setUserObject(Object obj) {
      this.userObj = obj;
   }

   /**
    * Get the CSS class.
    */
   public String getCSSClass() {
      return cssClass;
   }

   /**
    * Set the CSS class.
    */
   public void setCSSClass(String cssClass) {
      this.cssClass = cssClass;
   }

   /**
    * Get the bounds of the element in the designer, in points.
    */
   public Rectangle getFrame() {
      return frame;
   }

   /**
    * Set the bounds of the element in the designer, in points.
    */
   public void setFrame(Rectangle frame) {
      this.frame = frame;
   }

   /**
    * Check if the element can be edited in the designer.
    */
   public boolean isEditable() {
      return editable;
   }

   /**
    * Set whether the element can be edited in the designer.
    */
   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   /**
    * Check if the element comes from a meta template.
    */
   public boolean isFromMetaTemplate() {
      return fromMeta;
   }

   /**
    * Set whether the element comes from a meta template.
    */
   public void setFromMetaTemplate(boolean meta) {
      this.fromMeta = meta;
   }

   /**
    * Get the preferred size of the element in points. An element without
    * content of its own is as high as a line of its font.
    */
   public Size getPreferredSize() {
      // A null font falls back to the default font. The width is 0; the height is one line of the
      // font plus the spacing.
      Font font = (this.font == null) ? Util.DEFAULT_FONT : this.font;

      return new Size(0, Common.getHeight(font, null) + spacing);
   }

   /**
    * The step the sheet takes before it lays the element out: the element
    * is evaluated (its script runs) each time this is called. The sheet
    * lays the element out; this method adds nothing to the page.
    * @param page the page being printed.
    * @param report the report being printed.
    * @return true if the element has more to print on the next page.
    */
   public boolean print(StylePage page, ReportSheet report) {
      // The script runs on every call, so an element printed again runs it again. False means
      // nothing is left for the next page.
      evaluate();
      return false;
   }

   /**
    * Evaluate the element before it is printed: run the element script in
    * the script environment of the report. Scripts do not run in the
    * designer.
    */
   public void evaluate() {
      // A blank script is skipped, and so is any element without a report, such as one read back
      // from a stream.
      if(script != null && script.trim().length() > 0 && report != null &&
         !report.isDesignTime())
      {
         report.runScript(this);
      }
   }

   /**
    * Reset the element before the report is printed again. A generic
    * element keeps no print state.
    */
   public void resetPrint() {
   }

   /**
    * Write the attributes a painter of the element needs (ID, type, font,
    * colors, alignment, spacing) to a stream.
    */
   public void writeObjectMin(ObjectOutputStream out) throws IOException {
      // The static write lets any ReportElement be written in the form that readObjectMin reads.
      write(out, this);
   }

   /**
    * Read the attributes written by writeObjectMin.
    */
   public void readObjectMin(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      // The fields are read in the order write puts them, so the two must change together.
      id = (String) in.readObject();
      type = (String) in.readObject();
      font = BasePaintable.readFont(in);
      fg = BasePaintable.readColor(in);
      bg = BasePaintable.readColor(in);
      alignment = in.readInt();
      spacing = in.readInt();
   }

   /**
    * Write the attributes of an element that readObjectMin reads back.
    */
   static void write(ObjectOutputStream out, ReportElement elem)
      throws IOException
   {
      // The order must match readObjectMin.
      out.writeObject(elem.getID());
      out.writeObject(elem.getType());
      BasePaintable.writeFont(out, elem.getFont());
      BasePaintable.writeColor(out, elem.getForeground());
      BasePaintable.writeColor(out, elem.getBackground());
      out.writeInt(elem.getAlignment());
      out.writeInt(elem.getSpacing());
   }

   /**
    * Create a copy of the element. The copy has the same ID; the attribute
    * information and the properties are copied.
    */
   public Object clone() {
      try {
         // super.clone copies every field, so the copy shares the report, parent, font, colors and
         // user object with this one.
         BaseElement elem = (BaseElement) super.clone();

         // einfo is null only if a subclass's createElementInfo returned null.
         if(einfo != null) {
            elem.einfo = (ElementInfo) einfo.clone();
         }

         // Copied so that properties set on the copy stay off this element.
         elem.props = (Hashtable) props.clone();

         if(frame != null) {
            // Rectangle is mutable, so the copy gets its own.
            elem.frame = new Rectangle(frame);
         }

         return elem;
      }
      catch(CloneNotSupportedException ex) {
         // BaseElement is Cloneable through ReportElement
         throw new InternalError(ex.toString());
      }
   }

   public String toString() {
      // The type is looked up in the Catalog for the text shown.
      return getID() + " [" + Catalog.getString(getType()) + "]";
   }

   /**
    * The attributes of this kind of element.
    */
   protected ElementInfo einfo;

   /**
    * Transient fields are not serialized and come back null, so an element read back has no report
    * or parent until they are set.
    */
   private transient ReportSheet report;
   private transient Object parent;
   private String id;
   private String fullName;
   /**
    * This is the type of a generic element. Element definitions override getType.
    */
   private String type = "Element";
   private Font font = Util.DEFAULT_FONT;
   private Color fg = Color.black;
   /**
    * Null means transparent.
    */
   private Color bg = null;
   private int alignment = StyleConstants.H_LEFT;
   private double indent = 0;
   private int hindent = 0;
   private int spacing = 0;
   /**
    * Set by the constructor that takes a report. It is false for an element built without one.
    */
   private boolean block;
   private boolean continuation = false;
   private boolean visible = true;
   private boolean keepWithNext = false;
   private String script;
   private String onClick;
   private Hashtable props = new Hashtable();
   private String target;
   private transient Object userObj;
   private String cssClass;
   private Rectangle frame;
   private boolean editable = true;
   private boolean fromMeta = false;
}

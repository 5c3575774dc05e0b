package fendato.report.internal;

import fendato.report.ChartElement;
import fendato.report.Common;
import fendato.report.EditRegionElement;
import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.StyleFont;
import fendato.report.TableElement;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * BasePaintable is the base class for composite/static paintables.
 * It manages the args and format of the paintable.
 *
 */
public abstract class BasePaintable implements Paintable {
   /**
    * Get the report element.
    */
   public ReportElement getElement() {
      return elem;
   }

   /**
    * Set the user object user to mark or identify this element.
    */
   public void setUserObject(Object obj) {
      this.userObj = obj;
   }

   /**
    * Get the target frame.
    */
   public String getTarget() {
      return target;
   }

   /**
    * Set target frame.
    */
   public void setTarget(String tar) {
      this.target = tar;
   }

   /**
    * Get the user object user to mark or identify this element.
    */
   public Object getUserObject() {
      return userObj;
   }

   /**
    * Check if paintable is waiting on some background event (e.g. ChartElement)
    * to finish before the report for the next page.
    */
   public boolean isWaitForReport() {
      return false;
   }

   /**
    * Set the preferred frame rectangle for the element.
    */
   public void setFrame(Rectangle frame) {
      this.frame = frame;
   }

   /**
    * Get the element's preferred frame.
    */
   public Rectangle getFrame() {
      return this.frame;
   }

   /**
    * Set the virtual clip rect, this is a viewable clip rect.
    */
   public void setVirtualClip(Rectangle vclip) {
      this.vclip = vclip;
   }

   /**
    * Get the virtual clip rect, this is a viewable clip rect.
    */
   public Rectangle getVirtualClip() {
      return vclip;
   }

   /**
    * Get enumeration of Hyperlink object from the element.
    * Default in none.
    */
   public Enumeration getHyperlinks() {
      return Tool.emptyEnumeration();
   }

   /**
    * Notify paintable that it has been completely rendered. Some
    * paintable (i.e. chart paintable) must wait until the document
    * is complete before releasing the temporary resources (e.g. images)
    * used to render it. This is called by the document after all the
    * pages have been rendered.
    */
   public void complete() {
   }

   /**
    * Get the group level of a header row.
    * @return the group level, or -1 if the paintable is not bound to a
    * header row of its section band.
    */
   protected short getGroupLevel(Object col) {
      // Returns -1 for a null col, for non-header bindings, and for elements whose parent is not a
      // SectionBand.
      if(col instanceof BindingInfo &&
         ((BindingInfo) col).getType().equals(BindingInfo.HEADER)) {
         // Requires elem to be a BaseElement whenever col is a header binding. The level counts
         // only if this element's ID is bound in its parent section band.
         Object sec = ((BaseElement) elem).getParent();

         if(sec instanceof SectionBand) {
            SectionBand secbnd = (SectionBand) sec;

            if(secbnd != null && secbnd.getBinding(elem.getID()) != null) {
               return (short) ((BindingInfo) col).getLevel();
            }
         }
      }

      return -1;
   }

   /**
    * Write the XML attributes.
    */
   public void writeXML(PrintWriter writer) {
   }

   /**
    * Parse the XML attributes.
    */
   public void parseXML(Element elem) throws IOException, XMLException {
   }

   /**
    * Get the font the paintable is painted with, the element's.
    */
   public Font getFont() {
      return elem.getFont();
   }

   /**
    * Get the foreground color the paintable is painted with, the
    * element's.
    */
   public Color getForeground() {
      return elem.getForeground();
   }

   /**
    * Get the background color the paintable is painted with, the
    * element's.
    */
   public Color getBackground() {
      return elem.getBackground();
   }

   /**
    * Write the XML attributes, with the font and colors the paintable is
    * painted with.
    */
   protected void writeAttributes(PrintWriter writer) {
      // elem must be non-null here, because its ID is read immediately.
      BaseElement b = (BaseElement) elem;
      
      if(b.getID() != null) {
	 writer.print("ID=\"" + escape(b.getID()) + "\" ");
      }

      if(b.getFullName() != null) {
         writer.print("FullName=\"" + escape(b.getFullName()) + "\" ");
      }

      // The caller writes the opening "<Tag " itself. This method closes the start tag with ">"
      // and a newline, so no attribute can be appended after it.
      writer.print("Alignment=\"" + b.getAlignment() + "\" Indent=\"" + 
		   b.getIndent() + "\" Hindent=\"" + b.getHindent() + 
		   "\" Spacing=\"" + b.getSpacing() + "\" Block=\"" + 
		   b.isBlock() + "\" Continuation=\"" + b.isContinuation() + 
		   "\" Visible=\"" + b.isVisible() + 
		   "\" KeepWithNext=\"" + b.isKeepWithNext() + "\"");

      if(getFont() != null) {
	 writer.print(" Font=\"" + StyleFont.toString(getFont()) + "\"");
      }
   
      if(getBackground() != null) {
	 // Colors are written as the packed getRGB int, alpha included, so the value may be negative.
	 writer.print(" Background=\"" + getBackground().getRGB() + "\"");
      }

      if(getForeground() != null) {
	 writer.print(" Foreground=\"" + getForeground().getRGB() + "\"");
      }

      if(target != null) {
	 writer.print(" Target=\"" + escape(target) + "\"");
      }

      writer.println(">");
   }

   /**
    * Parse the XML attributes and element properties written by
    * writeAttributes and writeProperties into the element.
    */
   protected void parseAttributes(Element tag) throws IOException, XMLException {
      BaseElement b = (BaseElement) elem;
      String str;

      if((str = Tool.getAttribute(tag, "ID")) != null) {
         b.setID(str);
      }

      if((str = Tool.getAttribute(tag, "FullName")) != null) {
         b.setFullName(str);
      }

      if((str = Tool.getAttribute(tag, "Alignment")) != null) {
         b.setAlignment(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(tag, "Indent")) != null) {
         b.setIndent(Double.parseDouble(str));
      }

      if((str = Tool.getAttribute(tag, "Hindent")) != null) {
         b.setHindent(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(tag, "Spacing")) != null) {
         b.setSpacing(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(tag, "Block")) != null) {
         b.setBlock(str.equalsIgnoreCase("true"));
      }

      if((str = Tool.getAttribute(tag, "Continuation")) != null) {
         b.setContinuation(str.equalsIgnoreCase("true"));
      }

      if((str = Tool.getAttribute(tag, "Visible")) != null) {
         b.setVisible(str.equalsIgnoreCase("true"));
      }

      if((str = Tool.getAttribute(tag, "KeepWithNext")) != null) {
         b.setKeepWithNext(str.equalsIgnoreCase("true"));
      }

      if((str = Tool.getAttribute(tag, "Font")) != null) {
         b.setFont(StyleFont.decode(str));
      }

      if((str = Tool.getAttribute(tag, "Background")) != null) {
         b.setBackground(new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(tag, "Foreground")) != null) {
         b.setForeground(new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(tag, "Target")) != null) {
         target = str;
      }

      NodeList nodes = Tool.getChildNodesByTagName(tag, "property");

      for(int i = 0; i < nodes.getLength(); i++) {
         Element prop = (Element) nodes.item(i);
         NodeList names = Tool.getChildNodesByTagName(prop, "name");
         NodeList values = Tool.getChildNodesByTagName(prop, "value");

         if(names.getLength() > 0 && values.getLength() > 0) {
            b.setProperty(Tool.getValue(names.item(0)),
                          Tool.getValue(values.item(0)));
         }
      }

      nodes = Tool.getChildNodesByTagName(tag, "script");

      if(nodes.getLength() > 0) {
         b.setScript(Tool.getValue(nodes.item(0)));
      }

      nodes = Tool.getChildNodesByTagName(tag, "onClick");

      if(nodes.getLength() > 0) {
         b.setOnClick(Tool.getValue(nodes.item(0)));
      }
   }

   /**
    * Write the XML element properties.
    */
   protected void writeProperties(PrintWriter writer) {
      BaseElement b = (BaseElement) elem;
      Enumeration attrs = b.getPropertyNames();
      String name;

      while(attrs.hasMoreElements()) {
	 name = (String) attrs.nextElement();

	 // the query property of chart, section and table elements is skipped
	 if(!(elem instanceof ChartElement) &&
	    !(elem instanceof SectionElement) &&
	    !(elem instanceof TableElement) ||
	    !name.equalsIgnoreCase("query")) {
	    // Written unless the element is a chart, section or table and the name is "query",
	    // ignoring case. A null property value prints as the text "null".
	    writer.println("<property><name><![CDATA[" + name + "]]></name>" +
			   "<value><![CDATA[" +
			   b.getProperty(name) + "]]></value></property>");
	 }
      }

      if(elem.getScript() != null) {
	 writer.println("<script><![CDATA[" +
			elem.getScript() + "]]></script>");
      }

      if(elem.getOnClick() != null) {
	 writer.println("<onClick><![CDATA[" + elem.getOnClick() +
			"]]></onClick>");
      }
   }

   /**
    * Write the image.
    * @param writer the specified output writer.
    * @param img the specified image.
    */
   public void writeImage(PrintWriter writer, java.awt.Image img)
   {
      // compress
      byte[] bytes = Encoder.deflate(Encoder.encodeImage(img));
      // ascii-85
      bytes = Encoder.encodeAscii85(bytes);
      ByteArrayOutputStream bout = new ByteArrayOutputStream();

      // encode chars that might occur in xml string
      for(int i = 0; i < bytes.length; i++) {
	 // Ascii85 output can contain '>' and '\'. Escaping every '>' keeps "]]>" from appearing
	 // inside the CDATA, and escaping '\' keeps the escape reversible in parseImage.
	 if(bytes[i] == '>' || bytes[i] == '\\') {
	    bout.write('\\');
	 }

	 bout.write(bytes[i]);
      }

      // replace the old bytes
      bytes = bout.toByteArray();

      // get image size
      int w = img.getWidth(null);
      int h = img.getHeight(null);

      // A negative size means the image is not loaded yet, so wait for it and read the size again.
      if(w < 0 || h < 0) {
         Common.waitForImage(img);

         w = img.getWidth(null);
         h = img.getHeight(null);
      }

      // hand-write to XML
      writer.println("<Image Width=\"" + img.getWidth(null) + "\" Height=\"" +
		     img.getHeight(null) + "\">");
      writer.print("<![CDATA[");

      // After Ascii85 and escaping, every byte is ASCII, so char and byte indexes line up for
      // substring.
      String line = new String(bytes);
      // 80 chars per line
      int pos = 0;

      while(pos < bytes.length)
      {
	 try
	 {
	    // The last line takes the remainder. For example, 170 bytes gives lines of 80, 80 and 10.
	    // An escape pair may straddle a line break, which parseImage rejoins by dropping newlines
	    // first.
	    writer.println(line.substring(pos, pos + Math.min(
	       bytes.length - pos, 80)));
	 }
	 catch(Exception e)
	 {
	    ReportLog.print(e, 4);
	 }

	 pos += 80;
      }

      writer.println("]]>");
      writer.println("</Image>");
   }

   /**
    * Parse one image.
    * @param elem the specified element.
    */
   public Image parseImage(Element elem) throws IOException, XMLException {
      String str = null;
      // get width
      int w = 0, h = 0;

      // Width and Height are required; a missing one throws IOException and a non-numeric one
      // throws NumberFormatException.
      if((str = Tool.getAttribute(elem, "Width")) != null) {
	 w = Integer.parseInt(str);
      }
      else {
	 throw new IOException("Image width missing.");
      }

      // get height
      if((str = Tool.getAttribute(elem, "Height")) != null) {
	 h = Integer.parseInt(str);
      }
      else {
	 throw new IOException("Image height missing.");
      }

      // get image
      str = Tool.getValue(elem);
      // need remove all the line breaks
      str = Tool.replaceAll(str, "\n", "");
      // remove single backslashes, and restore chars that might have occurred
      // in the xml string
      str = Tool.replaceAll(str, "\\\\", "\\");
      // Newlines are removed before unescaping, so escape pairs split across lines are rejoined.
      // Doubled backslashes are undone before "\>" to reverse writeImage.
      str = Tool.replaceAll(str, "\\>", ">");

      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      char c;

      // pack the data that may be formatted (ASCII whitespace is ignored)
      // when saved in XML file into original encoded image
      for(int i = 0; i < str.length(); i++)
      {
	 c = str.charAt(i);

	 // Also drops leftover whitespace such as the '\r' of a platform line separator.
	 if(!Character.isWhitespace(c))
	 {
	    bout.write((byte) c);
	 }
      }

      // Reverses writeImage: Ascii85 decode, inflate, then rebuild at the parsed size.
      Image img = Encoder.decodeImage(w, h, Encoder.inflate(
	 Encoder.decodeAscii85(bout.toByteArray())));

      bout.close();
      return img;
   }

   /**
    * Escape the quotation.
    * @param str the specified string.
    */
   public static String escape(String str) {
      return Tool.escape(str);
   }

   /**
    * Read a color.
    */
   static Color readColor(ObjectInputStream in) throws
      IOException, ClassNotFoundException {
      // Must mirror writeColor: a null object means no color, and otherwise it is an Integer RGB
      // read back as an opaque Color.
      Integer o = (Integer) in.readObject();
      return o == null ? null : new Color(o.intValue());
   }

   /**
    * Write a color.
    */
   static void writeColor(ObjectOutputStream out, Color c) throws IOException {
      out.writeObject(c == null ? null : Integer.valueOf(c.getRGB()));
   }

   /**
    * Write a color attribute, the RGB integer, when the color is not null.
    */
   static void writeColor(PrintWriter writer, String name, Color color) {
      if(color != null) {
         writer.print(" " + name + "=\"" + (color.getRGB() & 0xFFFFFF) + "\"");
      }
   }

   /**
    * Read a font.
    */
   static Font readFont(ObjectInputStream in) throws
      IOException, ClassNotFoundException {
      // Must mirror writeFont: a null object means no font, and otherwise it is a StyleFont
      // string.
      String s = (String) in.readObject();
      return s == null ? null : StyleFont.decode(s);
   }

   /**
    * Write a font.
    */
   static void writeFont(ObjectOutputStream out, Font f) throws IOException {
      out.writeObject(f == null ? null : StyleFont.toString(f));
   }

   /**
    * Report element.
    */
   protected transient ReportElement elem;
   /**
    * User object user to mark or identify this element.
    */
   private Object userObj;
   /**
    * Target frame.
    */
   private String target;
   /**
    * Preferred bounds of the object.
    */
   private transient Rectangle frame;
   /**
    * Virtual clip rect.
    */
   private transient Rectangle vclip;

   /**
    * Default Constructor.
    */
   protected BasePaintable() {
   }

   /**
    * Constructor.
    */
   public BasePaintable(ReportElement elem) {
      // elem may be null, leaving target and userObj null. A non-null elem must be a BaseElement.
      this.elem = elem;

      if(elem != null) {
         BaseElement bobj = (BaseElement) elem;
         ReportSheet sheet = bobj.getReport();
   
         this.target = elem.getTarget();
         this.userObj = bobj.getUserObject();
   
         // The frame is copied only at design time; otherwise it stays null until setFrame.
         if(sheet != null && sheet.isDesignTime()) {
   	    this.frame = ((BaseElement) elem).getFrame();
         }
   
         // for imported meta-section or meta-table, make the element to be
         // uneditable in the designer
         if(sheet != null && sheet.isFromMetaTemplate()) {
   	    // This changes the element itself: outside an EditRegionElement, elements of a
   	    // meta-template report become non-editable.
   	    if(!(bobj.getParent() instanceof EditRegionElement)) {
   	       bobj.setEditable(false);
   	    }
         }
      }
   }
}

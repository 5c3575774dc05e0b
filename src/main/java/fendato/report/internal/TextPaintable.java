package fendato.report.internal;

import fendato.report.Common;
import fendato.report.HeadingElement;
import fendato.report.Hyperlink;
import fendato.report.HyperlinkSupport;
import fendato.report.ReportElement;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.TextLens;
import fendato.report.filter.Highlight;
import fendato.report.lens.DefaultTextLens;
import fendato.report.pdf.PDFDevice;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A text paintable represents all the information necessary to paint text
 * on a report.
 */
public class TextPaintable extends BasePaintable {
   /**
    * Constructor.
    */
   public TextPaintable() {
      this.text = "";
      this.attr.font = Util.DEFAULT_FONT;
      this.attr.fg = Color.black;
      this.attr.bg = null;
   }

   /**
    * Create a multi-line text for the specified width/height.
    */
   public TextPaintable(String text, float x, float y, float w, float h,
			ReportElement elem)
   {
      this(text, x, y, elem);
      // Coordinates and sizes are narrowed to short, so values above 32767 wrap around.
      this.width = (short) w;
      this.height = (short) h;
      this.multiLine = true;
      // init() runs a second time because multiLine is only set after the chained constructor's
      // call, and the multi-line alignment adjustment in init() depends on it.
      init();
   }

   /**
    * Create the text paintable.
    * @param text the text we're painting.
    * @param x the x coordinate of the text.
    * @param y the y coordinate of the text.
    */
   public TextPaintable(String text, float x, float y, ReportElement elem) {
      super(elem);
      this.text = text;
      this.x = (short) x;
      this.y = y;
      init();
   }

   /**
    * Create the text paintable to fill a specified width. 
    * @param text the text we're painting.
    * @param x the x coordinate of the text.
    * @param y the y coordinate of the text.
    * @param fillWidth the width.
    */
   public TextPaintable(String text, float x, float y, float fillWidth,
			ReportElement elem) {
      this(text, x, y, elem);

      // Set after init() because init() does not read fillWidth.
      this.fillWidth = (short) fillWidth;
   }

   /**
    * Create the text paintable.
    * @param lens the text lens containing the text we're painting.
    * @param x the x coordinate of the text.
    * @param y the y coordinate of the text.
    */
   public TextPaintable(TextLens lens, float x, float y, ReportElement elem) {
      super(elem);

      this.lens = lens;
      this.text = null;
      this.x = (short) x;
      this.y = y;

      init();

      // set preferred width for header text lens
      if(lens instanceof HeaderTextLens) {
	 // Width is still 0 here, so getBounds() fills it from the display text of the header lens.
	 this.width = (short) getBounds().getWidth();
      }
   }

   private void init() {
      this.attr.font = this.elem.getFont();
      this.attr.fg = this.elem.getForeground();
      this.attr.bg = this.elem.getBackground();
      this.attr.align = this.elem.getAlignment();

      Highlight h = (this.elem instanceof TextElementDef) ?
	 ((TextElementDef) this.elem).getHighlight() : null;

      if(h != null) {
	 this.attr.font = (h.getFont() != null) ? h.getFont() : this.attr.font;
	 this.attr.fg = (h.getForeground() != null) ?
	    h.getForeground() : this.attr.fg;
	 this.attr.bg = (h.getBackground() != null) ?
	    h.getBackground() : this.attr.bg;
      }

      // adjust alignment 64 to a top-aligned value for multiline text
      if(this.multiLine && this.attr.align == 64) {
	 // Because & binds tighter than |, this is 8 | (align & 0x87); with align 64, 64 & 0x87 = 0,
	 // so the result is always 8.
	 this.attr.align = 8 | this.attr.align & 0x87;
      }

      if(this.elem instanceof HeadingElement) {
	 this.attr.target = (short) ((HeadingElement) this.elem).getLevel();
      }

      if(this.elem != null) {
	 // Any non-null element reaching this point must implement HyperlinkSupport, or this cast
	 // throws.
	 Hyperlink link = ((HyperlinkSupport) this.elem).getHyperlink();
	 
	 if(link != null) {
	    setHyperlink(new Hyperlink.Ref(link));
	 }
      }
   }

   /**
    * Complete the construction. This should be called after the paintable
    * is set up.
    */
   public void complete() {
      // Call only after all attr fields are set, since attr is replaced by the object the cache
      // returns.
      this.attr = (Attr) ObjectCache.get(attr);
   }

   /**
    * Set the bound object for the paintable.
    */
   public void setUserObject(Object obj) {
      super.setUserObject(obj);

      short level = getGroupLevel(obj);

      // The group level replaces any heading level that init() stored in target.
      attr.target = level;
   }

   /**
    * Get bound in base coordinate.
    * @return paintable bounds.
    */
   public Rectangle getBounds() {
      // Height and width are filled lazily and kept in the fields. A negative width is not
      // recomputed; only a height that is zero or negative is.
      if(this.height <= 0) {
	 this.height = (short) Common.getHeight(this.attr.font, null);
      }

      if(this.width == 0) {
	 this.width = (short) Common.round(
   	       Common.stringWidth(getText(), this.attr.font));
      }

      return new Rectangle(this.x, (int) this.y, this.width, this.height);
   }

   /**
    * Set the location of this paintable object.
    */
   public void setLocation(Point pt) {
      this.x = (short) pt.x;
      this.y = pt.y;
   }

   /**
    * Get the location of this paintable object.
    */
   public Point getLocation() {
      return new Point(this.x, (int) this.y);
   }

   /**
    * Set the width of this paintable object.
    */
   public void setWidth(int width) {
      this.width = (short) width;
   }

   /**
    * Set the height of this paintable object.
    */
   public void setHeight(int height) {
      this.height = (short) height;
   }

   /**
    * Check if this is a multiline paintable.
    */
   public boolean isMultiLine() {
      return this.multiLine;
   }

   /**
    * Paint this paintable to a specified graphics context and bounds.
    */
   public void paint(Graphics g) {
      g.setFont(this.attr.font);
      String text = getText();
      FontMetrics fm = Common.getFontMetrics(this.attr.font);
      float sw = Common.stringWidth(text, this.attr.font, fm);

      if(this.width == 0) {
	 this.width = (short) Common.round(sw);
      }

      if(this.attr.bg != null) {
	 g.setColor(this.attr.bg);
	 int h;

	 if(this.multiLine && this.height > 0) {
	    h = this.height;
	 }
	 else {
	    h = (int) Common.getHeight(this.attr.font, fm);
	 }

	 // if multi, just fill the width, don't extend all the way
	 float w = this.multiLine ? this.width : Math.max(sw, this.width);

	 Common.fillRect(g, this.x, this.y, w, h);
      }

      if(g instanceof PDFDevice) {
	 // In PDF output a link starting with '#' is drawn in blue; all other text uses the foreground
	 // color.
	 if(this.hyperlink != null &&
	    this.hyperlink.getLink().charAt(0) == '#') {
	    g.setColor(Color.blue);
	 }
	 else {
	    g.setColor(this.attr.fg);
	 }
      }
      else {
	 g.setColor(this.attr.fg);
      }

      // Layout is chosen in this order: multi-line wrapping, fill width, then the alignment bits
      // for centering (2), right alignment (4) and decimal alignment (0x80).
      if(this.multiLine) {
	 // search for binding info
	 int dec = (elem.getUserObject() instanceof BindingInfo) ?
	    ((BindingInfo) elem.getUserObject()).getDecimalPoints() : 0;

	 Common.paintText(g, text, new Bounds(this.x, this.y, this.width, 
	    this.height), this.attr.align, true, false, elem.getSpacing(), dec);
      }
      else if(this.fillWidth > 0) {
	 Common.drawString(g, text, this.x, this.y + Common.getAscent(fm),
			   this.fillWidth);
      }
      else if((this.attr.align & 2) != 0) {
	 Common.drawString(g, text,
	    this.x + (this.width - Common.stringWidth(g, text)) / 2f,
	                   this.y + Common.getAscent(fm));
      }
      else if((this.attr.align & 4) != 0) {
	 if(lens instanceof HeaderTextLens && elem instanceof TextElementDef) {
	    float vspace = 0;
	    TextElementDef tdef = (TextElementDef) elem;
	    Size sz = StyleCore.getTextSize(text, tdef.getFont(),
		tdef.getSpacing());
	    // Right-aligns header lens text using the element's measured text size with its spacing
	    // instead of sw.
	    float diff = this.width - (float) sz.width;

	    Common.drawString(g, text, this.x + diff,
		              this.y + Common.getAscent(fm));
	 }
	 else {
	    Common.drawString(g, text,
	       this.x + this.width - Common.stringWidth(g, text),
	                      this.y + Common.getAscent(fm));
	 }
      }
      else if((this.attr.align & 0x80) != 0 &&
	      getElement().getUserObject() instanceof BindingInfo) {
	 // align the text on its decimal point
	 int dp = ((BindingInfo) getElement().getUserObject())
	    .getDecimalPoints();
	 float added = 0f;

	 if(dp != 0) {
	    // Reserves room for the decimal point plus dp wide digits, e.g. dp = 2 gives ".88". The
	    // text is then placed so the part before its last '.' ends at x + width - added, so rows
	    // with the same dp line up on the point.
	    String ds = "." + Tool.getChars('8', dp);

	    added = (float) Common.stringWidth(ds, g.getFont());
	 }

	 int idx = text.lastIndexOf('.');
	 float nsw;

	 // Text without a '.' is treated as all integer part and ends at the same place the integer
	 // part of decimal text does.
	 if(idx != -1)
	    nsw = (float) Common.stringWidth(text.substring(0, idx), g.getFont());
	 else
	    nsw = (float) Common.stringWidth(text, g.getFont());

	 Common.drawString(g, text, this.x + this.width - added - nsw, 
            this.y + Common.getAscent(fm));
      }
      else {
	 Common.drawString(g, text, this.x, this.y + Common.getAscent(fm));
      }

      // Restores the foreground color in case blue was set for a link.
      g.setColor(this.attr.fg);
   }

   /**
    * Get the string we're painting.
    * @return the text string of this paintable.
    */
   public String getText() {
      if(this.text == null && this.lens == null) {
	 return "";
      }

      // swap header text lens w/ actual text when painting
      return this.text != null ? this.text : 
	 (lens instanceof HeaderTextLens ? 
	 ((HeaderTextLens) lens).getDisplayText() : lens.getText());
   }

   /**
    * Set the text of this paintable.
    * @param text the new text of this paintable.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Reset the alignment of the paintable text.
    * @param align the new alignment of the text inside the bounds.
    */
   public void setAlignment(int align) {
      if(this.attr.align != align) {
	 this.attr.align = align;
	 // Called only for its side effect of filling in a zero width or height.
	 getBounds();
      }
   }

   /**
    * Get the alignment of the paintable.
    * @return the alignment constants.
    * @see fendato.report.Paintable
    */
   public int getAlignment() {
      return this.attr.align;
   }

   /**
    * Get the font of the paintable.
    * @return the font of the paintable.
    */
   public Font getFont() {
      return this.attr.font;
   }

   /**
    * Get the foreground color of the paintable.
    * @return the foreground color.
    */
   public Color getForeground() {
      return this.attr.fg;
   }
    
   /**
    * Get the background color of the paintable.
    * @return the background color, null means none.
    */
   public Color getBackground() {
      return this.attr.bg;
   }

   /**
    * Get the group level.
    */
   public short getGroupLevel() {
      return this.attr.target;
   }

   /**
    * Get the hyperlink for this paintable.
    */
   public Hyperlink.Ref getHyperlink() {
      return this.hyperlink;
   }

   /**
    * Set the hyperlink for this paintable.
    */
   public void setHyperlink(Hyperlink.Ref link) {
      this.hyperlink = link;
   }

   /**
    * Get all the hyperlinks for this paintable.
    */
   public Enumeration getHyperlinks() {
      return (this.hyperlink != null) ?
	 Tool.enumerate(new Object[] {hyperlink}) :
	 super.getHyperlinks();
   }

   /**
    * Whether needs wait for report later.
    */
   public boolean isWaitForReport() {
      // A lens means the text is only known later, when the lens is asked for it.
      return this.lens != null;
   }
 
   /**
    * Write content to xml stream.
    */
   public void writeXML(PrintWriter out) {
      out.print("<TextElement ");
      out.print("X=\"" + this.x + "\" ");
      out.print("Y=\"" + this.y + "\" ");
      out.print("Width=\"" + this.width + "\" ");
      out.print("Height=\"" + this.height + "\" ");
      out.print("FillWidth=\"" + this.fillWidth + "\" ");
      out.print("MultiLine=\"" + this.multiLine + "\" ");
      out.print("Align=\"" + this.attr.align + "\" ");
      out.print("isTargeted=\"" + this.attr.target + "\" ");
      super.writeAttributes(out);
      super.writeProperties(out);

      if(hyperlink != null) {
	 hyperlink.writeXML(out);
      }

      out.println("<![CDATA[" + getText() + "]]>");
      out.println("</TextElement>");
   }

   /**
    * Parse report xml element.
    */
   public void parseXML(Element elem) throws IOException, XMLException {
      // Parsed paintables get a new BaseElement of type "Text" in place of any previous element.
      this.elem = new BaseElement();
      ((BaseElement) this.elem).setType("Text");
      super.parseAttributes(elem);
      String str;

      if((str = Tool.getAttribute(elem, "X")) != null) {
	 // Parsing as a double first accepts values such as "12.0"; the result is truncated to a
	 // short.
	 this.x = (short) (Double.valueOf(str).shortValue());
      }

      if((str = Tool.getAttribute(elem, "Y")) != null) {
	 this.y = (Double.valueOf(str).floatValue());
      }

      if((str = Tool.getAttribute(elem, "Width")) != null) {
	 this.width = (short) (Double.valueOf(str).shortValue());
      }

      if((str = Tool.getAttribute(elem, "Height")) != null) {
	 this.height = (short) (Double.valueOf(str).shortValue());
      }

      if((str = Tool.getAttribute(elem, "FillWidth")) != null) {
	 this.fillWidth = (short) (Double.valueOf(str).shortValue());
      }

      if((str = Tool.getAttribute(elem, "MultiLine")) != null) {
	 this.multiLine = str.equalsIgnoreCase("true");
      }

      if((str = Tool.getAttribute(elem, "Align")) != null) {
	 this.attr.align = Integer.parseInt(str);
      }

      // legacy StringWidth attribute
      if((str = Tool.getAttribute(elem, "StringWidth")) != null) {
	 this.width = (short) Integer.parseInt(str);

	 if((str = Tool.getAttribute(elem, "Width")) != null) {
	    this.fillWidth = (short) (Double.valueOf(str).shortValue());
	 }
      }

      if((str = Tool.getAttribute(elem, "Font")) != null) {
	 this.attr.font = StyleFont.decode(str);
      }

      if((str = Tool.getAttribute(elem, "Background")) != null) {
	 // Colors are stored as integer RGB values; Color(int) makes them opaque.
	 this.attr.bg = new Color(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "Foreground")) != null) {
	 this.attr.fg = new Color(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "isTargeted")) != null) {
	 this.attr.target = (short) Integer.parseInt(str);
      }

      // parse hyperlink
      NodeList lnodes = Tool.getChildNodesByTagName(elem, "Hyperlink");

      if(lnodes != null && lnodes.getLength() > 0) {
	 hyperlink = new Hyperlink.Ref();
	 hyperlink.parseXML((Element) lnodes.item(0));
      }

      // The text content is the element's own value, written as CDATA by writeXML.
      this.text = Tool.getValue(elem);
   }

   private void readObject(ObjectInputStream s)
      throws ClassNotFoundException, IOException
   {
      s.defaultReadObject();
      this.elem = new DefaultTextContext();
      ((DefaultTextContext) this.elem).read(s);

      // a text is written as plain text, a lens as its current text
      if(s.readBoolean()) {
	 this.text = s.readUTF();
      }
      else {
	 this.lens = new DefaultTextLens(s.readUTF());
      }

      // Like complete(), swaps the fresh attr and context for cached instances.
      this.attr = (Attr) ObjectCache.get(attr);
      this.elem = (ReportElement) ObjectCache.get(elem);
   }

   private void writeObject(ObjectOutputStream s) throws IOException {
      s.defaultWriteObject();
      DefaultTextContext.write(s, this.elem);
      s.writeBoolean(this.text != null);
      // writeUTF throws if the modified UTF-8 form of the text exceeds 65535 bytes.
      s.writeUTF(getText());
   }

   static class Attr implements Serializable, Cacheable {
      /**
       * target stays -1 until a heading level or group level is assigned.
       */
      int align = 1;
      Font font;
      short target = -1;
      Color fg;
      Color bg;

      public int hashCode() {
	 int hash = 0;

	 if(font != null) {
	    hash += font.hashCode();
	 }

	 if(fg != null) {
	    hash += fg.hashCode();
	 }

	 if(bg != null) {
	    hash += bg.hashCode();
	 }

	 return hash + target + align;
      }

      public boolean equals(Object obj) {
	 try {
	    Attr attr = (Attr) obj;

	    if(font != attr.font && font != null && attr.font != null) {
	       if(!font.equals(attr.font)) {
		  return false;
	       }
	    }

	    if(fg != attr.fg && fg != null && attr.fg != null) {
	       // Colors are compared by their ARGB value, not by identity.
	       if(fg.getRGB() != attr.fg.getRGB()) {
		  return false;
	       }
	    }

	    if(bg != attr.bg && bg != null && attr.bg != null) {
	       if(bg.getRGB() != attr.bg.getRGB()) {
		  return false;
	       }
	    }
      
	    return align == attr.align && target == attr.target;
	 }
	 catch(ClassCastException ex) {
	    return false;
	 }
      }

      public Object clone() {
	 try {
	    return super.clone();
	 }
	 catch(Exception ex) {
	    return this;
	 }
      }
   }

   String text; // text content
   /**
    * Transient because writeObject stores the lens as its current text.
    */
   transient TextLens lens; // lens for text (this is used instead of text for some
			    // text such as header text)
   Attr attr = new Attr();
   short x; // horizontal position
   short width;
   short height;
   float y; // vertical position
   short fillWidth;
   boolean multiLine;
   Hyperlink.Ref hyperlink = null; // hyperlink information
}

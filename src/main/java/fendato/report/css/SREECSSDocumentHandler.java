/*
 * Builds a style sheet from the events of a SAC CSS parser, turning each rule's colors and font
 * settings into one CSSStyle that is filed by class name or by ID. startDocument makes a fresh CSS
 * object. For each rule the parser then calls startSelector with the rule's selectors, and
 * property once per declaration. These calls fill the pending fields bgColor, fgColor, font and
 * classOrID, with help from parseColor and parseIdent. A rule is written out only when the next
 * startSelector or endDocument calls addStyleToStyleSheet, which also clears the pending fields,
 * so one instance must receive its callbacks in parser order.
 */
package fendato.report.css;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import org.apache.batik.css.parser.DefaultDocumentHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SelectorList;

/**
 * Only the document, selector and property callbacks are overridden, and the other SAC events are
 * left to the inherited DefaultDocumentHandler. Because endSelector is not overridden, a rule is
 * not stored when it closes but when the next rule or the end of the document arrives.
 */
public class SREECSSDocumentHandler extends DefaultDocumentHandler {
   public void startDocument(InputSource source) {
      // Each parse gets a new CSS object, so styles from an earlier parse on the same handler are
      // not carried into it. getStyleSheet returns whichever object the latest startDocument made.
      styleSheet = new CSS();
   }

   // Ends the document scope.
   public void endDocument(InputSource source) {
      // This stores the last rule of the sheet, because no further startSelector will come to
      // trigger it; without this call the final rule would be lost. If the sheet had no rules,
      // classOrID is null and nothing is added.
      addStyleToStyleSheet();
   }
   
   /**
    * Called at the start of each rule with all of its comma-separated selectors.
    */
   public void startSelector(SelectorList list) {
      // Stores the previous rule before its selectors are overwritten, because the properties
      // gathered since the last startSelector belong to that rule. For the first rule of a sheet
      // classOrID is still null, so the call does nothing.
      addStyleToStyleSheet();
      // One string per selector, kept in list order. addStyleToStyleSheet later decides from the
      // presence of a dot whether each string is filed as a class or as an ID.
      classOrID = new String[list.getLength()];
      for(int i = 0; i < list.getLength(); i++) {
         classOrID[i] = list.item(i).toString();
      }
   }
   
   /**
    * Handles one declaration by walking its chain of lexical units, so a value with several units,
    * such as a list of font families, is applied unit by unit and later units overwrite earlier
    * ones. Only strings, px and pt lengths, rgb() colors and identifiers are acted on. Units of
    * any other type, including the comma operators between list items, are passed over. The
    * important flag is not consulted.
    */
   public void property(String name, LexicalUnit value, boolean important) {
      int i;
      
      // A null value means there are no units, and the loop does not run at all.
      while(value != null) {
         // The unit type picks the branch; the property name then decides whether that unit
         // affects anything.
         i = value.getLexicalUnitType();
         
         if(i == LexicalUnit.SAC_STRING_VALUE) {
            // Quoted family names such as "Times New Roman" arrive as string units. Here the
            // property name is matched ignoring case, unlike in the px and pt branches below,
            // which compare it exactly.
            if(name.equalsIgnoreCase("font-family")) {
               if(font == null) {
                  // With no font yet, style and size are passed as -1. Font stores a style outside
                  // its bit masks as PLAIN, and keeps the -1 size until a size unit or keyword
                  // replaces it. parseIdent reads that -1 back as meaning no size has been set.
                  font = new Font(value.getStringValue(), -1, -1);
               }
               else {
                  // Replaces only the family and carries over the style and size gathered so far
                  // in the same rule. For example, font-size: 12pt followed by font-family:
                  // "Courier" still gives size 12.
                  font = new Font(value.getStringValue(), font.getStyle(), 
                     font.getSize());
               }
            }
         }
         else if(i == LexicalUnit.SAC_PIXEL) {
            // Only the exact lowercase name font-size is matched for pixel values. Pixels are used
            // as point sizes with no conversion, so 14px and 14pt give the same size.
            if(name.equals("font-size")) {
               if(font == null) {
                  // The int cast truncates, so 12.8px starts a PLAIN font of size 12 with an empty
                  // family name. That empty name makes parseIdent keep this font rather than
                  // rebuild it.
                  font = new Font("", Font.PLAIN, (int) value.getFloatValue());
               }
               else {
                  // The float argument selects the size overload of deriveFont, which keeps the
                  // family and style and the fractional size, so 12.8px gives 12.8. Passing an int
                  // here would select the style overload instead.
                  font = font.deriveFont(value.getFloatValue());
               }
            }
         }
         else if(i == LexicalUnit.SAC_POINT) {
            // Point sizes are taken from both font and font-size. In a shorthand such as font:
            // 10pt the 10pt unit sets the size, whereas px units inside a font shorthand are
            // ignored by the branch above.
            if(name.equals("font") || name.equals("font-size")) {
               if(font == null) {
                  // Unlike the px branch, the style passed here is -1, which Font stores as PLAIN.
                  // The size is truncated the same way, so 10.5pt gives 10.
                  font = new Font("", -1, (int) value.getFloatValue());
               }
               else {
                  // Keeps the family and style and sets the exact float size, so 10.5pt stays 10.5
                  // when a font already exists.
                  font = font.deriveFont(value.getFloatValue());
               }
            }
         }
         else if(i == LexicalUnit.SAC_RGBCOLOR) {
            // An rgb() unit; parseColor reads its parameter chain and applies the color to
            // background or color only.
            parseColor(value, i, name);
         }
         else if(i == LexicalUnit.SAC_IDENT) {
            // Keywords such as bold, italic, red or medium are passed on as text together with the
            // property name, and parseIdent decides what each keyword means for that property.
            parseIdent(value.getStringValue(), name);
         }
         
         // Moves to the next unit; the chain ends with null, which ends the loop.
         value = value.getNextLexicalUnit();
      }
   }
   
   /**
    * This handles identifier keywords for colors, font family, keyword sizes, italic and bold. A
    * font keyword starts from the font gathered so far in this rule, or from an empty name with
    * no style or size if none exists yet.
    */
   public void parseIdent(String value, String property) {
      Color color; 
      String fontName;
      // -1 marks a style or size that is not known, which is distinct from PLAIN (0) and from any
      // real size. The font-building steps at the end apply only values that differ from -1.
      int fontStyle = -1;
      int fontSize = -1;
      
      if(font == null) {
         // With no font yet, the name starts empty, and further down that empty name signals that
         // no family has been chosen.
         fontName = "";
      }
      else {
         // Copying the current font's attributes lets one keyword change a single attribute while
         // the rebuild below restores the others. The style read back here is never -1, because
         // Font keeps only its bit-mask values, so an existing font always has its style derived
         // again.
         fontName = font.getName();
         fontStyle = font.getStyle();
         fontSize = font.getSize();
      }
      
      // A color name that getStringColor does not know returns null, and the previous color for
      // this rule is kept. A color leaves the font of the rule alone.
      if(property.equalsIgnoreCase("background")) {
         if((color = getStringColor(value)) != null)
            bgColor = color;
         return;
      }
      else if(property.equalsIgnoreCase("color")) {
         if((color = getStringColor(value)) != null)
            fgColor = color;
         return;
      }
      else if(property.equalsIgnoreCase("font") || 
         property.equalsIgnoreCase("font-family")) {
         // A keyword under font or font-family becomes the family name. In a list of several
         // identifiers each call replaces the name, so the last one stays: font-family: Arial,
         // Helvetica leaves Helvetica.
         fontName = value;
      }
      else if(property.equalsIgnoreCase("font-size")) {
         // Size keywords are matched case-sensitively and map to fixed sizes, from 6 for xx-small
         // up to 72 for xx-large. Any other keyword, such as larger or smaller, leaves fontSize as
         // it was read from the current font.
         if(value.equals("xx-small")) {
            fontSize = 6;
         }
         else if(value.equals("x-small")) {
            fontSize = 8;
         }
         else if(value.equals("small")) {
            fontSize = 11;
         }
         else if(value.equals("medium")) {
            fontSize = 16;
         }
         else if(value.equals("large")) {
            fontSize = 22;
         }
         else if(value.equals("x-large")) {
            fontSize = 36;
         }
         else if(value.equals("xx-large")) {
            fontSize = 72;
         }
      }
      else if(property.equalsIgnoreCase("font-style")) {
         // Case is ignored, so ITALIC and italic both apply. Any other keyword, such as normal or
         // oblique, leaves the style as it was and does not clear an italic already set.
         if(value.equalsIgnoreCase("italic")) {
            // Math.max turns the -1 placeholder into 0 before the OR. So italic alone gives 2
            // (ITALIC), and italic on top of bold (1) gives 3, which is BOLD and ITALIC together.
            fontStyle = Math.max(fontStyle, 0) | Font.ITALIC;
         }
      }
      else if(property.equalsIgnoreCase("font-weight")) {
         // Only the identifier bold is acted on; others such as normal or bolder leave the style
         // unchanged, and numeric weights are not identifiers, so they never arrive here.
         if(value.equalsIgnoreCase("bold")) {
            // Same combination as for italic: bold over an existing italic (2) gives 3, and bold
            // over the -1 placeholder gives 1.
            fontStyle = Math.max(fontStyle, 0) | Font.BOLD;
         }
      }
      
      // Creates the rule's first font once any attribute is known. For example, font-weight: bold
      // on an empty rule gives a font with an empty name, style 1 and size -1. If nothing is
      // known, as with an unrecognised size keyword, font stays null and the deriveFont calls
      // below are skipped because both values are still -1.
      if(font == null && (fontName.length() > 0 || fontStyle != -1 
         || fontSize != -1))
      {
         font = new Font(fontName, fontStyle, fontSize);
      }
      
      // A non-empty name rebuilds the font from scratch, which drops its style and size. The two
      // steps below put them back from fontStyle and fontSize, which were either read from the old
      // font or set by this keyword. With an empty name the existing font is kept and only
      // derived.
      if(fontName.length() > 0) {
         font = new Font(fontName, -1, -1);
      }
      
      if(fontStyle != -1) {
         // The int overload of deriveFont sets the style and keeps the family and size.
         font = font.deriveFont(fontStyle);
      }
      
      if(fontSize != -1) {
         // The float overload sets the size, so the int is widened first; medium gives 16.0.
         // Because the size was read back through getSize, which returns an int, a fractional size
         // set earlier in the rule comes back as a whole number after this rebuild.
         font = font.deriveFont(new Integer(
            fontSize).floatValue());
      }
   }
   
   // rgb() parameters are either integers or percentages, separated by commas
   private void parseColor(LexicalUnit value, int type, String property) {
      LexicalUnit lu;
      int red, green, blue;
      float redf, greenf, bluef;
      
      // getParameters gives the first unit inside rgb(...); with no parameters, nothing is set and
      // both colors keep their earlier values.
      if((lu = value.getParameters()) == null) 
         return;
      
      // The type of the first parameter decides how all three values are read. Integers are taken
      // as channels from 0 to 255; any other type is read through getFloatValue as a percentage.
      if(lu.getLexicalUnitType() == LexicalUnit.SAC_INTEGER) {
         // Color(int, int, int) throws IllegalArgumentException for a channel outside 0 to 255, so
         // rgb(300, 0, 0) makes the constructor below throw instead of setting a color.
         red = lu.getIntegerValue();
         // Each double hop skips the comma operator between values. For rgb(255, 128, 0) the chain
         // is 255, comma, 128, comma, 0, so green and blue are the third and fifth units.
         lu = lu.getNextLexicalUnit().getNextLexicalUnit();
         green = lu.getIntegerValue();
         lu = lu.getNextLexicalUnit().getNextLexicalUnit();
         blue = lu.getIntegerValue();
         
         // Only a property named "background", in any case, sets the background. Only "color"
         // sets the foreground; other properties with an rgb() value are ignored.
         if(property.equalsIgnoreCase("background"))
            bgColor = new Color(red, green, blue);
         else if(property.equalsIgnoreCase("color"))
            fgColor = new Color(red, green, blue);
      }
      else {
         // Percentages are divided by 100 below to fit the 0.0 to 1.0 range of the float Color
         // constructor. For example, rgb(100%, 50%, 0%) gives 1.0, 0.5 and 0.0, which Color stores
         // as about 255, 128, 0.
         redf = lu.getFloatValue();
         lu = lu.getNextLexicalUnit().getNextLexicalUnit();
         greenf = lu.getFloatValue();
         lu = lu.getNextLexicalUnit().getNextLexicalUnit();
         bluef = lu.getFloatValue();
         
         // Routes the color to the same two properties as the integer branch. A value above 100%
         // gives a channel above 1.0, which makes the float Color constructor throw
         // IllegalArgumentException.
         if(property.equalsIgnoreCase("background"))
            bgColor = new Color(redf / 100f, greenf / 100f, bluef / 100f);
         else if(property.equalsIgnoreCase("color"))
            fgColor = new Color(redf / 100f, greenf / 100f, bluef / 100f);
      }
   }
   
   /**
    * Writes the pending rule into styleSheet and clears the pending state. It is called from
    * startSelector and endDocument, so startDocument must have created styleSheet before the first
    * rule is stored.
    */
   private void addStyleToStyleSheet() {
      CSSStyle style;
      String selector;
      String id;
      
      // No recorded selectors means no rule is pending, as at the first startSelector of a sheet
      // or at an endDocument that follows an empty sheet.
      if(classOrID == null) {
         return;
      }
      else {
         // One CSSStyle serves the whole rule, so every selector in a comma-separated list is
         // registered with the same object rather than with a copy.
         style = new CSSStyle();
      }
      
      for(int i = 0; i < classOrID.length; i++) {
         selector = classOrID[i];

         // Only attributes that the rule actually set are applied, yet a rule with no color or
         // font still registers a style for each selector. These setters see the same values on
         // every pass, since the pending fields do not change inside the loop.
         if(bgColor != null) {
            style.setBackground(bgColor);
         }
         if(fgColor != null) {
            style.setForeground(fgColor);
         }
         if(font != null) {
            style.setFont(font);
         }
         
         // A dot anywhere marks the selector as a class, and only the text after the last dot is
         // used: td.total gives total and .a.b gives b. The part before the dot is dropped.
         if(selector.indexOf(".") >= 0) {
            id = selector.substring(selector.lastIndexOf(".") + 1, 
                selector.length());
            styleSheet.setStyleByClass(id, style);
         }
         else {
            // A selector without any dot is filed whole under setStyleByID, using its full
            // selector text as the key.
            id = selector;
            styleSheet.setStyleByID(id, style);
         }            
      }
      
      // Clearing the pending fields makes the next rule start empty, so a color or font never
      // carries over from one rule into the next. Clearing classOrID makes a second call without a
      // new startSelector do nothing.
      bgColor = null;
      fgColor = null;
      font = null;
      classOrID = null;
   }
      
   /**
    * Looks up a color keyword in a fixed table and returns a new Color, or null when the name is
    * absent. The lookup is exact and case-sensitive, so red matches while Red does not. It is
    * static and is called from parseIdent for the background and color properties.
    */
   public static Color getStringColor(String name) {
      // The table is built again on every call, with several hundred entries, and nothing is kept
      // between calls.
      HashMap colorMap = new HashMap();
      int[] color;
      
      // Many values are listed under more than one spelling. For example, ghost white and
      // GhostWhite both give 248, 248, 255, and gray and grey forms are listed side by side.
      colorMap.put("snow", new int[] { 255, 250, 250 });
      colorMap.put("ghost white", new int[] { 248, 248, 255 });
      colorMap.put("GhostWhite", new int[] { 248, 248, 255 });
      colorMap.put("white smoke", new int[] { 245, 245, 245 });
      colorMap.put("WhiteSmoke", new int[] { 245, 245, 245 });
      colorMap.put("gainsboro", new int[] { 220, 220, 220 });
      colorMap.put("floral white", new int[] { 255, 250, 240 });
      colorMap.put("FloralWhite", new int[] { 255, 250, 240 });
      colorMap.put("old lace", new int[] { 253, 245, 230 });
      colorMap.put("OldLace", new int[] { 253, 245, 230 });
      colorMap.put("linen", new int[] { 250, 240, 230 });
      colorMap.put("antique white", new int[] { 250, 235, 215 });
      colorMap.put("AntiqueWhite", new int[] { 250, 235, 215 });
      colorMap.put("papaya whip", new int[] { 255, 239, 213 });
      colorMap.put("PapayaWhip", new int[] { 255, 239, 213 });
      colorMap.put("blanched almond", new int[] { 255, 235, 205 });
      colorMap.put("BlanchedAlmond", new int[] { 255, 235, 205 });
      colorMap.put("bisque", new int[] { 255, 228, 196 });
      colorMap.put("peach puff", new int[] { 255, 218, 185 });
      colorMap.put("PeachPuff", new int[] { 255, 218, 185 });
      colorMap.put("navajo white", new int[] { 255, 222, 173 });
      colorMap.put("NavajoWhite", new int[] { 255, 222, 173 });
      colorMap.put("moccasin", new int[] { 255, 228, 181 });
      colorMap.put("cornsilk", new int[] { 255, 248, 220 });
      colorMap.put("ivory", new int[] { 255, 255, 240 });
      colorMap.put("lemon chiffon", new int[] { 255, 250, 205 });
      colorMap.put("LemonChiffon", new int[] { 255, 250, 205 });
      colorMap.put("seashell", new int[] { 255, 245, 238 });
      colorMap.put("honeydew", new int[] { 240, 255, 240 });
      colorMap.put("mint cream", new int[] { 245, 255, 250 });
      colorMap.put("MintCream", new int[] { 245, 255, 250 });
      colorMap.put("azure", new int[] { 240, 255, 255 });
      colorMap.put("alice blue", new int[] { 240, 248, 255 });
      colorMap.put("AliceBlue", new int[] { 240, 248, 255 });
      colorMap.put("lavender", new int[] { 230, 230, 250 });
      colorMap.put("lavender blush", new int[] { 255, 240, 245 });
      colorMap.put("LavenderBlush", new int[] { 255, 240, 245 });
      colorMap.put("misty rose", new int[] { 255, 228, 225 });
      colorMap.put("MistyRose", new int[] { 255, 228, 225 });
      colorMap.put("white", new int[] { 255, 255, 255 });
      colorMap.put("black", new int[] { 0, 0, 0 });
      colorMap.put("dark slate gray", new int[] { 47, 79, 79 });
      colorMap.put("DarkSlateGray", new int[] { 47, 79, 79 });
      colorMap.put("dark slate grey", new int[] { 47, 79, 79 });
      colorMap.put("DarkSlateGrey", new int[] { 47, 79, 79 });
      colorMap.put("dim gray", new int[] { 105, 105, 105 });
      colorMap.put("DimGray", new int[] { 105, 105, 105 });
      colorMap.put("dim grey", new int[] { 105, 105, 105 });
      colorMap.put("DimGrey", new int[] { 105, 105, 105 });
      colorMap.put("slate gray", new int[] { 112, 128, 144 });
      colorMap.put("SlateGray", new int[] { 112, 128, 144 });
      colorMap.put("slate grey", new int[] { 112, 128, 144 });
      colorMap.put("SlateGrey", new int[] { 112, 128, 144 });
      colorMap.put("light slate gray", new int[] { 119, 136, 153 });
      colorMap.put("LightSlateGray", new int[] { 119, 136, 153 });
      colorMap.put("light slate grey", new int[] { 119, 136, 153 });
      colorMap.put("LightSlateGrey", new int[] { 119, 136, 153 });
      // Each name has its own entry, so related-looking names need not agree: gray is 190, 190,
      // 190 here, while dark gray further down is 169, 169, 169.
      colorMap.put("gray", new int[] { 190, 190, 190 });
      colorMap.put("grey", new int[] { 190, 190, 190 });
      colorMap.put("light grey", new int[] { 211, 211, 211 });
      colorMap.put("LightGrey", new int[] { 211, 211, 211 });
      colorMap.put("light gray", new int[] { 211, 211, 211 });
      colorMap.put("LightGray", new int[] { 211, 211, 211 });
      colorMap.put("midnight blue", new int[] { 25, 25, 112 });
      colorMap.put("MidnightBlue", new int[] { 25, 25, 112 });
      colorMap.put("navy", new int[] { 0, 0, 128 });
      colorMap.put("navy blue", new int[] { 0, 0, 128 });
      colorMap.put("NavyBlue", new int[] { 0, 0, 128 });
      colorMap.put("cornflower blue", new int[] { 100, 149, 237 });
      colorMap.put("CornflowerBlue", new int[] { 100, 149, 237 });
      colorMap.put("dark slate blue", new int[] { 72, 61, 139 });
      colorMap.put("DarkSlateBlue", new int[] { 72, 61, 139 });
      colorMap.put("slate blue", new int[] { 106, 90, 205 });
      colorMap.put("SlateBlue", new int[] { 106, 90, 205 });
      colorMap.put("medium slate blue", new int[] { 123, 104, 238 });
      colorMap.put("MediumSlateBlue", new int[] { 123, 104, 238 });
      colorMap.put("light slate blue", new int[] { 132, 112, 255 });
      colorMap.put("LightSlateBlue", new int[] { 132, 112, 255 });
      colorMap.put("medium blue", new int[] { 0, 0, 205 });
      colorMap.put("MediumBlue", new int[] { 0, 0, 205 });
      colorMap.put("royal blue", new int[] { 65, 105, 225 });
      colorMap.put("RoyalBlue", new int[] { 65, 105, 225 });
      colorMap.put("blue", new int[] { 0, 0, 255 });
      colorMap.put("dodger blue", new int[] { 30, 144, 255 });
      colorMap.put("DodgerBlue", new int[] { 30, 144, 255 });
      colorMap.put("deep sky blue", new int[] { 0, 191, 255 });
      colorMap.put("DeepSkyBlue", new int[] { 0, 191, 255 });
      colorMap.put("sky blue", new int[] { 135, 206, 235 });
      colorMap.put("SkyBlue", new int[] { 135, 206, 235 });
      colorMap.put("light sky blue", new int[] { 135, 206, 250 });
      colorMap.put("LightSkyBlue", new int[] { 135, 206, 250 });
      colorMap.put("steel blue", new int[] { 70, 130, 180 });
      colorMap.put("SteelBlue", new int[] { 70, 130, 180 });
      colorMap.put("light steel blue", new int[] { 176, 196, 222 });
      colorMap.put("LightSteelBlue", new int[] { 176, 196, 222 });
      colorMap.put("light blue", new int[] { 173, 216, 230 });
      colorMap.put("LightBlue", new int[] { 173, 216, 230 });
      colorMap.put("powder blue", new int[] { 176, 224, 230 });
      colorMap.put("PowderBlue", new int[] { 176, 224, 230 });
      colorMap.put("pale turquoise", new int[] { 175, 238, 238 });
      colorMap.put("PaleTurquoise", new int[] { 175, 238, 238 });
      colorMap.put("dark turquoise", new int[] { 0, 206, 209 });
      colorMap.put("DarkTurquoise", new int[] { 0, 206, 209 });
      colorMap.put("medium turquoise", new int[] { 72, 209, 204 });
      colorMap.put("MediumTurquoise", new int[] { 72, 209, 204 });
      colorMap.put("turquoise", new int[] { 64, 224, 208 });
      colorMap.put("cyan", new int[] { 0, 255, 255 });
      colorMap.put("light cyan", new int[] { 224, 255, 255 });
      colorMap.put("LightCyan", new int[] { 224, 255, 255 });
      colorMap.put("cadet blue", new int[] { 95, 158, 160 });
      colorMap.put("CadetBlue", new int[] { 95, 158, 160 });
      colorMap.put("medium aquamarine", new int[] { 102, 205, 170 });
      colorMap.put("MediumAquamarine", new int[] { 102, 205, 170 });
      colorMap.put("aquamarine", new int[] { 127, 255, 212 });
      colorMap.put("dark green", new int[] { 0, 100, 0 });
      colorMap.put("DarkGreen", new int[] { 0, 100, 0 });
      colorMap.put("dark olive green", new int[] { 85, 107, 47 });
      colorMap.put("DarkOliveGreen", new int[] { 85, 107, 47 });
      colorMap.put("dark sea green", new int[] { 143, 188, 143 });
      colorMap.put("DarkSeaGreen", new int[] { 143, 188, 143 });
      colorMap.put("sea green", new int[] { 46, 139, 87 });
      colorMap.put("SeaGreen", new int[] { 46, 139, 87 });
      colorMap.put("medium sea green", new int[] { 60, 179, 113 });
      colorMap.put("MediumSeaGreen", new int[] { 60, 179, 113 });
      colorMap.put("light sea green", new int[] { 32, 178, 170 });
      colorMap.put("LightSeaGreen", new int[] { 32, 178, 170 });
      colorMap.put("pale green", new int[] { 152, 251, 152 });
      colorMap.put("PaleGreen", new int[] { 152, 251, 152 });
      colorMap.put("spring green", new int[] { 0, 255, 127 });
      colorMap.put("SpringGreen", new int[] { 0, 255, 127 });
      colorMap.put("lawn green", new int[] { 124, 252, 0 });
      colorMap.put("LawnGreen", new int[] { 124, 252, 0 });
      colorMap.put("green", new int[] { 0, 255, 0 });
      colorMap.put("chartreuse", new int[] { 127, 255, 0 });
      colorMap.put("medium spring green", new int[] { 0, 250, 154 });
      colorMap.put("MediumSpringGreen", new int[] { 0, 250, 154 });
      colorMap.put("green yellow", new int[] { 173, 255, 47 });
      colorMap.put("GreenYellow", new int[] { 173, 255, 47 });
      colorMap.put("lime green", new int[] { 50, 205, 50 });
      colorMap.put("LimeGreen", new int[] { 50, 205, 50 });
      colorMap.put("yellow green", new int[] { 154, 205, 50 });
      colorMap.put("YellowGreen", new int[] { 154, 205, 50 });
      colorMap.put("forest green", new int[] { 34, 139, 34 });
      colorMap.put("ForestGreen", new int[] { 34, 139, 34 });
      colorMap.put("olive drab", new int[] { 107, 142, 35 });
      colorMap.put("OliveDrab", new int[] { 107, 142, 35 });
      colorMap.put("dark khaki", new int[] { 189, 183, 107 });
      colorMap.put("DarkKhaki", new int[] { 189, 183, 107 });
      colorMap.put("khaki", new int[] { 240, 230, 140 });
      colorMap.put("pale goldenrod", new int[] { 238, 232, 170 });
      colorMap.put("PaleGoldenrod", new int[] { 238, 232, 170 });
      colorMap.put("light goldenrod yellow", new int[] { 250, 250, 210 });
      colorMap.put("LightGoldenrodYellow", new int[] { 250, 250, 210 });
      colorMap.put("light yellow", new int[] { 255, 255, 224 });
      colorMap.put("LightYellow", new int[] { 255, 255, 224 });
      colorMap.put("yellow", new int[] { 255, 255, 0 });
      colorMap.put("gold", new int[] { 255, 215, 0 });
      colorMap.put("light goldenrod", new int[] { 238, 221, 130 });
      colorMap.put("LightGoldenrod", new int[] { 238, 221, 130 });
      colorMap.put("goldenrod", new int[] { 218, 165, 32 });
      colorMap.put("dark goldenrod", new int[] { 184, 134, 11 });
      colorMap.put("DarkGoldenrod", new int[] { 184, 134, 11 });
      colorMap.put("rosy brown", new int[] { 188, 143, 143 });
      colorMap.put("RosyBrown", new int[] { 188, 143, 143 });
      colorMap.put("indian red", new int[] { 205, 92, 92 });
      colorMap.put("IndianRed", new int[] { 205, 92, 92 });
      colorMap.put("saddle brown", new int[] { 139, 69, 19 });
      colorMap.put("SaddleBrown", new int[] { 139, 69, 19 });
      colorMap.put("sienna", new int[] { 160, 82, 45 });
      colorMap.put("peru", new int[] { 205, 133, 63 });
      colorMap.put("burlywood", new int[] { 222, 184, 135 });
      colorMap.put("beige", new int[] { 245, 245, 220 });
      colorMap.put("wheat", new int[] { 245, 222, 179 });
      colorMap.put("sandy brown", new int[] { 244, 164, 96 });
      colorMap.put("SandyBrown", new int[] { 244, 164, 96 });
      colorMap.put("tan", new int[] { 210, 180, 140 });
      colorMap.put("chocolate", new int[] { 210, 105, 30 });
      colorMap.put("firebrick", new int[] { 178, 34, 34 });
      colorMap.put("brown", new int[] { 165, 42, 42 });
      colorMap.put("dark salmon", new int[] { 233, 150, 122 });
      colorMap.put("DarkSalmon", new int[] { 233, 150, 122 });
      colorMap.put("salmon", new int[] { 250, 128, 114 });
      colorMap.put("light salmon", new int[] { 255, 160, 122 });
      colorMap.put("LightSalmon", new int[] { 255, 160, 122 });
      colorMap.put("orange", new int[] { 255, 165, 0 });
      colorMap.put("dark orange", new int[] { 255, 140, 0 });
      colorMap.put("DarkOrange", new int[] { 255, 140, 0 });
      colorMap.put("coral", new int[] { 255, 127, 80 });
      colorMap.put("light coral", new int[] { 240, 128, 128 });
      colorMap.put("LightCoral", new int[] { 240, 128, 128 });
      colorMap.put("tomato", new int[] { 255, 99, 71 });
      colorMap.put("orange red", new int[] { 255, 69, 0 });
      colorMap.put("OrangeRed", new int[] { 255, 69, 0 });
      colorMap.put("red", new int[] { 255, 0, 0 });
      colorMap.put("hot pink", new int[] { 255, 105, 180 });
      colorMap.put("HotPink", new int[] { 255, 105, 180 });
      colorMap.put("deep pink", new int[] { 255, 20, 147 });
      colorMap.put("DeepPink", new int[] { 255, 20, 147 });
      colorMap.put("pink", new int[] { 255, 192, 203 });
      colorMap.put("light pink", new int[] { 255, 182, 193 });
      colorMap.put("LightPink", new int[] { 255, 182, 193 });
      colorMap.put("pale violet red", new int[] { 219, 112, 147 });
      colorMap.put("PaleVioletRed", new int[] { 219, 112, 147 });
      colorMap.put("maroon", new int[] { 176, 48, 96 });
      colorMap.put("medium violet red", new int[] { 199, 21, 133 });
      colorMap.put("MediumVioletRed", new int[] { 199, 21, 133 });
      colorMap.put("violet red", new int[] { 208, 32, 144 });
      colorMap.put("VioletRed", new int[] { 208, 32, 144 });
      colorMap.put("magenta", new int[] { 255, 0, 255 });
      colorMap.put("violet", new int[] { 238, 130, 238 });
      colorMap.put("plum", new int[] { 221, 160, 221 });
      colorMap.put("orchid", new int[] { 218, 112, 214 });
      colorMap.put("medium orchid", new int[] { 186, 85, 211 });
      colorMap.put("MediumOrchid", new int[] { 186, 85, 211 });
      colorMap.put("dark orchid", new int[] { 153, 50, 204 });
      colorMap.put("DarkOrchid", new int[] { 153, 50, 204 });
      colorMap.put("dark violet", new int[] { 148, 0, 211 });
      colorMap.put("DarkViolet", new int[] { 148, 0, 211 });
      colorMap.put("blue violet", new int[] { 138, 43, 226 });
      colorMap.put("BlueViolet", new int[] { 138, 43, 226 });
      colorMap.put("purple", new int[] { 160, 32, 240 });
      colorMap.put("medium purple", new int[] { 147, 112, 219 });
      colorMap.put("MediumPurple", new int[] { 147, 112, 219 });
      colorMap.put("thistle", new int[] { 216, 191, 216 });
      // Numbered variants follow. Here the 1 variant repeats the base value and higher numbers get
      // darker, e.g. the red channel of snow1 to snow4 runs 255, 238, 205, 139.
      colorMap.put("snow1", new int[] { 255, 250, 250 });
      colorMap.put("snow2", new int[] { 238, 233, 233 });
      colorMap.put("snow3", new int[] { 205, 201, 201 });
      colorMap.put("snow4", new int[] { 139, 137, 137 });
      colorMap.put("seashell1", new int[] { 255, 245, 238 });
      colorMap.put("seashell2", new int[] { 238, 229, 222 });
      colorMap.put("seashell3", new int[] { 205, 197, 191 });
      colorMap.put("seashell4", new int[] { 139, 134, 130 });
      colorMap.put("AntiqueWhite1", new int[] { 255, 239, 219 });
      colorMap.put("AntiqueWhite2", new int[] { 238, 223, 204 });
      colorMap.put("AntiqueWhite3", new int[] { 205, 192, 176 });
      colorMap.put("AntiqueWhite4", new int[] { 139, 131, 120 });
      colorMap.put("bisque1", new int[] { 255, 228, 196 });
      colorMap.put("bisque2", new int[] { 238, 213, 183 });
      colorMap.put("bisque3", new int[] { 205, 183, 158 });
      colorMap.put("bisque4", new int[] { 139, 125, 107 });
      colorMap.put("PeachPuff1", new int[] { 255, 218, 185 });
      colorMap.put("PeachPuff2", new int[] { 238, 203, 173 });
      colorMap.put("PeachPuff3", new int[] { 205, 175, 149 });
      colorMap.put("PeachPuff4", new int[] { 139, 119, 101 });
      colorMap.put("NavajoWhite1", new int[] { 255, 222, 173 });
      colorMap.put("NavajoWhite2", new int[] { 238, 207, 161 });
      colorMap.put("NavajoWhite3", new int[] { 205, 179, 139 });
      colorMap.put("NavajoWhite4", new int[] { 139, 121, 94 });
      colorMap.put("LemonChiffon1", new int[] { 255, 250, 205 });
      colorMap.put("LemonChiffon2", new int[] { 238, 233, 191 });
      colorMap.put("LemonChiffon3", new int[] { 205, 201, 165 });
      colorMap.put("LemonChiffon4", new int[] { 139, 137, 112 });
      colorMap.put("cornsilk1", new int[] { 255, 248, 220 });
      colorMap.put("cornsilk2", new int[] { 238, 232, 205 });
      colorMap.put("cornsilk3", new int[] { 205, 200, 177 });
      colorMap.put("cornsilk4", new int[] { 139, 136, 120 });
      colorMap.put("ivory1", new int[] { 255, 255, 240 });
      colorMap.put("ivory2", new int[] { 238, 238, 224 });
      colorMap.put("ivory3", new int[] { 205, 205, 193 });
      colorMap.put("ivory4", new int[] { 139, 139, 131 });
      colorMap.put("honeydew1", new int[] { 240, 255, 240 });
      colorMap.put("honeydew2", new int[] { 224, 238, 224 });
      colorMap.put("honeydew3", new int[] { 193, 205, 193 });
      colorMap.put("honeydew4", new int[] { 131, 139, 131 });
      colorMap.put("LavenderBlush1", new int[] { 255, 240, 245 });
      colorMap.put("LavenderBlush2", new int[] { 238, 224, 229 });
      colorMap.put("LavenderBlush3", new int[] { 205, 193, 197 });
      colorMap.put("LavenderBlush4", new int[] { 139, 131, 134 });
      colorMap.put("MistyRose1", new int[] { 255, 228, 225 });
      colorMap.put("MistyRose2", new int[] { 238, 213, 210 });
      colorMap.put("MistyRose3", new int[] { 205, 183, 181 });
      colorMap.put("MistyRose4", new int[] { 139, 125, 123 });
      colorMap.put("azure1", new int[] { 240, 255, 255 });
      colorMap.put("azure2", new int[] { 224, 238, 238 });
      colorMap.put("azure3", new int[] { 193, 205, 205 });
      colorMap.put("azure4", new int[] { 131, 139, 139 });
      colorMap.put("SlateBlue1", new int[] { 131, 111, 255 });
      colorMap.put("SlateBlue2", new int[] { 122, 103, 238 });
      colorMap.put("SlateBlue3", new int[] { 105, 89, 205 });
      colorMap.put("SlateBlue4", new int[] { 71, 60, 139 });
      colorMap.put("RoyalBlue1", new int[] { 72, 118, 255 });
      colorMap.put("RoyalBlue2", new int[] { 67, 110, 238 });
      colorMap.put("RoyalBlue3", new int[] { 58, 95, 205 });
      colorMap.put("RoyalBlue4", new int[] { 39, 64, 139 });
      colorMap.put("blue1", new int[] { 0, 0, 255 });
      colorMap.put("blue2", new int[] { 0, 0, 238 });
      colorMap.put("blue3", new int[] { 0, 0, 205 });
      colorMap.put("blue4", new int[] { 0, 0, 139 });
      colorMap.put("DodgerBlue1", new int[] { 30, 144, 255 });
      colorMap.put("DodgerBlue2", new int[] { 28, 134, 238 });
      colorMap.put("DodgerBlue3", new int[] { 24, 116, 205 });
      colorMap.put("DodgerBlue4", new int[] { 16, 78, 139 });
      colorMap.put("SteelBlue1", new int[] { 99, 184, 255 });
      colorMap.put("SteelBlue2", new int[] { 92, 172, 238 });
      colorMap.put("SteelBlue3", new int[] { 79, 148, 205 });
      colorMap.put("SteelBlue4", new int[] { 54, 100, 139 });
      colorMap.put("DeepSkyBlue1", new int[] { 0, 191, 255 });
      colorMap.put("DeepSkyBlue2", new int[] { 0, 178, 238 });
      colorMap.put("DeepSkyBlue3", new int[] { 0, 154, 205 });
      colorMap.put("DeepSkyBlue4", new int[] { 0, 104, 139 });
      colorMap.put("SkyBlue1", new int[] { 135, 206, 255 });
      colorMap.put("SkyBlue2", new int[] { 126, 192, 238 });
      colorMap.put("SkyBlue3", new int[] { 108, 166, 205 });
      colorMap.put("SkyBlue4", new int[] { 74, 112, 139 });
      colorMap.put("LightSkyBlue1", new int[] { 176, 226, 255 });
      colorMap.put("LightSkyBlue2", new int[] { 164, 211, 238 });
      colorMap.put("LightSkyBlue3", new int[] { 141, 182, 205 });
      colorMap.put("LightSkyBlue4", new int[] { 96, 123, 139 });
      colorMap.put("SlateGray1", new int[] { 198, 226, 255 });
      colorMap.put("SlateGray2", new int[] { 185, 211, 238 });
      colorMap.put("SlateGray3", new int[] { 159, 182, 205 });
      colorMap.put("SlateGray4", new int[] { 108, 123, 139 });
      colorMap.put("LightSteelBlue1", new int[] { 202, 225, 255 });
      colorMap.put("LightSteelBlue2", new int[] { 188, 210, 238 });
      colorMap.put("LightSteelBlue3", new int[] { 162, 181, 205 });
      colorMap.put("LightSteelBlue4", new int[] { 110, 123, 139 });
      colorMap.put("LightBlue1", new int[] { 191, 239, 255 });
      colorMap.put("LightBlue2", new int[] { 178, 223, 238 });
      colorMap.put("LightBlue3", new int[] { 154, 192, 205 });
      colorMap.put("LightBlue4", new int[] { 104, 131, 139 });
      colorMap.put("LightCyan1", new int[] { 224, 255, 255 });
      colorMap.put("LightCyan2", new int[] { 209, 238, 238 });
      colorMap.put("LightCyan3", new int[] { 180, 205, 205 });
      colorMap.put("LightCyan4", new int[] { 122, 139, 139 });
      colorMap.put("PaleTurquoise1", new int[] { 187, 255, 255 });
      colorMap.put("PaleTurquoise2", new int[] { 174, 238, 238 });
      colorMap.put("PaleTurquoise3", new int[] { 150, 205, 205 });
      colorMap.put("PaleTurquoise4", new int[] { 102, 139, 139 });
      colorMap.put("CadetBlue1", new int[] { 152, 245, 255 });
      colorMap.put("CadetBlue2", new int[] { 142, 229, 238 });
      colorMap.put("CadetBlue3", new int[] { 122, 197, 205 });
      colorMap.put("CadetBlue4", new int[] { 83, 134, 139 });
      colorMap.put("turquoise1", new int[] { 0, 245, 255 });
      colorMap.put("turquoise2", new int[] { 0, 229, 238 });
      colorMap.put("turquoise3", new int[] { 0, 197, 205 });
      colorMap.put("turquoise4", new int[] { 0, 134, 139 });
      colorMap.put("cyan1", new int[] { 0, 255, 255 });
      colorMap.put("cyan2", new int[] { 0, 238, 238 });
      colorMap.put("cyan3", new int[] { 0, 205, 205 });
      colorMap.put("cyan4", new int[] { 0, 139, 139 });
      colorMap.put("DarkSlateGray1", new int[] { 151, 255, 255 });
      colorMap.put("DarkSlateGray2", new int[] { 141, 238, 238 });
      colorMap.put("DarkSlateGray3", new int[] { 121, 205, 205 });
      colorMap.put("DarkSlateGray4", new int[] { 82, 139, 139 });
      colorMap.put("aquamarine1", new int[] { 127, 255, 212 });
      colorMap.put("aquamarine2", new int[] { 118, 238, 198 });
      colorMap.put("aquamarine3", new int[] { 102, 205, 170 });
      colorMap.put("aquamarine4", new int[] { 69, 139, 116 });
      colorMap.put("DarkSeaGreen1", new int[] { 193, 255, 193 });
      colorMap.put("DarkSeaGreen2", new int[] { 180, 238, 180 });
      colorMap.put("DarkSeaGreen3", new int[] { 155, 205, 155 });
      colorMap.put("DarkSeaGreen4", new int[] { 105, 139, 105 });
      colorMap.put("SeaGreen1", new int[] { 84, 255, 159 });
      colorMap.put("SeaGreen2", new int[] { 78, 238, 148 });
      colorMap.put("SeaGreen3", new int[] { 67, 205, 128 });
      colorMap.put("SeaGreen4", new int[] { 46, 139, 87 });
      colorMap.put("PaleGreen1", new int[] { 154, 255, 154 });
      colorMap.put("PaleGreen2", new int[] { 144, 238, 144 });
      colorMap.put("PaleGreen3", new int[] { 124, 205, 124 });
      colorMap.put("PaleGreen4", new int[] { 84, 139, 84 });
      colorMap.put("SpringGreen1", new int[] { 0, 255, 127 });
      colorMap.put("SpringGreen2", new int[] { 0, 238, 118 });
      colorMap.put("SpringGreen3", new int[] { 0, 205, 102 });
      colorMap.put("SpringGreen4", new int[] { 0, 139, 69 });
      colorMap.put("green1", new int[] { 0, 255, 0 });
      colorMap.put("green2", new int[] { 0, 238, 0 });
      colorMap.put("green3", new int[] { 0, 205, 0 });
      colorMap.put("green4", new int[] { 0, 139, 0 });
      colorMap.put("chartreuse1", new int[] { 127, 255, 0 });
      colorMap.put("chartreuse2", new int[] { 118, 238, 0 });
      colorMap.put("chartreuse3", new int[] { 102, 205, 0 });
      colorMap.put("chartreuse4", new int[] { 69, 139, 0 });
      colorMap.put("OliveDrab1", new int[] { 192, 255, 62 });
      colorMap.put("OliveDrab2", new int[] { 179, 238, 58 });
      colorMap.put("OliveDrab3", new int[] { 154, 205, 50 });
      colorMap.put("OliveDrab4", new int[] { 105, 139, 34 });
      colorMap.put("DarkOliveGreen1", new int[] { 202, 255, 112 });
      colorMap.put("DarkOliveGreen2", new int[] { 188, 238, 104 });
      colorMap.put("DarkOliveGreen3", new int[] { 162, 205, 90 });
      colorMap.put("DarkOliveGreen4", new int[] { 110, 139, 61 });
      colorMap.put("khaki1", new int[] { 255, 246, 143 });
      colorMap.put("khaki2", new int[] { 238, 230, 133 });
      colorMap.put("khaki3", new int[] { 205, 198, 115 });
      colorMap.put("khaki4", new int[] { 139, 134, 78 });
      colorMap.put("LightGoldenrod1", new int[] { 255, 236, 139 });
      colorMap.put("LightGoldenrod2", new int[] { 238, 220, 130 });
      colorMap.put("LightGoldenrod3", new int[] { 205, 190, 112 });
      colorMap.put("LightGoldenrod4", new int[] { 139, 129, 76 });
      colorMap.put("LightYellow1", new int[] { 255, 255, 224 });
      colorMap.put("LightYellow2", new int[] { 238, 238, 209 });
      colorMap.put("LightYellow3", new int[] { 205, 205, 180 });
      colorMap.put("LightYellow4", new int[] { 139, 139, 122 });
      colorMap.put("yellow1", new int[] { 255, 255, 0 });
      colorMap.put("yellow2", new int[] { 238, 238, 0 });
      colorMap.put("yellow3", new int[] { 205, 205, 0 });
      colorMap.put("yellow4", new int[] { 139, 139, 0 });
      colorMap.put("gold1", new int[] { 255, 215, 0 });
      colorMap.put("gold2", new int[] { 238, 201, 0 });
      colorMap.put("gold3", new int[] { 205, 173, 0 });
      colorMap.put("gold4", new int[] { 139, 117, 0 });
      colorMap.put("goldenrod1", new int[] { 255, 193, 37 });
      colorMap.put("goldenrod2", new int[] { 238, 180, 34 });
      colorMap.put("goldenrod3", new int[] { 205, 155, 29 });
      colorMap.put("goldenrod4", new int[] { 139, 105, 20 });
      colorMap.put("DarkGoldenrod1", new int[] { 255, 185, 15 });
      colorMap.put("DarkGoldenrod2", new int[] { 238, 173, 14 });
      colorMap.put("DarkGoldenrod3", new int[] { 205, 149, 12 });
      colorMap.put("DarkGoldenrod4", new int[] { 139, 101, 8 });
      colorMap.put("RosyBrown1", new int[] { 255, 193, 193 });
      colorMap.put("RosyBrown2", new int[] { 238, 180, 180 });
      colorMap.put("RosyBrown3", new int[] { 205, 155, 155 });
      colorMap.put("RosyBrown4", new int[] { 139, 105, 105 });
      colorMap.put("IndianRed1", new int[] { 255, 106, 106 });
      colorMap.put("IndianRed2", new int[] { 238, 99, 99 });
      colorMap.put("IndianRed3", new int[] { 205, 85, 85 });
      colorMap.put("IndianRed4", new int[] { 139, 58, 58 });
      colorMap.put("sienna1", new int[] { 255, 130, 71 });
      colorMap.put("sienna2", new int[] { 238, 121, 66 });
      colorMap.put("sienna3", new int[] { 205, 104, 57 });
      colorMap.put("sienna4", new int[] { 139, 71, 38 });
      colorMap.put("burlywood1", new int[] { 255, 211, 155 });
      colorMap.put("burlywood2", new int[] { 238, 197, 145 });
      colorMap.put("burlywood3", new int[] { 205, 170, 125 });
      colorMap.put("burlywood4", new int[] { 139, 115, 85 });
      colorMap.put("wheat1", new int[] { 255, 231, 186 });
      colorMap.put("wheat2", new int[] { 238, 216, 174 });
      colorMap.put("wheat3", new int[] { 205, 186, 150 });
      colorMap.put("wheat4", new int[] { 139, 126, 102 });
      colorMap.put("tan1", new int[] { 255, 165, 79 });
      colorMap.put("tan2", new int[] { 238, 154, 73 });
      colorMap.put("tan3", new int[] { 205, 133, 63 });
      colorMap.put("tan4", new int[] { 139, 90, 43 });
      colorMap.put("chocolate1", new int[] { 255, 127, 36 });
      colorMap.put("chocolate2", new int[] { 238, 118, 33 });
      colorMap.put("chocolate3", new int[] { 205, 102, 29 });
      colorMap.put("chocolate4", new int[] { 139, 69, 19 });
      colorMap.put("firebrick1", new int[] { 255, 48, 48 });
      colorMap.put("firebrick2", new int[] { 238, 44, 44 });
      colorMap.put("firebrick3", new int[] { 205, 38, 38 });
      colorMap.put("firebrick4", new int[] { 139, 26, 26 });
      colorMap.put("brown1", new int[] { 255, 64, 64 });
      colorMap.put("brown2", new int[] { 238, 59, 59 });
      colorMap.put("brown3", new int[] { 205, 51, 51 });
      colorMap.put("brown4", new int[] { 139, 35, 35 });
      colorMap.put("salmon1", new int[] { 255, 140, 105 });
      colorMap.put("salmon2", new int[] { 238, 130, 98 });
      colorMap.put("salmon3", new int[] { 205, 112, 84 });
      colorMap.put("salmon4", new int[] { 139, 76, 57 });
      colorMap.put("LightSalmon1", new int[] { 255, 160, 122 });
      colorMap.put("LightSalmon2", new int[] { 238, 149, 114 });
      colorMap.put("LightSalmon3", new int[] { 205, 129, 98 });
      colorMap.put("LightSalmon4", new int[] { 139, 87, 66 });
      colorMap.put("orange1", new int[] { 255, 165, 0 });
      colorMap.put("orange2", new int[] { 238, 154, 0 });
      colorMap.put("orange3", new int[] { 205, 133, 0 });
      colorMap.put("orange4", new int[] { 139, 90, 0 });
      colorMap.put("DarkOrange1", new int[] { 255, 127, 0 });
      colorMap.put("DarkOrange2", new int[] { 238, 118, 0 });
      colorMap.put("DarkOrange3", new int[] { 205, 102, 0 });
      colorMap.put("DarkOrange4", new int[] { 139, 69, 0 });
      colorMap.put("coral1", new int[] { 255, 114, 86 });
      colorMap.put("coral2", new int[] { 238, 106, 80 });
      colorMap.put("coral3", new int[] { 205, 91, 69 });
      colorMap.put("coral4", new int[] { 139, 62, 47 });
      colorMap.put("tomato1", new int[] { 255, 99, 71 });
      colorMap.put("tomato2", new int[] { 238, 92, 66 });
      colorMap.put("tomato3", new int[] { 205, 79, 57 });
      colorMap.put("tomato4", new int[] { 139, 54, 38 });
      colorMap.put("OrangeRed1", new int[] { 255, 69, 0 });
      colorMap.put("OrangeRed2", new int[] { 238, 64, 0 });
      colorMap.put("OrangeRed3", new int[] { 205, 55, 0 });
      colorMap.put("OrangeRed4", new int[] { 139, 37, 0 });
      colorMap.put("red1", new int[] { 255, 0, 0 });
      colorMap.put("red2", new int[] { 238, 0, 0 });
      colorMap.put("red3", new int[] { 205, 0, 0 });
      colorMap.put("red4", new int[] { 139, 0, 0 });
      colorMap.put("DeepPink1", new int[] { 255, 20, 147 });
      colorMap.put("DeepPink2", new int[] { 238, 18, 137 });
      colorMap.put("DeepPink3", new int[] { 205, 16, 118 });
      colorMap.put("DeepPink4", new int[] { 139, 10, 80 });
      colorMap.put("HotPink1", new int[] { 255, 110, 180 });
      colorMap.put("HotPink2", new int[] { 238, 106, 167 });
      colorMap.put("HotPink3", new int[] { 205, 96, 144 });
      colorMap.put("HotPink4", new int[] { 139, 58, 98 });
      colorMap.put("pink1", new int[] { 255, 181, 197 });
      colorMap.put("pink2", new int[] { 238, 169, 184 });
      colorMap.put("pink3", new int[] { 205, 145, 158 });
      colorMap.put("pink4", new int[] { 139, 99, 108 });
      colorMap.put("LightPink1", new int[] { 255, 174, 185 });
      colorMap.put("LightPink2", new int[] { 238, 162, 173 });
      colorMap.put("LightPink3", new int[] { 205, 140, 149 });
      colorMap.put("LightPink4", new int[] { 139, 95, 101 });
      colorMap.put("PaleVioletRed1", new int[] { 255, 130, 171 });
      colorMap.put("PaleVioletRed2", new int[] { 238, 121, 159 });
      colorMap.put("PaleVioletRed3", new int[] { 205, 104, 137 });
      colorMap.put("PaleVioletRed4", new int[] { 139, 71, 93 });
      colorMap.put("maroon1", new int[] { 255, 52, 179 });
      colorMap.put("maroon2", new int[] { 238, 48, 167 });
      colorMap.put("maroon3", new int[] { 205, 41, 144 });
      colorMap.put("maroon4", new int[] { 139, 28, 98 });
      colorMap.put("VioletRed1", new int[] { 255, 62, 150 });
      colorMap.put("VioletRed2", new int[] { 238, 58, 140 });
      colorMap.put("VioletRed3", new int[] { 205, 50, 120 });
      colorMap.put("VioletRed4", new int[] { 139, 34, 82 });
      colorMap.put("magenta1", new int[] { 255, 0, 255 });
      colorMap.put("magenta2", new int[] { 238, 0, 238 });
      colorMap.put("magenta3", new int[] { 205, 0, 205 });
      colorMap.put("magenta4", new int[] { 139, 0, 139 });
      colorMap.put("orchid1", new int[] { 255, 131, 250 });
      colorMap.put("orchid2", new int[] { 238, 122, 233 });
      colorMap.put("orchid3", new int[] { 205, 105, 201 });
      colorMap.put("orchid4", new int[] { 139, 71, 137 });
      colorMap.put("plum1", new int[] { 255, 187, 255 });
      colorMap.put("plum2", new int[] { 238, 174, 238 });
      colorMap.put("plum3", new int[] { 205, 150, 205 });
      colorMap.put("plum4", new int[] { 139, 102, 139 });
      colorMap.put("MediumOrchid1", new int[] { 224, 102, 255 });
      colorMap.put("MediumOrchid2", new int[] { 209, 95, 238 });
      colorMap.put("MediumOrchid3", new int[] { 180, 82, 205 });
      colorMap.put("MediumOrchid4", new int[] { 122, 55, 139 });
      colorMap.put("DarkOrchid1", new int[] { 191, 62, 255 });
      colorMap.put("DarkOrchid2", new int[] { 178, 58, 238 });
      colorMap.put("DarkOrchid3", new int[] { 154, 50, 205 });
      colorMap.put("DarkOrchid4", new int[] { 104, 34, 139 });
      colorMap.put("purple1", new int[] { 155, 48, 255 });
      colorMap.put("purple2", new int[] { 145, 44, 238 });
      colorMap.put("purple3", new int[] { 125, 38, 205 });
      colorMap.put("purple4", new int[] { 85, 26, 139 });
      colorMap.put("MediumPurple1", new int[] { 171, 130, 255 });
      colorMap.put("MediumPurple2", new int[] { 159, 121, 238 });
      colorMap.put("MediumPurple3", new int[] { 137, 104, 205 });
      colorMap.put("MediumPurple4", new int[] { 93, 71, 139 });
      colorMap.put("thistle1", new int[] { 255, 225, 255 });
      colorMap.put("thistle2", new int[] { 238, 210, 238 });
      colorMap.put("thistle3", new int[] { 205, 181, 205 });
      colorMap.put("thistle4", new int[] { 139, 123, 139 });
      // gray0 to gray100, in both spellings, form a ramp with three equal channels from 0 to 255,
      // rising by about 2.55 per step, so gray50 is 127, 127, 127.
      colorMap.put("gray0", new int[] { 0, 0, 0 });
      colorMap.put("grey0", new int[] { 0, 0, 0 });
      colorMap.put("gray1", new int[] { 3, 3, 3 });
      colorMap.put("grey1", new int[] { 3, 3, 3 });
      colorMap.put("gray2", new int[] { 5, 5, 5 });
      colorMap.put("grey2", new int[] { 5, 5, 5 });
      colorMap.put("gray3", new int[] { 8, 8, 8 });
      colorMap.put("grey3", new int[] { 8, 8, 8 });
      colorMap.put("gray4", new int[] { 10, 10, 10 });
      colorMap.put("grey4", new int[] { 10, 10, 10 });
      colorMap.put("gray5", new int[] { 13, 13, 13 });
      colorMap.put("grey5", new int[] { 13, 13, 13 });
      colorMap.put("gray6", new int[] { 15, 15, 15 });
      colorMap.put("grey6", new int[] { 15, 15, 15 });
      colorMap.put("gray7", new int[] { 18, 18, 18 });
      colorMap.put("grey7", new int[] { 18, 18, 18 });
      colorMap.put("gray8", new int[] { 20, 20, 20 });
      colorMap.put("grey8", new int[] { 20, 20, 20 });
      colorMap.put("gray9", new int[] { 23, 23, 23 });
      colorMap.put("grey9", new int[] { 23, 23, 23 });
      colorMap.put("gray10", new int[] { 26, 26, 26 });
      colorMap.put("grey10", new int[] { 26, 26, 26 });
      colorMap.put("gray11", new int[] { 28, 28, 28 });
      colorMap.put("grey11", new int[] { 28, 28, 28 });
      colorMap.put("gray12", new int[] { 31, 31, 31 });
      colorMap.put("grey12", new int[] { 31, 31, 31 });
      colorMap.put("gray13", new int[] { 33, 33, 33 });
      colorMap.put("grey13", new int[] { 33, 33, 33 });
      colorMap.put("gray14", new int[] { 36, 36, 36 });
      colorMap.put("grey14", new int[] { 36, 36, 36 });
      colorMap.put("gray15", new int[] { 38, 38, 38 });
      colorMap.put("grey15", new int[] { 38, 38, 38 });
      colorMap.put("gray16", new int[] { 41, 41, 41 });
      colorMap.put("grey16", new int[] { 41, 41, 41 });
      colorMap.put("gray17", new int[] { 43, 43, 43 });
      colorMap.put("grey17", new int[] { 43, 43, 43 });
      colorMap.put("gray18", new int[] { 46, 46, 46 });
      colorMap.put("grey18", new int[] { 46, 46, 46 });
      colorMap.put("gray19", new int[] { 48, 48, 48 });
      colorMap.put("grey19", new int[] { 48, 48, 48 });
      colorMap.put("gray20", new int[] { 51, 51, 51 });
      colorMap.put("grey20", new int[] { 51, 51, 51 });
      colorMap.put("gray21", new int[] { 54, 54, 54 });
      colorMap.put("grey21", new int[] { 54, 54, 54 });
      colorMap.put("gray22", new int[] { 56, 56, 56 });
      colorMap.put("grey22", new int[] { 56, 56, 56 });
      colorMap.put("gray23", new int[] { 59, 59, 59 });
      colorMap.put("grey23", new int[] { 59, 59, 59 });
      colorMap.put("gray24", new int[] { 61, 61, 61 });
      colorMap.put("grey24", new int[] { 61, 61, 61 });
      colorMap.put("gray25", new int[] { 64, 64, 64 });
      colorMap.put("grey25", new int[] { 64, 64, 64 });
      colorMap.put("gray26", new int[] { 66, 66, 66 });
      colorMap.put("grey26", new int[] { 66, 66, 66 });
      colorMap.put("gray27", new int[] { 69, 69, 69 });
      colorMap.put("grey27", new int[] { 69, 69, 69 });
      colorMap.put("gray28", new int[] { 71, 71, 71 });
      colorMap.put("grey28", new int[] { 71, 71, 71 });
      colorMap.put("gray29", new int[] { 74, 74, 74 });
      colorMap.put("grey29", new int[] { 74, 74, 74 });
      colorMap.put("gray30", new int[] { 77, 77, 77 });
      colorMap.put("grey30", new int[] { 77, 77, 77 });
      colorMap.put("gray31", new int[] { 79, 79, 79 });
      colorMap.put("grey31", new int[] { 79, 79, 79 });
      colorMap.put("gray32", new int[] { 82, 82, 82 });
      colorMap.put("grey32", new int[] { 82, 82, 82 });
      colorMap.put("gray33", new int[] { 84, 84, 84 });
      colorMap.put("grey33", new int[] { 84, 84, 84 });
      colorMap.put("gray34", new int[] { 87, 87, 87 });
      colorMap.put("grey34", new int[] { 87, 87, 87 });
      colorMap.put("gray35", new int[] { 89, 89, 89 });
      colorMap.put("grey35", new int[] { 89, 89, 89 });
      colorMap.put("gray36", new int[] { 92, 92, 92 });
      colorMap.put("grey36", new int[] { 92, 92, 92 });
      colorMap.put("gray37", new int[] { 94, 94, 94 });
      colorMap.put("grey37", new int[] { 94, 94, 94 });
      colorMap.put("gray38", new int[] { 97, 97, 97 });
      colorMap.put("grey38", new int[] { 97, 97, 97 });
      colorMap.put("gray39", new int[] { 99, 99, 99 });
      colorMap.put("grey39", new int[] { 99, 99, 99 });
      colorMap.put("gray40", new int[] { 102, 102, 102 });
      colorMap.put("grey40", new int[] { 102, 102, 102 });
      colorMap.put("gray41", new int[] { 105, 105, 105 });
      colorMap.put("grey41", new int[] { 105, 105, 105 });
      colorMap.put("gray42", new int[] { 107, 107, 107 });
      colorMap.put("grey42", new int[] { 107, 107, 107 });
      colorMap.put("gray43", new int[] { 110, 110, 110 });
      colorMap.put("grey43", new int[] { 110, 110, 110 });
      colorMap.put("gray44", new int[] { 112, 112, 112 });
      colorMap.put("grey44", new int[] { 112, 112, 112 });
      colorMap.put("gray45", new int[] { 115, 115, 115 });
      colorMap.put("grey45", new int[] { 115, 115, 115 });
      colorMap.put("gray46", new int[] { 117, 117, 117 });
      colorMap.put("grey46", new int[] { 117, 117, 117 });
      colorMap.put("gray47", new int[] { 120, 120, 120 });
      colorMap.put("grey47", new int[] { 120, 120, 120 });
      colorMap.put("gray48", new int[] { 122, 122, 122 });
      colorMap.put("grey48", new int[] { 122, 122, 122 });
      colorMap.put("gray49", new int[] { 125, 125, 125 });
      colorMap.put("grey49", new int[] { 125, 125, 125 });
      colorMap.put("gray50", new int[] { 127, 127, 127 });
      colorMap.put("grey50", new int[] { 127, 127, 127 });
      colorMap.put("gray51", new int[] { 130, 130, 130 });
      colorMap.put("grey51", new int[] { 130, 130, 130 });
      colorMap.put("gray52", new int[] { 133, 133, 133 });
      colorMap.put("grey52", new int[] { 133, 133, 133 });
      colorMap.put("gray53", new int[] { 135, 135, 135 });
      colorMap.put("grey53", new int[] { 135, 135, 135 });
      colorMap.put("gray54", new int[] { 138, 138, 138 });
      colorMap.put("grey54", new int[] { 138, 138, 138 });
      colorMap.put("gray55", new int[] { 140, 140, 140 });
      colorMap.put("grey55", new int[] { 140, 140, 140 });
      colorMap.put("gray56", new int[] { 143, 143, 143 });
      colorMap.put("grey56", new int[] { 143, 143, 143 });
      colorMap.put("gray57", new int[] { 145, 145, 145 });
      colorMap.put("grey57", new int[] { 145, 145, 145 });
      colorMap.put("gray58", new int[] { 148, 148, 148 });
      colorMap.put("grey58", new int[] { 148, 148, 148 });
      colorMap.put("gray59", new int[] { 150, 150, 150 });
      colorMap.put("grey59", new int[] { 150, 150, 150 });
      colorMap.put("gray60", new int[] { 153, 153, 153 });
      colorMap.put("grey60", new int[] { 153, 153, 153 });
      colorMap.put("gray61", new int[] { 156, 156, 156 });
      colorMap.put("grey61", new int[] { 156, 156, 156 });
      colorMap.put("gray62", new int[] { 158, 158, 158 });
      colorMap.put("grey62", new int[] { 158, 158, 158 });
      colorMap.put("gray63", new int[] { 161, 161, 161 });
      colorMap.put("grey63", new int[] { 161, 161, 161 });
      colorMap.put("gray64", new int[] { 163, 163, 163 });
      colorMap.put("grey64", new int[] { 163, 163, 163 });
      colorMap.put("gray65", new int[] { 166, 166, 166 });
      colorMap.put("grey65", new int[] { 166, 166, 166 });
      colorMap.put("gray66", new int[] { 168, 168, 168 });
      colorMap.put("grey66", new int[] { 168, 168, 168 });
      colorMap.put("gray67", new int[] { 171, 171, 171 });
      colorMap.put("grey67", new int[] { 171, 171, 171 });
      colorMap.put("gray68", new int[] { 173, 173, 173 });
      colorMap.put("grey68", new int[] { 173, 173, 173 });
      colorMap.put("gray69", new int[] { 176, 176, 176 });
      colorMap.put("grey69", new int[] { 176, 176, 176 });
      colorMap.put("gray70", new int[] { 179, 179, 179 });
      colorMap.put("grey70", new int[] { 179, 179, 179 });
      colorMap.put("gray71", new int[] { 181, 181, 181 });
      colorMap.put("grey71", new int[] { 181, 181, 181 });
      colorMap.put("gray72", new int[] { 184, 184, 184 });
      colorMap.put("grey72", new int[] { 184, 184, 184 });
      colorMap.put("gray73", new int[] { 186, 186, 186 });
      colorMap.put("grey73", new int[] { 186, 186, 186 });
      colorMap.put("gray74", new int[] { 189, 189, 189 });
      colorMap.put("grey74", new int[] { 189, 189, 189 });
      colorMap.put("gray75", new int[] { 191, 191, 191 });
      colorMap.put("grey75", new int[] { 191, 191, 191 });
      colorMap.put("gray76", new int[] { 194, 194, 194 });
      colorMap.put("grey76", new int[] { 194, 194, 194 });
      colorMap.put("gray77", new int[] { 196, 196, 196 });
      colorMap.put("grey77", new int[] { 196, 196, 196 });
      colorMap.put("gray78", new int[] { 199, 199, 199 });
      colorMap.put("grey78", new int[] { 199, 199, 199 });
      colorMap.put("gray79", new int[] { 201, 201, 201 });
      colorMap.put("grey79", new int[] { 201, 201, 201 });
      colorMap.put("gray80", new int[] { 204, 204, 204 });
      colorMap.put("grey80", new int[] { 204, 204, 204 });
      colorMap.put("gray81", new int[] { 207, 207, 207 });
      colorMap.put("grey81", new int[] { 207, 207, 207 });
      colorMap.put("gray82", new int[] { 209, 209, 209 });
      colorMap.put("grey82", new int[] { 209, 209, 209 });
      colorMap.put("gray83", new int[] { 212, 212, 212 });
      colorMap.put("grey83", new int[] { 212, 212, 212 });
      colorMap.put("gray84", new int[] { 214, 214, 214 });
      colorMap.put("grey84", new int[] { 214, 214, 214 });
      colorMap.put("gray85", new int[] { 217, 217, 217 });
      colorMap.put("grey85", new int[] { 217, 217, 217 });
      colorMap.put("gray86", new int[] { 219, 219, 219 });
      colorMap.put("grey86", new int[] { 219, 219, 219 });
      colorMap.put("gray87", new int[] { 222, 222, 222 });
      colorMap.put("grey87", new int[] { 222, 222, 222 });
      colorMap.put("gray88", new int[] { 224, 224, 224 });
      colorMap.put("grey88", new int[] { 224, 224, 224 });
      colorMap.put("gray89", new int[] { 227, 227, 227 });
      colorMap.put("grey89", new int[] { 227, 227, 227 });
      colorMap.put("gray90", new int[] { 229, 229, 229 });
      colorMap.put("grey90", new int[] { 229, 229, 229 });
      colorMap.put("gray91", new int[] { 232, 232, 232 });
      colorMap.put("grey91", new int[] { 232, 232, 232 });
      colorMap.put("gray92", new int[] { 235, 235, 235 });
      colorMap.put("grey92", new int[] { 235, 235, 235 });
      colorMap.put("gray93", new int[] { 237, 237, 237 });
      colorMap.put("grey93", new int[] { 237, 237, 237 });
      colorMap.put("gray94", new int[] { 240, 240, 240 });
      colorMap.put("grey94", new int[] { 240, 240, 240 });
      colorMap.put("gray95", new int[] { 242, 242, 242 });
      colorMap.put("grey95", new int[] { 242, 242, 242 });
      colorMap.put("gray96", new int[] { 245, 245, 245 });
      colorMap.put("grey96", new int[] { 245, 245, 245 });
      colorMap.put("gray97", new int[] { 247, 247, 247 });
      colorMap.put("grey97", new int[] { 247, 247, 247 });
      colorMap.put("gray98", new int[] { 250, 250, 250 });
      colorMap.put("grey98", new int[] { 250, 250, 250 });
      colorMap.put("gray99", new int[] { 252, 252, 252 });
      colorMap.put("grey99", new int[] { 252, 252, 252 });
      colorMap.put("gray100", new int[] { 255, 255, 255 });
      colorMap.put("grey100", new int[] { 255, 255, 255 });
      // A put with a key that is already present would replace the earlier value, because HashMap
      // keeps one value per key, so names added here must stay distinct from those above.
      colorMap.put("dark grey", new int[] { 169, 169, 169 });
      colorMap.put("DarkGrey", new int[] { 169, 169, 169 });
      colorMap.put("dark gray", new int[] { 169, 169, 169 });
      colorMap.put("DarkGray", new int[] { 169, 169, 169 });
      colorMap.put("dark blue", new int[] { 0, 0, 139 });
      colorMap.put("DarkBlue", new int[] { 0, 0, 139 });
      colorMap.put("dark cyan", new int[] { 0, 139, 139 });
      colorMap.put("DarkCyan", new int[] { 0, 139, 139 });
      colorMap.put("dark magenta", new int[] { 139, 0, 139 });
      colorMap.put("DarkMagenta", new int[] { 139, 0, 139 });
      colorMap.put("dark red", new int[] { 139, 0, 0 });
      colorMap.put("DarkRed", new int[] { 139, 0, 0 });
      colorMap.put("light green", new int[] { 144, 238, 144 });
      colorMap.put("LightGreen", new int[] { 144, 238, 144 });
      
      // The raw HashMap returns Object, hence the cast to int[]; a name not in the table,
      // including null, gives null.
      color = (int[]) colorMap.get(name);
      
      // Each stored array holds red, green and blue in that order, and all values in the table lie
      // within 0 to 255.
      if(color == null)
         return null;
      else
         return new Color(color[0], color[1], color[2]);
   }
   
   /**
    * Returns the sheet made by the latest startDocument, or null before any document has started.
    * A rule appears in it only after it has been stored, so the last rule is present only after
    * endDocument.
    */
   public CSS getStyleSheet() {
      return styleSheet;
   }
   
   /**
    * Replaced by startDocument and filled in by addStyleToStyleSheet.
    */
   private CSS styleSheet;
   /**
    * Background of the pending rule, set by background declarations; null means the rule did not
    * set one.
    */
   private Color bgColor = null;
   /**
    * Foreground of the pending rule, set only by declarations named color.
    */
   private Color fgColor = null;
   /**
    * Font of the pending rule, built up across its declarations by property and parseIdent; null
    * until the rule names a family, size, style or weight.
    */
   private Font font = null;
   /**
    * Selector texts of the pending rule; null between rules, which addStyleToStyleSheet takes to
    * mean that there is nothing to store.
    */
   private String[] classOrID = null;
}

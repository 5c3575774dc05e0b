/*
 * Base Swing plain-text view for script syntax highlighting: subclasses decide which word segments
 * are keywords, and the static colours are shared by every view, so changing one affects all of
 * them.
 */
package fendato.report.design.script;

import java.awt.Color;

import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;

public abstract class AbstractSyntaxView extends PlainView {
	public AbstractSyntaxView(Element elem) {
		super(elem);
	}

	public abstract boolean isKeyWord(Segment word);

	public static Color TEXTCOLOR = Color.black;
	public static Color NUMCOLOR = Color.red;
	public static Color KEYWORDCOLOR = new Color(0, 0, 255);
	public static Color COMMENTCOLOR = new Color(0, 128, 0); 
	public static Color STRINGCOLOR = new Color(128, 128, 128);
}

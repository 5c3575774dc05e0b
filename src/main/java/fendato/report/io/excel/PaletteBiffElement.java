/*
 * Builds a palette record of type 146 from a list of ColorElem values, numbering the colours from
 * 0 in list order. It also maps a Color back to its palette index, and a null or unknown colour
 * gets FontBiffElement.DEFAULT_COLORIDX.
 */
package fendato.report.io.excel;

import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public class PaletteBiffElement extends MultiBiffElement {
	PaletteBiffElement(Vector colorElems) {
		super(146);
		setLength(6);

		//Add each color to the palette of Excel
		for(int i=0; i<colorElems.size(); i++)
			addColor( ((ColorElem)colorElems.elementAt(i)).getColorValue() );
	}

	public void write(DataOutput out) throws IOException {
		Vector v = super.getElements();

		if( v.isEmpty() )
		{
			return;
		}

		out.writeShort(getType());
		// The length is 2 bytes for the count plus 4 per colour, so 3 colours give 14.
		out.writeShort(2+ccv*4);
		out.writeShort(ccv);

		for(int i=0; i<v.size(); i++) {
			((ColorElem)v.elementAt(i)).write(out);
		}
	}

	public int getColorIndex(Color c)
	{
		Vector v = super.getElements();
		ColorElem e;

		if(c == null)
			    return FontBiffElement.DEFAULT_COLORIDX;

		for(int i=0; i<v.size(); i++) {
			e = (ColorElem)v.elementAt(i);

			if( e.equals(c) ) {
				// The stored index is offset by 8, so the first palette colour returns 8.
				return ((ColorElem)e).getIndex()+8;
			}
		}

		return FontBiffElement.DEFAULT_COLORIDX;
	}

	private int addColor(int c) {
		super.addElement(new ColorElem(c, ccv));
		ccv++;
		return (ccv-1<0)?0:ccv-1;
	}

	/**
	 * Left empty so that outside adds are dropped. addColor goes through super.addElement, which
	 * keeps ccv and the element list in step.
	 */
	public void addElement(BiffElement element){
	}

	private int ccv = 0;
}

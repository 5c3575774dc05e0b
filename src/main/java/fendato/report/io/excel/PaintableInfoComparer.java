package fendato.report.io.excel;

import fendato.report.Comparer;

/**
 * Orders paintables top to bottom, then left to right, by their y and x, a section before the
 * other paintables at its position. Otherwise equal positions compare as 0, so the order among
 * them depends on the sort used.
 */
public class PaintableInfoComparer implements Comparer {
	public int compare(Object val1, Object val2) {
		PaintableInfo obj1, obj2;

		// Only two PaintableInfo values can be compared; any other pair throws ClassCastException
		// instead of being ordered.
		if((val1 instanceof PaintableInfo) && (val2 instanceof PaintableInfo)) {
			obj1 = (PaintableInfo)val1;
			obj2 = (PaintableInfo)val2;
			if(obj1.getY() < obj2.getY())
				return -1;
			if(obj1.getY() > obj2.getY())
				return 1;
			if(obj1.getX() < obj2.getX())
				return -1;
			if(obj1.getX() > obj2.getX())
				return 1;
			// a section goes before the paintables it holds at its top left
			if((obj1 instanceof SectionPaintableInfo) != (obj2 instanceof SectionPaintableInfo))
				return (obj1 instanceof SectionPaintableInfo) ? -1 : 1;
			return 0;
		}
		else throw new ClassCastException("PaintableInfo type mismatched");
	}
}

/*
 * Gathers the pieces of a report sheet before it is laid out in Excel: the paintable items, their
 * x and y pixel coordinates, horizontal page breaks, and the colors they use. Coordinates sit in
 * Hashtables keyed by CoordInfo, and coordinate 0 is seeded up front. adjust then runs the layout
 * in a fixed order. It completes the color palette, sorts the paintables and adds the outer
 * bounds, merges coordinates that are close into consecutive Excel indices, and turns each
 * paintable into cell anchors with sub-cell offsets. It also splits section paintables into one
 * piece per cell and maps page breaks to row indices.
 */
package fendato.report.io.excel;

import fendato.util.Tool;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * PaintableContainer, a set of paintable.
 * 
 */
public class PaintableContainer
{
	public PaintableContainer()
	{
		xVector = new Hashtable();
		yVector = new Hashtable();
		hPages = new Hashtable();
		paintableVector = new Vector();
		
		colors = new Hashtable();
		chartColors = new Hashtable();
		
		// add default boundary.
		addX(0);
		addY(0);
	}
	public void addPaintable(PaintableInfo paintable)
	{
		paintableVector.addElement(paintable);
	}
	public void addX(int x)
	{
		CoordInfo ci = new CoordInfo(x);
		// The CoordInfo is both key and value, so whether a repeated pixel value collapses depends
		// on CoordInfo's equals and hashCode.
		xVector.put(ci, ci);	
	}
	public void addY(int y)
	{
		CoordInfo ci = new CoordInfo(y);
		yVector.put(ci, ci);
	}
	public void addPageBreak(int y)
	{
		CoordInfo ci = new CoordInfo(y);
		hPages.put(ci, ci);
	}
	public void addColor(Color c, boolean isChart)
	{
		if (c != null)
		{
			// Colors are keyed by their color value, so adding the same color twice keeps the
			// later ColorElem; chart colors stay separate until adjustColor merges them.
			ColorElem ce = new ColorElem(c, 0);
			if (isChart)
			{
				chartColors.put(new Integer(ce.getColorValue()), ce);
			}
			else
			{
				colors.put(new Integer(ce.getColorValue()), ce);
			}
		}
	}
	public void addColor(Color c)
	{
		addColor(c, false);
	}
	public CoordInfo[] getXVector()
	{
		CoordInfo[] coords = (CoordInfo[])xVector.values().toArray(new CoordInfo[0]);
		// The array is sorted with coordComparer, the same order the binary searches in adjustP
		// and adjustV depend on.
		Tool.qsort(coords, 0, coords.length-1, true, coordComparer);
		return coords;	
	}
	public CoordInfo[] getYVector()
	{
		CoordInfo[] coords = (CoordInfo[])yVector.values().toArray(new CoordInfo[0]);
		Tool.qsort(coords, 0, coords.length-1, true, coordComparer);
		return coords;
	}
	public Vector getPaintableVector()
	{
		return paintableVector;
	}
	public CoordInfo[] getHPages()
	{
		CoordInfo[] coords = (CoordInfo[])hPages.values().toArray(new CoordInfo[0]);
		Tool.qsort(coords, 0, coords.length-1, true, coordComparer);
		return coords;
	}
	public Vector getColors()
	{
		ColorElem[] colorsa = (ColorElem[])colors.values().toArray(new ColorElem[0]);
		Tool.qsort(colorsa, 0, colorsa.length-1, true, new ColorElemComparer());
		return ExcelUtil.copyArrayToVector(colorsa);
	}
	protected void resetXVector()
	{
		xVector = new Hashtable();
		// add default boundary.
		addX(0);
	}
	protected void resetYVector()
	{
		yVector = new Hashtable();
		// add default boundary.
		addY(0);
	}
	protected void resetPaintableVector()
	{
		paintableVector = new Vector();
	}
	protected void resetHPages()
	{
		hPages = new Hashtable();
	}
	protected void resetColors()
	{
		colors = new Hashtable();
		chartColors = new Hashtable();
	}
	public void adjust()
	{
		// The order matters: adjustXY() must add the max boundaries before the coordinates are
		// renumbered, adjustP needs the renumbered x and y tables, and adjustV needs the final row
		// indices.
		adjustColor();
		adjustXY();		
		xVector = adjustXY(xVector);
		yVector = adjustXY(yVector);
		adjustP();
		adjustV();
	}
	/**
	 * Merge chart colors into the palette and fill it up to 55 colors
	 * from a standard list.
	 */
	protected void adjustColor()
	{
		Enumeration emuns = chartColors.keys();
		// The check comes before each put, so the palette can reach 56 entries; for example, at 55
		// colors one more chart color is still added.
		while (emuns.hasMoreElements() && colors.size() <= 55)
		{
			Integer key = (Integer)emuns.nextElement();
			ColorElem emt = (ColorElem)chartColors.get(key);
			colors.put(new Integer(emt.getColorValue()), emt);
		}	
		if (colors.size() < 55)
		{
			int[] standard = new int[] {
				0x000000, 
				0xFFFFFF, 
				0x0000FF, 
				0x00FF00, 
			0xFF0000, 
			0x00FFFF, 
			0xFF00FF, 
			0xFFFF00, 
			0x000080, 
			0x008000, 
			0x800000, 
			0x008080, 
			0x800080, 
			0x808000, 
			0xC0C0C0, 
			0x808080, 
		
			0xFF9999, 
			0x663399, 
			0xCCFFFF, 
			0xFFFFCC, 
			0x660066, 
			0x8080FF, 
			0xCC6600, 
			0xFFCCCC, 
			0x800000, 
			0xFF00FF, 
			0x00FFFF, 
			0xFFFF00, 
			0x800080, 
			0x000080, 
			0x808000, 
			0xFF0000, 
			0xFFCC00, 
			0xFFFFCC, 
		
			0xCCFFCC, 
			0x99FFFF, 
			0xFFCC99, 
			0xCC99FF, 
			0xFF99CC, 
			0xE3E3E3, 
			0xFF6633, 
			0xCCCC33, 
			0x00CC99,
			0x00CCFF, 
			0x0099FF, 
			0x0066FF, 
			0x996666, 
			0x969696, 
			0x663300, 
			0x669933, 
			0x003300, 
			0x003333, 
			0x003399, 
			0x663399, 
			0x993333,
			0x333333
		};
		// miss drops only when put returns null, meaning a new key; values already present and
		// repeated list entries such as 0x800000 do not count, and if the list runs out the
		// palette stays under 55.
		int miss = 55 - colors.size();
		for (int i = 0; miss > 0 && i < standard.length; i++)
		{
			ColorElem ce = new ColorElem(standard[i], 0);
			Object obj = colors.put(new Integer(ce.getColorValue()), ce);
			if (obj == null)
			{
				miss--;
			}
		}			}	
		// Emptying the chart colors stops a later adjust from merging them a second time.
		chartColors = new Hashtable();
	}
	/**
	 * Sort the paintables and add the outer boundaries to the coordinates.
	 */
	protected void adjustXY()
	{
		// Prepare objs.
		PaintableInfo[] tmpHelper = new PaintableInfo[]{};
		PaintableInfo obj = null;

		// set maxX/maxY
		int maxX=0, maxY=0;

		// paintable adjust
		PaintableInfo[] piarray = (PaintableInfo[])paintableVector.toArray(tmpHelper);
		// The sorted array replaces paintableVector, so later steps and callers see the items in
		// PaintableInfoComparer order.
		Tool.qsort(piarray, 0, piarray.length-1, true, new PaintableInfoComparer());
		paintableVector = ExcelUtil.copyArrayToVector(piarray);
	
		// get maxX/maxY
		if (!paintableVector.isEmpty())
		{
			for (int i=0; i<paintableVector.size(); i++)
			{
				obj = (PaintableInfo)paintableVector.elementAt(i);
				// maxX and maxY become the largest right and bottom edges; with no paintables both
				// stay 0.
				if (maxX < (obj.getX()+obj.getWidth()))
				{
					maxX = obj.getX()+obj.getWidth();
				}
				if (maxY < (obj.getY()+obj.getHeight()))
				{
					maxY = obj.getY()+obj.getHeight();
				}
			}	
		}
		
		// add max x & y to vectors.
		addX(maxX);
		// For example, if the widest item ends at x = 300, the coordinates 300 and 350 are added;
		// the extra 50 pixels leave an empty margin and give every edge a following coordinate.
		addY(maxY);
	
		// add to make the layout space empty.
		addX(maxX+50);
		addY(maxY+50);
	}
	/**
	 * Walks the sorted coordinates and gives each one it keeps the next Excel index. A coordinate
	 * within 4 pixels of the last kept one is dropped and never gets an index. For example, 0, 3,
	 * 6 and 9 keep 0 as index 0 and 6 as index 1, and drop 3 and 9.
	 */
	protected Hashtable adjustXY(Hashtable elements)
	{
		// Prepare objs array.
		CoordInfo[] tmpHelper = new CoordInfo[]{};

		// Coord, sort
		CoordInfo c = null;
		CoordInfo[] coordArray = (CoordInfo[])elements.values().toArray(tmpHelper);
		Tool.qsort(coordArray, 0, coordArray.length-1, true, coordComparer);

		// Init.
		int exdex = 0;	// index start from 0, excel
		int oldInpix = 0;
		Hashtable ret = new Hashtable();

		if (coordArray.length == 0)
		{
			return ret;
		}
		// The first coordinate is always kept as index 0, whatever its value.
		c = coordArray[0];
		c.setInExcel(exdex);
		ret.put(c, c);
	
		for (int i=1; i < coordArray.length; i++)
		{
			CoordInfo pc = coordArray[i-1];	// previous CoordInfo
			CoordInfo cc = coordArray[i];	// current CoordInfo
		
			// is that two x so close, if it is not so close, add it.
			if (!toClose(cc.getInPixel(), oldInpix))
			{
				// oldInpix is updated only on kept coordinates, so each comparison is against the
				// last kept value rather than the previous element.
				oldInpix = cc.getInPixel();
				exdex++;
				cc.setInExcel(exdex);
				ret.put(cc, cc);
			}
		}	
		return ret;
	}
	/**
	 * Finds, for each edge of each paintable, the coordinate at or before it, and records that
	 * coordinate's Excel index plus an offset inside the cell. The offset is measured in 1024ths
	 * of a column width or 256ths of a row height.
	 */
	protected void adjustP()
	{
		// Prepare obj.
		CoordInfo[] tmpHelper = new CoordInfo[]{};
		CoordInfo[] xArray = new CoordInfo[]{};
		CoordInfo[] yArray = new CoordInfo[]{};
		PaintableInfo obj = null;
		int index = 0;
		double zoomX = 0;
		double zoomY = 0;
		int bSize = 0;
		int bSearch = 0;
		int tmp = 0;
		CoordInfo c;	
		// Paintable.
		xArray = (CoordInfo[])xVector.values().toArray(tmpHelper);
		yArray = (CoordInfo[])yVector.values().toArray(tmpHelper);
		Tool.qsort(xArray, 0, xArray.length-1, true, coordComparer);
		Tool.qsort(yArray, 0, yArray.length-1, true, coordComparer);
		bSize = xArray.length-2;
		tmp = yArray.length-2;
		if (!paintableVector.isEmpty())
		{
			for (index=0; index<paintableVector.size(); index++)
			{
				obj = (PaintableInfo)paintableVector.elementAt(index);
			
				// Set colL & dxL.
				bSearch = ExcelUtil.binarySearch(xArray, new CoordInfo(obj.getX()), coordComparer);
				// A negative result is read as -(insertion point)-1, so abs-2 is the element
				// before the insertion point, clamped at 0; for example insertion point 3 gives
				// -4, and 4 - 2 = 2.
				tmp = (bSearch >= 0) ? bSearch : Math.max(0, Math.abs(bSearch)-2);
				c = xArray[tmp];
				// tmp+1 exists because the maxX+50 boundary is more than 4 pixels past every kept
				// coordinate and lies beyond every edge.
				zoomX = (double)(xArray[tmp+1].getInPixel() - c.getInPixel()) / (double)1024;
				obj.setColL(c.getInExcel());
				// For example, x = 110 in a column spanning 100 to 200 gives zoomX = 100/1024, and
				// (110 - 100 + 1) / zoomX = 112.64, truncated to 112.
				obj.setdxL((int)((obj.getX() - c.getInPixel() + 1) / zoomX));
		
				// Set rowT & dyT
				bSearch = ExcelUtil.binarySearch(yArray, new CoordInfo(obj.getY()), coordComparer);
				tmp = (bSearch >= 0) ? bSearch : Math.max(0, Math.abs(bSearch)-2);
				c = yArray[tmp];
				zoomY = (double)(yArray[tmp+1].getInPixel() - c.getInPixel()) / (double)256;
				obj.setRowT(c.getInExcel());
				obj.setdyT((int)((obj.getY() - c.getInPixel()) / zoomY));
			
				// Set colR & dxR
				bSearch = ExcelUtil.binarySearch(xArray, new CoordInfo(obj.getX()+obj.getWidth()), coordComparer);
				tmp = (bSearch >= 0) ? bSearch : Math.max(0, Math.abs(bSearch)-2);
				c = xArray[tmp];
				zoomX = (double)(xArray[tmp+1].getInPixel() - c.getInPixel()) / (double)1024;
				obj.setColR(c.getInExcel());
				// The right and bottom offsets subtract one pixel, while the left offset adds one
				// and the top offset adds none.
				obj.setdxR((int)((obj.getX() + obj.getWidth() - c.getInPixel() - 1)/ zoomX));
			
				// Set rowB & dyB
				bSearch = ExcelUtil.binarySearch(yArray, new CoordInfo(obj.getY()+obj.getHeight()), coordComparer);
				tmp = (bSearch >= 0) ? bSearch : Math.max(0, Math.abs(bSearch)-2);
				c = yArray[tmp];
				zoomY = (double)(yArray[tmp+1].getInPixel() - c.getInPixel()) / (double)256;
				obj.setRowB(c.getInExcel());
				obj.setdyB((int)((obj.getY() + obj.getHeight() - c.getInPixel() - 1)/ zoomY));
			
				obj.adjust();
			
				// A section is removed from the list and registered as per-cell clones; any other
				// paintable instead takes back the cells it covers from sections registered before
				// it in the sorted order.
				if (obj instanceof SectionPaintableInfo)
				{
					registerSectionPaintableInfo(
						(SectionPaintableInfo)obj);
				
					paintableVector.remove(index);	
					// Stepping index back keeps the loop from skipping the element that remove
					// shifted into this slot.
					index--;
				}
				else
				{
					// try to deregister paintable info with replaced section.
					deregisterSectionPaintableInfo(obj);
				}
			}
		}
		// put SectionPaintableInfo back
		if (sectionMap != null)
		{
			// The per-cell clones are appended after the loop, so this pass does not visit them.
			// Clones moved to replacedSectionMap are not added back, and that map is not cleared.
			Iterator iter = sectionMap.values().iterator();
			while (iter.hasNext())
			{
				paintableVector.add(iter.next());
			}
			
			sectionMap.clear();
		}
	}

	/**
	 * Register a new SectionPaintableInfo, if it existed before, it will be
	 * replaced.
	 */
	protected void registerSectionPaintableInfo(
		SectionPaintableInfo paintableInfo)
	{
		if (sectionMap == null)
		{
			sectionMap = new HashMap();
			replacedSectionMap = new HashMap();
		}

		// Row and column bounds are exclusive at the end, so rowT = 2, rowB = 4, colL = 1, colR =
		// 3 gives four clones keyed 2X1, 2X2, 3X1 and 3X2. Clone 2X1 keeps only its top and left
		// borders, and an empty span gives no clones.
		for (int i = paintableInfo.getRowT(); i < paintableInfo.getRowB(); 
			i++)
		{
			for (int j = paintableInfo.getColL(); 
				j < paintableInfo.getColR(); j++)
			{
				SectionPaintableInfo newInfo = (SectionPaintableInfo)
					paintableInfo.clone();
				
				newInfo.setRowT(i);
				newInfo.setRowB(i + 1);
				newInfo.setColL(j);
				newInfo.setColR(j + 1);
				
				// remove border except the one of its boundary.
				if (i != paintableInfo.getRowT())
				{
					newInfo.setTopBorder(0);
				}
				
				if (i != paintableInfo.getRowB() - 1)
				{
					newInfo.setBottomBorder(0);
				}
				
				if (j != paintableInfo.getColL())
				{
					newInfo.setLeftBorder(0);
				}
				
				if (j != paintableInfo.getColR() - 1)
				{
					newInfo.setRightBorder(0);
				}

				// A later section covering the same cell overwrites the earlier clone under this
				// key.
				sectionMap.put(new String(i + "X" + j), newInfo);
			}
		}
	}
	
	/**
	 * De-register a paintable info from a section paintable info so that
	 * the attrs of section paintable info can be used by other paintable
	 * info.
	 */
	protected void deregisterSectionPaintableInfo(PaintableInfo info)
	{
		if (sectionMap == null)
		{
			return;
		}
		
		// Each cell the paintable covers is moved from sectionMap to replacedSectionMap, so that
		// section piece is no longer put back into paintableVector but can still be looked up.
		for (int i = info.getRowT(); i < info.getRowB(); i++)
		{
			for (int j = info.getColL(); j < info.getColR(); j++)
			{
				String str = new String(i + "X" + j);
				if (sectionMap.containsKey(str))
				{
					replacedSectionMap.put(str, sectionMap.remove(str));
				}
			}
		}
	}
	
	/**
	 * As to a paintable info, if it overlays with section paintable, it
	 * will be de-registered from the section paintable. This method is to
	 * get the section paintable at a specified cell.
	 */
	protected SectionPaintableInfo getReplacedSectionPaintableInfo(int rowT,
		int colL)
	{
		// This returns null if no section was ever registered or if the cell was not taken over.
		if (replacedSectionMap == null)
		{
			return null;
		}
		
		String str = new String(rowT + "X" + colL);
		return (SectionPaintableInfo) replacedSectionMap.get(str);
	}
	
	/**
	 * Maps each page break to the Excel row index of the y coordinate at or before it. The sorted,
	 * merged y table is used, and hPages is rebuilt with the same CoordInfo objects, which now
	 * carry their row index.
	 */
	protected void adjustV()
	{
		CoordInfo[] tmpHelper = new CoordInfo[]{};
		CoordInfo[] yArray = new CoordInfo[]{};
		CoordInfo[] pageArray = new CoordInfo[]{};
		int bSize = 0;
		int index = 0;
		int tmp = 0;
		int bSearch = 0;
		CoordInfo page;
	
		// Get CoordInfo[];
		yArray = (CoordInfo[])yVector.values().toArray(tmpHelper);
		pageArray = (CoordInfo[])hPages.values().toArray(tmpHelper);
		Tool.qsort(yArray, 0, yArray.length-1, true, coordComparer);
		Tool.qsort(pageArray, 0, pageArray.length-1, true, coordComparer);
		bSize = yArray.length-2;
		hPages = new Hashtable();
	
		for (index=0; index<pageArray.length; index++)
		{
			page = pageArray[index];
			bSearch = ExcelUtil.binarySearch(yArray, page, coordComparer);
			tmp = (bSearch >= 0) ? bSearch : Math.max(0, Math.abs(bSearch)-2);
			// The index is clamped to 0..length-2, so a break can never land on the last boundary,
			// maxY+50.
			tmp = tmp < 0 ? 0 : tmp > bSize ? bSize : tmp;
			page.setInExcel(yArray[tmp].getInExcel());
			hPages.put(page, page);
		}
	}
	/**
	 * To see if two x so close.
	 */
	private boolean toClose(int s, int o)
	{
		// The test is inclusive, so with the factor of 4 the values 100 and 104 count as close and
		// 100 and 105 do not.
		if (Math.abs(s-o) > toCloseFactor)
		{
			return false;
		}
		return true;
	}
	/**
	 * if the two x or y is close to each other, it they are set equal.
	 */
	private int toCloseFactor = 4;
	protected static CoordInfoComparer coordComparer = new CoordInfoComparer();
	
	protected Hashtable yVector;
	/**
	 * Both section maps are keyed by strings of the form row X col, for example 3X5, and are
	 * created together on the first registration.
	 */
	protected HashMap sectionMap;
	protected HashMap replacedSectionMap;
	protected Hashtable xVector;
	protected Vector paintableVector;
	protected Hashtable colors;
	protected Hashtable chartColors;
	protected Hashtable hPages;	// horizontal pages;
}

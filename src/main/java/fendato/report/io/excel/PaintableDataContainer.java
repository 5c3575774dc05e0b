/*
 * Extends the coordinate container so that the x and y values added since the last adjust are also
 * kept in insertion order, without duplicates. It also stores table position entries that can be
 * looked up by id.
 */
package fendato.report.io.excel;

import java.util.Vector;

/**
 * PaintableDataContainer, a set of paintable.
 * 
 */
public class PaintableDataContainer extends PaintableContainer
{
	public PaintableDataContainer()
	{
		super();
		tmpXVector = new Vector();
		tmpYVector = new Vector();
	}
	public void addX(int x)
	{
		super.addX(x);
		// The null check is needed because the superclass constructor calls this addX(0) before
		// the field is initialized, so boundary 0 is never recorded here.
		if (tmpXVector != null)
		{
			CoordInfo ci = new CoordInfo(x);
			// contains relies on CoordInfo.equals to detect a repeated coordinate.
			if (!tmpXVector.contains(ci))
			{
				tmpXVector.add(ci);
			}
		}
	}
	public void addY(int y)
	{
		super.addY(y);
		if (tmpYVector != null)
		{
			CoordInfo ci = new CoordInfo(y);
			if (!tmpYVector.contains(ci))
			{
				tmpYVector.add(ci);
			}
		}	
	}
	public Vector getTmpXVector()
	{
		return tmpXVector;
	}
	public Vector getTmpYVector()
	{
		return tmpYVector;
	}
	public void adjust()
	{
		// The vectors are cleared before super.adjust, whose adjustXY calls the overridden addX
		// and addY. Afterwards they hold only maxX, maxX+50, maxY and maxY+50.
		tmpXVector.removeAllElements();
		tmpYVector.removeAllElements();
		super.adjust();
	}
	public void addTablePosInfo(TablePosInfo tpi)
	{
		tablePosInfoVector.add(tpi);
	}
	public TablePosInfo getTablePosInfo(String id)
	{
		for (int i=0; i<tablePosInfoVector.size(); i++)
		{
			TablePosInfo tpi = (TablePosInfo)tablePosInfoVector.elementAt(i);
			// The scan is linear and returns the first entry whose id matches, or null if none
			// does.
			if (tpi.getID().equals(id))
			{
				return tpi;
			}
		}
		return null;
	}
	private Vector tablePosInfoVector = new Vector();
	private Vector tmpXVector;
	private Vector tmpYVector;
}

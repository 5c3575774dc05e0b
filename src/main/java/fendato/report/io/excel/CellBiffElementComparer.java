package fendato.report.io.excel;

import fendato.report.Comparer;

/**
 * This class is a comparer used for the sort method for array of CellBiffElement. 
 */
public class CellBiffElementComparer implements Comparer {
	/**
	 * Orders cells by row, then by column; equal positions compare as 0.
	 */
	public int compare(Object v1, Object v2) {
		if(v1 instanceof CellBiffElement && v2 instanceof CellBiffElement) {
			CellBiffElement cell1 = (CellBiffElement)v1;
			CellBiffElement cell2 = (CellBiffElement)v2;
			if(cell1.getRow() < cell2.getRow())
				return -1;
			else if(cell1.getRow() == cell2.getRow()) {
				if(cell1.getCol() < cell2.getCol())
					return -1;
				else if(cell1.getCol() == cell2.getCol())
					return 0;
				return 1;
			}
			else
				return 1;
		}
		else throw new ClassCastException("Cell type mismatched");
	}
}

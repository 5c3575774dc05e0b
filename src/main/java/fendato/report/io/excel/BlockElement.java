/*
 * Collects the column-info, row and cell records of one sheet, adds up their byte length as they
 * are added, and writes them in a fixed order: column infos, then a dimensions record, then the
 * rows in groups, with each group followed by its cells and a DBCELL record. addCol, addRow and
 * addCell build the running length. getBinaryLength adds 8 bytes per row group to it.
 * getIndexArray computes each group's offset from the same grouping rule that writeRows uses.
 * write sorts the cells before emitting anything. The group size comes from maxRowsDbcell.
 */
package fendato.report.io.excel;

import fendato.util.Tool;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public class BlockElement extends AbstractBiffElement {
	protected BlockElement() {
		super(0, 0);
		// The length starts at the dimensions record size, and this call is dispatched to the
		// subclass, so a BlockElement8 starts at 18 rather than 14.
		setLength(getDimensionSize());
	}
	
	/**
	 * Version 5 gets this class; any other version gets BlockElement8 with its wider dimensions
	 * record.
	 */
	public static BlockElement createBlockElement() {
		if(BiffConstants.getVersion() == 5)
			return new BlockElement();
		else
			return new BlockElement8();
	}
	
	public void write(DataOutput out) throws IOException {
		// Sorting puts cells in ascending row, then column, order (CellBiffElementComparer), so
		// writeRows emits each group's cells in that order.
		sortCells();
		writeColInfo(out);
		writeDimensions(out);
		writeRows(out);
	}
	
	private void sortCells() {
		CellBiffElement[] cType = (CellBiffElement[])cells.toArray(new CellBiffElement[0]);
		Tool.qsort(cType, 0, cType.length-1, true, new CellBiffElementComparer());
		cells = ExcelUtil.copyArrayToVector(cType);	}

	public int getBinaryLength() {
		int numOfNonBoundDBC=0;
		// Adds 8 bytes for each row group on top of the 2 per row that addRow adds. A group of n
		// rows thus gets 8+2n bytes, the size of the DBCELL record writeRows emits. With
		// maxRowsDbcell 30: 59 rows gives 58%29 == 0 and quotient 2, so 16 bytes; 10 rows gives
		// quotient 0, so the else branch adds 8; no rows adds nothing.
		int excludeRow = (rows.size()-1)%(maxRowsDbcell-1);
		int quotient = (rows.size()-1)/(maxRowsDbcell-1);

		if (rows.size()!=0) {
			if (excludeRow==0 && quotient!=0) {
				int numOfAdditionalDBC=0;
				numOfAdditionalDBC = quotient*8;
				numOfNonBoundDBC = numOfAdditionalDBC;
			}else {
				numOfNonBoundDBC = (quotient+1)*8;
			}
		}
		int length = getLength() + numOfNonBoundDBC;
		return length;
	}

	public void addCol(ColInfoBiffElement colElement) {
		// Columns beyond EXCEL_MAX_COL are dropped silently and do not count toward the length.
		if(cols.size() < EXCEL_MAX_COL) {
			cols.addElement(colElement);
			setLength(getLength() + colElement.getBinaryLength());
		}
	}

	public void addRow(RowBiffElement rowElement) {
		if(rows.size() < EXCEL_MAX_ROW) {
			rows.addElement(rowElement);
			setLength(getLength() + rowElement.getBinaryLength());
			// These 2 extra bytes per row pay for that row's share of the DBCELL record (see
			// getBinaryLength).
			setLength(getLength() + 2);
		}
	}

	public void addCell(CellBiffElement cellElement) {
		// Cells outside the row or column limit are dropped without an error.
		if(cellElement.getRow() < EXCEL_MAX_ROW && cellElement.getCol() < EXCEL_MAX_COL) {
			cells.addElement(cellElement);
			setLength(getLength() + cellElement.getBinaryLength());
		}
	}


	public int[] getIndexArray() {
		Vector indexes = new Vector();
		int index = 0;
		int startRow = 0;
		int endRow = 0;
		int prevEndRow = -1;
		Vector binTemp = new Vector();
		Vector dbc = new Vector();

		int remainder = 0;

		for(int i=0 ; i < rows.size() ; i++) {		
			RowBiffElement row = (RowBiffElement)rows.elementAt(i);
			binTemp.addElement(new Integer(row.getBinaryLength()));
			// A group closes at a nonzero index that is a multiple of maxRowsDbcell-1, or at the
			// last row. With 30 that gives rows 0..29, then 30..58, and so on. writeRows uses the
			// same test.
			if((i%(maxRowsDbcell-1) == 0) && i!=0 || (i == rows.size()-1)) {
				endRow = i;
				startRow = prevEndRow+1;
				for(int j=0 ; j < cells.size() ; j++) {
				CellBiffElement cell = (CellBiffElement)cells.elementAt(j);
				int cellRow = cell.getRow();
					// Cells are matched to a group by comparing their row number with the row's
					// position in the list, not with getRowNumber.
					if(cellRow <= endRow && cellRow > startRow-1) {
						dbc.addElement(new Integer(cell.getBinaryLength()));
					}
				}
				//computing the length of a DBC
				int size = 0;
				for(int k=0 ; k < binTemp.size() ; k++) {
					int z=((Integer)binTemp.elementAt(k)).intValue();
					size+=z;
				}
				//computing the length of all cells within a DBC
				for(int l=0 ; l < dbc.size() ; l++) {
					int z=((Integer)dbc.elementAt(l)).intValue();
					size+=z;
				}
				int startRowNo = 0;
				int indexesSize = indexes.size();
				if(indexesSize > 0) {
					startRowNo = ((Integer)indexes.elementAt(indexesSize-1)).intValue();
				}
				// Each index adds the previous index, this group's row and cell bytes, and
				// remainder, which is the size of the previous group's DBCELL (2 per row plus 8).
				index = size+startRowNo+remainder;
				remainder = (binTemp.size()*2) + 2 + 2 + 4;
				indexes.addElement(new Integer(index));
				binTemp.removeAllElements();
				dbc.removeAllElements();
				prevEndRow = i;
			}
		}
		int length = 0;
		// Every index is shifted by 15 bytes per column plus 14 before it is returned.
		int size = (cols.size()*15)+14;
		length = size;
		int len = indexes.size();
		int[] indexArr = new int[len];
		for(int i=0; i<indexArr.length ; i++) {
			indexArr[i] = ((Integer)indexes.elementAt(i)).intValue()+length;
		}
		return indexArr;
	}

	public void setMaxRowsDbcell(int dbcNum) {
		// Values above 30 are clamped to 30.
		maxRowsDbcell = (dbcNum < 31)?dbcNum:30;
	}

	public int getMaxRowsDbcell() {
		return maxRowsDbcell;
	}


	protected void writeDimensions(DataOutput out) throws IOException {
		int type = BiffConstants.DIMENSIONS;
		int length = 10; // the data is extensible depends on the biff version 
		int reserved = 0;

		//getting the maximum values for the rows and cols.

		int maximumRow = 0;
		int minimumCol = 0;
		int maximumCol = 0;
		
		for(int i=0; i<rows.size(); i++) {
			RowBiffElement row = (RowBiffElement)rows.elementAt(i);
			int rowNumber = row.getRowNumber();
			// maximumRow ends as the highest row number plus one, and stays 0 when there are no
			// rows; the column loop works the same way.
			if (maximumRow<=rowNumber)
				maximumRow = rowNumber+1;
		}	

		for(int j=0; j<cols.size(); j++) {
			ColInfoBiffElement col = (ColInfoBiffElement)cols.elementAt(j);
			int colNumber = col.getColNumber();
			if (maximumCol<=colNumber)
				maximumCol = colNumber+1;
		}

		int options = 0;

		// Seven shorts make 14 bytes, which matches getDimensionSize. The length field of 10
		// counts the bytes after the type and length.
		out.writeShort(type);
		out.writeShort(length);
		out.writeShort(reserved);
		out.writeShort(maximumRow);
		out.writeShort(minimumCol);
		out.writeShort(maximumCol);
		out.writeShort(options);
	}
	
	protected int getDimensionSize() {
		return 14;
	}

	protected void writeColInfo(DataOutput out) throws IOException {
		for(int i=0; i<cols.size(); i++) {
			ColInfoBiffElement col = (ColInfoBiffElement)cols.elementAt(i);
			col.write(out);
		}
	}

	protected void writeRows(DataOutput out) throws IOException {
		Vector rowVect = new Vector();
		Vector dbcellVect = new Vector();
		int startRow = 0;
		int endRow = 0;
		int prevDBstartRow=-1;

		for(int i=0 ; i < rows.size() ; i++) {
			RowBiffElement row = (RowBiffElement)rows.elementAt(i);
			rowVect.addElement(row);
			// Uses the same group boundaries as getIndexArray, so the offsets it computed line up
			// with the groups written here.
			if((i%(maxRowsDbcell-1) == 0) && i!=0 || i == rows.size()-1) {
				endRow = i;
				startRow = prevDBstartRow+1;
				//write Rows
				for(int j=startRow ; j<=endRow ; j++) {
					RowBiffElement tempRow = (RowBiffElement)rows.elementAt(j);
					tempRow.write(out);
				}
				//write Cells
				for(int z=0; z<cells.size(); z++) {
					CellBiffElement cell = (CellBiffElement)cells.elementAt(z);
					int cellRow = cell.getRow();
					if(cellRow <= endRow && cellRow > startRow-1) {
						cell.write(out);
						dbcellVect.addElement(cell);
					}
				}
				//write the DB.
				int type = BiffConstants.DBCELL;
				int length = 0;
				int size = rowVect.size();
				// The record body holds a 4-byte and a 2-byte field, then one short for each row
				// but the last (the while loop below), which gives 2n+4 for n rows.
				int dbLength = (size*2)+4;
				length = dbLength;
				int dbSize = 0;
				int rowdbLength = 0;
				int celldbLength = 0;
				//sum the length of the rows within a DBC.
				for(int ii=0; ii<rowVect.size();ii++) {
					rowdbLength += ((RowBiffElement)rows.elementAt(endRow)).getBinaryLength();
				}
				//sum the length of all cells within a DBC.
				for(int jj=0; jj<dbcellVect.size(); jj++) {
					celldbLength += ((CellBiffElement)dbcellVect.elementAt(jj)).getBinaryLength();
				}
				
				dbSize=rowdbLength+celldbLength;
				int dbLen = dbSize;

				//setting the value for the first row.
				int rowNo = 0;
				for(int rNo=1; rNo<rowVect.size();rNo++) {
					rowNo += ((RowBiffElement)rows.elementAt(endRow)).getBinaryLength();
				}

				out.writeShort(type);
				out.writeShort(length);
				out.writeInt(dbLen);
				out.writeShort(rowNo);

				int cellSize = 0;
				int innerRow = startRow;
				// Each short holds the summed byte length of the cells in one row of the group,
				// and the last row is excluded.
				while(innerRow < endRow) {
					int cellLength = 0;
					//sum the cell lengths of each row.
					for(int k=0; k<dbcellVect.size(); k++) {
						CellBiffElement cell = ((CellBiffElement)dbcellVect.elementAt(k));
						if(innerRow == cell.getRow()) { 
							cellSize = cell.getBinaryLength();
							cellLength = cellLength + cellSize;
						}
					}
					out.writeShort(cellLength);
					innerRow++;
				}

				rowVect.removeAllElements();
				dbcellVect.removeAllElements();
				prevDBstartRow=i;
			}
		}
	}

	/**
	 * These accessors hand out the live vectors, which BlockElement8 reads to write its
	 * dimensions.
	 */
	protected Vector getColVector() {
		return cols;
	}
	
	protected Vector getRowVector() {
		return rows;
	}
	
	protected Vector getCellVector() {
		return cells;
	}
	
	private Vector cols = new Vector();
	private Vector rows = new Vector();

	private Vector cells = new Vector();
	
	private int maxRowsDbcell = 30; // can be changed later.

	/**
	 * These caps are enforced by the add methods.
	 */
	private int EXCEL_MAX_ROW = 0xffff;
	private int EXCEL_MAX_COL = 0xff;
}

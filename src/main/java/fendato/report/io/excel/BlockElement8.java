/*
 * Variant used for versions other than 5. It changes only the dimensions record, whose row count
 * and reserved field are written as 4-byte ints instead of shorts. Its getDimensionSize returns
 * 18, and the inherited constructor uses that value, so the running length starts from the larger
 * record.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public class BlockElement8 extends BlockElement {
	protected BlockElement8(){
	}
	
	protected void writeDimensions(DataOutput out) throws IOException {
		Vector rows = getRowVector();
		Vector cols = getColVector();
		int type = BiffConstants.DIMENSIONS;
		int length = 14; // the data is extensible depends on the biff version 
		int reserved = 0;

		//getting the maximum values for the rows and cols.

		int maximumRow = 0;
		int minimumCol = 0;
		int maximumCol = 0;
		
		for(int i=0; i<rows.size(); i++) {
			RowBiffElement row = (RowBiffElement)rows.elementAt(i);
			int rowNumber = row.getRowNumber();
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

		out.writeShort(type);
		out.writeShort(length);
		// Two ints and five shorts give 18 bytes, so the length field of 14 excludes the 4-byte
		// type and length header.
		out.writeInt(reserved);
		out.writeInt(maximumRow);
		out.writeShort(minimumCol);
		out.writeShort(maximumCol);
		out.writeShort(options);
	}
	
	protected int getDimensionSize() {
		return 18;
	}
}

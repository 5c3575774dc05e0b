/*
 * Builds blank-cell records, either one BLANK record or a run record.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

public class BlankBiffElement extends CellBiffElement {
    protected BlankBiffElement(int row,int col, int xfidx) {
	super(BiffConstants.BLANK,6,row,col,xfidx);
    }

    public static BlankBiffElement createBlankBiffElement(int r, int c,
						   int xfidx,
						   int count) {
	// A count of 0 or less also yields a single blank. For c=2 and count=3, the run record is
	// given 2 and 5 as its column arguments.
	if (count <= 1) {
	    return new BlankBiffElement(r,c,xfidx);
	}
	else {
	    return new MulBlankBiffElement(r,c,c+count,xfidx);
	}
    }

    /**
     * Writes 10 bytes in total: the 4-byte header, then row, column and XF index, matching the
     * length of 6 passed to the constructor.
     */
    public void write(DataOutput dos) throws IOException {
	dos.writeShort(getType());
	dos.writeShort(getLength());
	dos.writeShort(getRow());
	dos.writeShort(getCol());
	dos.writeShort(getCellXFIdx());
    }
}

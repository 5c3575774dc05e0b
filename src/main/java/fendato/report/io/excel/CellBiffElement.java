/*
 * Base type for cell records, holding a row, a column and a format index. BlockElement uses the
 * row and column to filter cells and to enforce limits, and the comparer uses them to sort. The
 * static createCellBiff overloads pick the record kind from the Java type of the value passed in.
 */
package fendato.report.io.excel;

public abstract class CellBiffElement extends AbstractBiffElement {
	protected CellBiffElement(int type, int length, int row, int col){
		// The format index defaults to 0 when none is given.
		this(type, length, row, col, 0);
	}
	
	protected CellBiffElement(int type, int length, int row, int col, int xfIdx){
		super(type, length);
		setLocation(row, col);
		setCellXFIdx(xfIdx);
	}
	
	public static CellBiffElement createCellBiff(int row, int col, int xfIdx, int num) {
		CellBiffElement blank = null;
		blank = BlankBiffElement.createBlankBiffElement(row, col, xfIdx, num);
		return blank;
	}
	
	public static CellBiffElement createCellBiff(int row, int col, int xfIdx, double doubleStr) {
		CellBiffElement numberRk = null;
		numberRk = NumberBiffElement.createNumberBiffElement(row, col, xfIdx, doubleStr);
		return numberRk;
	}

	public static CellBiffElement createCellBiff(BiffElementsHolder holder, int row, int col, int xfIdx, String str) {
		CellBiffElement label;
		// For version 8, a string longer than 255 characters is added to the holder's SST record
		// and referenced by index; any other string becomes a plain label record.
		if(BiffConstants.getVersion() == 8 && str.length() > 255)
			label = LabelSSTBiffElement.createLabelSSTBiffElement(row, col, xfIdx, holder.getSSTBiffElement().addContent(str));
		else
			label = LabelBiffElement.createLabelBiffElement(row, col, xfIdx, str);
		return label;
	}
	
	public static CellBiffElement createCellBiff(int row, int col, int xfIdx, boolean flag) {
		CellBiffElement boolerr = null;
		boolerr = new BoolerrBiffElement(row, col, xfIdx, flag);
		return boolerr;
	}
	
	protected void setRow(int row) {
		this.row = row;
	}

	protected void setCol(int col) {
		this.col = col;
	}

	protected void setLocation(int row, int col) {
		this.row = row;
		this.col = col;
	}

	protected void setCellXFIdx(int xfIdx) {
		this.xfIdx = xfIdx;
	}

	/**
	 * BlockElement compares this row against list positions when grouping, so it must be set
	 * before the cell is added there.
	 */
	protected int getRow() {
		return row;
	}

	protected int getCol() {
		return col;
	}
	
	protected int getCellXFIdx() {
		return xfIdx;
	}

	private int row;
	private int col;
	private int xfIdx;
}

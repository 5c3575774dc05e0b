/*
 * Records one paintable object with its bounds (x, y, width, height) and the cell range it is
 * anchored to. That range is a top and bottom row and a left and right column, plus an offset
 * inside each edge cell. The constructor stores the bounds and zeroes every anchor, every offset
 * and the hidden flag, so callers must set the cell anchor afterwards. adjust() then normalises
 * the right edge. PaintableInfoComparer orders instances by getY() and then getX().
 */
package fendato.report.io.excel;

public class PaintableInfo {
	public PaintableInfo(Object obj, int x, int y, int w, int h) {
		setObject(obj);
		setBound(x, y, w, h);

		setRowT(0);
		setColL(0);
		setRowB(0);
		setColR(0);

		setdxL(0);
		setdxR(0);
		setdyT(0);
		setdyB(0);

		setHidden(false);
	}

	public void setRowT(int r) {
		rowT = r;
	}

	public void setColL(int l) {
		colL = l;
	}

	public void setRowB(int r) {
		rowB = r;
	}

	public void setColR(int c) {
		colR = c;
	}

	public void setdxL(int dx) {
		dxL = dx;
	}

	public void setdxR(int dx) {
		dxR = dx;
	}

	public void setdyT(int dy) {
		dyT = dy;
	}

	public void setdyB(int dy) {
		dyB = dy;
	}

	public void setObject(Object obj) {
		this.obj = obj;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	public int getRowT() {
		return rowT;
	}

	public int getColL() {
		return colL;
	}

	public int getRowB() {
		return rowB;
	}

	public int getColR() {
		return colR;
	}

	public int getdxL() {
		return dxL;
	}

	public int getdxR() {
		return dxR;
	}

	public int getdyT() {
		return dyT;
	}

	public int getdyB() {
		return dyB;
	}

	public Object getObject() {
		return obj;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean getHidden() {
		return isHidden;
	}

	public void setBound(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 *	Shifts the right edge into the next column when its offset is past the middle of the column
	 */
	public void adjust() {
		// Example: a dxR of 700 moves colR from 3 to 4 and sets dxR to 700 - 1024 = -324. A dxR of
		// exactly 512 stays put, and colL and the other offsets are never touched.
		if(getdxR() > 512) {
			setColR(getColR() + 1);
			setdxR(getdxR() - 1024);
		}
	}

	/**
	 * Produces three lines: the bounds, then the cell anchor in t,l,r,b order, then the offsets in
	 * T,L,R,B order.
	 */
	public String toString() {
		return new StringBuffer().append("Paintable [x=").append(x).append(",y=").append(y).append(",w=").
			append(w).append(",h=").append(h).append("]\n").
			append("@ Excel [t=").append(rowT).append(",l=").append(colL).append(",r=").append(colR).
			append(",b=").append(rowB).append("]\n").
			append("@ float [T=").append(dyT).append(",L=").append(dxL).append(",R=").append(dxR).
			append(",B=").append(dyB).append("]").toString();
	}

	private int x, y, w, h;
	private	int rowT, colL, rowB, colR, dxL, dxR, dyT, dyB;

	private boolean isHidden;

	private Object obj;
}

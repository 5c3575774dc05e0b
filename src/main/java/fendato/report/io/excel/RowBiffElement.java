/*
 * Writes a row record of type 520 with 16 data bytes: the row number, the first and last column,
 * the height, two zero fields, a fixed flag word 0x140 and the XF index. Heights are taken in
 * points and held internally at 20 units per point.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

public class RowBiffElement extends AbstractBiffElement {


	/**
	 *	@param rw: row number
	 *	@param miyRw: row height in pt
	 *	@param ixfe: xf record index
	 */
	protected RowBiffElement(int rw, int miyRw, int ixfe) {
		// Uses the column range 0 to 255.
		this(rw, 0, 255, miyRw, ixfe);
	}

	protected RowBiffElement(int rw, int colMic, int colMac, int miyRw, int ixfe) {
		super(520, 16);

		setRowNumber(rw);
		setColRange(colMic, colMac);
		setRowHeight(miyRw);
		setRowXFIdx(ixfe);

		setType(520);
	}

	/**
	 *	Writes row record data
	 */
	public void write(DataOutput out) throws IOException {
		out.writeShort(getType());
		out.writeShort(getLength());
		out.writeShort(rw);
		out.writeShort(colMic);
		out.writeShort(colMac);
		out.writeShort(miyRw);
		out.writeShort(irwMac);
		out.writeShort(reserved);
		out.writeShort(grbit);
		out.writeShort(ixfe);
	}

	public void setRow(int rw, int colMic, int colMac, int miyRw, int ixfe) {
		setRowNumber(rw);
		setColRange(colMic, colMac);
		setRowHeight(miyRw);
		setRowXFIdx(ixfe);
	}

	/**
	 *	@param miyRw: row height in pt
	 */
	public void setRowHeight(int miyRw) {
		// Example: 15 pt becomes 300. The (int) cast drops fractions, and writeShort keeps only
		// the low 16 bits, so heights above 3276 pt wrap.
		this.miyRw = (int)(miyRw*RATE);
	}

	public void setRowXFIdx(int ixfe) {
		this.ixfe = ixfe;
	}

	public void setRowNumber(int rw) {
		this.rw = rw;
	}

	public void setColRange(int colMic, int colMac) {
		this.colMic = colMic;
		this.colMac = colMac;
	}

	public int getRowNumber() {
		return rw;
	}

	/**
	 *	@return: row height in pt
	 */
	public int getRowHeight() {
		// Divides the stored value by 20 and truncates, so 300 returns 15.
		return (int)(miyRw/RATE);
	}

	public int getRowXFIdx() {
		return ixfe;
	}

	private int rw, colMic, colMac, miyRw;
	private int grbit = 0x140;
	private int ixfe;
	private final int irwMac = 0;
	private final int reserved = 0;

	private final double RATE = 20;
	public final static int DEFAULT_ROW_HEIGHT = 256*128;
}

/*
 * Represents one numeric cell record, which carries a row, a column, a cell-format index and a
 * double. The factory or the constructors set the record type and body length, and write
 * serializes the header and then the body fields in that order.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * NumberBiffElement, NUMBER(Cell Value, IEEE 754 floating-point value)
 * 
 */
public class NumberBiffElement extends CellBiffElement
{
	protected NumberBiffElement(int row, int col, int typekey, double content) 
	{
		// The type 515 is hex 0x0203, and the body length 14 is 2 bytes for the row, 2 for the
		// column, 2 for the format index and 8 for the double.
		super(515, 14, row, col, typekey);	// NUMBER record
		setContent(content);
	}
	/**
	 * This constructor lets a subclass use another record type, but the caller must pass a length
	 * that matches what write actually emits.
	 */
	protected NumberBiffElement(int type, int row, int col, int length, 
		int typekey, double content) 
	{
		super(type, length, row, col, typekey);
		setContent(content);
	}
	public static NumberBiffElement createNumberBiffElement(int row, int col, 
		int typekey, double content)
	{
		return new NumberBiffElement(row, col, typekey, content);
	}
	/**
	 * The output order is type, length, row, col, format index and value; DataOutput writes each
	 * short and the double high byte first.
	 */
	public void write(DataOutput dataoutput ) throws IOException
	{
		dataoutput.writeShort(getType());	// type
		dataoutput.writeShort(getLength());	// length
		dataoutput.writeShort(getRow());	// cell row
		dataoutput.writeShort(getCol());	// cell col
		dataoutput.writeShort(getCellXFIdx());	// cell xf format index
		dataoutput.writeDouble(getContent());	// double
	}
	public void setContent(double content)
	{
		this.content = content;
	}
	public double getContent()
	{
		return content;
	}
	protected double content;
}

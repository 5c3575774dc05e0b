/*
 * Groups several BIFF elements so they can be written as one. addElement appends a child and grows
 * the stored length by that child's binary length, starting from zero. write emits the children in
 * insertion order and writes no header of its own.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * MultiBiffElement, multi BiffElements.
 * 
 */
public class MultiBiffElement extends AbstractBiffElement
{
	public MultiBiffElement( int type ) 
	{
		super( type, 0 );
	}
	public void write( DataOutput dataoutput ) throws IOException
	{	
		for (int i = 0; i < elements.size(); i++)
		{
			BiffElement elem = (BiffElement)elements.elementAt(i);
			elem.write(dataoutput);	
		}
	}
	public int getCount() 
	{
		return elements.size() + 1; 
	}
	public void addElement(BiffElement elem)
	{
		elements.addElement(elem);
		// The length is summed when the child is added, so getBinaryLength does not reflect
		// changes made to a child afterwards.
		setLength(getLength() + elem.getBinaryLength());
	}
	public int getBinaryLength()
	{
		return getLength();
	}
	protected Vector getElements()
	{
		return elements;
	}
	private Vector elements = new Vector();
}

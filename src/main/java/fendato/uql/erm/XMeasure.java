/*
 * Holds a cube measure's aggregate method, defaulting to "Sum", alongside the name, type,
 * description and data reference inherited from ERMCubeMember, and converts it to and from XML.
 * writeXML emits a Measure element whose attributes and children parseXML reads back. Attributes
 * or children missing from the parsed element leave the current values unchanged.
 */
package fendato.uql.erm;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMeasure extends ERMCubeMember 
	implements Cloneable, Serializable
{
	XMeasure()
	{
	}

	public XMeasure(String name)
	{
		super(name);
	}

	public String getAggregate()
	{
		return aggregate;
	}

	public void setAggregate(String aggregate)
	{
		this.aggregate = aggregate;
	}

	public Object clone()
	{
		return super.clone();
	}

	/**
	 * Write this Object to a PrintWriter as XML text.
	 */
	void writeXML(PrintWriter writer)
	{ 
		writer.print("<Measure name=\"");
		writer.print(getName());
		writer.print("\" type=\"");
		writer.print(getType());
		writer.print("\" aggregate=\"");
		writer.print(getAggregate());
		writer.println("\">");

		if (getDescription() != null)
		{
			writer.println("<Description>");
			writer.print("<![CDATA[");
			writer.print(getDescription());
			writer.println("]]>");
			writer.println("</Description>");
		}

		// A data reference must be set before writing, since its own XML is nested inside the
		// Measure element.
		getDataRef().writeXML(writer);

		writer.println("</Measure>");
	}

	/**
	 * Parse an XML tag.
	 */
	void parseXML(Element elem)
		throws DOMException
	{

		String str = null;

		// @name
		if((str = Tool.getAttribute(elem, "name")) != null)
		{
			setName(str);
		}

		// @type
		if((str = Tool.getAttribute(elem, "type")) != null)
		{
			setType(str);
		}

		// @aggregate
		if((str = Tool.getAttribute(elem, "aggregate")) != null)
		{
			setAggregate(str);
		}

		NodeList nodes = null;
		// Description
		if(((nodes = Tool.getChildNodesByTagName(elem, "Description")) != null) && 
			(nodes.getLength() > 0))
		{
			// Appends the values of every child of the first Description, so text and CDATA pieces
			// join into one string before it is trimmed.
			NodeList dnodes = nodes.item(0).getChildNodes();
			StringBuffer buf = new StringBuffer();

			for(int i = 0; dnodes != null && i < dnodes.getLength(); i++)
			{
				buf.append(dnodes.item(i).getNodeValue());
			}

			setDescription(buf.toString().trim());
		}

		// dataRef
		if(((nodes = Tool.getChildNodesByTagName(elem, "dataRef")) != null) && 
			(nodes.getLength() > 0))
		{
			Element celem = (Element) nodes.item(0);
			DataRef data = null;

			try
			{
				// The element's class attribute picks the data reference type, which is created
				// through its no-argument constructor and then fills itself from the same element.
				data = (DataRef) Class.forName(Tool.getAttribute(celem, "class")).newInstance();

				data.parseXML((Element) nodes.item(0));
			}
			catch(Exception ex)
			{
				// Any failure, such as an unknown class, a type that is not a DataRef or a parse
				// error, is reported as this one exception.
				throw new RuntimeException("Invalid DataRef tag found");
			}

			setDataRef(data);
		}
	}

	/**
	 * aggregate method of this cube measure.
	 */
	private String aggregate = "Sum";
}

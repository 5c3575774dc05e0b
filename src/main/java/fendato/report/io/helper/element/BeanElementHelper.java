/*
 * Reads a bean element from XML into a BeanElement. The element comes from createElement, or is
 * built here with the Name attribute; ID, BeanName and Visible are applied only when present, and
 * then the shared properties are read. Each BeanProperty child is then turned into a typed value
 * chosen by its Type attribute and passed to setBeanProperty under its Name. The text format each
 * type expects is fixed by the parsing below.
 */
package fendato.report.io.helper.element;

import fendato.report.BeanElement;
import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.Position;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.internal.BeanElementDef;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.MetaImage;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BeanElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		ReportSheet report = (ReportSheet) context;
		BeanElement elem2 = (BeanElement) createElement(report);
		String id;
		
		if (elem2 == null) {
			elem2 = new BeanElementDef(report, Tool.getAttribute(elem, "Name"));
		}
		
		id = Tool.getAttribute(elem, "ID");
		
		if (id != null) {
			elem2.setID(id);
		}
		
		String beanName = Tool.getAttribute(elem, "BeanName");
		
		if (beanName != null) {
			elem2.setBeanName(beanName);
		}
		
		String visible = Tool.getAttribute(elem, "Visible");
		
		if (visible != null) {
			// Boolean.valueOf gives true only for "true" in any case; any other text sets the
			// element hidden.
			elem2.setVisible(Boolean.valueOf(visible));
		}
		
		readProperties(elem2, elem);
		
		NodeList nodes = Tool.getChildNodesByTagName(elem, "BeanProperty");
		
		for (int i = 0; i < nodes.getLength(); i++) {
			Element elem3 = (Element) nodes.item(i);
			String name = Tool.getAttribute(elem3, "Name");
			String type = Tool.getAttribute(elem3, "Type");
			Object value = null;
			
			// A BeanProperty without a Type is read as a plain string by the last branch.
			if (type == null) {
				type = "String";
			}
			
			if (type.equals("Color")) {
				String str = Tool.getAttribute(elem3, "Value");
				// Color is one decimal integer holding the packed RGB value, so "255" gives pure
				// blue; text that is not a decimal integer throws NumberFormatException out of
				// read.
				value = new Color(Integer.parseInt(str));
			} else if (type.equals("Dimension")) {
				// Dimension is written as width x height, so "200x100" gives width 200 and height
				// 100.
				String[] tokens = Tool.split(Tool.getAttribute(elem3, "Value"), 'x');
				value = new Dimension(Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]));
			} else if (type.equals("Font")) {
				value = StyleFont.decode(Tool.getAttribute(elem3, "Value"));
			} else if (type.equals("Format")) {
				String format = Tool.getAttribute(elem3, "FormatType");
				
				// Without a FormatType the Format text is treated as a decimal format.
				if (format == null) {
					format = Common.DECIMALFORMAT;
				}
				
				value = Common.getFormat(format, Tool.getAttribute(elem3, "Format"));
			} else if (type.equals("Image")) {
				// The image path is the child's text content rather than a Value attribute, and it
				// is taken relative to the report's directory; PathType is an integer code.
				ImageLocation img = new ImageLocation(report.getDirectory());
				String path = Tool.getValue(elem3);
				
				if (path != null) {
					img.setPath(path);
				}
				
				String pathType = Tool.getAttribute(elem3, "PathType");
				
				if (pathType != null) {
					img.setPathType(Integer.parseInt(pathType));
				}
				
				value = new MetaImage(img);
			} else if (type.equals("Insets")) {
				// Insets follow the java.awt.Insets order top, left, bottom, right, so "1,2,3,4"
				// gives top 1 and right 4.
				String[] tokens = Tool.split(Tool.getAttribute(elem3, "Value"), ',');
				value = new Insets(Integer.parseInt(tokens[0]),
											Integer.parseInt(tokens[1]),
											Integer.parseInt(tokens[2]),
											Integer.parseInt(tokens[3]));
			} else if (type.equals("Position")) {
				// Position is two comma-separated floats, while Size below uses 'x' as its
				// separator.
				String[] tokens = Tool.split(Tool.getAttribute(elem3, "Value"), ',');
				value = new Position(Float.valueOf(tokens[0]).floatValue(), Float.valueOf(tokens[1]).floatValue());
			} else if (type.equals("Size")) {
				String[] tokens = Tool.split(Tool.getAttribute(elem3, "Value"), 'x');
				value = new Size(Float.valueOf(tokens[0]).floatValue(), Float.valueOf(tokens[1]).floatValue());
			} else if (type.equals("TOC")) {
				// The Value names a class that is loaded and built with its no-argument
				// constructor; any failure is logged and leaves the value null instead of ending
				// the read.
				try {
					String class2 = Tool.getAttribute(elem3, "Value");
					value = Class.forName(class2).newInstance();
				} catch (Exception ex) {
					ReportLog.print(ex, 4);
				}
			} else if (type.equals("Hyperlink")) {
				String link = Tool.getAttribute(elem3, "Value");
				value = new Hyperlink(link);
			} else if (type.equals("Boolean")) {
				value = Boolean.valueOf(Tool.getAttribute(elem3, "Value"));
			} else if (type.equals("Double")) {
				value = Double.valueOf(Tool.getAttribute(elem3, "Value"));
			} else if (type.equals("Float")) {
				value = Float.valueOf(Tool.getAttribute(elem3, "Value"));
			} else if (type.equals("Integer")) {
				value = Integer.valueOf(Tool.getAttribute(elem3, "Value"));
			} else if (type.equals("Long")) {
				value = Long.valueOf(Tool.getAttribute(elem3, "Value"));
			} else if (type.equals("double[]")) {
				// For example "1.5,2" gives {1.5, 2.0}.
				String[] tokens = Tool.split(Tool.getAttribute(elem3, "Value"), ',');
				double[] arr = new double[tokens.length];
				
				for (int j = 0; j < tokens.length; j++) {
					arr[j] = Double.valueOf(tokens[j]).doubleValue();
				}
				
				value = arr;
			} else if (type.equals("String[]")) {
				value = Tool.split(Tool.getAttribute(elem3, "Value"), ',');
			} else {
				// Covers "String" and every unrecognized type: the Value attribute if present,
				// else the child's text.
				value = Tool.getAttribute(elem3, "Value");
				
				if (value == null) {
					value = Tool.getValue(elem3);
				}
			}
			
			// The value may be null here, after a failed TOC class or when a string property has
			// neither attribute nor text.
			elem2.setBeanProperty(name, value);
		}
		
		return elem2;
	}
}

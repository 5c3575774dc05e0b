/*
 * Reads an image element from an XML node, reusing or creating the element and applying element
 * and painter attributes. It then works out where the image comes from. The Embedded flag chooses
 * between a path and an image. The path comes from the Path attribute or the node's text. The
 * image is decoded from the first Image child by the helper picked for that child.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.ImageElementDef;
import fendato.report.internal.ImageLocation;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import java.awt.Image;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageElementHelper extends ElementHelper {
    public Object read(Element node, Object fromData) throws Exception {
        ReportSheet sheet = (ReportSheet)fromData;
        ImageElementDef elem = (ImageElementDef) createElement(sheet);

        if (elem == null) {
            elem = new ImageElementDef(sheet);
        }
        // need to read in painter and other atttributes
        setElementAttributes(elem, node, sheet);
        setPainterAttributes(elem, node);

        elem.setImageLocation(new ImageLocation("."));

        String temp = null;

        if ((temp = Tool.getAttribute(node, "PathType")) != null) {
            // A non-numeric PathType is logged at level 4 and reading goes on with the current
            // path type.
            try {
                elem.setPathType(Integer.parseInt(temp));
            }
            catch(Exception e) {
                ReportLog.print(e, 4);
            }
        }

        if ((temp = Tool.getAttribute(node, "Embedded")) != null) {
            elem.setEmbedded(temp.equalsIgnoreCase("true"));
        }
        else {
            // A missing Embedded attribute counts as not embedded.
            elem.setEmbedded(false);
        }

        // The Path attribute is skipped for embedded images.
        if ((temp = Tool.getAttribute(node, "Path")) != null && !elem.isEmbedded()) {
            try {
                elem.setPath(temp);
            }
            catch(Exception e) {
                ReportLog.print(e, 4);
            }
        }

        // the element value, if present, is also taken as the image path
        temp = Tool.getValue(node);

        // A non-empty text value is applied after the Path attribute, so it is the last path set,
        // and this runs even for embedded images. A failure is logged and reading continues.
        if (temp != null && temp.length() > 0) {
            try {
                elem.setPath(temp);
            }
            catch(Exception e) {
                ReportLog.print(e, 4);
            }
        }
        readProperties(elem, node);

        if (elem.isEmbedded()) {
            NodeList nodes = Tool.getChildNodesByTagName(node, "Image");

            if (nodes.getLength() > 0) {
                Element elem1 = (Element) nodes.item(0);
                ImageHelper h = (ImageHelper) ReportHelper.getReportHelper(elem1, reportVersion, reportType);
                Image tmpImage = (Image)h.read(elem1, null);
                elem.setImage(tmpImage);
            }
        }

        return elem;
    }
}

package fendato.report.io.helper.old;

import fendato.report.TableLens;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.HighlightAttr;
import fendato.report.io.helper.HighlightGroupHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ReportHelper of HighlightAttr.
 * <p>
 * <tt>
 * <pre>
 * Document Type Definition:
 *      &lt;!ELEMENT highlighting (highlightCol)*&gt;
 *      &lt;!ATTLIST highlighting
 *            name CDATA #IMPLIED
 *            col CDATA #IMPLIED
 *            foreground CDATA #IMPLIED
 *            background CDATA #IMPLIED
 *            font CDATA #IMPLIED&gt;
 * </pre>
 * </tt>
 *
 *
 */
public class HighlightAttrHelper extends ReportHelper {
   /**
    * <pre>
    * Document Type Definition:
    *      &lt;!ELEMENT highlighting (highlightCol)*&gt;
    *      &lt;!ATTLIST highlighting
    *            name CDATA #IMPLIED
    *            col CDATA #IMPLIED
    *            foreground CDATA #IMPLIED
    *            background CDATA #IMPLIED
    *            font CDATA #IMPLIED&gt;
    * </pre>
    */
   @Override
   public Object read(Element elem, Object obj) throws Exception {
      HighlightAttr attr = new HighlightAttr();
      TableLens table = (TableLens) obj;
      // Each highlightCol adds at most one named group; columns without a HighlightGroup child are
      // skipped.
      NodeList nlist = Tool.getChildNodesByTagName(elem, "highlightCol");
      HighlightGroup hgp;

      for(int i = 0; i < nlist.getLength(); i++) {
         elem = (Element)nlist.item(i);
         NodeList nl = Tool.getChildNodesByTagName(elem, "HighlightGroup");

         if(nl.getLength() == 0) {
            continue;
         }

         Element n = (Element)nl.item(0);
         HighlightGroupHelper hr = (HighlightGroupHelper)
            getReportHelper(n, reportVersion, reportType);
         hgp = (HighlightGroup) hr.read(n, null);

         try {
            String sname = Tool.getAttribute(elem, "name");

            if(sname == null) {
               // Without a name, the col attribute is used; a missing or non-numeric value ends in
               // NumberFormatException, caught below, so the column is dropped.
               int col = Integer.parseInt(Tool.getAttribute(elem, "col"));
               String sval = null;

               // A column index outside the table leaves sname null, and the group is then stored
               // under a null name.
               if(col < table.getColCount()) {
                  // Row 0 is taken as the header row; a null header drops the highlight.
                  Object val = table.getObject(0, col);

                  if(val == null) {
                     continue;
                  }

                  sval = val.toString();
               }

               // use the column header as the name
               sname = sval;
            }

            attr.setHighlightGroup(sname, hgp);
         }
         catch(NumberFormatException e) {
         }
      }

      return attr;
   }
}

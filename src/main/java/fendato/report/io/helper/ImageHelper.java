/*
 * Rebuilds an image of the given Width and Height from its node's text, passing it through
 * Util.decodeImageData, then decodeAscii85, inflate and decodeImage in that order.
 */
package fendato.report.io.helper;

import fendato.report.internal.Encoder;
import fendato.report.internal.Util;
import fendato.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;

/**
 * The class used to read an image in a report.
 *
 */
public class ImageHelper extends ReportHelper {
   @Override
   public Object read(Element xMainNode, Object support) throws Exception {
      String str;
      int width;
      int height;

      if((str = Tool.getAttribute(xMainNode, "Width")) != null) {
         width = Integer.parseInt(str);
      }
      else {
         // Width and Height are both required, and either one missing throws IOException before
         // the data is read.
         throw new IOException("Width missing in image data!");
      }

      if((str = Tool.getAttribute(xMainNode, "Height")) != null) {
         height = Integer.parseInt(str);
      }
      else {
         throw new IOException("Height missing in image data!");
      }

      str = Tool.getValue(xMainNode, true);
      // remove line breaks
      str = Tool.replaceAll(str, "\n", "");
      str = Util.decodeImageData(str);

      // keep only the non-whitespace characters
      ByteArrayOutputStream bout = new ByteArrayOutputStream();

      // Whitespace left after decodeImageData is dropped so that only data characters reach
      // decodeAscii85.
      for(int i = 0; i < str.length(); i++) {
         char v = str.charAt(i);

         if(!Character.isWhitespace(v)) {
            // The cast keeps only the low 8 bits of each char.
            bout.write((byte) v);
         }
      }

      // inflate image after deflated on encoding
      return Encoder.decodeImage(width, height,
         Encoder.inflate(Encoder.decodeAscii85(bout.toByteArray())));
   }
}

package fendato.report.io;

import fendato.report.Common;
import fendato.report.Painter;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This formatter writes HTML and the related images to a JAR file.
 */
public class HTMLBundleFormatter extends HTMLFormatter {
	/**
	 * Create a HTML formatter.
	 * @param output the output stream for the HTML.
	 * @param image the ZipOutputStream for the jar file.
	 * @param html the temp file holding the HTML.
	 */
	public HTMLBundleFormatter(OutputStream output,
		ZipOutputStream image, File html)
		throws IOException
	{
		super(output, ".");
		zout = image;
		htmlTemp = html;
	}

	/**
	 * Write an image as an entry of the jar file.
	 * @param painter the painter of the image.
	 * @param size the size of the image.
	 * @param bgcolor the background color of the image.
	 * @param fgcolor the foreground color of the image.
	 * @return relative path of the image entry.
	 */
	protected String writeImage(Painter painter, Dimension size,
		Color bgcolor, Color fgcolor)
	{
    	String suffix = ".jpg";
		// The default type is png; any value other than png gives a .jpg entry name.
		String type = ReportEnv.getProperty("image.type", "png");
		
		if(type != null && type.equalsIgnoreCase("png")) {
			suffix = ".png";
		}

    	// The counter starts at 1 and is never reset, so each image gets its own entry name within
    	// this jar.
    	String rpath = "images/" + prefix + (count++) + suffix;

		try {
			Image img = writeImage0(painter, size, bgcolor, fgcolor);

			ZipEntry zentry = new ZipEntry(rpath);
			// set the date of the entry
			zentry.setTime(new Date().getTime());
			zout.putNextEntry(zentry);
			Common.writeImage(img, zout);
     	}
		catch(Exception ex) {
			ReportLog.print(ex, 4);
		}

     	return rpath;
	}

	/**
	 * Callback when report sheet is finished.
	 */
	public void end() throws IOException {
		super.end();

		// The HTML stream must be closed before the temp file is read, or the copy may be
		// incomplete.
		output.close(); // terminate the HTML

		// now copy the HTML into the jar
		if(htmlTemp.isFile()) {
			FileInputStream finput = new FileInputStream(htmlTemp);
			long len = htmlTemp.length();
			long ts = htmlTemp.lastModified();
			// The file is read into memory whole; the cast limits it to int size.
			byte[] htmlb = new byte[(int) len];
			long l = len;
			
			while(l > 0) {
				// read may return less than asked, so keep reading until all bytes are in; a -1 at
				// an early end of file would raise l and the loop would not stop.
				l -= finput.read(htmlb, (int) (len - l), (int) l);
			}

			finput.close();

			// Size, time and CRC are set on the entry from the bytes read.
			CRC32 cs = new CRC32();
			cs.update(htmlb, 0, htmlb.length);
			ZipEntry zentry = new ZipEntry("report.html");
			zentry.setSize(len);
			zentry.setTime(ts);
			zentry.setCrc(cs.getValue());
			zout.putNextEntry(zentry);
			zout.write(htmlb, 0, htmlb.length);
			// The temp file is removed only when it existed and was copied.
			htmlTemp.delete();
		}

		zout.close(); // terminate the jar
	}

	int count = 1;
	ZipOutputStream zout;
	File htmlTemp;
}

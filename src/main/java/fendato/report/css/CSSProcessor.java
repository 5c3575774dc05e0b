/*
 * Opens the report's stylesheet, parses it, and walks every report element to apply its matching
 * style. It keeps the stream, the parser and the sheet in fields between the steps.
 */
package fendato.report.css;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.ElementIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/*
   Applies the CSS style sheet at the report's CSS location to its
   elements. Elements implementing CSSApplyer apply the style themselves,
   others get background, foreground and font set.
*/

public class CSSProcessor {
  		
	public void applyCSS(ReportSheet report){
		// This sets cssInputStream as a side effect; the null check below depends on it.
		checkForCSSLocation(report.getCSSLocation());

		if (cssInputStream == null) {
			ReportLog.print("Could not find the specified CSS file, style not applied.", 3);
			return;
		}
		parser = new CSSParser();
		parser.parse(cssInputStream);

		// Each element is matched by ID first, then by CSS class; an element with neither match is
		// left unchanged.
		Enumeration elems = ElementIterator.elements(report);
		
		styleSheet = parser.getStyleSheet();

		while(elems.hasMoreElements()){
		  ReportElement elem = ( ReportElement)elems.nextElement();
	      CSSStyle sty = styleSheet.getStyle(elem);		  	
		  if (sty != null) 
		    applyStyle(elem,sty);
		}
		// The stream is closed only on this path; an exception thrown while parsing or applying
		// styles skips the close.
		try {
			cssInputStream.close();
		} catch (Exception e) {
			ReportLog.print(e.getMessage(), 3);
		}

	}

	// tries the location as a file, then as a resource, then as a URL
	private void checkForCSSLocation(String cssLocation) {
		// A local file path wins over a classpath resource or a URL of the same name.
		File f = new File(cssLocation);
		try {
			cssInputStream = new FileInputStream(f);
			return;
		} catch (Exception ex) {
			try {
				// getResourceAsStream gives null for a missing resource, so the URL is tried next.
				cssInputStream = this.getClass().getResourceAsStream(cssLocation);
				if (cssInputStream != null)
					return;
			} catch (Exception ex1) {
			}
			try {
				cssInputStream = (new URL(cssLocation)).openStream();				
			} catch (Exception ex2) {
				cssInputStream = null;
			} 
		}
	}

	private void applyStyle(ReportElement element, CSSStyle sty) {
		// Elements that apply styles themselves get the whole style; other elements copy only the
		// non-null background, foreground and font.
		if (element instanceof CSSApplyer ) 
			((CSSApplyer) element).applyCSSStyle(sty); 
		else {
			if(sty.getBackground() != null)
				element.setBackground(sty.getBackground());
			if(sty.getForeground()!= null)
				element.setForeground(sty.getForeground());
			if(sty.getFont()!= null)
				element.setFont(sty.getFont());
		}
	
	}

	private CSS styleSheet=null;
 	private  CSSParser parser = null;
	private InputStream cssInputStream = null;
}

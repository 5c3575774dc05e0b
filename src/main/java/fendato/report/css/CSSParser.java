/*
 * Parses a CSS stylesheet from a byte stream with the Batik parser and returns the CSS object
 * built by an SREECSSDocumentHandler. Read errors are dropped silently.
 */
package fendato.report.css;

import java.io.IOException;
import java.io.InputStream;

import org.apache.batik.css.parser.Parser;
import org.w3c.css.sac.InputSource;

public class CSSParser extends Parser{
	public CSSParser(){
		super();
	}
	
	public void parse(InputStream is){
		documentHandler = new SREECSSDocumentHandler();
		InputSource istr = new InputSource();
		istr.setByteStream(is);
		try {
			parseStyleSheet(istr);
		} catch (IOException e) {}
		 
		// After a failed read, this is whatever the handler built before the error.
		styleSheet = ((SREECSSDocumentHandler) documentHandler).getStyleSheet();
	}
	public CSS getStyleSheet(){
		return styleSheet;
	}
	private CSS styleSheet=null;

}

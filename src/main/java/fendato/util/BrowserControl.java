package fendato.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserControl {
    /**
     * Display a URL in the system browser. On Windows the URL is handed to
     * the shell; elsewhere to the desktop's browser, or to xdg-open where
     * the desktop offers none.
     * @param url the URL to display, such as http://localhost:8080/.
     * @exception Exception if no browser could be started.
     */
    public static void displayURL(String url) throws Exception {
	if(System.getProperty("os.name").indexOf("Windows") >= 0) {
	    // rundll32 is not waited for, so a URL it can't open throws nothing here.
	    Runtime.getRuntime().exec(new String[] {
		"rundll32", "url.dll,FileProtocolHandler", url});
	}
	else if(Desktop.isDesktopSupported() &&
	    Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
	{
	    // A malformed url throws URISyntaxException before any browser starts.
	    Desktop.getDesktop().browse(new URI(url));
	}
	else {
	    Process proc = Runtime.getRuntime().exec(
		new String[] {"xdg-open", url});

	    // Waits for xdg-open to exit; a nonzero exit status means no browser was started.
	    if(proc.waitFor() != 0) {
		throw new IOException("Browser could not open " + url);
	    }
	}
    }
}

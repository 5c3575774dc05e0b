package fendato.util.internal;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Helpers for windows and tool bars.
 */
public class Common2D {
	/**
	 * Find the window a component is in; the component itself if it is a
	 * window.
	 * @return the window, or null if the component is in none.
	 */
	public static Window findWindow(Component comp) {
		// Stops at the first Window going up; a component in no window gives null.
		while(comp != null && !(comp instanceof Window)) {
			comp = comp.getParent();
		}

		return (Window) comp;
	}

	/**
	 * Find the frame a component is in. The parent of a dialog is its owner,
	 * so a component in a dialog gets the frame that owns the dialog.
	 * @return the frame, or null if there is none.
	 */
	public static Frame findFrame(Component comp) {
		// Goes past dialogs and other windows that are not frames. A Window's parent is its owner,
		// so the search goes on to the owning frame.
		while(comp != null && !(comp instanceof Frame)) {
			comp = comp.getParent();
		}

		return (Frame) comp;
	}

	/**
	 * Create a tool bar button showing an image.
	 * @param base the class the image resource is found from, or an object of
	 * that class.
	 * @param res the image resource, absolute or relative to the package of
	 * the class.
	 */
	public static JButton createToolButton(Object base, String res) {
		JButton btn = new JButton(getIcon(base, res));

		// No margin, so the button is only as big as its image.
		btn.setMargin(new Insets(0, 0, 0, 0));
		btn.setFocusPainted(false);
		return btn;
	}

	/**
	 * Create a tool bar toggle button showing an image.
	 * @param base the class the image resource is found from, or an object of
	 * that class.
	 * @param res the image resource, absolute or relative to the package of
	 * the class.
	 * @param selected the initial state.
	 */
	public static JToggleButton createToolButton(Object base, String res,
		boolean selected) {
		JToggleButton btn = new JToggleButton(getIcon(base, res), selected);

		btn.setMargin(new Insets(0, 0, 0, 0));
		btn.setFocusPainted(false);
		return btn;
	}

	private static ImageIcon getIcon(Object base, String res) {
		// A Class is used as it is; any other object gives its class, so a null base throws
		// NullPointerException.
		Class cls = (base instanceof Class) ? (Class) base : base.getClass();

		// A name starting with "/" is found from the class path root; any other name is found from
		// the package of cls.
		return new ImageIcon(cls.getResource(res));
	}
}

package fendato.report.css;

import fendato.report.ReportElement;

import java.util.HashMap;

/* CSS style sheet for reports. Styles are looked up by element ID
   first and by CSS class second.
*/ 

public class CSS {

	/**
	 * Keyed by element ID. Entries take priority over classStyle.
	 */
	HashMap IDStyle = new HashMap(); 
	HashMap classStyle = new HashMap();
	
	public CSS() {
		super ();
	}

	public CSSStyle getStyleByClass(String classname){
		return ( CSSStyle)classStyle.get(classname);
	}

	public void setStyleByClass (String classname , CSSStyle style){
		classStyle.put(classname , style);
	}

	public CSSStyle getStyleByID(Object id){
		return ( CSSStyle)IDStyle.get(id);
	}

	public void setStyleByID (Object id , CSSStyle style){
		IDStyle.put(id , style);
	}

	/**
	 * The ID style wins. The class style is used only when no style is registered for the ID.
	 * Returns null when neither matches.
	 */
	public CSSStyle getStyle(ReportElement element) {
		CSSStyle sty = getStyleByID(element.getID());
		
		if(sty == null)
			sty = getStyleByClass(element.getCSSClass());
		
		return sty;
	}

}

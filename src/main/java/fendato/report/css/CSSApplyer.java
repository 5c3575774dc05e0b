package fendato.report.css;

/**
 * Lets an element apply a CSSStyle itself instead of getting the default background, foreground
 * and font handling.
 */
public interface CSSApplyer {

	/*
	  Classes which implement this interface
	where we need to override the actual styling done in applyCSS()
	method , should create a method implementation which should
	apply the given styles in CSS with properties of the class
	*/
	void applyCSSStyle(CSSStyle cssyle);
}

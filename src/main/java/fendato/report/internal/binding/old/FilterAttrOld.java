package fendato.report.internal.binding.old;

import fendato.report.internal.XMLException;
import fendato.report.internal.XMLTokenStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Base of the old filter attributes. Each subclass reads its own element in parseXML2; formula
 * columns are shared by all of them.
 */
public abstract class FilterAttrOld implements Serializable, Cloneable
{
   /**
    * Add a Formula column
    * @param name column alias name
    * @param formula formula to calculate the column
    */
   public void addFormulaCol(String name, String formula) {
      // Stored as a {name, formula} pair, and added in call order with no duplicate check.
      formulaCols.addElement(new String[] {name, formula});
   }

   /**
    * Get the formula columns. Each element contains the column name and
    * the formula.
    * @return array of string[]{name, formula} elements containing the
    * formula information.
    */
   public String[][] getFormulaCols() {
      String[][] formulae = new String[formulaCols.size()][];
      formulaCols.copyInto(formulae);
      return formulae;
   }

   public abstract void parseXML2(XMLTokenStream in)
		throws IOException, XMLException;

    /**
     * Parse the filter to attr.
     * @param obj the filter tag
     * @param in token stream.
     */
    public static FilterAttrOld parse2(XMLTokenStream.Tag obj,
		XMLTokenStream in) throws IOException, XMLException {
	// Unknown or missing types give null, and the filter body is still skipped.
	String type = obj.get("type");
	FilterAttrOld fattr = null;

	if(type != null) {
	    if(type.equals("group")) {
		fattr = new GroupAttrOld();
	    }
	    else if(type.equals("crosstab")) {
		fattr = new CrosstabAttrOld();
	    }
	    else if(type.equals("dataset")) {
		fattr = new DatasetAttrOld();
	    }
	}

	if(fattr != null) {
	    fattr.parseXML2(in);
	}

	// skip to the end of the filter
	Object token;
	while((token = in.getToken()) != null
		&& !(token instanceof XMLTokenStream.Tag
		     && ((XMLTokenStream.Tag) token).getName().equals("/FILTER"))) {
	}

	// The stream is now past "/FILTER" or at its end; text tokens before it are skipped.
	return fattr;
    }

   protected Vector formulaCols = new Vector();
}

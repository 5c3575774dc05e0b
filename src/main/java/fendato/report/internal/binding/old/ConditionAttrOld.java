package fendato.report.internal.binding.old;

import fendato.report.internal.XMLException;
import fendato.report.internal.XMLTokenStream;
import fendato.uql.XDataSelection;

import java.io.IOException;
import java.util.Vector;

/**
 * Holds the query selection and the hidden attributes of an old condition filter; it has no XML
 * content of its own to read.
 */
public class ConditionAttrOld extends FilterAttrOld
   implements Cloneable
{
   public ConditionAttrOld() {
      this(null);
   }

   /**
    * A null selection is replaced by a new one of type "Query", so getSelection never returns null
    * unless setSelection is later given null.
    */
   public ConditionAttrOld(XDataSelection s) {
      if (s == null) {
	 this.selection = new XDataSelection("Query");
      }
      else {
	 this.selection = s;
      }
   }

   /** Get the XDataSelection contain the datasource and query.
    *  @return the XDataSelection to be used to retrieve dataset.
    */
   public XDataSelection getSelection() {
      return selection;
   }

   /** Set the selection to be used to retrieve the dataset.
    */
   public void setSelection(XDataSelection sel) {
      selection = sel;
   }

   public Vector getHiddenAttributes() {
      return hidden;
   }

   public void setHiddenAttributes(Vector vec) {
      this.hidden = vec;
   }

   /**
    * Reads nothing, so the stream is left where it was.
    */
   public void parseXML2(XMLTokenStream in)
      throws IOException, XMLException {
   }

   private XDataSelection selection;
   private Vector hidden = new Vector(); // vector of hidden attributes
}

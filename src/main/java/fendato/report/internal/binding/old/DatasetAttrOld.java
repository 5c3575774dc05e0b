/*
 * Holds the settings of an old-format dataset filter and reads part of them from XML. The label
 * columns and formats, summary column, row-major flag and sorted flag come from attributes of a
 * dataset tag. Its groupCol and sumCol children are handed to the inherited group and summary
 * methods. The top-N settings and the formula field, which starts as "Sum", change only through
 * their setters.
 */
package fendato.report.internal.binding.old;

import fendato.report.internal.XMLException;
import fendato.report.internal.XMLTokenStream;
import fendato.report.internal.binding.OrderInfo;

import java.io.IOException;
import java.util.Vector;

public class DatasetAttrOld extends SummaryAttrOld {
   public void setTopNGroupCol(String col) {
      this.topNGroupCol = col;
   }

   public String getTopNGroupCol() {
      return topNGroupCol;
   }

   public void setTopNSummaryCol(String col) {
      this.topNSumCol = col;
   }

   public String getTopNSummaryCol() {
      return topNSumCol;
   }

   public void setTopN(int num) {
      this.topN = num;
   }

   public int getTopN() {
      return topN;
   }

   public void setTopNReverse(boolean reverse) {
      this.topNReverse = reverse;
   }

   public boolean isTopNReverse() {
      return topNReverse;
   }

   public void setLabelColumn(String col) {
      this.labelCol = col;
   }

   public String getLabelColumn() {
      return labelCol;
   }

   public void setLabelDateFormat(String fmt) {
      this.labelFmt = fmt;
   }

   public String getLabelDateFormat() {
      return labelFmt;
   }

   public void setDatasetLabelColumn(String col) {
      this.datasetLabelCol = col;
   }

   public String getDatasetLabelColumn() {
      return datasetLabelCol;
   }

   public void setDatasetLabelDateFormat(String fmt) {
      this.datasetLabelFmt = fmt;
   }

   public String getDatasetLabelDateFormat() {
      return datasetLabelFmt;
   }

   public String getFormula() {
      return formula;
   }

   public void setFormula(String formula) {
      this.formula = formula;
   }

   public void setSummaryColumn(String sumCol) {
      this.sumCol = sumCol;
   }

   public String getSummaryColumn() {
      return sumCol;
   }

   public void setRowMajor(boolean major) {
      this.rowMajor = major;
   }

   public boolean isRowMajor() {
      return rowMajor;
   }

   public void parseXML2(XMLTokenStream in)
      throws IOException, XMLException {
      Object obj = in.getToken();
      String data;

      // text between the tags, such as line breaks, is skipped
      while(obj instanceof String) {
	 obj = in.getToken();
      }

      // The first tag must be the dataset tag; otherwise nothing is read.
      if(!(obj instanceof XMLTokenStream.Tag) || !((XMLTokenStream.Tag) obj).is("dataset")) {
	 return;
      }

      // the order attribute is only validated, its value is not used
      if((data = ((XMLTokenStream.Tag) obj).get("order")) != null) {
	 Integer.parseInt(data);
      }

      if((data = ((XMLTokenStream.Tag) obj).get("sorted")) != null) {
	 sorted = data.equalsIgnoreCase("true");
      }

      if((data = ((XMLTokenStream.Tag) obj).get("rowMajor")) != null) {
	 rowMajor = data.equalsIgnoreCase("true");
      }

      // group column formula
      ((XMLTokenStream.Tag) obj).get("formula");
      // These four fields are overwritten on every parse, even when the attribute is absent, so
      // values set earlier do not survive.
      labelCol = ((XMLTokenStream.Tag) obj).get("labelCol");
      labelFmt = ((XMLTokenStream.Tag) obj).get("labelFormat");
      datasetLabelCol = ((XMLTokenStream.Tag) obj).get("datasetLabelCol");
      datasetLabelFmt = ((XMLTokenStream.Tag) obj).get("datasetLabelFormat");
      // summary column formula
      String dataFormula = ((XMLTokenStream.Tag) obj).get("formula");
      // summary column
      sumCol = ((XMLTokenStream.Tag) obj).get("summaryCol");

      while((obj = in.getToken()) != null) {
	 if(!(obj instanceof XMLTokenStream.Tag)) {
	    continue;
	 }
	 else if(((XMLTokenStream.Tag) obj).is("/dataset")) {
	    break;
	 }
	 else if(((XMLTokenStream.Tag) obj).is("groupCol")) {
	    XMLTokenStream.Tag groupTag = (XMLTokenStream.Tag) obj;
	    // Text tokens inside the group are trimmed, and each non-empty one becomes a column name,
	    // so whitespace-only line breaks add nothing; the loop ends at /groupCol.
	    Vector vec = new Vector();
	    String colorder = null;

	    while((obj = in.getToken()) != null) {
	       if(obj instanceof String) {
		  data = ((String) obj).trim();

		  if(data.length() > 0) {
		     vec.addElement(data);
		  }
	       }
	       else if(!(obj instanceof XMLTokenStream.Tag)) {
		  continue;
	       }
	       else if(((XMLTokenStream.Tag) obj).is("column")) {
		  // Only the order of the last column tag seen in this group is kept.
		  colorder = ((XMLTokenStream.Tag) obj).get("order");
	       }
	       else if(((XMLTokenStream.Tag) obj).is("/groupCol")) {
		  break;
	       }
	    }

	    String[] cols = new String[vec.size()];

	    vec.copyInto(cols);

	    // A group with no column text is ignored entirely, its order and summarize attributes
	    // included.
	    if(cols.length > 0) {
	       addGroupCol(cols);

	       if(colorder != null) {
		  setGroupOrder(cols, new OrderInfo(Integer.parseInt(colorder)));
	       }

	       // The groupCol tag's own order is applied after the column tag's: groupCol order="2"
	       // around column order="1" calls setGroupOrder with 1, then with 2.
	       if((data = groupTag.get("order")) != null) {
		  setGroupOrder(cols, new OrderInfo(Integer.parseInt(data)));
	       }

	       if((data = groupTag.get("summarize")) != null){
		  setSummarize(cols, data.equalsIgnoreCase("true"));
	       }
	    }
	 }
	 else if(((XMLTokenStream.Tag) obj).is("sumCol")) {
	    // The token right after the sumCol tag is taken as the column name, untrimmed; the tag's
	    // formula attribute overrides the dataset-level one read earlier.
	    String column = (String) in.getToken();
	    String formula = dataFormula;

	    if((data = ((XMLTokenStream.Tag) obj).get("formula")) != null) {
	       formula = data;
	    }

	    addSummaryCol(column);
				// Calls the inherited indexed setFormula, not this class's field setter, and
				// targets the last summary column, the one just added.
				setFormula(getSummaryColCount() - 1, formula);
	 }
      }
   }

   private String labelCol = null;
   private String labelFmt = null;
   private String datasetLabelCol = null;
   private String datasetLabelFmt = null;
   private String sumCol = null;
   /**
    * Default formula; parseXML2 does not change it.
    */
   private String formula = "Sum";
   private boolean rowMajor = false;
   private String topNGroupCol = null;
   private String topNSumCol = null;
   private int topN = 0;
   private boolean topNReverse = false;
}

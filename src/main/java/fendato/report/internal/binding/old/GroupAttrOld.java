/*
 * Reads the legacy group XML element into this object's fields and into the group and summary
 * column lists it inherits from SummaryAttrOld, and exposes the header, total, label and top-N
 * settings through getters and setters. parseXML2 fills the group's flags and labels from the
 * opening tag's attributes, then walks the nested tokens until the closing group tag. It registers
 * each groupCol with its order and summarize flag, and each sumCol with its formula. The formula
 * step depends on the summary column just added being the last one in the list.
 */
package fendato.report.internal.binding.old;

import fendato.report.internal.XMLException;
import fendato.report.internal.XMLTokenStream;
import fendato.report.internal.binding.OrderInfo;

import java.io.IOException;
import java.util.Vector;

public class GroupAttrOld extends SummaryAttrOld {
	public void setTopNGroupCol(String col) {
		this.topNGroupCol = col;
	}
	public String getTopNGroupCol() {
		return topNGroupCol;
	}
	/**
	 * Set the column to get the topn rows of.
	 */
	public void setTopNSummaryCol(String col) {
		this.topNSumCol = col;
	}
	/**
	 * Get the column to get the topn rows of.
	 */
	public String getTopNSummaryCol() {
		return topNSumCol;
	}
	public void setTopN(int cnt) {
		this.topN = cnt;
	}
	public int getTopN() {
		return topN;
	}
	public void setTopNReverse(boolean on) {
		this.topNReverse = on;
	}
	public boolean isTopNReverse() {
		return topNReverse;
	}
	public void setShowHeader(boolean show) {
		this.showHeader = show;
	}
	public boolean isShowHeader() {
		return showHeader;
	}
	public void setShowGroupCols(boolean cols) {
		this.showGroupCols = cols;
	}
	public boolean isShowGroupCols() {
		return this.showGroupCols;
	}
	public void setInPlaceHeader(boolean inplace) {
		this.inplace = inplace;
	}
	public boolean isInPlaceHeader() {
		return inplace;
	}
	public void setBreakAfter(boolean breakAfter) {
		this.breakAfter = breakAfter;
	}
	public boolean isBreakAfter() {
		return breakAfter;
	}
	public void setGrandTotal(boolean total) {
		this.grandTotal = total;
	}
	public boolean isGrandTotal() {
		return grandTotal;
	}
	public void setGrandLabel(String label) {
		this.grandLabel = label;
	}
	public String getGrandLabel() {
		return grandLabel;
	}
	public void setSummaryLabel(String label) {
		this.sumLabel = label;
	}
	public String getSummaryLabel() {
		return sumLabel;
	}

	/**
	 * Expects the stream to be positioned just before the group tag; if the first tag is not
	 * group, nothing is read or changed.
	 */
	public void parseXML2(XMLTokenStream stream)
		throws IOException, XMLException
	{
		Object first = stream.getToken();

		// text between the tags, such as line breaks, is skipped
		while(first instanceof String) {
			first = stream.getToken();
		}

		XMLTokenStream.Tag tag = (XMLTokenStream.Tag) first;

		if(tag.is("group")) {
			String str = tag.get("order");

			int order = -1;

			if(str != null) {
				order = Integer.parseInt(str);
			}

			// Each boolean attribute becomes true only for a case-insensitive "true"; any other
			// value sets false, and an absent attribute keeps the field's default.
			str = tag.get("sorted");

			if(str != null) {
				sorted = str.equalsIgnoreCase("true");
			}

			str = tag.get("showHeader");

			if(str != null) {
				showHeader = str.equalsIgnoreCase("true");
			}

			str = tag.get("showGroupCols");

			if(str != null) {
				showGroupCols = str.equalsIgnoreCase("true");
			}

			str = tag.get("inplace");

			if(str != null) {
				inplace = str.equalsIgnoreCase("true");
			}

			str = tag.get("breakAfter");

			if(str != null) {
				breakAfter = str.equalsIgnoreCase("true");
			}

			str = tag.get("grandTotal");

			if(str != null) {
				grandTotal = str.equalsIgnoreCase("true");
			}

			// Unlike the flags, the labels are always assigned, so an absent attribute resets them
			// to null.
			grandLabel = tag.get("grandLabel");
			sumLabel = tag.get("summaryLabel");

			// Group-level formula, used as the default for every sumCol that lacks its own formula
			// attribute.
			String fmla = tag.get("formula");
			Object token;

			while((token = stream.getToken()) != null) {
				// Text between child tags is ignored here; only tags drive the parse.
				if(!(token instanceof XMLTokenStream.Tag)) {
					continue;
				}

				tag = (XMLTokenStream.Tag) token;

				if(tag.is("/group")) {
					break;
				}
				else if(tag.is("groupCol")) {
					// Collects every trimmed, non-empty text token up to the closing groupCol tag,
					// so a groupCol can name several columns.
					Vector vec = new Vector();
					String order2 = null;
					Object token2;

					while((token2 = stream.getToken()) != null) {
						if(token2 instanceof String) {
							String val = ((String) token2).trim();

							if(val.length() > 0) {
								vec.addElement(val);
							}
						}
						else if(token2 instanceof XMLTokenStream.Tag) {
							// A nested column tag's order wins over the groupCol tag's own order;
							// if several column tags carry one, the last one read is used.
							if(((XMLTokenStream.Tag) token2).is("column")) {
								order2 = ((XMLTokenStream.Tag) token2).get("order");
							}
							else if(((XMLTokenStream.Tag) token2).is("/groupCol")) {
								break;
							}
						}
					}

					String[] cols = new String[vec.size()];

					vec.copyInto(cols);

					// An empty groupCol adds nothing, and its order and summarize attributes are
					// dropped.
					if(cols.length > 0) {
						addGroupCol(cols);

						if(order2 != null) {
							setGroupOrder(cols,
										  new OrderInfo(Integer.parseInt(order2)));
						}
						else {
							// The tag variable still refers to the groupCol tag here, because the
							// inner loop never reassigns it. For example, <groupCol order="2">A
							// B</groupCol> registers {"A","B"} with OrderInfo(2).
							order2 = tag.get("order");

							if(order2 != null) {
								setGroupOrder(cols,
											  new OrderInfo(Integer.parseInt(order2)));
							}
						}

						order2 = tag.get("summarize");

						if(order2 != null) {
							setSummarize(cols, order2.equalsIgnoreCase("true"));
						}
					}
				}
				else if(tag.is("sumCol")) {
					// The column name must be the token immediately after the sumCol tag; no text
					// skipping is done for it.
					String scol = (String) stream.getToken();
					String fmla2 = fmla;
					String tmp = tag.get("formula");

					if(tmp != null) {
						fmla2 = tmp;
					}

					addSummaryCol(scol);
					// The formula index is the position of the column just appended, which keeps
					// formulas aligned with sumCols.
					setFormula(getSummaryColCount() - 1, fmla2);
				}
			}
		}
	}

	/**
	 * Defaults apply whenever the matching attribute is missing from the XML.
	 */
	private boolean showHeader = true;
	private boolean showGroupCols = false;
	private boolean inplace = true;
	private boolean breakAfter = false;
	private boolean grandTotal = true;
	private String grandLabel = null;
	private String sumLabel = null;
	private String topNGroupCol = null;
	private String topNSumCol = null;
	private int topN = 0;
	private boolean topNReverse = false;

}

/*
 * Holds the settings of a section element: its SectionLens tree, data binding, data view,
 * highlight filter, highlight fields, layout XML and adhoc flag. getSectionBandLevels walks the
 * lens tree from the root down, tags each band with its kind and nesting depth, and flattens the
 * tree into headers, content and footers. The highlight field arrays are transient and read back
 * as empty arrays when unset. clone() gives the copy its own binding, highlight, section lens and
 * data view; on failure it logs and returns null.
 */
package fendato.report.internal.info;

import fendato.report.ReportLog;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.internal.HighlightAttr;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.dataview.DataViewAttr;

import java.util.Vector;

/**
 * SectionElementInfo information of selected section element.
 */
public class SectionElementInfo
		extends ElementInfo
		implements TableGroupableInfo {
	/**
	 * Set datasource attribute setting.
	 */
	public void setBindingAttr(BindingAttr attr) {
		this.filters = attr;
	}

	/**
	 * Get datasource attribute setting.
	 */
	public BindingAttr getBindingAttr() {
		return filters;
	}

	/**
	 * Set DataViewAttr.
	 */
	public void setDataViewAttr(DataViewAttr dataViewAttr) {
		this.dataViewAttr = dataViewAttr;
	}

	/**
	 * Get DataViewAttr.
	 */
	public DataViewAttr getDataViewAttr() {
		return dataViewAttr;
	}

	/**
	 * Get adhoc flag.
	 */
	public boolean isAdhocEnabled() {
		return adhoc;
	}   

	/**
	 * Set adhoc flag.
	 */
	public void setAdhocEnabled(boolean adhoc) {
		this.adhoc = adhoc;
	}

	/**
	 * Constructor.
	 */
	public SectionElementInfo() {
	}

	/*
	 * get Section Lens
	 * @return Section Lens
	 */
	public SectionLens getSection() {
		return sectionlens;
	}

	/*
	 * set Section Lens
	 * @param sectionlens Section Lens
	 */
	public void setSection(SectionLens sectionlens) {
		this.sectionlens = sectionlens;
	}

	/**
	 * Get all bands of the nested sections: headers from the outermost
	 * level inwards, then the content bands, then the footers from the
	 * innermost level outwards.
	 */
	public SectionBandLevel[] getSectionBandLevels() {
		SectionLens section = sectionlens;
		Vector vec = new Vector();
		Vector footer = new Vector();
		Vector content = new Vector();
		int level = 0;

		// The walk stops at null or at a lens that is itself a SectionBand, so such a root yields
		// an empty array.
		while(!(section instanceof SectionBand) && section != null) {
			SectionBand[] ban = section.getSectionHeader();
			SectionBand[] fbn = section.getSectionFooter();

			for(int i = 0; i < ban.length; i++) {
				vec.addElement(new SectionBandLevel(ban[i],
								SectionBandLevel.HEADER, level));
			}

			// Footers are stored in reverse here and the whole list is reversed again below. For
			// example, level 0 footers A,B and level 1 footer C are stored as B,A,C and emitted as
			// C,A,B: inner levels come first and each level keeps its own order.
			for(int i = fbn.length - 1; i >= 0; i--) {
				footer.addElement(new SectionBandLevel(fbn[i],
							SectionBandLevel.FOOTER, level));
			}

			// Content is either a nested lens, which the walk descends into one level deeper, or
			// the innermost band array, which ends the walk.
			Object obj = section.getSectionContent();

			if(obj instanceof SectionLens) {
				section = (SectionLens) obj;
				level++;
			}
			else {
				SectionBand[] cbn = (SectionBand[]) obj;

				for(int i = 0; i < cbn.length; i++) {
					content.add(new SectionBandLevel(cbn[i],
							SectionBandLevel.CONTENT, level));
				}

				break;
			}
		}

		// Content bands go after every level's headers and before any footer.
		for(int i = 0; i < content.size(); i++) {
			vec.add(content.elementAt(i));
		}

		for(int i = footer.size() - 1; i >= 0; i--) {
			vec.add(footer.elementAt(i));
		}

		SectionBandLevel[] levels = new SectionBandLevel[vec.size()];
		vec.copyInto(levels);

		return levels;
	}

	public String getLayoutXMLData() {
		return layoutXMLData;
	}

	public void setLayoutXMLData(String layoutXMLData) {
		this.layoutXMLData = layoutXMLData;
	}

	/**
	 * Set highlight fields.
	 */
	public void setHighlightFields(Field[] hlflds) {
		this.hlflds = hlflds;
	}

	/**
	 * Get highlight fields.
	 */
	public Field[] getHighlightFields() {
		// Returns an empty array rather than null when no fields are set.
		return hlflds != null ? hlflds : new Field[0];
	}

	/**
	 * Set highlight condition fields.
	 */
	public void setHLConditionFields(Field[] cndflds) {
		this.cndflds = cndflds;
	}

	/**
	 * Get highlight condition fields.
	 */
	public Field[] getHLConditionFields() {
		return cndflds != null ? cndflds : new Field[0];
	}

	/**
	 * Set section highlight.
	 */
	public void setHighlightFilter(
		HighlightAttr highlight)
	{
		this.highlight = highlight;
	}

	/**
	 * Get section highlight.
	 */
	public HighlightAttr getHighlightFilter() {
		return highlight;
	}

	/*
	 * Clone this SectionElementInfo.
	 */
	public Object clone() {
		try {
			// Each non-null attribute on the copy is replaced by a clone, so the two infos do not
			// share these objects.
			SectionElementInfo clone = (SectionElementInfo) super.clone();

			if(filters != null) {
				clone.setBindingAttr((BindingAttr) filters.clone());
			}

			if(highlight != null) {
				clone.setHighlightFilter(
					(HighlightAttr) highlight.clone());
			}

			if(sectionlens != null) {
				clone.setSection((SectionLens) sectionlens.clone());
			}

			if(dataViewAttr != null) {
				clone.setDataViewAttr((DataViewAttr) dataViewAttr.clone());
			}

			return clone;
		}
		catch(Exception e) {
			// Any failure is logged and the method returns null.
			ReportLog.print(e, 4);
		}

		return null;
	}

	private BindingAttr filters;
	private DataViewAttr dataViewAttr = null;
	private SectionLens sectionlens;
	private HighlightAttr highlight = null;
	/**
	 * Transient, so serialization skips these arrays and they read back as empty after
	 * deserializing.
	 */
	private transient Field[] hlflds;
	private transient Field[] cndflds;
	private boolean adhoc = true;
	private String layoutXMLData = null;
}

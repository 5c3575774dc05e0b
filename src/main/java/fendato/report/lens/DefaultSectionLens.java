package fendato.report.lens;

import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionLens;

/**
 * DefaultSectionLens, this lens has default implementation for SectionLens.
 * The section content may be a SectionLens or an array of SectionBand.
 * @see fendato.report.SectionLens
 */
public class DefaultSectionLens implements SectionLens {
	/**
	 * Constructor, the header, content and footer must be defined separately
	 */
	public DefaultSectionLens() {
		// Empty arrays rather than null, so callers of the getters can iterate before any band is
		// set.
		header = new SectionBand[0];
		content = new SectionBand[0];
		footer = new SectionBand[0];
	}

	/**
	 * Constructor, the header, content and footer are empty bands; the
	 * header band is repeated.
	 */
	public DefaultSectionLens(ReportSheet sheet) {
		this(new SectionBand(sheet), new SectionBand(sheet), new SectionBand(sheet));
        // Runs after this(...) has built the one-element header array, so header[0] is the new
        // header band.
        header[0].setRepeatHeader(true);
	}

	/**
	 * Constructor, the header, content, and footer may be defined.
	 */
	public DefaultSectionLens(SectionBand headerBand,
		SectionBand contentBand, SectionBand footerBand)
	{
		header = new SectionBand[] {headerBand};
		content = new SectionBand[] {contentBand};
		footer = new SectionBand[] {footerBand};
	}

    /**
     * Constructor, the content is defined as a section lens.
     */
    public DefaultSectionLens(SectionBand headerBand,
        SectionLens content, SectionBand footerBand)
    {
        header = new SectionBand[] {headerBand};
        this.content = content;
        footer = new SectionBand[] {footerBand};
    }

	/**
	 * Get the section header.
	 * @return section header section band structure of the section.
	 */
	public SectionBand[] getSectionHeader() {
		// Returns the stored array itself, so changes to its elements affect this lens.
		return header;
	}

	/**
	 * Set the section header.
	 */
	public void setSectionHeader(SectionBand band) {
		this.header = new SectionBand[] {band};
	}

	/**
	 * Set the header section bands.
	 */
	public void setSectionHeader(SectionBand[] header) {
		// The array is stored as given, not copied; later changes by the caller show through this
		// lens.
		this.header = header;
	}

	/**
	 * Get the section content. The result value may be a lens
	 * or an array of SectionBand.
	 * @return section content, the value may be a lens or an
	 * array of section band.
	 */
	public Object getSectionContent() {
		return content;
	}

	/**
	 * Set the content section band.
	 */
	public void setSectionContent(SectionBand band) {
		this.content = new SectionBand[] {band};
	}

	/**
	 * Set the content section bands.
	 */
	public void setSectionContent(SectionBand[] content) {
		this.content = content;
	}

	/**
	 * Set the content section lens.
	 */
	public void setSectionContent(SectionLens content) {
		this.content = content;
	}

	/**
	 * Get the section footer.
	 * @return section footer section band structure of the section.
	 */
	public SectionBand[] getSectionFooter() {
		return footer;
	}

	/**
	 * Set the section footer.
	 */
	public void setSectionFooter(SectionBand band) {
		this.footer = new SectionBand[] {band};
	}

	/**
	 * Set the footer section bands.
	 */
	public void setSectionFooter(SectionBand[] footer) {
		this.footer = footer;
	}

	/**
	 * Clone this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		DefaultSectionLens lens = (DefaultSectionLens) super.clone();

		// Header and footer may be null through the array setters; a null array is left as copied
		// by super.clone().
		if(header != null) {
			lens.header = cloneBands(header);
		}

		if(footer != null) {
			lens.footer = cloneBands(footer);
		}

		// A lens content is deep-copied through its own clone, so the copy never shares the lens
		// with this one.
		if(content instanceof SectionLens) {
			lens.content = ((SectionLens) content).clone();
		}
		else if(content instanceof SectionBand[]) {
			// Any other content type, including null, stays shared with the original after the
			// shallow super.clone().
			lens.content = cloneBands((SectionBand[]) content);
		}

		return lens;
	}

	/**
	 * Clone bands and return them.
	 */
	private SectionBand[] cloneBands(SectionBand[] bands)
		throws CloneNotSupportedException
	{
		SectionBand[] cloned = new SectionBand[bands.length];

		for(int i=0; i<cloned.length; i++) {
			// A null element in the array throws NullPointerException here.
			cloned[i] = (SectionBand) bands[i].clone();
		}

		return cloned;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		// Arrays print only their type and identity hash, not their bands; a null header, content
		// or footer throws NullPointerException.
		buffer.append(header.toString());
		buffer.append(content.toString());
		buffer.append(footer.toString());

		return buffer.toString();
	}

	SectionBand[] header, footer;
	Object content;
}

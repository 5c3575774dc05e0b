package fendato.report.internal.info;

import fendato.report.SectionBand;

/**
 * A band of a section together with its kind (header, content or footer)
 * and its nesting level, 0 for the outermost section.
 */
public class SectionBandLevel {
	/**
	 * A section header band.
	 */
	public static final int HEADER = 1;
	/**
	 * A section content band.
	 */
	public static final int CONTENT = 2;
	/**
	 * A section footer band.
	 */
	public static final int FOOTER = 3;

	/**
	 * Create a band level.
	 * @param band the band.
	 * @param type HEADER, CONTENT or FOOTER.
	 * @param level nesting level of the section holding the band.
	 */
	public SectionBandLevel(SectionBand band, int type, int level) {
		// Type and level are stored as given, without a check.
		this.band = band;
		this.type = type;
		this.level = level;
	}

	/**
	 * Get the band.
	 */
	public SectionBand getBand() {
		return band;
	}

	/**
	 * Get the band kind: HEADER, CONTENT or FOOTER.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get the nesting level.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * None of the fields are changed after construction.
	 */
	private SectionBand band;
	private int type;
	private int level;
}

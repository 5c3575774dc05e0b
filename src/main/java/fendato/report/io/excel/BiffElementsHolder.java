/*
 * Keeps one instance of each shared workbook-level record (fonts, formats, palette, XF series,
 * cell blocks and string table) in a map under fixed keys. The constructor fills the map once from
 * the given palette, and callers reach each record through its typed getter.
 */
package fendato.report.io.excel;

import java.util.HashMap;
import java.util.Vector;

public class BiffElementsHolder{
    BiffElementsHolder(Vector palette){
	init(palette);
    }

    private void init(Vector palette){
	put(FONTS,new FontSeriesBiffElement());
	put(FORMATS,new FormatSeriesBiffElement());
	put(PALETTE,new PaletteBiffElement(palette));
	// The XF series receives this holder while it is still being filled: fonts, formats and
	// palette are already in the map, but blocks and the string table are not.
	put(XFS,new XFSeriesBiffElement(this));
	put(BLOCKS,BlockElement.createBlockElement());
	put(SST,new SSTBiffElement());
    }

    /**
     * After this call every getter returns null, since init runs only from the constructor.
     */
    protected void clear(){
	holder = new HashMap();
    }

    private void put(Object key, BiffElement element){
	holder.put(key, element);
    }

    private BiffElement get(Object key){
	return (BiffElement)holder.get(key);
    }

    FontSeriesBiffElement getFontSeriesBiffElement(){
	return (FontSeriesBiffElement)get(FONTS);
    }

    FormatSeriesBiffElement getFormatSeriesBiffElement(){
	return (FormatSeriesBiffElement)get(FORMATS);
    }

    PaletteBiffElement getPaletteBiffElement(){
	return (PaletteBiffElement)get(PALETTE);
    }

    XFSeriesBiffElement getXFSeriesBiffElement(){
	return (XFSeriesBiffElement)get(XFS);
    }

    BlockElement getBlockElement(){
	return (BlockElement)get(BLOCKS);
    }

    SSTBiffElement getSSTBiffElement() {
      return (SSTBiffElement) get(SST);
    }

    private HashMap holder = new HashMap();

    static String FONTS = "FontSeries";
    static String FORMATS = "FormatSeries";
    static String PALETTE = "Palette";
    static String XFS = "XFSeries";
    static String BLOCKS = "Blocks";
    static String SST = "SST";
}

package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * This is the BiffElement representing SST record, in which  <br>
 * all the unique string are saved in an ordered string table, <br>
 * each string of which is indexed by it's no. in table. You can <br>
 * add any string needed here, use addContent(String) method. <br>
 *  <br>
 * No matter how many contents you add here, you must call the write(DataOutput) <br>
 * to flush all the contents to the OLE Compound object, because this class need the <br>
 * size information of all the contents to write corrently. <br>
 *  <br>
 * Also this class uses auto-segmenting method to handle SST record limits.
 *
**/
public class SSTBiffElement extends AbstractBiffElement {

	SSTBiffElement() {
		super(252, 0);
	}

	/**
	 *	Adds a special string in the string table
	 *	@param s: String
	 *	@return: index in SST table
	 */
	public int addContent(String s) {
		// Strings are kept unique. A string that was added before gets its old index back, and
		// equality is by equals.
		int index = contents.indexOf(s);

		if(index != -1)
			return index;

		contents.addElement(s);

		return (contents.size() - 1);
	}

	public int size() {
		return contents.size();
	}

	/**
	 *	@return: the binary data length(including subsequent CONTINUE records)
	 */
	public int getBinaryLength() {
		// Works out the size by writing into a counting stream. IOException is swallowed, so a
		// failed write gives only a partial count.
		CounterOutputStream cos = new CounterOutputStream();
		try {
			write(cos);
		}
		catch(IOException ioe) {
		}

		return cos.size();
	}

	public void write(DataOutput out) throws IOException {
		// An empty table writes nothing, not even an empty SST record.
		if(contents.size() == 0)
			return;

		Position pos = new Position(0, 0, 0, false), posOld;

		// Each pass writes one record. The first pass writes the SST record and later passes write
		// CONTINUE records, each starting where the last one stopped.
		while(true) {
			posOld = pos;

			pos = findPosition(pos);
			writeRecord(out, posOld, pos);

			if(pos.end)
				return;
		}
	}

	/**
	 *	This method need an outter position which represents the start position<br>
	 *	of this records in SST content table, <br>
	 *	and responds to calculate how many strings(existed in contents) shall be written as an independent <br>
	 *	record, considering the max record length restrict.
	 *
	 *	@param startPos: 	start position of the record
	 *	@return:	end position of the record, with the record length
	 */
	private Position findPosition(Position startPos) {
		int i, index;
		int iLen;
		int rl = 0;

		String s;

		i = startPos.outerIndex;
		iLen = startPos.innerIndex;

		//The first record holds the two counts, a continued string needs the flag byte
		if(i == 0 && iLen == 0) {
			// The first record's 8 bytes are the two 4-byte counts written in writeRecord.
			rl += 8;
		}
		else if(iLen != 0) {
			// A record that starts in the middle of a string begins with a 1-byte flag.
			rl += 1;
		}

		//For each string in the contents
		for(int ct=i; ct<contents.size(); ct++) {
			s = (String)contents.elementAt(ct);

			index = (ct==i)?iLen:0;

			//For each char in the string
			for(int cs=index; cs<s.length(); cs++) {
				//The first character need 1 * short and 1 * byte more space
				if(cs == 0) {
					// A new string needs a 2-byte length, a 1-byte flag and at least one 2-byte
					// char, so 5 bytes must fit. Otherwise the whole string moves to the next
					// record.
					if(rl + 5 > BiffConstants.getMaxRecordLength()) {
						return new Position(ct, cs, rl, false);
					}
					rl += 3;
				}

				// Every char takes 2 bytes, since all text is written as UTF-16LE.
				if(rl + 2 > BiffConstants.getMaxRecordLength()) {
					return new Position(ct, cs, rl, false);
				}

				rl += 2;
			}
		}

		//All the strings finished and can be written to SST
		return new Position(contents.size(), 0, rl, true);
	}

	private void writeRecord(DataOutput out, Position startPos, Position endPos) throws IOException {
		int is = startPos.outerIndex;
		int iLen = startPos.innerIndex;
		int ie = endPos.outerIndex;
		int cLen = endPos.innerIndex;
		int rl = endPos.recordLength;
		String s;

		//The first record is the SST record, the following ones are CONTINUE records
		if(is == 0 && iLen == 0) {
			// Type 252 is the SST record and type 60 below is CONTINUE. The rl value must match
			// findPosition's count, or the records will not line up.
			out.writeShort(252);//record type
      out.writeShort(rl);//record len

			//4 bytes of unique items in SST
			out.writeInt(contents.size());

			//4 bytes of string count
			out.writeInt(contents.size());
		}
		else {
			out.writeShort(60);
			out.writeShort(rl);
		}

		// Written only when this record continues a string that was split. It matches the 1 byte
		// counted in findPosition.
		if(iLen != 0) {
		//Flag is always 1, characters are written as two bytes
		out.write(1);
		}

		//For each string in the contents and between the positions......
		for(int i=is; i<=ie; i++) {
			if(i>=contents.size())
				break;

			s = (String)contents.elementAt(i);

			//endPos is in current String element
			if(is == ie) {
				//The first time coming here
				if(iLen == 0) {
					//Write the string's length info
					out.writeShort(s.length());
					out.write(1);
				}

				//Write the part of the string in this record
				writeString(out, s.substring(iLen, cLen));

				break;
			}
			else {
				//startPos is in the current String
				if(i == is) {
					//The first time coming here
					if(iLen == 0) {
						out.writeShort(s.length());
						out.write(1);
					}

					writeString(out, s.substring(iLen));
				}
				else if(is<i && i<ie) {
					out.writeShort(s.length());
					out.write(1);
					writeString(out, s);
				}
				else {
					// When the end sits at char 0 of this string, the string belongs wholly to the
					// next record and nothing is written here.
					if(cLen > 0) {
						out.writeShort(s.length());
						out.write(1);
						// The length header gives the full string length even though only cLen
						// chars follow; the rest comes in the next CONTINUE record.
						writeString(out, s.substring(0, cLen));
					}

					break;
				}
			}
		}
	}

	private void writeString(DataOutput out, String s) throws IOException {

		char[] chars = s.toCharArray();

		byte[] bytes = new byte[chars.length*2];
		for(int i=0; i<chars.length; i++) {
			// Low byte first: each char is written as 2 little-endian bytes.
			bytes[2*i] = (byte)(chars[i] & 0x00FF);
			bytes[2*i+1] = (byte)( (chars[i] & 0xFF00) >> 8);
		}

		out.write(bytes, 0, bytes.length);
	}

	//Vector type include all the String addded to the SST
	private Vector contents = new Vector();

	/**
	 * A cut point in the string table: which string, which char inside it, the record length up to
	 * this point, and whether everything has been written.
	 */
	class Position {
		int outerIndex, innerIndex, recordLength;
		boolean end = false;

		/**
		 *	@param oi: index of string in contents vector
		 *	@param ii: index of char in string
		 *	@param rl: recurd length needed
		 *	@param end: isEndPosition
		 */
		Position(int oi, int ii, int rl, boolean end) {
			outerIndex = oi;
			innerIndex = ii;
			recordLength = rl;

			this.end = end;
		}

		public String toString() {
			StringBuffer b = new StringBuffer();

			b.append("Position: \n").
				append("          ").append("outerIndex = ").append(outerIndex).append("\n").
				append("          ").append("innerIndex = ").append(innerIndex).append("\n").
				append("          ").append("recordLength = ").append(recordLength).append("\n").
				append("          ").append("end = ").append(end);

			return b.toString();
		}
	}
}

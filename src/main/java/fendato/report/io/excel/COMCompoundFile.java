package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class COMCompoundFile {
	
	protected COMCompoundFile() {
	}
	
	public static COMCompoundFile createCOMCompoundFile() {
		if(BiffConstants.getVersion() == 8)
			return new COMCompoundFile8();
		else
			return new COMCompoundFile();
	}
	
	protected void calculateFatEntries(int binLen) {
		binaryLength = (binLen<4096)?(4096):(binLen);
		contentLength = getPaddedLength(binaryLength, 512);
		
		int fatEntry1 = contentLength/512;
		int fatEntry2 = fatEntry1 + 8 + 8; //8 fat entries integer as summary

		int headerSector = (fatEntry2)*4%512 == 0? (fatEntry2)*4/512: (fatEntry2)*4/512 + 1;

		int fatPart2 = (fatEntry2)*4+headerSector*4;
		int fatPart3 = fatPart2/512.0 == 0? fatPart2 : (fatPart2/512+1)*512;
		int fatEntry3 = fatPart3/512;
		int fatTableLen = getPaddedLength(fatPart3, 512);
		int fatTableLen4 = fatTableLen/4;
		fatTable = new int[fatTableLen4];
		for(int i=0; i<fatTable.length; i++)
			fatTable[i] = i+1;
		headSector = (getPaddedLength(76+(fatEntry3)*4, 512)-512)/512;
		sumSector = contentLength/512;
		fatTable[sumSector-1] = -2; // end of chain
		dsumSector = sumSector + 8;
		fatTable[dsumSector-1] = -2;
		fatHead = dsumSector + 8;
		fatTable[fatHead-1] = -2;
		//mark the extra fat index sectors.
		for(int i=0; i<headSector;i++) {
			fatTable[fatHead+i] = -4;
		}
		fatHead = fatHead + (headSector);
		//mark the fat sectors.
		for(int i=0; i<fatEntry3; i++) {
			fatTable[fatHead+i] = -3;
		}
		entrySector = fatHead + fatEntry3;
		fatTable[entrySector] = -2;
		//the remaining sectors are free.
		for(int i=entrySector+1; i<fatTable.length; i++) {
			fatTable[i] = -1;
		}
		fileLength = (fatTable.length*512)>>>16;
	}

	public void writeCompoundFile(OutputStream os, BiffElement biff) throws IOException {
		DataOutputStreamLfirst out = new DataOutputStreamLfirst(os);
		int binLen = biff.getBinaryLength();
		
		//first calculate the FAT
		calculateFatEntries(binLen);
		
		//write header part
		byte[] headerPart = getHeaderPart();
		out.write(headerPart, 0, 512);
		//write data block
		biff.write(out);
		byte[] padding = new byte[contentLength-binLen];
		for(int i=0; i<padding.length ; i++){
			padding[i] = 0x00;
		}
		out.write(padding);
		byte[] temp = null;
		
		//write SummaryInformation
		temp = getSummaryInformation();
		out.write(temp);
		
		//write DocumentSummaryInformation
		temp = getDocumentSummaryInformation();
		out.write(temp);
		
		if(headerPart.length >512)
			out.write(headerPart, 512, headerPart.length-512);

		//write FatTable
		temp = getFatTable();
		out.write(temp);
		
		//write Root Entry, Book, SummaryInformation, DocumentSummaryInformation
		temp = getEntry();
		out.write(temp);
	}

	protected byte[] getHeaderPart() throws IOException {
		int buffer1[] = {
				0xE011CFD0, //D0CF11E0
				0xE11AB1A1, //A1B11AE1
				0x00000000,
				0x00000000,
				0x00000000,
				0x00000000,
				0x0003003E,
				0x0009FFFE,
				0x00000006,
				0x00000000,
				0x00000000
				};
		int buffer2[] = {
				0x00000000,
				0x00001000,
				0xFFFFFFFE,
				0x00000000,
				0xFFFFFFFE,
				0x00000000
		};

		ByteArrayOutputStream bos = null;
		DataOutputStreamLfirst dos = null;
		byte[] strByte = null;
		int size = 0;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStreamLfirst(bos);
			for(int i=0; i<buffer1.length; i++) {
				dos.writeInt(buffer1[i]);
				size += 4;
			}
			dos.writeInt(fileLength);
			dos.writeInt(entrySector);
			size += 8;
			
			if(headSector>0) {
				buffer2[buffer2.length-2]= fatHead- headSector;
				buffer2[buffer2.length-1]= headSector;
			}

			for(int i=0; i<buffer2.length; i++) {
				dos.writeInt(buffer2[i]);
				size += 4;
			}
			int headStartSector = fatHead- headSector + 1;
			//writing the rest of the fats section
			for(int i=fatHead; i<entrySector; i++) {
				dos.writeInt(i);
				size += 4;
				if(size > 512 && ((size+4)%512 == 0) && i < entrySector-1) {
					dos.writeInt(headStartSector);
					headStartSector++;
					size += 4;
				}	
			}
			strByte = bos.toByteArray();

			byte[] temp = padding(strByte, 0xFF, 512); 
			return temp;
		}catch (IOException e) {
			throw e;
		}finally {
			if(dos != null)
				dos.close();
			if(bos != null)
				bos.close();
		}
	}

	protected byte[] getSummaryInformation() throws IOException {
		int buffer[] =  {
				0x0000FFFE,
				0x00020005,
				0x00000000,
				0x00000000,
				0x00000000,
				0x00000000,
				0x00000001,
				0xF29F85E0,
				0x10684FF9,
				0x000891AB,
				0xD9B3272B,
				0x00000030
		};
		ByteArrayOutputStream bos = null;
		DataOutputStreamLfirst dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStreamLfirst(bos);
			for(int i=0; i<buffer.length; i++) {
				dos.writeInt(buffer[i]);
			}
			byte[] temp = padding(bos.toByteArray(), 0x00, 4096); 
			return temp;
		}catch (IOException e) {
			throw e;
		}finally {
			if(dos != null)
				dos.close();
			if(bos != null)
				bos.close();
		}
	}

	protected byte[] getDocumentSummaryInformation() throws IOException {
		int buffer[] =  {
				0x0000FFFE,
				0x00020005,
				0x00000000,
				0x00000000,
				0x00000000,
				0x00000000,
				0x00000001,
				0xD5CDD502,
				0x101B2E9C,
				0x00089793,
				0xAEF92C2B,
				0x00000030
		};
		ByteArrayOutputStream bos = null;
		DataOutputStreamLfirst dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStreamLfirst(bos);
			for(int i=0; i<buffer.length; i++) {
				dos.writeInt(buffer[i]);
			}
			byte[] temp = padding(bos.toByteArray(), 0x00, 4096); 
			return temp;
		}catch (IOException e) {
			throw e;
		}finally {
			if(dos != null)
				dos.close();
			if(bos != null)
				bos.close();
		}
	}

	protected byte[] getFatTable() throws IOException{
		ByteArrayOutputStream bos = null;
		DataOutputStreamLfirst dos = null;
		byte[] temp = null;
		try{
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStreamLfirst(bos);
			for(int i=0; i<fatTable.length; i++){
				dos.writeInt(fatTable[i]);
			}
			temp = bos.toByteArray();
			return temp;
		}catch(IOException e){
			throw e;
		}finally{
			if(dos != null)
				dos.close();
			if(bos != null)
				bos.close();
		}
	}

	protected byte[] getEntry() throws IOException {
		String rootEntry = "Root Entry";
		String sheetName = "Book";
		String summaryInf = "\u0005SummaryInformation";
		String docSummaryInf = "\u0005DocumentSummaryInformation";

		ByteArrayOutputStream bos = null;
		DataOutputStreamLfirst dos = null;
		byte[] strByte = null;
		try{
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStreamLfirst(bos);

			//write root entry
		
			dos.write(getNames(rootEntry));
		
			dos.writeLong(0xFFFFFFFF01050016L);
			dos.writeLong(0x00000002FFFFFFFFL);
			dos.writeLong(0x0000000000020810L);
			dos.writeLong(0x46000000000000C0L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0xFFFFFFFE00000000L);
			dos.writeLong(0x0000000000000000L);

			//write book part
			
			dos.write(getNames(sheetName));

			dos.writeLong(0xFFFFFFFF0102000AL);
			dos.writeLong(0xFFFFFFFFFFFFFFFFL);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeInt(binaryLength);
			dos.writeInt(0x00000000);

	
			//write summaryInformation
			dos.write(getNames(summaryInf));
		
			dos.writeLong(0x0000000101020028L);
			dos.writeLong(0xFFFFFFFF00000003L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeInt(0x00000000);
			dos.writeInt(sumSector);
			dos.writeInt(0x00001000);
			dos.writeInt(0x00000000);

			//write DocumentSummaryInformation
			dos.write(getNames(docSummaryInf));
			
			dos.writeLong(0xFFFFFFFF01020038L);
			dos.writeLong(0xFFFFFFFFFFFFFFFFL);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeLong(0x0000000000000000L);
			dos.writeInt(0x00000000);
			dos.writeInt(dsumSector);
			dos.writeInt(0x00001000);
			dos.writeInt(0x00000000);

			strByte = bos.toByteArray();
			return strByte;
		}catch(IOException e){
			throw e;
		}finally{
			if(dos != null)
				dos.close();
			if(bos != null)
				bos.close();
		}
	}

	protected byte[] getNames(String name) throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStreamLfirst dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStreamLfirst(bos);
			dos.writeChars(name);
			byte[] temp = padding(bos.toByteArray(), 0, 64); 
			return temp;
		}catch (IOException e) {
			throw e;
		}
	}

	protected int getPaddedLength(int length, int multiple) {
		int length2 = length%multiple == 0? length/multiple: length/multiple + 1;
		return length2*multiple;
	}

	protected byte[] padding(byte[] byteArr, int pdByte, int length) {
		int paddingLength = getPaddedLength(byteArr.length, length);   

		byte[] temp = new byte[paddingLength];
		int i=0;
		for(i=0; i<byteArr.length; i++) {
			temp[i] = byteArr[i];
		}
		for(;i<temp.length; i++) {
			temp[i] = (byte)pdByte;
		}
		return temp;
	}

	private int contentLength;

	private int[] fatTable;
	private int entrySector;
	private int fileLength;
	protected int binaryLength;
	protected int sumSector;
	protected int dsumSector;
	private int fatHead;
	private int headSector;
}

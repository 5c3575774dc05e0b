package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class COMCompoundFile8 extends COMCompoundFile {
	protected COMCompoundFile8(){
	}

	protected byte[] getEntry() throws IOException {
		String rootEntry = "Root Entry";
		String sheetName = "Workbook";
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

			dos.writeLong(0xFFFFFFFF01020012L);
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
}

/*
 * Writes a FORMAT record whose format string is stored as two-byte characters, with the character
 * count and record length recounted in characters rather than platform bytes.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;
import java.text.Format;

public class FormatBiffElement8 extends FormatBiffElement{

   protected FormatBiffElement8(Format c, int index){
      super(c, index);
   }

   protected FormatBiffElement8(String rgch, int index){
      super(rgch, index);
   }

   public void write(DataOutput out) throws IOException{
      out.writeShort(getType());
      out.writeShort(getLength());

      out.writeShort(getIfmt()); // Format index
      out.writeShort(getCch()); // char count
      // Flag 1 marks the characters that follow as two bytes each, low byte first.
      out.writeByte(1);

      String unicode = getRgch();
      char[] ucodes = unicode.toCharArray();
      byte[] bytes = new byte[ucodes.length*2];
      for(int i=0;i<ucodes.length;i++){
         bytes[i*2] = (byte)(ucodes[i]& 0x00ff);
         bytes[i*2+1] = (byte)((ucodes[i]& 0xff00)>>8);
      }

      out.write(bytes, 0, bytes.length); // unicode characters
   }

   public void setFormatString(Format c, int idx){
      super.setFormatString(c, idx);
      setCch(getRgch().length()); // count in unicode chars, not bytes
      setFormatLength(getCch());
   }

   public  void setFormatString(String rgch, int idx){
     super.setFormatString(rgch, idx);
     setCch(getRgch().length());
     setFormatLength(getCch());
   }

   protected void setFormatLength(int len){
     // Two bytes per character, plus the format index, the count and the flag byte; for "0.00"
     // this is 4*2+1+4 = 13.
     setLength(len * 2 + 1 + 4);
   }
}

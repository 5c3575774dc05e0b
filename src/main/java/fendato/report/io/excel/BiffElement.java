/*
 * Contract for a binary record that knows its type, length and full byte size and can write itself
 * out.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

public interface BiffElement {
  public void write(DataOutput dos) throws IOException;

  public void setType(int type);
  public void setLength(int length);
  public int  getType();
  public int  getBinaryLength();

}

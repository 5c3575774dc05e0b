/*
 * Base for binary records: it holds a type code and a content length, and the full size adds the
 * header.
 */
package fendato.report.io.excel;

/**
 * This class is for all core-biff-item.
 */
public abstract class AbstractBiffElement implements BiffElement {
  public AbstractBiffElement(int type, int length) {
    this.type = type;
    this.length = length;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public int getType() {
    return type;
  }

  /**
   * The 4 extra bytes are the type and length written as two shorts ahead of the content, so a
   * length of 6 gives 10.
   */
  public int getBinaryLength() {
    return getLength() + 4;
  }

  protected int getLength() {
    return length;
  }

  private int type;
  private int length;

}

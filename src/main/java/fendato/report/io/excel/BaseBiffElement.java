/*
 * A generic record that writes its type, its length and a byte array. The array is copied in and
 * out, so callers never share it with the record.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

public class BaseBiffElement extends AbstractBiffElement {
    public BaseBiffElement(int type, int length) {
	super(type,length);
	content = new byte[length];
    }

    public BaseBiffElement(int type, byte[] content) {
	this(type,content.length);
	setContent(content);
    }


    public void write(DataOutput dos) throws IOException {
	dos.writeShort(getType());
	dos.writeShort(getLength());
	dos.write(content,0,content.length);
    }

    /**
     * The length is reset to the new array's size, which keeps the written header consistent with
     * the bytes that follow it.
     */
    public void setContent(byte[] content) {
	this.content = new byte[content.length];
	this.setLength(content.length);
	System.arraycopy(content,0,this.content,0,content.length);
    }

    protected byte[] getContent() {
	byte[] copy = new byte[content.length];
	System.arraycopy(content,0,copy,0,content.length);
	return copy;
    }

    private byte[] content;
}

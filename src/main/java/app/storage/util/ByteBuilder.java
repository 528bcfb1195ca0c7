/*
 * A ByteArrayOutputStream that can start at a chosen capacity and be appended to from a slice of
 * an array.
 */
package app.storage.util;

import java.io.ByteArrayOutputStream;

/**
 * ByteBuilder 可增长的字节缓冲
 */
public final class ByteBuilder extends ByteArrayOutputStream {

    public ByteBuilder(int capacity){
        super(capacity);
    }

    /**
     * append 追加字节
     */
    public void append(byte[] bytes, int offset, int length){
        write(bytes, offset, length);
    }
}

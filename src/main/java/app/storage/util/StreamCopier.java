/*
 * Copies everything an input stream yields into an output stream through one lazily created shared
 * instance, reading 4096-byte chunks and flushing the output once the input is done.
 */
package app.storage.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * StreamCopier 流复制
 */
public final class StreamCopier {

    /** 单例模式 */
    private static StreamCopier instance = null;

    /** 单例模式 */
    public static StreamCopier getInstance(){
        if(instance == null){
            synchronized (StreamCopier.class) {
                if(instance == null){
                    instance = new StreamCopier();
                }
            }
        }
        return instance;
    }

    /** 单例模式 */
    private StreamCopier(){

    }

    /**
     * copy 复制到流的末尾; neither stream is closed
     */
    public void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int nread = 0;
        // The loop ends on -1 at end of stream, and a read that returns zero also ends it.
        while ((nread = in.read(buf)) > 0) {
            out.write(buf, 0, nread);
        }
        out.flush();
    }
}

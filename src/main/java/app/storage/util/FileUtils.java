/*
 * File helpers shared through one instance: creating directories, writing a byte array to a file,
 * and reading a stream or a file fully as text or bytes. writeBytes calls mkdirs to create the
 * parent directory before it opens the file. The readers that take a File open a FileInputStream
 * and hand it to the stream readers, which close the stream they were given. Failures in the write
 * and read methods are logged and returned as false or null instead of being thrown.
 */
package app.storage.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

    public final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /** 单例模式 */
    private static FileUtils instance = null;

    /** 单例模式 */
    public static FileUtils getInstance(){
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if(instance == null){
            synchronized (FileUtils.class) {
                if(instance == null){
                    instance = new FileUtils();
                }
            }
        }
        return instance;
    }

    /** 单例模式 */
    private FileUtils(){

    }

    /**
     * mkdirs; when isFile is set, the parent directory of the given file is created
     */
    public boolean mkdirs(File fileOrDir, boolean isFile){
        // Example: for data/cache/a.bin the directory data/cache is created. A bare name such as
        // a.bin has a null parent, so the method returns true and the current directory is used.
        if(isFile){
            String parent = fileOrDir.getParent();
            // a file without parent path lives in the current directory
            if(parent == null){
                return true;
            }
            fileOrDir = new File(parent);
        }
        return mkdirs(fileOrDir);
    }

    /**
     * mkdirs
     */
    public boolean mkdirs(File dir){
        // Returns true for any existing path, even one that is a regular file rather than a
        // directory.
        if(dir.exists()){
            return true;
        }
        else{
            // mkdirs
            if(dir.mkdirs()){
                return true;
            }
            else{
                // create the parent dir first
                String parent = dir.getParent();
                // When mkdirs fails in one go, the missing ancestors are created recursively and
                // then this directory alone with mkdir. A path with no parent ends in false.
                if(parent != null && mkdirs(new File(parent))){
                    // mkdir
                    return dir.mkdir();
                }
            }
        }
        return false;
    }


    /**
     * writeBytes
     */
    public boolean writeBytes(File file, byte[] bytes){
        if(file == null){
            return false;
        }
        // check dir path
        if(!this.mkdirs(file,true)){
            logger.error("file mkdirs fail");
            return false;
        }
        FileOutputStream out = null;
        boolean result = true;
        try {
            // FileOutputStream replaces any existing content of the file; it does not append.
            out = new FileOutputStream(file);
            // write
            out.write(bytes);
            // flush
            out.flush();
        }
        catch (Exception e) {
            logger.error(e.getMessage(),e);
            result = false;
        }
        finally {
            if(out != null){
                try {
                    out.close(); out = null;
                }
                catch (Exception e) {
                    logger.error(e.getMessage(),e);
                }
            }
        }
        return result;
    }


    /**
     * readString
     */
    public String readString(InputStream in, String charsetName){
        BufferedReader bufferedReader = null;
        try{
            // An unsupported charset name throws here, so the method logs the error and returns
            // null.
            bufferedReader = new BufferedReader(new InputStreamReader(in, charsetName));
            String tempString = null;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line terminators and each line is given "\n" again. CRLF input
            // therefore comes back with LF endings, text without a final newline gains one, and an
            // empty stream gives "".
            while ((tempString = bufferedReader.readLine()) != null) {
                stringBuilder.append(tempString).append("\n");
            }
            return stringBuilder.toString();
        }
        catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        finally {
            if(bufferedReader != null){
                try {
                    bufferedReader.close(); bufferedReader = null;
                }
                catch (Exception ex) {
                    logger.error(ex.getMessage(),ex);
                }
            }
        }
        return null;
    }


    /**
     * readBytes
     */
    public byte[] readBytes(InputStream in){
        BufferedInputStream bufferInStream = null;
        try{
            bufferInStream = new BufferedInputStream(in);
            // Data is copied in 64-byte chunks into a ByteBuilder created with 512.
            ByteBuilder byteBuilder = new ByteBuilder(512);
            byte[] buf = new byte[64];
            int nread = 0;
            // The loop ends when read returns -1 at end of stream; an empty stream yields an empty
            // array.
            while ((nread = bufferInStream.read(buf)) > 0) {
                byteBuilder.append(buf, 0, nread);
            }
            return byteBuilder.toByteArray();
        }
        catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        finally {
            if(bufferInStream != null){
                try {
                    bufferInStream.close(); bufferInStream = null;
                }
                catch (Exception ex) {
                    logger.error(ex.getMessage(),ex);
                }
            }
        }
        return null;
    }


    /**
     * readString with the default charset
     */
    public String readString(File file){
        // Uses the JVM default charset, so the same file can decode differently on machines with
        // different defaults.
        return readString(file,Charset.defaultCharset().name());
    }


    /**
     * readString
     */
    public String readString(File file, String charsetName){
        if(file == null){
            logger.error("file is null");
            return null;
        }
        if(!file.exists()){
            // A missing file is logged as a warning and gives null, the same result as a read
            // failure, so callers cannot tell the two apart.
            logger.warn("file is not exists {}",file.getAbsolutePath());
            return null;
        }
        FileInputStream in = null;
        try{
            in = new FileInputStream(file);
            // The nested reader already closes in, and closing a FileInputStream a second time in
            // finally has no effect.
            return readString(in, charsetName);
        }
        catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        finally {
            if(in != null){
                try {
                    in.close(); in = null;
                }
                catch (Exception ex) {
                    logger.error(ex.getMessage(),ex);
                }
            }
        }
        return null;
    }


    /**
     * readBytes
     */
    public byte[] readBytes(File file){
        if(file == null){
            logger.error("file is null");
            return null;
        }
        if(!file.exists()){
            logger.warn("file is not exists {}",file.getAbsolutePath());
            return null;
        }
        FileInputStream in = null;
        try{
            in = new FileInputStream(file);
            return readBytes(in);
        }
        catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        finally {
            if(in != null){
                try {
                    in.close(); in = null;
                }
                catch (Exception ex) {
                    logger.error(ex.getMessage(),ex);
                }
            }
        }
        return null;
    }


}

/*
 * Uses a file on disk as an exclusive lock across processes, taken through a FileChannel. The
 * constructor makes sure the file and its parent directories exist. getChannel opens the
 * RandomAccessFile on demand, so setLocked(true) works without an explicit open. setLocked(false)
 * releases the lock but leaves the file open, while close releases any lock and closes the channel
 * and the file. isLockAvailable probes with a temporary tryLock that it releases at once.
 */
package app.storage.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FileLocker 文件锁
 */
public final class FileLocker {

    private final Logger logger = LoggerFactory.getLogger(FileLocker.class);

    private File file = null;
    /**
     * Non-null exactly while the file is open; isOpen reports this and close resets it.
     */
    private RandomAccessFile randomAccessFile = null;
    private FileChannel channel = null;
    /**
     * Holds the lock after a successful setLocked(true), and is null again once the lock is
     * released.
     */
    private FileLock lock = null;

    /**
     * 构造函数
     * @param filePath path of the lock file
     * @throws FileNotFoundException if the lock file cannot be created
     */
    @SneakyThrows
    public FileLocker(String filePath){
        // @SneakyThrows lets the IOException from createNewFile and the FileNotFoundException
        // below leave the constructor without being declared.
        this.file = new File(filePath);
        if (!this.file.exists()) {
            // mkdirs
            FileUtils.getInstance().mkdirs(file, true);
            // createNewFile
            file.createNewFile();
        }
        // Checked again because mkdirs and createNewFile can fail without throwing; a file that is
        // still missing aborts construction.
        if (!file.exists()) {
            // file is not exist.
            throw new FileNotFoundException(filePath);
        }
    }

    /**
     * open
     */
    public void open(){
        try {
            // Mode "rw" creates the file if it is gone. A failure here is only logged, which
            // leaves the locker unopened with isOpen false.
            this.randomAccessFile = new RandomAccessFile(this.file, "rw");
        } catch (FileNotFoundException e) {
            logger.error(e.getMessage(),e);
        }
    }
    /**
     * isOpen
     */
    public boolean isOpen(){
        return (this.randomAccessFile != null);
    }
    private FileChannel getChannel() throws IOException {
        if(!this.isOpen()){
            this.open();
        }
        // open only logs its failure, so this second check turns that failure into an exception
        // for the callers.
        if(!this.isOpen()){
            throw new FileNotFoundException(this.file.getPath());
        }
        return this.randomAccessFile.getChannel();
    }

    /**
     * setLocked
     * @param locked true to acquire the lock, false to release it
     * @return whether the operation succeeded
     */
    public boolean setLocked(boolean locked){
        boolean result = true;
        try {
            if(locked){
                this.channel = getChannel();
                // tryLock does not wait. It returns null when another process holds the lock, and
                // throws OverlappingFileLockException when this JVM already holds it, for example
                // after two setLocked(true) calls.
                this.lock = this.channel.tryLock();
                // check lock.
                if(this.lock == null || !this.lock.isValid()){
                    result = false;
                }
            }
            else{
                if (this.lock != null) {
                    // Release errors are ignored and the reference is always cleared, so a later
                    // setLocked(true) starts fresh.
                    try {lock.release();}catch (Exception e){}finally {this.lock = null;}
                }
                this.channel = null;
            }
        }
        catch (IOException | OverlappingFileLockException e) {
            logger.error(e.getMessage(),e);
            result = false;
        }
        return result;
    }

    /**
     * close
     */
    public void close(){
        if (this.lock != null) {
            try {lock.release();}catch (Exception e){}finally {this.lock = null;}
        }
        if (this.channel != null) {
            try {this.channel.close();}catch (Exception e){}finally {this.channel = null;}
        }
        if (this.randomAccessFile != null) {
            try {this.randomAccessFile.close();}catch (Exception e){}finally {this.randomAccessFile = null;}
        }
    }

    /**
     * isLockAvailable
     * @return true if the lock could be acquired (it is released again at once), false if not
     */
    public boolean isLockAvailable(){
        FileLock fileLock = null;
        try{
            // Opens the file if needed and leaves it open after the probe.
            fileLock = getChannel().tryLock();
        }
        catch (OverlappingFileLockException e){
            // If this JVM already holds the lock, the overlap counts as unavailable.
            fileLock = null;
        }
        catch (IOException e){
            // This exact message is treated as an ordinary busy lock and is not logged; any other
            // I/O error is logged as a warning.
            if(!"fcntl failed: EAGAIN (Try again)".equalsIgnoreCase(e.getMessage())){
                logger.warn(e.getMessage(),e);
            }
            fileLock = null;
        }
        if (fileLock != null) {
            if (fileLock.isValid()) {
                try {fileLock.release();}catch (Exception ex){}
                return true;
            }
        }
        return false;
    }

}

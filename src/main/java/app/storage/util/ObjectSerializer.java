/*
 * Converts objects to bytes and back with standard Java serialization, through one shared
 * instance. serialize writes the object graph through an ObjectOutputStream into an in-memory
 * buffer, and deserialize reads one object back from such bytes. Both methods log failures and
 * return null instead of throwing, so a null result from deserialize means either a serialized
 * null or a failure.
 */
package app.storage.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ObjectSerializer 序列化工具类
 */
public final class ObjectSerializer {

    private final Logger logger = LoggerFactory.getLogger(ObjectSerializer.class);

    /** 单例模式 */
    private static ObjectSerializer instance = null;

    /** 单例模式 */
    public static ObjectSerializer getInstance(){
        if(instance == null){
            synchronized (ObjectSerializer.class) {
                if(instance == null){
                    instance = new ObjectSerializer();
                }
            }
        }
        return instance;
    }

    /** 单例模式 */
    private ObjectSerializer(){

    }


    /**
     * serialize 序列化
     * @param obj 序列化对象
     * @return 字节流
     */
    public byte[] serialize(Object obj){
        byte[] data = null;
        // 序列化
        ByteArrayOutputStream baos = null;
        ObjectOutput oos = null;
        try {
            // 序列化
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // Every object in the graph must implement Serializable; otherwise
            // NotSerializableException is caught, logged, and null is returned.
            oos.writeObject(obj); // 将指定的对象写出到ObjectOutputStream中。
            data = baos.toByteArray(); // 将序列化后的byte保存。
        }
        catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        finally {
            if(oos != null){
                try {
                    // Closing the ObjectOutputStream also closes baos; the second close of a
                    // ByteArrayOutputStream has no effect.
                    oos.close(); oos = null;
                }
                catch (Exception ex) {
                    logger.error(ex.getMessage(),ex);
                }
            }
            if(baos != null){
                try {
                    baos.close(); baos = null;
                }
                catch (Exception ex) {
                    logger.error(ex.getMessage(),ex);
                }
            }
        }
        return data;
    }


    /**
     * deserialize 反序列化
     * @param bytes 字节流
     * @return 序列化对象
     */
    public Object deserialize(byte[] bytes){
        Object obj = null;
        ByteArrayInputStream byteInput = null;
        ObjectInput oInput = null;
        try {
            // A null bytes array makes this constructor throw NullPointerException, which is
            // logged and yields null.
            byteInput = new ByteArrayInputStream(bytes);
            // The ObjectInputStream constructor reads the stream header immediately, so bytes not
            // produced by serialize usually fail here with StreamCorruptedException.
            oInput = new ObjectInputStream(byteInput);
            // The class of the stored object must be loadable here; otherwise
            // ClassNotFoundException is logged and null is returned.
            obj = oInput.readObject(); // 读取对象
        }
        catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        finally {
            if(oInput != null){
                try {
                    oInput.close(); oInput = null;
                }
                catch (Exception ex) {
                    logger.error(ex.getMessage(),ex);
                }
            }
            if(byteInput != null){
                try {
                    byteInput.close(); byteInput = null;
                }
                catch (Exception ex) {
                    logger.error(ex.getMessage(),ex);
                }
            }
        }
        return obj;
    }


}

/*
 * Builds a one-line text dump of an object: the simple name of its class, then the value of each
 * declared field of that class and of every superclass below Object, each formatted by
 * FieldFormatter. Fields are visited from the subclass upward, and a name list shared across
 * levels skips a superclass field that has the same name as one already written.
 */
package app.storage.util;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * ObjectDumper 对象字符串输出类
 */
public final class ObjectDumper {

    /** 单例模式 */
    private static ObjectDumper instance = null;

    /** 单例模式 */
    public static ObjectDumper getInstance(){
        if(instance == null){
            synchronized (ObjectDumper.class) {
                if(instance == null){
                    instance = new ObjectDumper();
                }
            }
        }
        return instance;
    }

    /** 私有构造函数 */
    private ObjectDumper(){}

    /**
     * dump 对象转字符串
     * @param obj 对象
     * @return 字符串
     */
    public String dump(Object obj){
        StringBuilder builder = new StringBuilder();
        // obj must not be null, since getClass throws NullPointerException before anything is
        // built.
        Class<?> objClass = obj.getClass();
        builder.append(objClass.getSimpleName());
        builder.append("=");
        builder.append("{");
        ArrayList<String> fieldNameList = new ArrayList<>();
        while (!Object.class.equals(objClass)) {
            appendFields(builder,objClass,obj,fieldNameList);
            // 取父类属性
            objClass = objClass.getSuperclass();
        }
        builder.append("}");
        return builder.toString();
    }


    /** 反射获取属性并拼接属性字符串 */
    private void appendFields(StringBuilder builder, Class<?> clazz, Object obj, ArrayList<String> fieldNameList) {
        for (Field field : clazz.getDeclaredFields()) {
            // 检查属性是否已添加（父类中的同名属性不重复添加）
            if(!fieldNameList.contains(field.getName())){
                fieldNameList.add(field.getName());
                // 添加字段
                FieldFormatter.getInstance().appendField(builder,field,obj);
                // Field names are not written, and every value, the last one included, is followed
                // by ", ". For class B with int x = 5 extending A with String s = "s", the result
                // is B={5, "s", }.
                builder.append(", ");
            }
        }
    }

}

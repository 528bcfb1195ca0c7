/*
 * Renders the value of one reflected field of an object into a shared StringBuilder as readable
 * text, and ObjectDumper calls it once per field. appendField reads the field through reflection.
 * For arrays it writes one indented line per element, labelled with its index. appendValue quotes
 * values of String-typed fields and takes the text from toDisplayString, which wraps most
 * non-numeric objects in square brackets. Exceptions raised while reading a field are written into
 * the output as marker text instead of being thrown.
 */
package app.storage.util;

import java.lang.reflect.Field;

/**
 * FieldFormatter 字段格式化
 */
public final class FieldFormatter {



    /** 单例模式 */
    private static FieldFormatter instance = null;

    /** 单例模式 */
    public static FieldFormatter getInstance(){
        // The instance is created lazily, and the second null check inside the lock stops two
        // threads that both saw null from each creating one.
        if(instance == null){
            synchronized (FieldFormatter.class) {
                if(instance == null){
                    instance = new FieldFormatter();
                }
            }
        }
        return instance;
    }

    /** 单例模式 */
    private FieldFormatter(){

    }

    /**
     * 拼接属性
     * @param builder 字符串拼接加速
     * @param field 字段
     * @param obj 字段的持有者
     */
    protected void appendField(StringBuilder builder, Field field, Object obj){
        // Each branch appends straight into builder, so a failure partway through an array leaves
        // the elements already written in place, followed by the error marker.
        try {
            // 设为可访问
            field.setAccessible(true);
            // 处理数组
            if(field.getType().isArray()){
                // For a static field obj may be null, but for an instance field a null obj makes
                // field.get throw NullPointerException, which the catch below turns into "[not
                // instance]".
                Object arrayObj = field.get(obj);
                if(arrayObj == null){
                    builder.append("null");
                }
                else{
                    builder.append("{\n");
                    // Primitive arrays cannot be cast to Object[], so each primitive element type
                    // gets its own branch, and each element is boxed when it is passed to
                    // appendValue.
                    if(arrayObj instanceof byte[]){
                        byte[] array = (byte[])arrayObj;
                        for (int i = 0; i < array.length; i++) {
                            builder.append("\t\t\t\t/* [").append(i).append("] */ ");
                            // Elements are passed with the array field itself, whose type is an
                            // array type, so appendValue never quotes them, not even the elements
                            // of a String[].
                            appendValue(builder,field,array[i]);
                            builder.append(", \n");
                        }
                    }
                    else if(arrayObj instanceof double[]){
                        double[] array = (double[])arrayObj;
                        for (int i = 0; i < array.length; i++) {
                            builder.append("\t\t\t\t/* [").append(i).append("] */ ");
                            appendValue(builder,field,array[i]);
                            builder.append(", \n");
                        }
                    }
                    else if(arrayObj instanceof float[]){
                        float[] array = (float[])arrayObj;
                        for (int i = 0; i < array.length; i++) {
                            builder.append("\t\t\t\t/* [").append(i).append("] */ ");
                            appendValue(builder,field,array[i]);
                            builder.append(", \n");
                        }
                    }
                    else if(arrayObj instanceof int[]){
                        int[] array = (int[])arrayObj;
                        for (int i = 0; i < array.length; i++) {
                            builder.append("\t\t\t\t/* [").append(i).append("] */ ");
                            appendValue(builder,field,array[i]);
                            builder.append(", \n");
                        }
                    }
                    else if(arrayObj instanceof long[]){
                        long[] array = (long[])arrayObj;
                        for (int i = 0; i < array.length; i++) {
                            builder.append("\t\t\t\t/* [").append(i).append("] */ ");
                            appendValue(builder,field,array[i]);
                            builder.append(", \n");
                        }
                    }
                    else if(arrayObj instanceof short[]){
                        short[] array = (short[])arrayObj;
                        for (int i = 0; i < array.length; i++) {
                            builder.append("\t\t\t\t/* [").append(i).append("] */ ");
                            appendValue(builder,field,array[i]);
                            builder.append(", \n");
                        }
                    }
                    else if(arrayObj instanceof boolean[]){
                        boolean[] array = (boolean[])arrayObj;
                        for (int i = 0; i < array.length; i++) {
                            builder.append("\t\t\t\t/* [").append(i).append("] */ ");
                            appendValue(builder,field,array[i]);
                            builder.append(", \n");
                        }
                    }
                    else {
                        // Other arrays, such as String[] or nested arrays, are cast to Object[]
                        // here. A nested array element is not expanded; it goes through toString
                        // inside brackets.
                        Object[] array = (Object[])arrayObj;
                        for (int i = 0; i < array.length; i++) {
                            builder.append("\t\t\t\t/* [").append(i).append("] */ ");
                            appendValue(builder,field,array[i]);
                            builder.append(", \n");
                        }
                    }
                    builder.append("\t\t\t}");
                }
            }
            else {
                // A primitive value is turned into a String first, so it prints plainly and
                // unquoted, for example 42 for an int field.
                if(field.getType().isPrimitive()){
                    String str = String.valueOf(field.get(obj));
                    appendValue(builder,field, str);
                }
                else {
                    // Reference values keep their runtime type: an Integer field prints 5, while a
                    // List field prints [[a, b]], its toString wrapped in brackets.
                    appendValue(builder,field, field.get(obj));
                }
            }
        }
        catch (NullPointerException e){
            // Reached when obj is null and the field is an instance field.
            builder.append("[not instance]");
        }
        catch (Exception e){
            // Other reflective failures, such as a holder of the wrong class, are printed to
            // standard error and embedded as **ERROR1{message}** so that the dump can continue.
            e.printStackTrace();
            builder.append("**ERROR1{");
            builder.append(e.getMessage());
            builder.append("}**");
        }
    }


    /**
     * 拼接属性值
     * @param builder 字符串拼接加速
     * @param field 字段
     * @param obj 字段值
     */
    protected void appendValue(StringBuilder builder, Field field, Object obj){
        // A null value prints as the bare word null even for String fields, so it stays distinct
        // from a quoted "null".
        if(obj == null){
            builder.append("null");
            return;
        }
        // Without a field there is no declared type to check, so the value is never quoted.
        if(field == null){
            builder.append(toDisplayString(obj));
            return;
        }
        // Quoting depends on the declared field type and not on the value's class, so a String
        // held in an Object-typed field prints unquoted.
        if(String.class.equals(field.getType())){
            builder.append("\"");
            builder.append(toDisplayString(obj));
            builder.append("\"");
        }
        else{
            builder.append(toDisplayString(obj));
        }
    }

    /**
     * 值转显示字符串
     * @param obj 字段值
     */
    private String toDisplayString(Object obj){
        String result = "**ERROR2{EMPTY}";
        try {
            if(obj == null){
                result = "null";
                return result;
            }
            // Only these types print plainly. Boolean, Byte, Short and every other class fall
            // through to the bracketed form, so a boolean[] element prints as [true] while an
            // int[] element prints as 3.
            if (obj instanceof Integer || obj instanceof Long
                || obj instanceof Float || obj instanceof Double
                || obj instanceof String || obj instanceof Character) {
                result = String.valueOf(obj);
            }
            else {
                try {
                    // An arbitrary toString may throw; that failure becomes **ERROR3{message}**
                    // rather than leaving the dump.
                    result = String.format("[%s]", obj.toString());
                } catch (Exception e) {
                    result = String.format("**ERROR3{%s}", e.getMessage());
                }
            }
        } catch (Exception e) {
            // An outer guard, so that toDisplayString returns a marker string instead of throwing.
            result = String.format("**ERROR4{%s}", e.getMessage());
        }
        return result;
    }



}

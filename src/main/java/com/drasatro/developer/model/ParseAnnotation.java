/*
 * Reflection helpers behind a debug table. parseTable reads the class-level DebugTable, and
 * parseCell and parseValue collect DebugCell fields with the same filter and sort, so headers and
 * row values line up by index. updateFieldValue writes edited text back into a field, and the
 * invoke methods call getDebugData and updateData by name on a newly built instance. parseTable,
 * updateFieldValue and both invoke methods catch and print any exception, leaving null, an
 * unchanged field or an empty list.
 */
package com.drasatro.developer.model;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParseAnnotation {
    private static final String TAG = "ParseAnnotation";


    /**
     * Logs every annotation on the class, then returns the DebugTable, which is null when the
     * class is not annotated.
     */
    public static <T> DebugTable parseTable(Class<T> cls) {

        try {
            DebugTable annotation = cls.getAnnotation(DebugTable.class);
            Annotation[] annotations = cls.getAnnotations();
            Log.e(TAG, "----------- annotations:" + annotations.length);
            for (Annotation annotation1 : annotations) {
                Log.e(TAG, annotation1.toString());
            }
            return annotation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks a parser by the field's declared type: for an int field, "42" becomes Integer 42.
     * Non-numeric text throws NumberFormatException, which is caught and printed, so the field
     * keeps its old value. For a primitive boolean, any text other than "true", ignoring case,
     * stores false. A boxed Boolean or any other type matches no branch and nothing is written.
     */
    public static void updateFieldValue(final Object obj, Field field, String value) {


        try {
            Log.e(TAG, "updateFieldValue:" + field.getName() + "\t" + value);
            // Needed so private fields can be written as well as public ones.
            field.setAccessible(true);
            Class<?> type = field.getType();
            Log.e(TAG, "updateFieldValue:" + type + "\t" + (String.class));
            if (String.class.equals(type)) {
                field.set(obj, value);
            } else if (double.class.equals(type) || Double.class.equals(type)) {
                field.set(obj, Double.valueOf(value));
            } else if (int.class.equals(type) || Integer.class.equals(type)) {
                field.set(obj, Integer.valueOf(value));
            } else if (long.class.equals(type) || Long.class.equals(type)) {
                field.set(obj, Long.valueOf(value));
            } else if (float.class.equals(type) || Float.class.equals(type)) {
                field.set(obj, Float.valueOf(value));
            } else if (boolean.class.equals(type)) {
                field.setBoolean(obj, Boolean.valueOf(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans only fields declared on cls itself, so annotated fields of superclasses are not
     * included; the getFields result is only logged.
     */
    public static <T> List<DebugCellBean> parseCell(Class<T> cls) {

        List<DebugCellBean> list = new ArrayList<>();
        Field[] fields = cls.getFields();
        Field[] declaredFields = cls.getDeclaredFields();
        Log.e(TAG, "fields length:" + fields.length);
        Log.e(TAG, "declaredFields length:" + declaredFields.length);

        for (Field field : declaredFields) {
            Log.e(TAG, "field:" + field.getName());
            DebugCell debugCell = field.getAnnotation(DebugCell.class);
            if (debugCell != null) {
                DebugCellBean debugCellBean = new DebugCellBean();
                debugCellBean.setDebugCell(debugCell);
                debugCellBean.setField(field);
                list.add(debugCellBean);
            }

        }

        // Collections.sort is stable, so fields with equal order keep their getDeclaredFields
        // order, which the JVM does not promise to be source order.
        Collections.sort(list, new Comparator<DebugCellBean>() {
            @Override
            public int compare(DebugCellBean lhs, DebugCellBean rhs) {
                return lhs.getDebugCell().order() - rhs.getDebugCell().order();
            }
        });

        return list;
    }

    /**
     * Applies the same filter and ordering as parseCell, so the i-th string belongs to the i-th
     * column. Each value is turned into text by string concatenation, so a null field, or one
     * whose read failed, shows as "null".
     */
    public static <T> List<String> parseValue(final Object obj) {
        Class<?> cls = obj.getClass();
        Field[] declaredFields = cls.getDeclaredFields();
        List<String> list = new ArrayList<>();
        List<Field> sortList = new ArrayList<>();
        for (Field field : declaredFields) {
            Log.e(TAG, "field:" + field.getName());
            DebugCell debugCell = field.getAnnotation(DebugCell.class);
            if (debugCell != null) {
                sortList.add(field);
            }

        }
        Collections.sort(sortList, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                return lhs.getAnnotation(DebugCell.class).order() -
                        rhs.getAnnotation(DebugCell.class).order();
            }
        });

        for (Field field : sortList) {
            field.setAccessible(true);
            Object value = null;
            try {
                value = field.get(obj);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            list.add(value + "");
        }

        return list;
    }

    /**
     * getMethod finds only a public no-argument getDebugData, including inherited ones, and
     * newInstance needs an accessible no-argument constructor. A missing method or constructor, or
     * a result that is not a List, is caught and leaves the empty list.
     */
    public static <T> List<Object> invokeMethod(Class<T> cls) {
        List<Object> invoke = new ArrayList<>();
        try {
            Method getDebugData = cls.getMethod("getDebugData");
            invoke = (List<Object>) getDebugData.invoke(cls.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return invoke;
    }

    /**
     * updateData(Object) runs on a brand-new instance that is then discarded, so only state that
     * the method itself reaches outside that instance is affected.
     */
    public static <T> void invokeUpdateDataMethod(Class<? extends Object> cls, Object obj) {
        try {
            Method updateData = cls.getMethod("updateData", Object.class);
            updateData.invoke(cls.newInstance(), obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stores key/value settings in the MMKV instance with id "duck" in multi-process mode, behind a
 * static SharedPreferences-style API. put and get pick the typed call from the runtime type of the
 * value or the default. importSp moves the older platform SharedPreferences file "duck" into that
 * MMKV instance, so it needs to run before settings are read for migrated values to be seen.
 * remove and clear apply their edits through SharedPreferencesCompat. Only getAll and putImage use
 * their Context argument.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.drasatro.duck.App;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharedPreferences 记录工具
 *
 */
public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "duck";


    private final String TAG = "SPUtils";

    /**
     * Throws even when reached by reflection, keeping the class static-only.
     */
    private SPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 转移旧的sp数据
     */
    public static void importSp() {
        SharedPreferences sharedPreferences = App.getApp().getSharedPreferences("duck", Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        // The old file is copied and then cleared only when it has entries, so later calls find it
        // empty and do nothing.
        if (map.size() > 0) {
            MMKV mmkv = MMKV.mmkvWithID("duck", MMKV.MULTI_PROCESS_MODE);
            mmkv.importFromSharedPreferences(sharedPreferences);
            sharedPreferences.edit().clear().apply();
        }
    }

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    public static void put(Context context, String key, Object object) {
        // put(ctx, "pc_ie", true) takes the Boolean branch. A Double or any other type falls to
        // the last branch and is stored as its toString text, and a null object throws
        // NullPointerException there.
        SharedPreferences.Editor editor = MMKV.mmkvWithID("duck", MMKV.MULTI_PROCESS_MODE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        MMKV mmkv = MMKV.mmkvWithID("duck", MMKV.MULTI_PROCESS_MODE);
        // The default's type picks the getter, so it must match the stored type. A null or
        // unsupported default returns null without reading, and unboxing that result in a caller
        // would throw.
        if (defaultObject instanceof String) {
            return mmkv.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return mmkv.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mmkv.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return mmkv.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return mmkv.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 移除保存的数据
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = MMKV.mmkvWithID("duck", MMKV.MULTI_PROCESS_MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有的数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = MMKV.mmkvWithID("duck", MMKV.MULTI_PROCESS_MODE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the "duck" MMKV instance, including those that importSp brought in.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 根据key进行判断是否存储过指定的数据
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = MMKV.mmkvWithID("duck", MMKV.MULTI_PROCESS_MODE);
        return sp.contains(key);
    }

    /**
     * 获取所有的数据
     */
    public static Map<String, ?> getAll(Context context) {
        // Reads the platform SharedPreferences file named FILE_NAME, not the MMKV instance used by
        // the other methods. Once importSp has moved and cleared that file, this map holds only
        // entries written there afterwards. FILE_NAME is used only here, while the other methods
        // spell "duck" out directly.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 将空的图片数据以Base64写入headPic的编辑器（未提交）
     *
     * @param context 用于访问共享首选项的上下文参数
     */
    public static void putImage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("headPic", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = baos.toByteArray();
        String imageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        editor.putString("pic", imageBase64);
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used, and reused for every later call.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            // A failure of the reflective call is swallowed and drops through to commit, which
            // writes synchronously. A successful apply returns early, so the edit is not written
            // twice.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}

/*
 * Stores and reads typed values in one shared preferences file whose name comes from the package
 * name, and every method opens that file again on each call. Writes pick the editor method from
 * the runtime type of the value, and reads pick the getter from the runtime type of the default. A
 * key should therefore be read with a default of the same type it was written with. Each write
 * ends in EditorCompat, which uses apply when reflection finds it on the Editor class and commit
 * otherwise.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsHelper {
    public static String getPrefsName(Context context) {
        // For package "a.b" this gives "a.b_preferences", the same name the platform uses for
        // default preferences.
        return context.getPackageName() + "_preferences";
    }

    public static void put(Context context, String key, Object data) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Any type other than these five is stored as its toString text, so it can only be read
        // back as a String. A null data reaches the else branch and throws on toString.
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            editor.putString(key, data.toString());
        }

        EditorCompat.applyOrCommit(editor);
    }

    public static void clearAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Removes every key in the file, including the login flag and the jwt that request headers
        // are built from.
        editor.clear();

        EditorCompat.applyOrCommit(editor);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);

        return prefs.contains(key);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);

        // The getter is chosen by the default's type. For example, get(ctx, "age", 0) returns an
        // Integer. A null or other-typed default returns null without reading anything.
        if (defaultObject instanceof String) {
            return prefs.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return prefs.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(key);

        EditorCompat.applyOrCommit(editor);
    }

    public static class EditorCompat {
        /**
         * Resolved once, when the class is initialised. It stays null when the Editor class has no
         * public apply method.
         */
        public static final Method applyMethod = findApplyMethod();

        public static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * apply updates memory at once and writes to disk in the background. commit writes
         * synchronously, and its boolean result is ignored here.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            if (applyMethod != null) {

                try {
                    // Any reflection failure falls through to commit, so the edit is still saved.
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException e) {
                    // fall through
                } catch (IllegalAccessException e) {
                    // fall through
                } catch (InvocationTargetException e) {
                    // fall through
                }
            }
            editor.commit();
        }
    }
}

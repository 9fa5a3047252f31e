package www.zsye.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import www.zsye.com.finals.PreferenceFinals;

/**
 * Key/value store on SharedPreferences. Strings and booleans are kept as plain values, any other
 * object as its Java serialisation in Base64; null removes the key.
 */
public class PreferencesUtil {

    private static final String NAME = "zsye";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setPreferences(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(value);
                oos.close();
                editor.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        editor.apply();
    }

    /**
     * The stored object, or null when the key is absent or holds "" (how a saved object is
     * cleared). A plain string is returned as it is.
     */
    public static Object getPreferences(Context context, String key) {
        Object value = getSp(context).getAll().get(key);
        if (!(value instanceof String)) {
            return value;
        }
        String str = (String) value;
        if (str.length() == 0) {
            return null;
        }
        // "rO0" is the Base64 of the serialisation stream magic.
        if (!str.startsWith("rO0")) {
            return str;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStringPreferences(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static boolean getBooleanPreferences(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setTotalScreen(Context context, int width, int height, float density) {
        getSp(context).edit().putInt(PreferenceFinals.KEY_WIDTH, width)
                .putInt(PreferenceFinals.KEY_HEIGHT, height)
                .putFloat(PreferenceFinals.KEY_DEN, density).apply();
    }
}

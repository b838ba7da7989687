/*
 * Opens a named SharedPreferences file through getPrefs and reads strings straight from it. Writes
 * go through edit(): each call returns a PrefsEditor whose putString, putBoolean and remove calls
 * chain by returning the same editor. Nothing reaches the file until commit or apply is called on
 * that editor.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

// The app's SharedPreferences files ("login_Prefs", "status_Prefs", "local_data_Prefs", ...)
// behind one small wrapper.
public class PrefsHelper {

    private final SharedPreferences prefs;

    /**
     * Private, so instances come only from getPrefs.
     */
    private PrefsHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsHelper getPrefs(Context context, String name, int mode) {
        return new PrefsHelper(context.getSharedPreferences(name, mode));
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public PrefsEditor edit() {
        return new PrefsEditor(prefs.edit());
    }

    public static class PrefsEditor {

        private final SharedPreferences.Editor editor;

        private PrefsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public PrefsEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public PrefsEditor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public PrefsEditor remove(String key) {
            editor.remove(key);
            return this;
        }

        /**
         * Writes synchronously and returns whether the write succeeded; apply below writes in the
         * background and reports nothing.
         */
        public boolean commit() {
            return editor.commit();
        }

        public void apply() {
            editor.apply();
        }
    }
}

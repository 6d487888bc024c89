/*
 * Singleton that loads localized strings from res/DB/language.csv on a background thread and
 * serves them by key. setLanguage picks a locale, using the device default when language and
 * country are both empty, and reloads only when nothing has loaded yet or the locale differs. The
 * loader holds the instance monitor while it clears the map, fills it from the locale's column,
 * sets loaded and wakes waiters. getString waits on that monitor until loaded is true.
 */
package com.ixvotec.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.util.SharedPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class LanguageManager {

    static private LanguageManager instance = null;

    private Locale locale = null;

    private Map<String, String> strings = new HashMap<String, String>();

    private boolean loaded = false;

    /**
     * This only sets the locale from saved preferences and loads nothing, so getString blocks
     * until setLanguage starts a load.
     */
    private LanguageManager() {
        String language = SharedPrefs.getString("key_language_selected", "");
        String country = SharedPrefs.getString("key_country_selected", "");
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            this.locale = Locale.getDefault();
        } else {
            this.locale = new Locale(language, country);
        }
    }

    static public synchronized LanguageManager getInstance() {
        if (null == instance) {
            instance = new LanguageManager();
        }
        return instance;
    }

    public void setLanguage(final Context context, String language, String country) {
        if (null == language) {
            language = "";
        }
        if (null == country) {
            country = "";
        }

        Locale locale = null;
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(language, country);
        }

        // 如果语言未改变，无需重新加载语言文件
        synchronized (this) {
            // Example: after zh_TW has loaded, calling again with zh and TW gives an equal Locale
            // and is skipped, while a call with en reloads. startLoading re-enters this monitor,
            // which Java locks allow.
            if (!loaded || !locale.equals(this.locale)) {
                startLoading(context, locale);
            }
        }
    }

    /**
     * @param key
     * @return value for key
     */
    public String getString(String key) {
        synchronized (this) {
            awaitLoaded();
            return strings.get(key);
        }
    }

    private void startLoading(final Context context, final Locale locale) {
        synchronized (this) {
            // Clearing loaded before the thread starts makes every later getString wait for the
            // new data instead of reading the old map.
            loaded = false;
            this.locale = locale;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                long ts = System.currentTimeMillis();
                synchronized (LanguageManager.this) {
                    strings.clear();
                    LanguageManager.this.loadStrings(context);
                    // This is set even when loadStrings fails, because it catches its own errors.
                    // Waiters then see an empty or partial map, and getString returns null for
                    // missing keys.
                    LanguageManager.this.loaded = true;
                    LanguageManager.this.notifyAll();
                }
                Log.d("mys", "load time = " + (System.currentTimeMillis() - ts));
            }
        }).start();
    }

    private void loadStrings(Context context) {
        try {
            AssetManager am = context.getAssets();
            if (null == am) {
                return;
            }
            InputStream inputStream = am.open("res/DB/language.csv");
            try {
                CSVParser csvParser = new CSVParser(new InputStreamReader(inputStream), CSVFormat.DEFAULT);
                try {
                    parseCsv(csvParser);
                } finally {
                    csvParser.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.d("mys", e.toString());
        } catch (RuntimeException e) {
            Log.d("mys", e.toString());
        }
    }

    private void parseCsv(CSVParser csvParser) throws IOException, RuntimeException {
        int keyColumn = -1;
        int valueColumn = -1;
        for (CSVRecord record : csvParser) {
            // Record 1 is the header. Without a TID column or a column for the locale code, the
            // method returns and the map stays empty. Example: header TID,EN,CN with locale zh_CN
            // gives keyColumn 0 and valueColumn 2.
            if (record.getRecordNumber() == 1) {
                keyColumn = findColumn(record, "TID");
                if (keyColumn < 0) {
                    return;
                }
                valueColumn = findColumn(record, languageCode(locale.getLanguage(), locale.getCountry()));
                if (valueColumn < 0) {
                    return;
                }
            } else {
                String key = record.get(keyColumn);
                String value = record.get(valueColumn);
                // A repeated key keeps the later row's value. A row shorter than either column
                // makes record.get throw, which loadStrings catches, keeping the rows already
                // read.
                strings.put(key, value);
            }
        }
    }

    private int findColumn(CSVRecord record, String name) {
        int n = record.size();
        for (int i = 0; i < n; i++) {
            if (TextUtils.equals(record.get(i), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The caller must hold this monitor, as wait requires. The loop rechecks after each wakeup,
     * and an interrupt is swallowed so waiting continues.
     */
    private void awaitLoaded() {
        while (!loaded) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Maps the locale to a CSV header name. Chinese picks TW only for country tw and CN otherwise,
     * and any unlisted language falls back to EN; for example, pt_BR gives PO and nl_NL gives EN.
     */
    private String languageCode(String language, String country) {
        if ("en".equalsIgnoreCase(language)) {
            return "EN";
        } else if ("zh".equalsIgnoreCase(language)) {
            return "tw".equalsIgnoreCase(country) ? "TW" : "CN";
        } else if ("ar".equalsIgnoreCase(language)) {
            return "AR";
        } else if ("de".equalsIgnoreCase(language)) {
            return "DE";
        } else if ("fr".equalsIgnoreCase(language)) {
            return "FR";
        } else if ("pt".equalsIgnoreCase(language)) {
            return "PO";
        } else if ("es".equalsIgnoreCase(language)) {
            return "ES";
        } else if ("ko".equalsIgnoreCase(language)) {
            return "KR";
        } else if ("ja".equalsIgnoreCase(language)) {
            return "JP";
        } else if ("ru".equalsIgnoreCase(language)) {
            return "RU";
        } else if ("it".equalsIgnoreCase(language)) {
            return "IT";
        } else if ("tr".equalsIgnoreCase(language)) {
            return "TR";
        } else if ("in".equalsIgnoreCase(language)) {
            return "IN";
        } else {
            return "EN";
        }
    }
}

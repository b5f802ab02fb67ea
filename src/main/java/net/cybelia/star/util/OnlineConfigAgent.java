package net.cybelia.star.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The online parameters: name/value pairs from the online-parameter service. Here that service
 * is the data file online_config.json on the class path (stubs/data), a JSON object of strings.
 */
public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";

    private static final String CONFIG_FILE = "online_config.json";

    private static OnlineConfigAgent mInstance;

    public static synchronized OnlineConfigAgent getInstance() {

        if (mInstance == null) {

            mInstance = new OnlineConfigAgent();
        }

        return mInstance;
    }

    /**
     * The raw JSON text, null until loaded.
     */
    private String mConfigParams;

    private JsonObject mParams;

    private OnlineConfigAgent() {
    }

    /**
     * Loads the parameters. A failed load keeps what was loaded before (at first nothing, so
     * callers get their defaults).
     */
    public synchronized void updateOnlineConfig() {

        InputStream is = OnlineConfigAgent.class.getClassLoader().getResourceAsStream(CONFIG_FILE);

        if (is == null) {

            LogUtils.w(TAG, CONFIG_FILE + " not found");

            return;
        }

        try {

            Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");

            String text = scanner.hasNext() ? scanner.next() : "";

            scanner.close();

            JsonObject params = new Gson().fromJson(text, JsonObject.class);

            if (params != null) {

                mParams = params;

                mConfigParams = text;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The value of the parameter, or null when it is absent.
     */
    public synchronized String getConfigValue(String key) {

        if (mParams == null || key == null) {

            return null;
        }

        JsonElement value = mParams.get(key);

        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /**
     * A comma-separated value as a list of its trimmed, non-empty items; null when absent.
     */
    public List<String> getConfigParams(String key) {

        String value = getConfigValue(key);

        if (value == null) {

            return null;
        }

        List<String> result = new ArrayList<>();

        for (String item : value.split(",")) {

            item = item.trim();

            if (item.length() > 0) {

                result.add(item);
            }
        }

        return result;
    }

    /**
     * All parameters as the JSON text loaded, null when nothing is loaded.
     */
    public synchronized String getConfigParams() {

        return mConfigParams;
    }
}

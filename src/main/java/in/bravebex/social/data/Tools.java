package in.bravebex.social.data;

import android.os.Bundle;
import android.text.TextUtils;

import in.bravebex.common.framework.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HTTP and JSON helpers for the back ends.
 */
public class Tools {
    public static class QueryResultItem {
        public final String body;
        private final Map<String, List<String>> headers;

        QueryResultItem(String body, Map<String, List<String>> headers) {
            this.body = body;
            this.headers = headers;
        }

        /**
         * The first value of the response header, or null.
         */
        public String getHeader(String name) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                    return header.getValue().get(0);
                }
            }
            return null;
        }
    }

    /**
     * A GET, or a POST of postData as JSON when it is not empty, with the headers given. Throws
     * when the server cannot be reached or answers with an error status.
     */
    public static QueryResultItem executeQuery(String url, String postData, Bundle headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.getString(key));
                }
            }
            if (!TextUtils.isEmpty(postData)) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new QueryResultItem(Utilities.readStreamText(in), connection.getHeaderFields());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Copies the object's fields into the bundle (a new one when null): strings, numbers and
     * booleans as such, objects as bundles, arrays of strings as String[].
     */
    public static Bundle toBundle(JSONObject json, Bundle bundle) throws JSONException {
        Bundle result = bundle != null ? bundle : new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                result.putBundle(key, toBundle((JSONObject) value, null));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                String[] strings = new String[array.length()];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = array.optString(i);
                }
                result.putStringArray(key, strings);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                result.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                result.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                result.putDouble(key, ((Number) value).doubleValue());
            } else if (value != JSONObject.NULL) {
                result.putString(key, value.toString());
            }
        }
        return result;
    }

    /**
     * The reverse of toBundle, for sending a bundle as JSON.
     */
    public static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                json.put(key, toJson((Bundle) value));
            } else if (value instanceof String[]) {
                json.put(key, new JSONArray(java.util.Arrays.asList((String[]) value)));
            } else {
                json.put(key, JSONObject.wrap(value));
            }
        }
        return json;
    }
}

package lib.app.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * An item backed by a JSONObject. It travels between screens as a Parcelable carrying its JSON
 * text.
 */
public class ProductItem implements Parcelable {
    private final JSONObject json;

    public ProductItem() {
        this(new JSONObject());
    }

    public ProductItem(JSONObject json) {
        this.json = json;
    }

    /**
     * A missing or null value gives def. A nested array or object comes back as its JSON text.
     */
    public String getString(String key, String def) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return def;
        }
        return value.toString();
    }

    public String get(String key, String def) {
        return getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return json.optBoolean(key, def);
    }

    /**
     * A missing or non-numeric value gives def.
     */
    public int getInt(String key, int def) {
        return json.optInt(key, def);
    }

    public void put(String key, String value) {
        set(key, value);
    }

    public void put(String key, int value) {
        set(key, value);
    }

    public void put(String key, long value) {
        set(key, value);
    }

    public void putString(String key, String value) {
        set(key, value);
    }

    public void putInt(String key, int value) {
        set(key, value);
    }

    public ProductItem build() {
        return this;
    }

    public JSONObject toJson() {
        return json;
    }

    /**
     * The values as a URL-encoded query, such as "cat=5&page=1".
     */
    public String toQuery() {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = json.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(getString(key, ""), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel source) {
            try {
                return new ProductItem(new JSONObject(source.readString()));
            } catch (JSONException e) {
                return new ProductItem();
            }
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };
}

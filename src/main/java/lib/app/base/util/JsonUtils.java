package lib.app.base.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import lib.app.base.model.ProductItem;

public class JsonUtils {

    /**
     * Parses a JSON array text. Bad or empty text throws JSONException.
     */
    public static ArrayList<ProductItem> parseItems(String text) throws JSONException {
        return parseItemList(new JSONArray(text));
    }

    public static ArrayList<ProductItem> parseItemList(JSONArray array) throws JSONException {
        ArrayList<ProductItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(new ProductItem(array.getJSONObject(i)));
        }
        return items;
    }

    public static ProductItem parseObject(String text) throws JSONException {
        return new ProductItem(new JSONObject(text));
    }
}

/*
 * Lazy singleton that posts JSON bodies through the shared HttpManager and wraps the reply in an
 * ApiResult; postJson builds a JSON content-type config and hands the serialized item to
 * sendRequest.
 */
package com.cyvilix.minecraft.ods.api;

import lib.app.base.model.ProductItem;
import lib.app.base.net.HttpConfig;
import lib.app.base.net.HttpManager;

public class HttpClient {
    private static HttpClient instance;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    private final ApiResult sendRequest(HttpConfig httpConfig, String url, String param) {
        ApiResult apiResult = new ApiResult();
        HttpManager httpManager = HttpManager.getInstance();
        httpManager.setConfig(httpConfig);
        String result = httpManager.post(url, param);
        // A null reply marks no-response; any other text is stored as data for callers to parse.
        if (result == null) {
            apiResult.setNoResponse();
        } else {
            apiResult.setData(result);
        }
        return apiResult;
    }

    public final ApiResult postJson(String url, ProductItem productItem) {
        HttpConfig.Builder builder = new HttpConfig.Builder();
        builder.setContentType("application/json");
        return sendRequest(builder.build(), url, productItem.toJson().toString());
    }
}

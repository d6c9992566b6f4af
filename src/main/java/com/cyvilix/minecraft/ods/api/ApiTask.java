/*
 * Combines ApiAsyncTask with TaskCallback; the full constructor passes callback, request type and
 * context straight to the superclass.
 */
package com.cyvilix.minecraft.ods.api;

import android.content.Context;

import lib.app.base.task.ApiAsyncTask;
import lib.app.base.task.ApiCallback;

public class ApiTask extends ApiAsyncTask implements TaskCallback {
    public ApiTask(ApiCallback callback, int requestType, Context context) {
        super(callback, requestType, context);
    }

    public ApiTask() {
    }
}

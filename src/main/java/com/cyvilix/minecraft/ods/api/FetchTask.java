/*
 * A background API task that picks a call by its task ID and stores that call's result for the
 * base task. doInBackground fails early when there is no context or no network. Otherwise it runs
 * the call for the ID, and applyResult turns the shared result field into success with its data or
 * failure with its message. Request parameters come from the "parram" data entry through getParam,
 * which falls back to an empty ProductItem.
 */
package com.cyvilix.minecraft.ods.api;

import android.content.Context;

import lib.app.base.model.ProductItem;
import lib.app.base.util.NetworkUtils;
import lib.app.base.task.ApiCallback;
import lib.app.base.task.TaskParam;

public class FetchTask extends ApiTask {

    /**
     * Shared by the per-ID helpers and applyResult. The helpers set it along with the data or
     * message, and applyResult then applies the same result again.
     */
    ApiResult result;

    public FetchTask() {}

    public FetchTask(ApiCallback callback, int taskId, Context context) {
		super(callback, taskId, context);
	}

	@Override
	protected Boolean doInBackground(TaskParam... params) {

		// With no context, the task returns failure before the network check or any call.
		if (context == null) { return failure; }

		if (context != null) {
			if (!NetworkUtils.isConnected(context)) {
                // This becomes the failure message for the caller when the device is offline.
                errorMessage = "Không có kết nối internet";
				return failure;
			}
		}

		// IDs 4 and 5 share the post-count call. Any ID without a case leaves result unset, so
		// applyResult reports failure.
		switch (taskId) {

            //  Load category
            case 0:
                result = ApiService.getCategories();
                break;

            //  Load subcategory
            case 1:
                result = ApiService.getCategoriesFor(getParam());
                break;

            //  Load Ads config
            case 2:
                result = ApiService.loadAdsConfig(context);
                break;

            case 3:
                sendReaction();
                break;

            case 4:
            case 5:
                sendPostCount();
                break;

            //  Load comments
            case 6:
                result = ApiService.getComments(getParam());
                break;

            case 7:
                saveComment();
                break;

            case 8:
                getMinionList();
                break;

            case 9:
                getFeaturedCategory();
                break;

            case 15:
                registerPush();
                break;

            default:
                break;
        }



        // The helpers' return values are ignored; the outcome is decided here from the result
        // field they set.
        return applyResult();
	}



    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    public ProductItem getParam() {
        // Reads the entry stored under the key "parram"; when there is none, the caller gets an
        // empty ProductItem, never null.
        ProductItem item = getDataItem("parram");
        return item == null ? new ProductItem() :item;
    }

    private Boolean getFeaturedCategory(){

        result = ApiService.getFeaturedCategory(getParam());
        // Only status 1 counts as success; any other status copies the server's message into
        // errorMessage.
        if (result.getStatus() != 1) {
            errorMessage = result.getMessage();
            return failure;
        }
        setData(result.getData());
        return success;
    }

    private Boolean getMinionList(){

        result = ApiService.getMinionList(getParam());
        if (result.getStatus() != 1) {
            errorMessage = result.getMessage();
            return failure;
        }
        setData(result.getData());
        return success;
    }

    @Override
    public FetchTask clone() {
        FetchTask task = new FetchTask();
        task.setData(getData());
        return task;
    }

    public Boolean saveComment(){
        result = ApiService.saveComment(getParam());
        if (result.getStatus() != 1) {
            errorMessage = result.getMessage();
            return failure;
        }
        setData(result.getData());
        return success;
    }

    public boolean applyResult(){
        // With status 1, the data is stored and success returned. With any other status, the
        // message is stored and failure returned. With no result, failure is returned and
        // errorMessage is left unchanged.
        if (result != null) {
            if (result.getStatus() == 1) {
                setData(result.getData());
                return success;
            }
            errorMessage = result.getMessage();
            return failure;
        }
        return failure;
    }

    public Boolean registerPush(){
        // Unlike the other helpers, it passes the context instead of getParam.
        result = ApiService.registerPush(context);
        if (result.getStatus() != 1) {
            errorMessage = result.getMessage();
            return failure;
        }
        setData(result.getData());
        return success;
    }

    public Boolean sendPostCount(){
        result = ApiService.sendPostCount(getParam());
        if (result.getStatus() != 1) {
            errorMessage = result.getMessage();
            return failure;
        }
        setData(result.getData());
        return success;
    }

    public Boolean sendReaction(){
        result = ApiService.sendReaction(getParam());
        if (result.getStatus() != 1) {
            errorMessage = result.getMessage();
            return failure;
        }
        setData(result.getData());
        return success;
    }
}

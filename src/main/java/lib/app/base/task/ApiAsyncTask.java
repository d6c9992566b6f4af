package lib.app.base.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import lib.app.base.model.ProductItem;

/**
 * Runs a request in the background and reports to its callback: onSuccess with the data set by
 * the task, or onError with errorMessage. Parameters are added with addParam before execute().
 */
public class ApiAsyncTask extends AsyncTask<TaskParam, Void, Boolean> {
    protected final Boolean success = Boolean.TRUE;
    protected final Boolean failure = Boolean.FALSE;

    protected Context context;
    protected int taskId;
    protected String errorMessage;

    private ApiCallback callback;
    private Object data;
    private final ArrayList<TaskParam> params = new ArrayList<>();

    public ApiAsyncTask() {
    }

    public ApiAsyncTask(ApiCallback callback, int taskId, Context context) {
        this.callback = callback;
        this.taskId = taskId;
        this.context = context;
    }

    public void addParam(String name, ProductItem item) {
        params.add(new TaskParam(name, item));
    }

    /**
     * The item added under name, or null when there is none.
     */
    public ProductItem getDataItem(String name) {
        for (TaskParam param : params) {
            if (param.getName().equals(name)) {
                return param.getValue();
            }
        }
        return null;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    protected Boolean doInBackground(TaskParam... taskParams) {
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback == null) {
            return;
        }
        if (Boolean.TRUE.equals(result)) {
            callback.onSuccess(taskId, getData(), "OK");
        } else {
            callback.onError(taskId, errorMessage);
        }
    }
}

package lib.app.base.task;

/**
 * Receives the outcome of an ApiAsyncTask. Both methods do nothing unless overridden.
 */
public class ApiCallback {

    public void onSuccess(int id, Object data, String message) {
    }

    public void onError(int id, String message) {
    }
}

package lib.app.base.ui;

import androidx.fragment.app.Fragment;

/**
 * A Fragment that can take a request's outcome. Both methods do nothing unless overridden.
 */
public class BaseFragment extends Fragment {

    public void onSuccess(int code, Object data, String tag) {
    }

    public void onError(int code, String msg) {
    }
}

// Stand-in for the Support Library.
package android.support.v4.app;

import android.view.ViewGroup;

public class FragmentManager {

    private final FragmentActivity activity;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Attach, create and view happen at once with no saved state, unlike library transactions.
     */
    void add(ViewGroup container, Fragment fragment) {
        fragment.activity = activity;
        fragment.onAttach(activity);
        fragment.onCreate(null);
        container.addView(fragment.onCreateView(activity.getLayoutInflater(), container, null));
    }
}

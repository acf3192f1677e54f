// Stand-in for the Support Library.
package android.support.v4.app;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment implements LifecycleOwner {

    FragmentActivity activity;

    public final FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Before attach this fails on a null activity, while the real Fragment throws
     * IllegalStateException.
     */
    public final Resources getResources() {
        return activity.getResources();
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}

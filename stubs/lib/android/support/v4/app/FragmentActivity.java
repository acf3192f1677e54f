// Stand-in for the Support Library.
package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

/**
 * Forwards no lifecycle or state-saving calls to its fragments, unlike the library.
 */
public class FragmentActivity extends Activity implements LifecycleOwner {

    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }
}

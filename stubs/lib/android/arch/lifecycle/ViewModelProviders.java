// Stand-in for Architecture Components.
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {

    private static final Map<FragmentActivity, ViewModelProvider> providers = new WeakHashMap<>();

    public static ViewModelProvider of(FragmentActivity activity) {
        // Models are kept per activity instance; the library keeps them across recreation.
        return providers.computeIfAbsent(activity, a -> new ViewModelProvider());
    }
}

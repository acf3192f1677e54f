// Stand-in for Architecture Components.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelProvider {

    /**
     * Models are never cleared here; the real store clears them when the activity finishes.
     */
    private final Map<String, ViewModel> models = new HashMap<>();

    public <T extends ViewModel> T get(Class<T> modelClass) {
        return get(modelClass.getName(), modelClass);
    }

    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        return modelClass.cast(models.computeIfAbsent(key, k -> {
            try {
                return modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }));
    }
}

// Stand-in for Architecture Components.
package android.arch.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LiveData<T> {

    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();
    private T value;

    public T getValue() {
        return value;
    }

    /**
     * The owner is ignored; real LiveData follows its lifecycle.
     */
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        observers.add(observer);
    }

    protected void setValue(T value) {
        this.value = value;
        for (Observer<T> observer : observers) {
            observer.onChanged(value);
        }
    }
}

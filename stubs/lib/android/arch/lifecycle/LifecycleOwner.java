// Stand-in for Architecture Components.
package android.arch.lifecycle;

/**
 * Lacks getLifecycle(), which the library's interface declares.
 */
public interface LifecycleOwner {
}

// Stand-in for Architecture Components.
package android.arch.lifecycle;

public abstract class ViewModel {
}

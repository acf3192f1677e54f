// Stand-in for the Support Library.
package android.support.annotation;

public @interface NonNull {
}

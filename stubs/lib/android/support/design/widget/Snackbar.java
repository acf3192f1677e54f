// Stand-in for the Support Library.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {

    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    public static Snackbar make(View view, int resId, int duration) {
        // A Toast stands in for the bar; the view only supplies the context.
        return new Snackbar(Toast.makeText(view.getContext(), resId, duration));
    }

    public void show() {
        toast.show();
    }
}

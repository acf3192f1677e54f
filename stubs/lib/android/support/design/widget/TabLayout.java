// Stand-in for the Support Library.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {

    public static final int MODE_SCROLLABLE = 0;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager pager) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            int page = i;
            TextView tab = new TextView(getContext());
            tab.setPadding(32, 24, 32, 24);
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(tab);
        }
    }

    /**
     * Ignored in this stub, unlike the library, where it switches tabs between fixed and
     * scrollable.
     */
    public void setTabMode(int mode) {
    }
}

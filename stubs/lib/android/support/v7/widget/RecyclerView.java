// Stand-in for the Support Library.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds every item into one vertical list with no recycling or scrolling, unlike the library.
 */
public class RecyclerView extends LinearLayout {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Ignored, so items always stack vertically.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setAdapter(Adapter<?> adapter) {
        adapter.view = this;
        adapter.notifyDataSetChanged();
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView view;
        private boolean stableIds;
        private Map<Long, VH> holders = new HashMap<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public void setHasStableIds(boolean hasStableIds) {
            stableIds = hasStableIds;
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public final void notifyDataSetChanged() {
            if (view == null) {
                return;
            }
            Map<Long, VH> shown = holders;
            holders = new HashMap<>();
            view.removeAllViews();
            // Rebuilds all rows at once, keeping holders by ID, or by position without stable IDs.
            for (int i = 0; i < getItemCount(); i++) {
                long id = stableIds ? getItemId(i) : i;
                VH holder = shown.remove(id);
                if (holder == null) {
                    holder = onCreateViewHolder(view, getItemViewType(i));
                    onViewAttachedToWindow(holder);
                }
                onBindViewHolder(holder, i);
                holders.put(id, holder);
                view.addView(holder.itemView);
            }
            for (VH holder : shown.values()) {
                onViewDetachedFromWindow(holder);
            }
        }
    }
}

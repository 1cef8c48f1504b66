/*
 * Sends taps on a RecyclerView's rows to one listener. The constructor tags the view with the
 * instance and gives both the current children and every child attached later the same click
 * handler. That handler turns the tapped row into its adapter position before calling the
 * listener. setOnItemClickListener replaces any earlier listener and returns the instance, so
 * calls can be chained after addTo.
 */
package com.maven.noticias.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.maven.cfm.R;

/**
 * Row clicks for a RecyclerView. The instance is kept as a tag of the view, so addTo on the same
 * view returns it again instead of stacking listeners.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener listener;
    private final View.OnClickListener clique = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // NO_POSITION means the row has no adapter position at the moment, as while the
            // adapter changes, so such taps are dropped, as are taps before a listener is set.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        // Rows already on screen get the handler here, since the attach listener below only sees
        // children attached afterwards.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(clique);
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(clique);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}

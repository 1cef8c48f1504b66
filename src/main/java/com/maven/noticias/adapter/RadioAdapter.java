/*
 * Shows the stations from the caller's list in item_radio rows: the name, and a mark shown only
 * when the station's isSelected is true. A click on a row goes to the optional ItemClickListener
 * with the row's current position. The adapter never changes which station is selected, so the
 * listener must update the Radio objects and notify.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.maven.cfm.R;

import com.maven.noticias.model.Radio;

import java.util.List;

/**
 * The radio stations; the selected one shows a mark.
 */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {
    private final Context context;
    private final List<Radio> radios;
    /**
     * May stay null; clicks are then ignored.
     */
    private ItemClickListener clickListener;

    public RadioAdapter(Context context, List<Radio> radios) {
        this.context = context;
        this.radios = radios;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Radio getItem(int position) {
        return radios.get(position);
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.nome.setText(radios.get(position).getName());
        // INVISIBLE rather than GONE keeps the mark's space, so unmarked rows keep the same
        // layout.
        holder.marca.setVisibility(radios.get(position).isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind, so it follows moved
                // rows. It is RecyclerView.NO_POSITION (-1) if the row was removed meanwhile.
                if (clickListener != null) clickListener.onItemClick(view, holder.getBindingAdapterPosition());
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nome;
        final View marca;

        ViewHolder(View view) {
            super(view);
            nome = view.findViewById(R.id.radio_name);
            marca = view.findViewById(R.id.radio_selected);
        }
    }
}

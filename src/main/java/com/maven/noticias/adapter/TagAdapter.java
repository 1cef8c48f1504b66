/*
 * Shows the tag bar's items from its own list, which setItens replaces as a whole. The item whose
 * id equals itemSelectedId is drawn bold in colorPrimary, and the rest are drawn normal in
 * text_color. getPosition turns an id into a position, for example to scroll to the selected tag.
 */
package com.maven.noticias.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.maven.cfm.R;

import com.maven.noticias.model.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag bar's items; the one with the selected id is bold and coloured.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {
    private final List<DrawerItem> itens = new ArrayList<>();
    /**
     * Starts at 0, so an item with id 0 shows as selected until another id is set.
     */
    private int itemSelectedId;

    public void setItens(List<DrawerItem> novos) {
        // Clears and copies, so the caller's list is not kept and an empty list empties the bar.
        itens.clear();
        itens.addAll(novos);
        notifyDataSetChanged();
    }

    public void setItemSelectedId(int itemSelectedId) {
        // No notify here; the caller must redraw for the highlight to move.
        this.itemSelectedId = itemSelectedId;
    }

    public DrawerItem getItem(int position) {
        return itens.get(position);
    }

    /**
     * The position of the item with this id, or -1.
     */
    public int getPosition(int id) {
        // Linear scan: the first match wins with duplicate ids, and an empty list gives -1.
        for (int i = 0; i < itens.size(); i++) {
            if (itens.get(i).getId() == id) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        boolean selecionada = itens.get(position).getId() == itemSelectedId;
        holder.nome.setText(itens.get(position).getName());
        // Both branches are set on every bind because holders are recycled: a holder reused from
        // the selected tag would stay bold and coloured.
        holder.nome.setTypeface(null, selecionada ? Typeface.BOLD : Typeface.NORMAL);
        holder.nome.setTextColor(ContextCompat.getColor(holder.nome.getContext(),
                selecionada ? R.color.colorPrimary : R.color.text_color));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nome;

        ViewHolder(View view) {
            super(view);
            nome = (TextView) view;
        }
    }
}

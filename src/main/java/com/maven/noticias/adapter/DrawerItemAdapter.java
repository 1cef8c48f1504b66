/*
 * Shows the drawer rows from its own copy of the item list, one item_drawer TextView per item. The
 * row whose id equals itemSelectedId gets drawer_selected_color and the others stay transparent.
 * Items can be found by id or position, and addAll appends to the copy. addAll and
 * setItemSelectedId never notify, so the caller must trigger a redraw.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.graphics.Color;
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
 * The drawer's rows. The row whose id is the selected id is highlighted.
 */
public class DrawerItemAdapter extends RecyclerView.Adapter<DrawerItemAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<DrawerItem> itens;
    private int itemSelectedId;

    public DrawerItemAdapter(Context context, List<DrawerItem> itens, int selectedId) {
        this.context = context;
        // Copies the list, so later changes to the caller's list do not reach the rows. Changes
        // made through getAll do reach them.
        this.itens = new ArrayList<>(itens);
        this.itemSelectedId = selectedId;
    }

    /**
     * The first item with this id, or null.
     */
    public DrawerItem getItemById(int id) {
        for (DrawerItem item : itens) {
            // Linear scan: with duplicate ids the earlier item wins.
            if (item.getId() == id) return item;
        }
        return null;
    }

    public DrawerItem getItem(int position) {
        return itens.get(position);
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    public int getItemSelectedId() {
        return itemSelectedId;
    }

    public void setItemSelectedId(int itemSelectedId) {
        // Only stores the id. The highlight moves at the next bind, after a notify call.
        this.itemSelectedId = itemSelectedId;
    }

    public void addAll(List<DrawerItem> novos) {
        // No notify here, so new rows appear only after the caller notifies.
        itens.addAll(novos);
    }

    public ArrayList<DrawerItem> getAll() {
        return itens;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DrawerItem item = itens.get(position);
        holder.nome.setText(item.getName());
        holder.itemView.setBackgroundColor(item.getId() == itemSelectedId
                ? ContextCompat.getColor(context, R.color.drawer_selected_color) : Color.TRANSPARENT);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nome;

        ViewHolder(View view) {
            super(view);
            // The root of item_drawer must be a TextView, or this cast throws ClassCastException.
            nome = (TextView) view;
        }
    }
}

package com.maven.noticias.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.maven.cfm.R;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.TagAdapter;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag bar of large screens: Home and the menu items with appVertical "S", side by side.
 */
public class TagsFragment extends Fragment {
    protected final TagAdapter adapter;
    protected RecyclerView lista;

    public TagsFragment() {
        this(new TagAdapter());
    }

    protected TagsFragment(TagAdapter adapter) {
        this.adapter = adapter;
    }

    public static TagsFragment newInstance() {
        return new TagsFragment();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lista = new RecyclerView(inflater.getContext());
        lista.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        lista.setAdapter(adapter);
        ItemClickSupport.addTo(lista).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                abrirTag(adapter.getItem(position));
            }
        });
        return lista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored items show until the menu arrives in refreshTagItems; NewsActivity calls it
        // only when the webservice answers, so offline they stay.
        mostrar(armazenados());
        ((NewsActivity) getActivity()).refreshTagItems();
    }

    /**
     * Marks the tag with this id and scrolls to it.
     */
    public void setTagAsSelected(int id) {
        adapter.setItemSelectedId(id);
        adapter.notifyDataSetChanged();
        rolar(id);
    }

    protected void rolar(int id) {
        int posicao = adapter.getPosition(id);
        if (lista != null && posicao >= 0) lista.scrollToPosition(posicao);
    }

    /**
     * Shows Home (unless hidden) and the feed items with appVertical "S"; null shows the stored
     * items.
     */
    public void refreshTagItems(List<DrawerItem> itens) {
        if (!isAdded()) return;
        mostrar(itens != null ? itens : armazenados());
    }

    private List<DrawerItem> armazenados() {
        return ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite().getAllDrawerItems();
    }

    private void mostrar(List<DrawerItem> itens) {
        ArrayList<DrawerItem> tags = new ArrayList<>();
        if (!getResources().getBoolean(R.bool.hideHome)) {
            tags.add(new DrawerItem(NewsActivity.TAG_HOME, getString(R.string.home)));
        }
        for (DrawerItem item : itens) {
            // Links (page URL) and type "A" rows open no feed, so they stay in the drawer only.
            if ("S".equals(item.getAppVertical()) && TextUtils.isEmpty(item.getPageUrl()) && !"A".equals(item.getType())) {
                tags.add(item);
            }
        }
        adapter.setItens(tags);
    }

    protected void abrirTag(DrawerItem item) {
        NewsActivity activity = (NewsActivity) getActivity();
        activity.setSelectedById(item.getId());
        activity.setTag(item.getId());
        activity.setPagesLoaded(0);
    }
}

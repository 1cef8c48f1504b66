package com.maven.noticias.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import br.com.maven.cfm.R;

import com.maven.mavenflip.util.GPSUtil;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.TagAdapterNews;
import com.maven.noticias.model.DrawerItem;

import java.util.List;

/**
 * The tag bar of newspaper mode. A tap selects the category through NewsActivity.selectPosition;
 * Minha Região first needs the location permission and, once asked, the stored GPS preference.
 * The argument "openClick" 0 opens the first tag when the items arrive.
 */
public class TagsFragmentNews extends TagsFragment {
    public int selectedId;
    private boolean abriuPrimeira;

    public TagsFragmentNews() {
        super(new TagAdapterNews());
    }

    public static TagsFragmentNews newInstance() {
        return new TagsFragmentNews();
    }

    @Override
    public TagAdapterNews getAdapter() {
        return (TagAdapterNews) adapter;
    }

    /**
     * posicao is the drawer's position. The mark follows the id NewsActivity sets right after
     * this call, so the scroll to it runs later.
     */
    @Override
    public void setTagAsSelected(int posicao) {
        if (lista != null) {
            lista.post(new Runnable() {
                @Override
                public void run() {
                    rolar(selectedId);
                }
            });
        }
    }

    @Override
    public void refreshTagItems(List<DrawerItem> itens) {
        super.refreshTagItems(itens);
        Bundle args = getArguments();
        if (!abriuPrimeira && lista != null && args != null && args.getInt("openClick", -1) == 0 && adapter.getItemCount() > 0) {
            abriuPrimeira = true;
            // Runs after NewsActivity has put the same items in the drawer.
            lista.post(new Runnable() {
                @Override
                public void run() {
                    abrirTag(adapter.getItem(0));
                }
            });
        }
    }

    public DrawerItem getItemMinhaRegiao() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getName().equalsIgnoreCase("Minha Região")) return adapter.getItem(i);
        }
        return null;
    }

    @Override
    protected void abrirTag(DrawerItem item) {
        NewsActivity activity = (NewsActivity) getActivity();
        Log.d("TagsFragmentNews", "tag " + item.getId() + " - " + item.getName());
        if (item.getName().equalsIgnoreCase("Minha Região")) {
            // A granted request opens the region in NewsActivity.onRequestPermissionsResult.
            if (!activity.checkGLpermissions()) {
                activity.requestForSpecificPermission();
                return;
            }
            // As in the drawer: once asked, a stored preference that is off refuses the region.
            if (!GPSUtil.permissionHasNeverRequired(activity) && !GPSUtil.permissionGPSGet(activity)) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.gps_permission)
                        .setMessage(R.string.gps_manually_disabled)
                        .setPositiveButton("Ok", null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return;
            }
            activity.selectPosition(item.getId());
            activity.openMinhaRegiao(item);
        } else {
            activity.selectPosition(item.getName());
        }
    }
}

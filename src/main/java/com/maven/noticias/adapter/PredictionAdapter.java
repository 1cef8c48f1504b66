/*
 * Shows search suggestions as one item_prediction TextView per News, holding the title. It keeps
 * the list it was given, without copying, and getNews returns that same list. A null list shows no
 * rows.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.maven.cfm.R;

import com.maven.noticias.model.News;

import java.util.List;

/**
 * Search suggestions: one row with the title of each article.
 */
public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.ViewHolder> {
    private final Context context;
    private final List<News> news;

    public PredictionAdapter(Context context, List<News> news) {
        this.context = context;
        // Keeps the caller's list itself, so changes to it show after a notify call.
        this.news = news;
    }

    public List<News> getNews() {
        return news;
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows instead of throwing.
        return news == null ? 0 : news.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_prediction, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titulo.setText(news.get(position).getTitle());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titulo;

        ViewHolder(View view) {
            super(view);
            // The root of item_prediction must be a TextView, or this cast throws
            // ClassCastException.
            titulo = (TextView) view;
        }
    }
}

/*
 * Shows a paged feed of News: by tag, by region, from stored favourites, or search results passed
 * in. Pages come from Retrofit calls made in chamar. The scroll listener asks for the next page
 * through carregarMais, and addRecentNews puts newer articles at the top. recarregar resets the
 * shared paging state (pedido, carregando, fim, paginasCarregadas). Each callback compares the
 * pedido it captured with the current one and drops itself when they differ. loadNews marks an
 * article read before it opens.
 */
package com.maven.noticias.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.maven.cfm.R;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.model.Content;
import com.maven.noticias.model.News;
import com.maven.noticias.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The feed: home (tag 0), a category, favourites (tag -2), the region feed or search results.
 * The next page loads when the list reaches its end. With "ocultar_lidas" = "1" read articles are
 * left out.
 */
public class NewsFragment extends Fragment {
    private RecyclerView lista;
    private TextView vazio;
    private NoticiasAdapter adapter;
    private Repository datasource;
    private int tag = NewsActivity.TAG_HOME;
    /**
     * Index of the next page to request, counting from 0: after pages 0 and 1 it is 2.
     */
    private int paginasCarregadas;
    // Each reload bumps it, so late answers for an older feed are dropped.
    private int pedido;
    /**
     * carregando blocks a second page request while one is pending. fim stops paging after an
     * empty page, and for favourites and search results. regiao switches to the region endpoint.
     * resultadosBusca marks the list as search results.
     */
    private boolean carregando, fim, regiao, resultadosBusca;

    public static NewsFragment newInstance(boolean showHome) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putBoolean("showHome", showHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken here, before the view exists, because filtering, read marks and favourites all use
        // it.
        datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceWrite();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        vazio = view.findViewById(R.id.news_empty);
        lista = view.findViewById(R.id.news_list);
        lista.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Also called after a layout, so a page that does not fill the screen loads the next.
        lista.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // False for direction 1 means the bottom is reached. Repeated calls are harmless
                // because carregarMais checks carregando and fim.
                if (!recyclerView.canScrollVertically(1)) carregarMais();
            }
        });
        ItemClickSupport.addTo(lista).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The position indexes adapter.noticias directly. A click means rows exist, so the
                // adapter is not null.
                News news = adapter.noticias.get(position);
                if (((NewsActivity) getActivity()).canOpenNews(news)) loadNews(news);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawer, its toggle and its list exist only after this call.
        ((NewsActivity) getActivity()).setToolbar(R.drawable.ic_menu_home, false, false);
        // recarregar returns early while lista is null, so a tag set before the view existed is
        // loaded here. With showHome false and the home tag, the list stays empty until the next
        // reload.
        if (getArguments() == null || getArguments().getBoolean("showHome") || tag != NewsActivity.TAG_HOME) {
            recarregar();
        }
    }

    public void setTag(int tag) {
        // Choosing a tag leaves the region feed. setMinhaRegiao keeps tag, which applies again
        // when regiao is cleared.
        this.tag = tag;
        regiao = false;
        onRefresh();
    }

    public void setHome() {
        setTag(NewsActivity.TAG_HOME);
    }

    public void setMinhaRegiao() {
        regiao = true;
        onRefresh();
    }

    public void setPagesLoaded(int pages) {
        // Only sets the page that the next carregarMais will request. recarregar sets it back to
        // 0.
        paginasCarregadas = pages;
    }

    public int getCurrentTag() {
        return tag;
    }

    /**
     * Reloads the first page of the current tag or region, leaving search results.
     */
    public void onRefresh() {
        resultadosBusca = false;
        recarregar();
    }

    public void removeSearchResults() {
        onRefresh();
    }

    public boolean hasSearchResults() {
        return resultadosBusca;
    }

    /**
     * Shows the search results in their order until the next reload.
     */
    public void showSearchResults(Response<Content> response) {
        // Bumping pedido makes a page request still pending drop its answer, so it cannot
        // overwrite the results. fim stops scroll paging.
        pedido++;
        carregando = false;
        fim = true;
        resultadosBusca = true;
        // A null body or news list shows an empty list and the empty view.
        List<News> news = response.body() != null ? response.body().getNews() : null;
        mostrar(news != null ? news : new ArrayList<News>());
    }

    public void cleanAdapter() {
        if (adapter != null) {
            // Leaves vazio, pedido and the paging flags untouched.
            adapter.noticias.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null until the first page arrives.
     */
    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    /**
     * The date of the newest article of a tag feed shown, or null (also for favourites, region
     * and search results, which the new-articles count does not cover).
     */
    public String getNewestDate() {
        // Uses the natural order of News, which adicionarRecentes also treats as newest first, so
        // min is the newest shown.
        return adapter == null || adapter.noticias.isEmpty() || !feedDeTag() ? null : Collections.min(adapter.noticias).getDate();
    }

    private boolean feedDeTag() {
        return !resultadosBusca && !regiao && tag != NewsActivity.TAG_FAV;
    }

    /**
     * Fetches the first page again and puts the articles newer than the newest shown at the top.
     */
    public void addRecentNews() {
        // With no view yet there is nothing to add to.
        if (lista == null || !feedDeTag()) return;
        // recentes true sends the answer to adicionarRecentes and leaves fim and paginasCarregadas
        // as they are.
        chamar(0, true);
    }

    /**
     * Marks the article read and opens it: a video in the player, else in WebViewActivity.
     */
    public void loadNews(News news) {
        NewsActivity activity = (NewsActivity) getActivity();
        // Marked read before opening, even if the open below fails.
        datasource.setNewsRead(news.getId());
        try {
            if (news.getVideo() != null && !news.getVideo().isEmpty()) {
                // The video URL goes to whichever app handles ACTION_VIEW, and its result returns
                // to the activity under INTENT_YOUTUBE_PLAYER.
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getVideo())), NewsActivity.INTENT_YOUTUBE_PLAYER);
            } else {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", news.getUrl());
                // The headers are sent only for a logged-in user.
                if (activity.user != null) {
                    intent.putExtra("access-token", activity.user.getToken());
                    intent.putExtra("access-name", activity.user.getName());
                }
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Catches, for example, ActivityNotFoundException when no app can open the video URL.
            Log.d("NewsFragment", "loadNews: " + e);
        }
    }

    private void recarregar() {
        // Invalidates every earlier request. carregando is cleared so the old pending request
        // cannot block the new first page.
        pedido++;
        carregando = false;
        fim = false;
        paginasCarregadas = 0;
        // With no view, only the state reset is kept, and onViewCreated loads later.
        if (lista == null) return;
        if (regiao || tag != NewsActivity.TAG_FAV) {
            chamar(0, false);
        } else {
            // Favourites come from storage in one piece, so there is nothing more to page.
            fim = true;
            mostrar(filtrar(datasource.getFavorites()));
        }
    }

    private void carregarMais() {
        // A null adapter means page 0 is not shown yet, so scrolling cannot request a later page
        // first.
        if (adapter != null && !carregando && !fim) chamar(paginasCarregadas, false);
    }

    private void chamar(final int pagina, final boolean recentes) {
        carregando = true;
        // The counter at request time, compared with pedido when the answer arrives.
        final int meuPedido = pedido;
        MavenFlipApp app = (MavenFlipApp) getActivity().getApplicationContext();
        // Both endpoints take the page number. The region feed also uses the app's latitude,
        // longitude and GPS range.
        Call<Content> call = regiao
                ? MavenFlipApp.getService(0, app).region(MavenFlipApp.API_KEY, app.getLatitude(), app.getLongitude(), app.getGpsRange(), pagina)
                : MavenFlipApp.getService(0, app).news(MavenFlipApp.API_KEY, tag, pagina);
        call.enqueue(new Callback<Content>() {
            @Override
            public void onResponse(Response<Content> response, Retrofit retrofit) {
                // Stale answers are dropped, and so are answers reaching a detached fragment,
                // whose activity and views are gone.
                if (meuPedido != pedido || !isAdded()) return;
                // An error status is a failed page, not an empty one.
                if (!response.isSuccess()) {
                    // Sent to onFailure so that a failing page 0 shows the empty view instead of
                    // setting fim as an empty page would.
                    onFailure(new Throwable("HTTP " + response.code()));
                    return;
                }
                carregando = false;
                List<News> recebidas = response.body() != null && response.body().getNews() != null
                        ? response.body().getNews() : new ArrayList<News>();
                // fim is decided below on recebidas, not on the filtered list, so a page holding
                // only read articles does not end paging.
                List<News> news = filtrar(recebidas);
                if (recentes) {
                    // Returns before the paging counters are touched.
                    adicionarRecentes(news);
                    return;
                }
                // Example: page 2 with 20 items sets paginasCarregadas to 3, and an empty page 3
                // then sets fim.
                if (recebidas.isEmpty()) fim = true;
                else paginasCarregadas = pagina + 1;
                if (pagina == 0) {
                    mostrar(news);
                } else {
                    // New rows go after the existing ones, with a range notify so the rows already
                    // shown are not rebound.
                    int inicio = adapter.noticias.size();
                    adapter.noticias.addAll(news);
                    adapter.notifyItemRangeInserted(inicio, news.size());
                }
                // A page of read articles only adds nothing: fetch the next one.
                if (news.isEmpty()) carregarMais();
            }

            @Override
            public void onFailure(Throwable t) {
                // Logged before the staleness check, so stale failures are logged too.
                Log.d("NewsFragment", "pagina " + pagina + ": " + t);
                if (meuPedido != pedido || !isAdded()) return;
                carregando = false;
                // Only a failed first page clears the list. Other failures keep the rows, and
                // paginasCarregadas is unchanged, so the next scroll retries the same page.
                if (pagina == 0 && !recentes) {
                    cleanAdapter();
                    vazio.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private List<News> filtrar(List<News> news) {
        // Only the exact value "1" turns the filter on.
        if (!datasource.getConfig("ocultar_lidas").equals("1")) return news;
        List<News> naoLidas = new ArrayList<>();
        for (News n : news) {
            // One Repository lookup per article.
            if (!datasource.isNewsRead(n.getId())) naoLidas.add(n);
        }
        return naoLidas;
    }

    private void mostrar(List<News> news) {
        // Created on the first show. getAdapter and carregarMais rely on it being null until then.
        if (adapter == null) {
            adapter = new NoticiasAdapter();
            lista.setAdapter(adapter);
        }
        adapter.noticias.clear();
        adapter.noticias.addAll(news);
        adapter.notifyDataSetChanged();
        lista.scrollToPosition(0);
        // The empty view follows the list size, after filtering.
        vazio.setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void adicionarRecentes(List<News> news) {
        // With nothing shown, the fetched page simply becomes the list.
        if (adapter == null || adapter.noticias.isEmpty()) {
            mostrar(news);
            return;
        }
        News maisNova = Collections.min(adapter.noticias);
        List<News> novas = new ArrayList<>();
        for (News n : news) {
            // Keeps the articles ordered before the newest shown. Ones equal to it (compareTo 0)
            // count as shown already. Example: if 3 of 20 fetched come before it, 3 are inserted.
            if (n.compareTo(maisNova) < 0) novas.add(n);
        }
        // Sorted so the inserted block follows the feed's order.
        Collections.sort(novas);
        // Inserted at index 0 with a range notify, so existing rows keep their state.
        adapter.noticias.addAll(0, novas);
        adapter.notifyItemRangeInserted(0, novas.size());
        lista.scrollToPosition(0);
    }

    private class NoticiasAdapter extends RecyclerView.Adapter<NoticiasAdapter.ViewHolder> {
        /**
         * The outer class changes this list directly, and each change there is followed by a
         * notify call.
         */
        final List<News> noticias = new ArrayList<>();

        @Override
        public int getItemCount() {
            return noticias.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final News news = noticias.get(position);
            holder.titulo.setText(news.getTitle());
            holder.data.setText(news.getDate());
            // The star is read from the Repository on every bind, so a toggle shows after any
            // notify.
            holder.favorito.setImageResource(datasource.isFavorite(news.getId())
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            holder.favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles against the stored state, not the drawn icon.
                    datasource.setFavorite(news, !datasource.isFavorite(news.getId()));
                    // In the favourites feed an article taken out leaves the list.
                    if (!regiao && !resultadosBusca && tag == NewsActivity.TAG_FAV) recarregar();
                    else notifyDataSetChanged();
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView titulo, data;
            final ImageView favorito;

            ViewHolder(View view) {
                super(view);
                titulo = view.findViewById(R.id.news_title);
                data = view.findViewById(R.id.news_date);
                favorito = view.findViewById(R.id.news_fav);
            }
        }
    }
}

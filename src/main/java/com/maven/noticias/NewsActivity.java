/*
 * Runs the main news screen: a NewsFragment feed, a category drawer, an optional tag strip
 * fragment, search with predictions and voice input, a settings panel, login state, avatar upload
 * and a radio player. onCreate applies server labels from the Repository, wires the views, fills
 * the drawer from the menu service or from the saved Bundle, and commits the fragments.
 * drawerToggle and drawerItemsRecycler are assigned only in setToolbar, and the drawer and search
 * methods rely on both. selectedId and the drawer adapter hold the current category, and
 * setSelectedById passes it on to the tag strip. Analytics go to Firebase when it is enabled,
 * otherwise to the static tracker.
 */
package com.maven.noticias;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.maven.cfm.R;

import com.bumptech.glide.Glide;
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.internal.LinkedTreeMap;
import com.maven.common.push.PushGCMUtil;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.GPSUtil;
import com.maven.mavenflip.util.HandsUtil;
import com.maven.mavenflip.util.NotificationUtil;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.util.seekbarcompat.SeekBarCompat;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.UtilActivity;
import com.maven.mavenflip.view.dialog.LoginDialogNew;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.noticias.adapter.DrawerItemAdapter;
import com.maven.noticias.adapter.PredictionAdapter;
import com.maven.noticias.adapter.RadioAdapter;
import com.maven.noticias.adapter.TagAdapter;
import com.maven.noticias.adapter.TagAdapterNews;
import com.maven.noticias.fragment.NewsFragment;
import com.maven.noticias.fragment.TagsFragment;
import com.maven.noticias.fragment.TagsFragmentNews;
import com.maven.noticias.fragment.WebViewFragment;
import com.maven.noticias.model.Content;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import com.maven.noticias.model.PredictionResponse;
import com.maven.noticias.model.Radio;
import com.maven.noticias.util.AnalyticsApplication;
import com.maven.noticias.util.ItemClickSupport;
import com.maven.noticias.util.MaskableFrameLayout;
import com.maven.noticias.util.ProgressLoader;
import com.maven.noticias.util.ScalableEditText;
import com.maven.noticias.util.ScalableTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The activity keeps one NewsFragment in the field fragment for its whole life, and most handlers
 * call into it (onRefresh, setTag, setHome, setMinhaRegiao, loadNews). It must therefore exist
 * before any listener can fire. The static query and tracker fields outlive the instance and are
 * shared by every NewsActivity created later in the same process.
 */
public class NewsActivity extends UtilActivity {
    /**
     * Ids of the three drawer entries that setItemsToAdapter builds locally instead of taking them
     * from the menu service: home is 0, the digital edition is -1 and favorites is -2.
     * getSelectedItem returns null for any id of 0 or below, and setSelectedById swaps TAG_EDICAO
     * for the current selectedId.
     */
    public static final int TAG_HOME = 0;
    public static final int TAG_FAV = -2;
    public static final int TAG_EDICAO = -1;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Voice search and
     * image picking are started in this class; for INTENT_YOUTUBE_PLAYER only the return is
     * handled here.
     */
    public static final int INTENT_VOICE_SEARCH = 1967;
    public static final int INTENT_YOUTUBE_PLAYER = 1969;
    public static final int INTENT_SELECT_IMAGE = 1991;
    /**
     * Last search text submitted from the keyboard, trimmed. It is set only when the IME search
     * action fires, not by predictions or voice input, and it stays null until then. getQuery
     * turns that null into an empty string.
     */
    private static StringBuilder query;
    /**
     * Google Analytics tracker chosen in onCreate when Firebase analytics is off. It stays null
     * when Firebase is on or no tracker comes back, so sends through it are guarded by a null
     * check.
     */
    public static Tracker tracker;
    public AnalyticsApplication analyticsApplication;
    public SessionManager session;
    private Repository datasource;
    private TagsFragment tagFragment;
    private TagsFragmentNews tagFragmentNews;
    private TagsFragment fragmentTags;
    private TagsFragmentNews fragmentTagsNews;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView drawerItemsRecycler;
    private RelativeLayout drawermenu;
    /**
     * Id of the category the feed shows. It is restored from the Bundle, saved again in
     * onSaveInstanceState, and written by the drawer, tag and Minha Região handlers. TAG_FAV,
     * TAG_HOME and served ids are the values these handlers store.
     */
    private int selectedId;
    /**
     * Fixed drawer entries (favorites, digital edition, home). setItemsToAdapter replaces this
     * list, builds the adapter over it and then appends the served items.
     */
    private ArrayList<DrawerItem> drawerItems;
    private DrawerItemAdapter adapter;
    private View configClose;
    private View configOpen;
    private LinearLayout configLayout;
    private FrameLayout notificationConteiner;
    private FrameLayout politicasContainer;
    private View dim;
    private ScalableTextView newsNotification;
    private NewsFragment fragment;
    private Toolbar toolbar;
    private ScalableEditText etPesquisa;
    private ImageView pesquisar;
    private FrameLayout pesquisador;
    private FrameLayout logContainer;
    private FrameLayout fonteContainer, avaliarContainer, atualizarContainer, limparCacheContainer, limparContainer, ocultarContainer;
    private ImageView logo;
    private View space, space2;
    private FrameLayout tags;
    private SwitchCompat ocultar_switch;
    public User user;
    private ScalableTextView olaUsuario;
    private ScalableTextView itLogout;
    private ImageView userPic;
    private ImageView clickable;
    private MaskableFrameLayout mask;
    private LinearLayout radiotoggle;
    private ExpandableLayout radio_layout;
    private RecyclerView recyclerRadio;
    private ImageView icon_play;
    private ImageView arrow_toggle;
    private ProgressBar progress_radio;
    private ArrayList<Radio> radios;
    private TextView tv_radio;
    private RadioAdapter radioAdapter;
    /**
     * Radio UI state. isplaying follows the play button, isExpanded is restored into radio_layout
     * by populateRadio, and isLoading tracks the spinner set by showloader and stoploader. All
     * three go into the Bundle, so a recreate shows the same state.
     */
    private boolean isplaying = false;
    private RecyclerView predictionRecycler;
    private ProgressLoader pLoader;
    private boolean isExpanded;
    private boolean isLoading;
    /**
     * Value of the label named tipobloqueio. canOpenNews compares it without case to n, t and e to
     * decide whether a tapped prediction may open.
     */
    private String TIPO_BLOQUEIO;
    private String privacyPolicyUrl;
    /**
     * Returns the text of the last keyboard search, or an empty string when none has been
     * submitted in this process.
     */
    public static String getQuery() {
        if (query != null)
            return query.toString();
        else return "";
    }

    public TagsFragment getTagFragment() {
        return tagFragment;
    }

    public TagsFragmentNews getTagFragmentNews() {
        return tagFragmentNews;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Looks the current selection up through the drawer recycler's adapter. For home, the digital
     * edition and favorites (ids 0, -1 and -2) it returns null without a lookup.
     */
    public DrawerItem getSelectedItem() {
        if (selectedId > 0) {
            return ((DrawerItemAdapter) drawerItemsRecycler.getAdapter()).getItemById(selectedId);
        } else
            return null;
    }

    /**
     * Linear scan of the drawer adapter comparing names without case. It returns the first match,
     * or null when no entry has that name.
     */
    public DrawerItem getItemByName(String name) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getName().equalsIgnoreCase(name)) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /**
     * True when the drawer adapter's highlighted id is TAG_FAV. setItemsToAdapter uses this to
     * keep favorites selected after a rebuild.
     */
    public boolean isFavSelected() {
        return adapter.getItemSelectedId() == TAG_FAV;
    }

    public DrawerItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * Valid only when onCreate created fragmentTags, which happens on a large screen outside
     * newspaper mode.
     */
    public TagAdapter getTagAdapter() {
        return fragmentTags.getAdapter();
    }

    /**
     * Valid only in newspaper mode, the one case in which onCreate creates fragmentTagsNews.
     */
    public TagAdapterNews getTagAdapterNews() {
        return fragmentTagsNews.getAdapter();
    }

    /**
     * True once the drawer recycler's adapter holds at least one entry. setItemsToAdapter adds the
     * fixed entries before the served ones, so a rebuild with any fixed entry enabled makes this
     * true.
     */
    public boolean isInitialized() {
        return drawerItemsRecycler.getAdapter().getItemCount() > 0;
    }

    /**
     * Checks whether the publishing web service URL resource contains v3. Only then does
     * setItemsToAdapter add the digital edition entry.
     */
    public boolean isv3() {
        return getString(R.string.urlWebservicePublish).contains("v3");
    }

    /**
     * Fills the greeting row from the session user and does nothing when that user has no name.
     * The greeting is the oi string, a space and the name. The avatar is loaded with Glide only
     * when its URL is non-empty, and an exception there leaves userPic unchanged.
     */
    public void setUserBar() {
        if (session.getUserDetails().getName() != null) {
            olaUsuario.setVisibility(View.VISIBLE);
            userPic.setVisibility(View.VISIBLE);
            mask.setVisibility(View.GONE);
            if (session.getUserDetails().getAvatar() != null && !session.getUserDetails().getAvatar().isEmpty()) {
                try {
                    Glide.with(this)
                            .load(session.getUserDetails().getAvatar())
                            .into(userPic);
                } catch (Exception e) {
                }
            }
            String oi = getString(R.string.oi);
            oi += " ";
            String nome = session.getUserDetails().getName();
            oi += nome;
            olaUsuario.setText(oi);
            itLogout.setText("Logout");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge.enable runs before super.onCreate, and setDecorFitsSystemWindows(false) then
        // lets the layout draw behind the system bars. Clearing FLAG_FULLSCREEN and adding
        // FLAG_FORCE_NOT_FULLSCREEN after setContentView keep the status bar shown.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Hands this instance to the application object, so code that holds only the app can reach
        // the current news screen.
        getApp().setNewsActivity(this);
        setContentView(R.layout.activity_news);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        datasource = ((MavenFlipApp) getApplicationContext()).getDatasourceWrite();
        pLoader = new ProgressLoader(NewsActivity.this);


        new NotificationUtil(this).start();

        // Applies the server labels stored in the Repository. Names match without case, and a
        // later label with the same name overwrites an earlier one. PermiteBusca and
        // PermiteComentarios turn on only for the exact value S, TipoAcesso counts as clear access
        // only for L, and gpsRange must parse as an integer. This loop has to run before the
        // search icon is wired below, because that check reads the flag set here.
        List<Labels> labels = datasource.getAllLabels();
        for (Labels label : labels) {
            if (label.getName().equalsIgnoreCase("tipobloqueio")) {
                Log.d("CLICKNEWS", "tipobloqueio setando tipo: " + label.toString());
                TIPO_BLOQUEIO = label.getValue();
            }
            if (label.getName().equalsIgnoreCase("PermiteBusca")) {
                Log.d("CLICKNEWS", "permiteBusca setando tipo: " + label.toString());
                ((MavenFlipApp) getApplicationContext()).setSearchAvailable(label.getValue().equals("S"));
            }
            if (label.getName().equalsIgnoreCase("PermiteComentarios")) {
                Log.d("CLICKNEWS", "PermiteComentarios setando tipo: " + label.toString());
                ((MavenFlipApp) getApplicationContext()).setCommAvailable(label.getValue().equals("S"));
            }
            if (label.getName().equalsIgnoreCase("TipoAcesso")) {
                ((MavenFlipApp) getApplicationContext()).setAccessClear(label.getValue().equals("L"));
            }
            if (label.getName().equalsIgnoreCase("gpsRange")) {
                ((MavenFlipApp) getApplicationContext()).setGpsRange(Integer.valueOf(label.getValue()));
            }
        }

        // SessionManager is created here, so nothing above may use session. user is a snapshot of
        // the stored details taken once; setLogAction and the web-view intents reuse it.
        session = new SessionManager(getApplicationContext());
        user = session.getUserDetails();
        Log.d("SESSIONMANAGER", "user: " + user.toString());


        // The screen view goes either to Firebase or to Google Analytics. getGA returns fail when
        // neither a GoogleAnalyticsApp label nor the GA string supplies an id, and the app's
        // default tracker is used in that case. The screen name is cleared after sending, so later
        // events from the tracker are not stamped with this screen.
        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
            FirebaseAnalyticsUtil.addScreen(this, "newsActivity");
        } else {
            if (!getGA().equalsIgnoreCase("fail")) {
                tracker = ((MavenFlipApp) getApplicationContext()).getAppTracker(getGA());
            } else
                tracker = ((MavenFlipApp) getApplicationContext()).getDefaultTracker();
            if (tracker != null) {
                tracker.setScreenName("newsActivity");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                tracker.setScreenName("");
            }
        }
        // Paired with unregisterListener in onDestroy.
        PushGCMUtil.registerListener(this);

        logo = findViewById(R.id.img_logo);
        space = findViewById(R.id.space);
        space2 = findViewById(R.id.space2);
        pesquisar = findViewById(R.id.pesquisar);
        pesquisador = findViewById(R.id.pesquisador);
        etPesquisa = findViewById(R.id.etPesquisa);
        newsNotification = findViewById(R.id.news_notification);
        // Tapping the new-stories banner slides it away and asks the feed to add the recent items.
        newsNotification.setOnClickListener(view -> {
            hideNewsNotification();
            fragment.addRecentNews();
        });
        configLayout = findViewById(R.id.config_layout);
        configOpen = findViewById(R.id.config_open);
        // The panel is made visible before the fade to full opacity starts, because a view that is
        // still GONE would not show the animation.
        configOpen.setOnClickListener(view -> {
            configLayout.setVisibility(View.VISIBLE);
            configLayout.animate().alpha(1)
                    .setDuration(250);
        });
        configClose = findViewById(R.id.config_close);
        // Fades the panel out and only then sets it GONE. The listener removes itself at the end
        // because ViewPropertyAnimator keeps its listener between calls. Without that, the next
        // fade-in from configOpen would hide the panel again when it finishes.
        configClose.setOnClickListener(view -> {
            configLayout.animate().alpha(0)
                    .setDuration(250)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    configLayout.setVisibility(View.GONE);
                                    configLayout.animate().setListener(null);
                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                    });
        });
        ocultarContainer = findViewById(R.id.ocultar_container);
        ocultar_switch = findViewById(R.id.ocultar_switch);
        // The switch starts from the stored ocultar_lidas config and is checked only for the value
        // 1. getConfig has to return a non-null string for this key.
        ocultar_switch.setChecked(datasource.getConfig("ocultar_lidas").equals("1"));
        Activity activity = this;
        // On each change the choice is logged and stored as 1 or 0, and the feed reloads so read
        // stories are hidden or shown. setChecked from the row tap below also reaches this
        // listener.
        ocultar_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("GA"," menu config: ");
            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                FirebaseAnalyticsUtil.addEntry(activity,"menu config","","ocultar lidas");
            else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("menu config")
                    .setAction("ocultar lidas")
                    .setLabel("")
                    .build());
            }
            datasource.setConfig("ocultar_lidas", isChecked ? "1" : "0");
            fragment.onRefresh();
        });
        // The whole row toggles the switch, which fires the listener above.
        ocultarContainer.setOnClickListener(view -> {
            ocultar_switch.setChecked(!ocultar_switch.isChecked());
        });
        limparContainer = findViewById(R.id.limpar_container);
        // Clearing read marks asks first. Cancel only logs. Sim resets the read state through
        // setAllNewsNotRead, reloads the feed and closes the drawer.
        limparContainer.setOnClickListener(view -> {
            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                FirebaseAnalyticsUtil.addEntry(activity,"menu config","segue para alert sim ou não","limpar matérias lidas");
            else if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                FirebaseAnalyticsUtil.addEntry(activity,"menu config","segue para alert sim ou não","limpar matérias lidas");
            else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("menu config")
                    .setAction("limpar matérias lidas")
                    .setLabel("segue para alert sim ou não")
                    .build());
            }

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(R.string.atencao);
            ad.setMessage(R.string.clean_read);
            ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface d, int arg1) {
                    if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                        FirebaseAnalyticsUtil.addEntry(activity,"menu config","alert opção NÃO","limpar matérias lidas");
                    else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("menu config")
                            .setAction("limpar matérias lidas")
                            .setLabel("alert opção NÃO")
                            .build());
                    }
                    d.dismiss();
                }
            });
            ad.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int arg1) {
                    if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                        FirebaseAnalyticsUtil.addEntry(activity,"menu config","alert opção SIM","limpar matérias lidas");
                    else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("menu config")
                            .setAction("limpar matérias lidas")
                            .setLabel("alert opção SIM")
                            .build());
                    }
                    d.dismiss();
                    datasource.setAllNewsNotRead();
                    fragment.onRefresh();
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            });
            AlertDialog al = ad.create();
            al.show();
        });
        avaliarContainer = findViewById(R.id.avaliar_container);
        // Logs the tap and opens the rating dialog at once with rateNow.
        avaliarContainer.setOnClickListener(view -> {
            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                FirebaseAnalyticsUtil.addEntry(activity,"menu config","","avaliar aplicativo");
            else if(tracker != null){tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("menu config")
                    .setAction("avaliar aplicativo")
                    .setLabel("")
                    .build());
            }
            EasyRatingDialog easyRatingDialog = new EasyRatingDialog(this);
            easyRatingDialog.rateNow();
        });
        atualizarContainer = findViewById(R.id.atualizar_container);
        // Manual refresh: logs, reloads the feed and closes the drawer.
        atualizarContainer.setOnClickListener(view -> {
            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                FirebaseAnalyticsUtil.addEntry(activity,"menu config","","atualizar");
            else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("menu config")
                    .setAction("atualizar")
                    .setLabel("")
                    .build());
            }

            fragment.onRefresh();
            drawerLayout.closeDrawer(Gravity.LEFT);
        });
        limparCacheContainer = findViewById(R.id.limpar_cache_container);
        // Clearing the cache is also confirmed first. On Sim the internal cache directory is
        // deleted recursively and initializeCache recomputes the size label. That label also
        // counts the external cache, which deleteCache leaves in place.
        limparCacheContainer.setOnClickListener(view -> {
            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                FirebaseAnalyticsUtil.addEntry(activity,"menu config","segue para alert sim ou não","limpar cache");
            else if(tracker != null){tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("menu config")
                    .setAction("limpar cache")
                    .setLabel("segue para alert sim ou não")
                    .build());
            }

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(R.string.atencao);
            ad.setMessage(R.string.clean_cache);
            ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface d, int arg1) {
                    if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                        FirebaseAnalyticsUtil.addEntry(activity,"menu config","alert opção NÃO","limpar cache");
                    else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("menu config")
                            .setAction("limpar cache")
                            .setLabel("alert opção NÃO")
                            .build());
                    }

                    d.dismiss();
                }
            });
            ad.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int arg1) {
                    if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                        FirebaseAnalyticsUtil.addEntry(activity,"menu config","alert opção SIM","limpar cache");
                    else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("menu config")
                            .setAction("limpar cache")
                            .setLabel("alert opção SIM")
                            .build());
                    }

                    d.dismiss();
                    deleteCache(getApplicationContext());
                    initializeCache();
                }
            });
            AlertDialog al = ad.create();
            al.show();
        });

        // The privacy row hides itself when the privacy_policy_url string is empty. Otherwise it
        // opens that URL in WebViewActivity and adds the user's token and name as extras when user
        // is non-null.
        politicasContainer = findViewById(R.id.politicas_container);
        privacyPolicyUrl = getResources().getString(R.string.privacy_policy_url);
        if (privacyPolicyUrl.isEmpty()) {
            politicasContainer.setVisibility(View.GONE);
        }
        politicasContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                intent.putExtra("url", privacyPolicyUrl);
                if (user != null) {
                    intent.putExtra("access-token", user.getToken());
                    intent.putExtra("access-name", user.getName());
                }
                startActivity(intent);
            }
        });
        // The contact row follows the same rule as the privacy row: it is hidden for an empty
        // urlFaleConosco string, and otherwise opens that URL in WebViewActivity with the same
        // token and name extras.
        FrameLayout talkus_container = findViewById(R.id.talkus_container);
        String urlTalkUs = getResources().getString(R.string.urlFaleConosco);
        if (urlTalkUs.isEmpty()) {
            talkus_container.setVisibility(View.GONE);
        }
        talkus_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                intent.putExtra("url", urlTalkUs);
                if (user != null) {
                    intent.putExtra("access-token", user.getToken());
                    intent.putExtra("access-name", user.getName());
                }
                startActivity(intent);
            }
        });

        fonteContainer = findViewById(R.id.fonte_container);
        // Logs the tap, then opens the font-size popup. The popup is centered, so fonteContainer
        // only supplies the window it attaches to.
        fonteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                        FirebaseAnalyticsUtil.addEntry(activity,"menu config","","opção tam fonte");
                    else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("menu config")
                            .setAction("opção tam fonte")
                            .setLabel("")
                            .build());
                    }
                }
                openFontSizePopup(fonteContainer);
            }
        });
        logContainer = findViewById(R.id.log_container);

        // The predictions list starts with an empty adapter, so getAdapter() is not null when
        // changeStateSearcher reads its item count.
        predictionRecycler = findViewById(R.id.recycler_prediction);
        predictionRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        predictionRecycler.setAdapter(new PredictionAdapter(this, new ArrayList<News>()));
        dim = findViewById(R.id.predict_dim);

        // Starts the platform speech recognizer in free-form mode. onActivityResult puts the first
        // result in the search box, and that text change in turn runs the prediction watcher.
        ImageView speeker = findViewById(R.id.voice_search);
        speeker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                    FirebaseAnalyticsUtil.addEntry(activity,"action bar","","pesquisa por voz");
                else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("action bar")
                        .setAction("pesquisa por voz")
                        .setLabel("")
                        .build());
                }

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                startActivityForResult(intent, INTENT_VOICE_SEARCH);
            }
        });

        // Search depends on the PermiteBusca label read above. When it is off, the icon becomes
        // INVISIBLE, which keeps its space in the toolbar, and it loses its click listener.
        if (getApp().isSearchAvailable()) {
            pesquisar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                        FirebaseAnalyticsUtil.addEntry(activity,"action bar","","pesquisar");
                    else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("action bar")
                            .setAction("pesquisar")
                            .setLabel("")
                            .build());
                    }

                    changeStateSearcher(true);
                }
            });
        } else {
            pesquisar.setVisibility(View.INVISIBLE);
            pesquisar.setOnClickListener(null);
        }

        // On the keyboard's search action the code hides the keyboard, catching the case of no
        // focused view, and closes the search bar. It then stores the trimmed text in query and
        // sends the untrimmed text to callSearch. Returning false leaves the event to the default
        // handling as well.
        etPesquisa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //Aqui ele tem que mandar a view atual
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    changeStateSearcher(false);
                    query = new StringBuilder(etPesquisa.getText().toString().trim());
                    callSearch(etPesquisa.getText().toString());
                }
                return false;
            }
        });

        // Predictions are requested on each change once the text has at least five characters, so
        // typing a six-letter word sends two requests, at the fifth and the sixth letter. Shorter
        // text hides the list and swaps in an empty adapter. This is also what happens when other
        // code clears the box with an empty setText.
        etPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() >= 5)
                    callPredictions(s);
                else {
                    predictionRecycler.setVisibility(View.GONE);
                    predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // selectedId has to be restored before setItemsToAdapter and the fragment setup below read
        // it.
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getInt("selectedId");
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerItems = new ArrayList<>();

        //Creating adapter for tags
        if (adapter == null) {
            adapter = new DrawerItemAdapter(this, drawerItems, 1);
        }

        // A fresh start asks the menu service for drawer items, and a failure or a null body
        // leaves the drawer without items. After a recreate, the saved list and highlighted id are
        // used instead, so the service is not called again.
        if (savedInstanceState == null) {
            MavenFlipApp.getService(0, this)
                    .menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug))
                    .enqueue(new Callback<List<DrawerItem>>() {
                        @Override
                        public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
                            try {
                                if (response.body() != null) {
                                    setItemsToAdapter(response.body());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
        } else {
            adapter.setItemSelectedId(savedInstanceState.getInt("itemSelectedId"));
            //Next 2 lines load from savedInstanceState the drawerItems tag (to not call webservice again)
            List<DrawerItem> items = (ArrayList<DrawerItem>) savedInstanceState.getSerializable("drawerItems");
            setItemsToAdapter(items);
        }

        userPic = findViewById(R.id.user_pic);
        mask = findViewById(R.id.mask);
        clickable = findViewById(R.id.clickable);
        // Tapping the avatar or the overlay above it opens a picker for any image type. The chosen
        // image comes back through INTENT_SELECT_IMAGE.
        View.OnClickListener escolherImagem = view -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), INTENT_SELECT_IMAGE);
        userPic.setOnClickListener(escolherImagem);
        clickable.setOnClickListener(escolherImagem);

        Glide.with(this)
                .load(user.getAvatar());


        olaUsuario = findViewById(R.id.ola_usuario);


        //Initializing NewsFragment
        fragment = NewsFragment.newInstance(!getResources().getBoolean(R.bool.hideHome));
        // After a recreate the feed shows the restored entry, as a tap on it does.
        if (savedInstanceState != null) {
            DrawerItem restaurado = adapter.getItemById(selectedId);
            if (restaurado != null && restaurado.getName().equalsIgnoreCase("minha região")) fragment.setMinhaRegiao();
            else fragment.setTag(selectedId);
        }
        // The feed, created with the inverse of the hideHome flag, replaces whatever is in the
        // section container under the tag news. onBackPressed looks fragments up by back-stack
        // name, and the drawer's web links push entries that are also named news.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.section, fragment, "news");

        //Initializing tags fragment if is large screen or newspaper
        if (getResources().getBoolean(R.bool.isLarge) || getApp().isNewspaper()) {
            tags = findViewById(R.id.tags);

            // A tag strip exists only on large screens or in newspaper mode. Newspaper mode uses
            // TagsFragmentNews, with openClick set to 0 when home is hidden; the other case uses
            // TagsFragment. At most one of fragmentTags and fragmentTagsNews is therefore
            // non-null, and code using either must match the mode.
            if (getApp().isNewspaper()) {
                fragmentTagsNews = TagsFragmentNews.newInstance();
                if(getResources().getBoolean(R.bool.hideHome)){
                    Bundle args = new Bundle();
                    args.putInt("openClick",0);
                    fragmentTagsNews.setArguments(args);
                }
                ft.replace(R.id.tags, fragmentTagsNews, "tags"); //Initializing NewspaperTags
            } else {
                fragmentTags = TagsFragment.newInstance();
                ft.replace(R.id.tags, fragmentTags, "tags");// Initializing Default Tags Fragment
            }
        }
        // commit is asynchronous, so the fragments are not attached yet while the rest of onCreate
        // runs.
        ft.commit();

        ScalableTextView configuracoes = findViewById(R.id.configuracoes);
        ScalableTextView atualizar = findViewById(R.id.it_atualizar);
        ScalableTextView avaliar = findViewById(R.id.it_avaliar);
        ScalableTextView ocultar = findViewById(R.id.it_ocultar);
        ScalableTextView limpar = findViewById(R.id.it_limpar);
        ScalableTextView fonte = findViewById(R.id.it_fonte);
        ScalableTextView ccache = findViewById(R.id.it_ccache);
        ScalableTextView cachesize = findViewById(R.id.cachesize);
        ScalableTextView qs_policy = findViewById(R.id.it_policy);
        ScalableTextView qs_geoloc = findViewById(R.id.it_geolocalizacao);
        ScalableTextView qs_talkus = findViewById(R.id.it_talkus);
        itLogout = findViewById(R.id.it_logout);


        // Each text view found in the current layout is registered with MavenFlipApp.addTV. The
        // null checks let a layout that lacks a view skip it.
        if (etPesquisa != null) {
            MavenFlipApp.addTV(etPesquisa);
        }
        if (newsNotification != null) {
            MavenFlipApp.addTV(newsNotification);
        }

        if (newsNotification != null) {
            MavenFlipApp.addTV(newsNotification);
        }

        MavenFlipApp.addTV(configuracoes);
        if (atualizar != null) {
            MavenFlipApp.addTV(atualizar);
        }
        if (avaliar != null) {
            MavenFlipApp.addTV(avaliar);
        }
        if (ocultar != null) {
            MavenFlipApp.addTV(ocultar);
        }

        if (limpar != null) {
            MavenFlipApp.addTV(limpar);
        }
        if (fonte != null) {
            MavenFlipApp.addTV(fonte);
        }
        if (ccache != null) {
            MavenFlipApp.addTV(ccache);
        }
        // The cache size label is filled before it is registered, and both happen only when the
        // layout has that label.
        if (cachesize != null) {
            initializeCache();
            MavenFlipApp.addTV(cachesize);
        }
        if (qs_policy != null) {
            MavenFlipApp.addTV(qs_policy);
        }
        if (qs_geoloc != null) {
            MavenFlipApp.addTV(qs_geoloc);
        }
        if (qs_talkus != null) {
            MavenFlipApp.addTV(qs_talkus);
        }
        if (itLogout != null) {
            MavenFlipApp.addTV(itLogout);
        }
        if (olaUsuario != null) {
            MavenFlipApp.addTV(olaUsuario);
        }
        // Every activity instance starts at the stored "font_multiplier" (the seek bar's progress).
        String fonteSalva = datasource.getConfig("font_multiplier");
        // Example: a stored value of 3 gives 1 + 3 / 10f = 1.3, and an empty value gives 1.0. The
        // stored value must be empty or an integer.
        MavenFlipApp.setTextSizeMultiplier(1 + (fonteSalva.equals("") ? 0 : Integer.parseInt(fonteSalva)) / 10f);


        //Abre a URL recebida por notificação push, se houver
        this.tratarOpenPush();

        // The login row's text and click action depend on the session and on the labels read
        // above, and onResume sets them again.
        setLogAction();

        // Radio section. Rows are separated by a 1.5 dp line in the drawer's selected color. After
        // a recreate, the radios and flags come from the Bundle. The list is fetched when the app
        // reports it is not initialized or no radios were saved; otherwise populateRadio rebuilds
        // the panel from the saved data. On a fetch the toggle is hidden here because radios is
        // still null, and retrieveRadios shows it when its response arrives.
        if (getApp().hasRadio()) {
            recyclerRadio = findViewById(R.id.radio_recycler);
            recyclerRadio.setLayoutManager(new GridLayoutManager(this, 1));
            final float dividerHeight = 1.5f; // height of the divider in dp
            SeparatorDecoration decoration = new SeparatorDecoration(this, getResources().getColor(R.color.drawer_selected_color), dividerHeight);
            recyclerRadio.addItemDecoration(decoration);
            radio_layout = findViewById(R.id.radio_layout);
            radiotoggle = findViewById(R.id.radiotoggle);
            arrow_toggle = findViewById(R.id.arrow_toggle);
            icon_play = findViewById(R.id.icon_play);
            progress_radio = findViewById(R.id.progress_radio);
            tv_radio = findViewById(R.id.tv_radio);
            // The arrow expands or collapses the list, then flips its own icon to match the new
            // state.
            arrow_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radio_layout.toggle();
                    arrowtoggle();
                }
            });
            if (savedInstanceState != null) {
                radios = ((ArrayList<Radio>) savedInstanceState.getSerializable("radios"));
                isplaying = savedInstanceState.getBoolean("isPlaying");
                isExpanded = savedInstanceState.getBoolean("isExpanded");
                isLoading = savedInstanceState.getBoolean("isLoading");
            }
            if (!getApp().isInitialized() || radios == null) {
                retrieveRadios();
            } else if (radios != null) {
                populateRadio();
            }
            if (radios == null || radios.isEmpty()) {
                radiotoggle.setVisibility(View.GONE);
            } else {
                radiotoggle.setVisibility(View.VISIBLE);
            }
        } else {
            radiotoggle = findViewById(R.id.radiotoggle);
            radiotoggle.setVisibility(View.GONE);
        }

        // Seeds the app's last location from the GPS provider only when the app has none yet, so
        // an existing value is kept.
        if(getApp().getGPSsmart().location().getLastLocation() != null){
            if(getApp().getLastLocation() == null)
                getApp().setLastLocation(getApp().getGPSsmart().location().getLastLocation());
        }

        // HandsUtil starts its GPS service here. Its permission answers come back with
        // HandsUtil.REQUEST_CODE in onRequestPermissionsResult.
        HandsUtil.startGPSService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens a drawer item automatically after a delay, but only while GPS has not yet been called.
     * The delay resource is in seconds, so a value of 5 becomes 5000 ms. When the timer fires, the
     * row whose id matches the item gets a performClick, which runs the drawer's own click
     * handler, including its permission and GPS checks.
     */
    private void verificaTimerGPS(final DrawerItem item) {
        if (!GPSUtil.GPSAlreadyCalled(this)) {
            int minhaRegiaoTempoGPS = getResources().getInteger(R.integer.minhaRegiaoTempoGPS);
            minhaRegiaoTempoGPS = minhaRegiaoTempoGPS*1000;
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer runs on its own thread, which ends after this one task.
                    t.cancel();
                    // The click is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Seleciona o item no menu após o tempo configurado
                            DrawerItemAdapter adapter = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter());
                            for (int i = 0; i < adapter.getItemCount(); i++) {
                                if (adapter.getItem(i).getId() == item.getId()) {
                                    View view = drawerItemsRecycler.findViewHolderForAdapterPosition(i).itemView;
                                    view.performClick();
                                    break;
                                }
                            }
                        }
                    });
                }
            }, minhaRegiaoTempoGPS);
        }
    }

    /**
     * Builds the login row unless the TipoAcesso label made access clear. A user counts as logged
     * in when the app's LoginUser is marked logged or the session user has an email. The name
     * shown is the LoginUser's nome, else its username; without a LoginUser it is the session
     * user's name. A visitor gets Visitante and a null name gets Assinante. The row reads Logout
     * or Login to match, and the greeting is hidden for visitors.
     */
    public void setLogAction() {
        if (!((MavenFlipApp) getApplicationContext()).isAccessClear()) {
            LoginUser loginUser = App.getLoginUser();
            boolean loggedIn = (loginUser != null && loginUser.getLogged()) || (user.getEmail() != null);

            String oi = "";
            String nome = loggedIn ? (loginUser != null ? (loginUser.getNome() != null && !loginUser.getNome().isEmpty() ? loginUser.getNome() : loginUser.getUsername()) : user.getName())   : "Visitante";
            oi = getString(R.string.oi);
            oi += " ";
            oi += nome == null ? "Assinante" : nome;
            olaUsuario.setText(oi);
            userPic.setVisibility(View.GONE);
            String action = "Logout";
            if (loggedIn) {
                action = "Logout";
                itLogout.setText(action);
                olaUsuario.setVisibility(View.VISIBLE);
            } else {
                action = "Login";
                itLogout.setText(action);
                olaUsuario.setVisibility(View.INVISIBLE);
            }
            itLogout.setText(action);
            final String finalAction = action;
            // The click checks the login state again at tap time, since it may have changed after
            // the row was built. Logging out clears the session, the app's LoginUser and login
            // flag, and stores LOGIN as FALSE. Logging in opens a dialog: LoginDialogSplash when
            // urlNewLogin is set, LoginDialogNew when only loginWebservice is set, and
            // LoginDialogSplash otherwise. The logged action is the label captured when the row
            // was built.
            logContainer.setOnClickListener(view -> {
                LoginUser currentLoginUser = App.getLoginUser();
                boolean currentlyLoggedIn = (currentLoginUser != null && currentLoginUser.getLogged()) || (user.getEmail() != null);
                if (currentlyLoggedIn) {
                    session.logoutUser(this);
                    ((MavenFlipApp) getApplicationContext()).clearLoginUser();
                    ((MavenFlipApp) getApplicationContext()).isLogin = false;
                    App.getDatasourceReadonly().setConfig("LOGIN", "FALSE");
                    olaUsuario.setVisibility(View.INVISIBLE);
                    userPic.setVisibility(View.INVISIBLE);
                    itLogout.setText("Login");
                } else {
                    // Login dialogs are added through the framework FragmentManager with a layout
                    // id as their tag; onActivityResult finds the splash dialog by that same tag.
                    android.app.FragmentTransaction transactionFragment = getFragmentManager().beginTransaction();
                    String urlLogin = getResources().getString(R.string.loginWebservice);
                    if (!getResources().getString(R.string.urlNewLogin).isEmpty()) {
                        transactionFragment.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                    } else if (!urlLogin.isEmpty()){
                        transactionFragment.add(new LoginDialogNew(this,""), String.valueOf(R.layout.fragment_login_new));
                    } else
                        transactionFragment.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));


                    transactionFragment.commit();
                }
                if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this))
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"menu config","",finalAction.toLowerCase());
                else if(tracker != null) {tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("menu config")
                        .setAction(finalAction.toLowerCase())
                        .setLabel("")
                        .build());
                }
            });
        } else {
            // With clear access there is no login: the row is hidden and its text is replaced by
            // dots.
            logContainer.setVisibility(View.INVISIBLE);
            itLogout.setText("..............");
            olaUsuario.setVisibility(View.INVISIBLE);
            userPic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the new-stories banner. The count is printed with no decimals, the singular string is
     * used only for a count of 1 or less, and the text is appended directly after the number. For
     * 3.0 the banner reads 3 followed by the plural string. The banner then slides to a
     * translation of 50 pixels.
     */
    public void showNewsNotification(double count) {
        String text = getString(count > 1 ? R.string.novas_noticias : R.string.nova_noticia);
        String txtCount = String.format("%.0f", count);
        txtCount += text;
        newsNotification.setText(txtCount);

            newsNotification.animate()
                    .translationY(50)
                    .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Slides the banner up by 50 dp plus its own height, rounded up. Example: at density 2 with a
     * 40 px banner, ceil(100 + 40) = 140, so it moves to -140 px.
     */
    public void hideNewsNotification() {
        float height = (float) Math.ceil(50 * getResources().getDisplayMetrics().density + newsNotification.getHeight());
        newsNotification.animate()
                .translationY(-1 * height)
                .setInterpolator(new DecelerateInterpolator());

    }

    /**
     * Deletes the app's internal cache directory. Errors are logged and swallowed, and the
     * external cache is not touched.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            Log.d("cacheException", e.toString());
        }
    }

    /**
     * Depth-first delete: children go first, so each directory is empty when its own delete runs.
     * At the first failure it returns false and stops, leaving the remaining entries. It also
     * returns false for null or for a path that is neither a file nor a directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Shows the combined size of the internal and external cache directories. It runs on each
     * drawer open and close, and when the geolocation row is visible it also resyncs the GPS
     * switch.
     */
    private void initializeCache() {
        long size = 0;
        size += getDirSize(this.getCacheDir());
        size += getDirSize(this.getExternalCacheDir());
        TextView txt = this.findViewById(R.id.cachesize);
        txt.setText(readableFileSize(size));

        if (findViewById(R.id.geolocalizacao_container).getVisibility() == View.VISIBLE)
            initializeSwitchGPS(this);
    }


    /**
     * Syncs the location switch without firing its handler: the listener is removed before
     * setChecked and added back after. The switch shows off until GPS has been called once. After
     * that it shows the real permission if the app never asked, or the stored preference if it
     * did.
     */
    private void initializeSwitchGPS(final Activity activity) {

        SwitchCompat switchCompat = findViewById(R.id.geo_switch);
        switchCompat.setOnCheckedChangeListener(null);

        boolean value = false; // DEFAULT VALUE
        if (GPSUtil.GPSAlreadyCalled(this)) {
            value = GPSUtil.permissionHasNeverRequired(this) ? GPSUtil.hasGPSPermission(this) : GPSUtil.permissionGPSGet(this);
        }

        switchCompat.setChecked(value);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on stores the choice and asks for permission when it is
                // missing. Turning it off while Minha Região is selected clicks the home row, so
                // the feed leaves the location category.
                GPSUtil.permissionGPSSet(activity, b);
                Log.d("NewsActivity", "GPS Checked Changed =>" + b);
                if (b) {
                    if (!GPSUtil.hasGPSPermission(activity)) {
                        requestForSpecificPermission();
                    }
                } else {
                    DrawerItem dw = getSelectedItem();
                    if (dw != null && dw.getName().equalsIgnoreCase("minha região")) {
                        DrawerItemAdapter adapter = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter());
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            if (adapter.getItem(i).getId() == TAG_HOME) {
                                View view = drawerItemsRecycler.findViewHolderForAdapterPosition(i).itemView;
                                view.performClick();
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Formats bytes with 1024-based units, one optional decimal and the default locale's
     * separators. The unit index is the floor of log base 1024 of the size. For 1536 that log is
     * about 1.06, giving index 1, and 1536 / 1024 = 1.5, so the result is 1.5 kB. Sizes of zero or
     * less print 0 Bytes.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Recursive sum of file lengths. A null directory, or one whose listing fails, counts as 0,
     * and entries that are neither file nor directory are skipped.
     */
    public long getDirSize(File dir) {
        long size = 0;
        if (dir != null && dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (file != null) {
                    if (file.isDirectory()) {
                        size += getDirSize(file);
                    } else if (file.isFile()) {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Fetches predictions for the trimmed text and replaces the list's adapter with the response.
     * The click listener is attached again for each response so it reads the current adapter. A
     * tapped story opens only if canOpenNews allows it; then the feed loads it, the box is cleared
     * (which makes the watcher hide the list) and the search bar closes. The list is shown only
     * for a non-empty result.
     */
    public void callPredictions(CharSequence s) {

        MavenFlipApp.getService(0, this)
                .predictionResults(MavenFlipApp.API_KEY, s.toString().trim())
                .enqueue(new Callback<PredictionResponse>() {
                    @Override
                    public void onResponse(Response<PredictionResponse> response, Retrofit retrofit) {
                        if (response.body() != null) {
                            ArrayList<News> news = response.body().getNews();
                            final PredictionAdapter pAdapter = new PredictionAdapter(NewsActivity.this, news);

                            predictionRecycler.setAdapter(pAdapter);

                            ItemClickSupport.addTo(predictionRecycler)
                                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                                        @Override
                                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                            News n = null;
                                            if (pAdapter.getItemCount() > 0)
                                                n = pAdapter.getNews().get(position);
                                            if (canOpenNews(n)) {
                                                fragment.loadNews(n);
                                                etPesquisa.setText("");
                                                changeStateSearcher(false);
                                            }
                                        }
                                    });

                            predictionRecycler.setVisibility(news != null && news.size() > 0 ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed request shows the search error and empties the list.
                        Toast.makeText(NewsActivity.this, R.string.search_error, Toast.LENGTH_SHORT).show();
                        predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));
                    }
                });

    }

    /**
     * Decides from TIPO_BLOQUEIO whether a story may open. n opens everything. t needs a logged-in
     * session and otherwise shows the login dialog. e checks each story: paywalled ones
     * (bloqueioPaywall S) need a logged-in user of type ASSINANTE and otherwise show the subscribe
     * dialog, while other stories open. Any other value returns false with no dialog. Each allowed
     * open is logged as an Article open event carrying the story id and text.
     */
    public boolean canOpenNews(News news) {
        if (TIPO_BLOQUEIO.equalsIgnoreCase("n")) {
            Log.d("CLICKNEWS", "caiu em N");
            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this))
                FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"Article","ID: "+news.getId()+" - TITLE: "+news.toString(),"open");
            else
            if (tracker != null)
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Article")
                        .setAction("open")
                        .setLabel("ID: "+news.getId()+" - TITLE: "+news.toString())
                        .build());
            return true;
        }

        if (TIPO_BLOQUEIO.equalsIgnoreCase("t")) {
            Log.d("CLICKNEWS", "caiu em T");
            if (session.isLoggedIn()) {
                if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this))
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"Article","ID: "+news.getId()+" - TITLE: "+news.toString(),"open");
                else
                if (tracker != null)
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Article")
                            .setAction("open")
                            .setLabel("ID: "+news.getId()+" - TITLE: "+news.toString())
                            .build());
                return true;
            } else {
                buildDialog(R.string.must_login);
                return false;
            }
        }

        if (TIPO_BLOQUEIO.equalsIgnoreCase("e")) {

            if ("S".equalsIgnoreCase(news.getBloqueioPaywall())) {

                if (session.isLoggedIn()) {
                    if (session.getUserDetails().getType().equalsIgnoreCase("ASSINANTE")) {
                        if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this))
                            FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"Article","ID: "+news.getId()+" - TITLE: "+news.toString(),"open");
                        else
                        if (tracker != null)
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Article")
                                    .setAction("open")
                                    .setLabel("ID: "+news.getId()+" - TITLE: "+news.toString())
                                    .build());
                        return true;
                    } else {
                        buildDialog(R.string.must_subscribe);
                        return false;
                    }
                } else {
                    buildDialog(R.string.must_subscribe);
                    return false;
                }

            } else {
                if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this))
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"Article","ID: "+news.getId()+" - TITLE: "+news.toString(),"open");
                else if (tracker != null)
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Article")
                            .setAction("open")
                            .setLabel("ID: "+news.getId()+" - TITLE: "+news.toString())
                            .build());
                return true;
            }

        }

        return false;
    }

    /**
     * The argument is the message string id, and the title is always atencao. For must_login the
     * dialog offers Cancel and Login, and Login adds LoginDialogSplash. Any other message gets a
     * single OK that dismisses it.
     */
    public void buildDialog(int title) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(NewsActivity.this);
        builder.setTitle(R.string.atencao);
        builder.setMessage(title);
        DialogInterface.OnClickListener loginClick;
        if (title == R.string.must_login) {
            loginClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.app.FragmentTransaction transactionFragment = getFragmentManager().beginTransaction();
                    transactionFragment.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                    transactionFragment.commit();
                }
            };
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.login, loginClick);
        } else {
            loginClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            builder.setPositiveButton(R.string.ok, loginClick);

        }

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs a full search. The screen stays blocked until the response arrives. A null body is
     * routed into onFailure with the HTTP code, so both paths unblock the screen. On success the
     * box is cleared, the search bar closes, the stories are sorted by their natural order before
     * the feed shows them, and the feed's onPause is called afterwards.
     */
    public void callSearch(CharSequence s) {
        pLoader.blockScreen();
        if(FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this))
            FirebaseAnalyticsUtil.addEntry(NewsActivity.this,"action menu","conteúdo: "+s.toString(),"pesquisa");
        else
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("action menu")
                    .setAction("pesquisa")
                    .setLabel("conteúdo: "+s.toString())
                    .build());
        }
        MavenFlipApp.getService(0, this)
                .searchResults(MavenFlipApp.API_KEY, s.toString())
                .enqueue(new Callback<Content>() {
                    @Override
                    public void onResponse(Response<Content> response, Retrofit retrofit) {
                        if (response.body() != null) {
                            etPesquisa.setText("");
                            changeStateSearcher(false);
                            Collections.sort(response.body().getNews());
                            fragment.showSearchResults(response);
                            pLoader.unblockScreen();
                            fragment.onPause();
                        } else onFailure(new Throwable("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        pLoader.unblockScreen();
                        Toast.makeText(NewsActivity.this, R.string.search_error, Toast.LENGTH_SHORT).show();
                        predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));
                    }
                });
    }

    /**
     * When the splash login dialog is present it is handed each result first, found by the
     * layout-id tag used when it was added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash)) != null) {
            getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash)).onActivityResult(requestCode, resultCode, data);
        }
        // Voice results fill the search box with the first candidate and put the cursor at the
        // end.
        if (requestCode == INTENT_VOICE_SEARCH && resultCode == RESULT_OK) {
            if (null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (result != null && result.size() > 0) {
                    etPesquisa.setText(result.get(0));
                    etPesquisa.setSelection(etPesquisa.getText().length());
                }
            }
        } else if (requestCode == INTENT_YOUTUBE_PLAYER) {
            // Back from the video player, the feed reloads only when it has no adapter.
            if (fragment.getAdapter() == null) {
                fragment.onRefresh();
            }
        } else if (requestCode == INTENT_SELECT_IMAGE && data != null) {

            // The picked image shows at once through Glide. It is then decoded, recompressed as
            // JPEG at quality 100 and Base64-encoded for upload with the session token.
            // Base64.DEFAULT inserts line breaks into the encoded text.
            Glide.with(this)
                    .load(data.getData())
                    .placeholder(R.drawable.user_placeholder)
                    .centerCrop()
                    .into(userPic);

            Bitmap bitmap = null;
            // try-with-resources closes the stream. If the URI cannot be read, bitmap stays null
            // and the toast below reports it.
            try (InputStream entrada = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(entrada);
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] imagem = bos.toByteArray();
                String encodedImage = Base64.encodeToString(imagem, Base64.DEFAULT);

                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                MavenFlipApp.getService(0, this)
                        .uploadImage(MavenFlipApp.API_KEY, session.getUserDetails().getToken(), encodedImage, "image.jpg")
                        .enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Response<Object> response, Retrofit retrofit) {
                                // The body arrives as a parsed map, and its toString is searched
                                // for url=. The text after the first url= loses its last
                                // character. For a body printed as {url=A}, the split gives A} and
                                // the trim gives A, which becomes the avatar. Otherwise a message
                                // key, if present, is shown as a toast.
                                if (response.body() != null) {
                                    String url;

                                    if (response.body().toString().contains("url=")) {
                                        url = response.body().toString().split("url=")[1];
                                        url = url.substring(0, url.length() - 1);
                                        session.getUserDetails().setAvatar(url);
                                    } else {
                                        if (((LinkedTreeMap) response.body()).containsKey("message")) {
                                            Toast.makeText(getApplicationContext(), ((LinkedTreeMap) response.body()).get("message").toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                t.printStackTrace();
                            }
                        });
            } else {
                Toast.makeText(this, "Houve um erro ao carregar a imagem. Por favor, tente novamente.", Toast.LENGTH_LONG).show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the drawer. The field list gets the fixed entries in this order: favorites when its
     * string is non-empty, the digital edition when isv3, and home unless hideHome. Served items
     * with appVertical S are appended after them. A favorites selection returns early without
     * touching the tag strip.
     */
    private void setItemsToAdapter(List<DrawerItem> items) {
        drawerItems = new ArrayList<>();
        if (!TextUtils.isEmpty(getString(R.string.favoritos))) {
            drawerItems.add(new DrawerItem(TAG_FAV, getString(R.string.favoritos)));
        }
        if (isv3()) {
            drawerItems.add(new DrawerItem(TAG_EDICAO, getString(R.string.edicao_digital)));
        }
        if (!getResources().getBoolean(R.bool.hideHome)) {
            drawerItems.add(new DrawerItem(TAG_HOME, getString(R.string.home)));
        }
        // This local list shadows the field. The field keeps the fixed entries and the adapter is
        // built over it, while this list carries the served items to addAll.
        ArrayList<DrawerItem> drawerItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAppVertical() != null && items.get(i).getAppVertical().equals("S"))
                drawerItems.add(items.get(i));
        }

        // Example: a restored selectedId of 5 starts the highlight at 5, while home (0) or 1
        // starts it at 1. setSelectedById sends 1 to the tag strips as TAG_HOME.
        adapter = new DrawerItemAdapter(this, this.drawerItems, selectedId > 1 ? selectedId : 1);
        int j = adapter.getItemSelectedId();
        adapter.setItemSelectedId(j);
        adapter.addAll(drawerItems);
        adapter.notifyDataSetChanged();
        // Exceptions here, for example when setToolbar has not yet assigned the recycler, are
        // logged and the rest of the sync is skipped.
        try {
            drawerItemsRecycler.setAdapter(adapter);
            if (isFavSelected()) {
                setSelectedById(TAG_FAV);
                return;
            } else {
                setSelectedById(selectedId);
            }
            // In newspaper mode the tag strip gets the same selection, so both lists highlight one
            // category.
            if(getApp().isNewspaper()){
                fragmentTagsNews.getAdapter().setItemSelectedId(selectedId);
                fragmentTagsNews.selectedId = selectedId;
                fragmentTagsNews.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();//
        }
    }

    /**
     * Opens or closes the search bar. The slide and fade animations run only when the bar's
     * visibility actually changes, so a repeated call with the same value just reapplies the end
     * state. While search is open, the drawer icon becomes a back arrow that closes it. Closing
     * hides the keyboard and restores the drawer indicator. setToolbar has to have built
     * drawerToggle first.
     */
    public void changeStateSearcher(boolean activate) {
        if ((activate && pesquisador.getVisibility() == View.GONE) || (!activate && pesquisador.getVisibility() == View.VISIBLE)) {
            int animMover = activate ? R.anim.slide_in_right : R.anim.slide_out_right;
            int animFade = !activate ? android.R.anim.fade_in : android.R.anim.fade_out;
            pesquisador.setAnimation(AnimationUtils.loadAnimation(this, animMover));

            logo.setAnimation(AnimationUtils.loadAnimation(this, animFade));
            space.setAnimation(AnimationUtils.loadAnimation(this, animFade));
            space2.setAnimation(AnimationUtils.loadAnimation(this, animFade));
            pesquisar.setAnimation(AnimationUtils.loadAnimation(this, animFade));
        }

        if (activate) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeStateSearcher(false);
                }
            });
        } else {
            try {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //Aqui ele tem que mandar a view atual
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            drawerToggle.setToolbarNavigationClickListener(null);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
        // setHomeAsUpIndicator with a resource id brings in the icon without the toolbar tint, so
        // colorizeToolbar runs again right after.
        getSupportActionBar().setHomeAsUpIndicator(activate ? R.drawable.ic_back : R.drawable.ic_menu_home);
        colorizeToolbar(toolbar, getResources().getColor(R.color.icons_color));
        // Predictions show only while search is open and the current adapter has items.
        predictionRecycler.setVisibility(activate && predictionRecycler.getAdapter().getItemCount() > 0 ? View.VISIBLE : View.GONE);
        pesquisar.setVisibility(activate ? View.GONE : View.VISIBLE);
        pesquisador.setVisibility(activate ? View.VISIBLE : View.GONE);
        logo.setVisibility(activate ? View.GONE : View.VISIBLE);
        space.setVisibility(activate ? View.GONE : View.VISIBLE);
        space2.setVisibility(activate ? View.GONE : View.VISIBLE);
        // dim is made visible before it fades in and is set GONE only when the fade-out ends.
        // onBackPressed reads its visibility to tell whether search is open.
        if (activate)
            dim.setVisibility(View.VISIBLE);

        dim.animate()
                .alpha(activate ? 1 : 0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!activate)
                            dim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        // While search is open, a tap on the dimmed area closes it. When closed, dim takes no
        // clicks.
        dim.setClickable(activate);
        if (activate)
            dim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStateSearcher(false);
                }
            });
        else
            dim.setOnClickListener(null);

        // Focuses the box and forces the keyboard up.
        if (activate) {
            etPesquisa.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(etPesquisa, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Saves what onCreate needs to restore without the network: selectedId, the highlighted drawer
     * id, and the drawer's full item list read from the recycler's adapter. Radio state is saved
     * only when the app holds a radio list, and isExpanded is read from the layout at save time.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedId", selectedId);
        outState.putInt("itemSelectedId", adapter.getItemSelectedId());
        outState.putSerializable("drawerItems", (Serializable) ((DrawerItemAdapter) drawerItemsRecycler.getAdapter()).getAll());
        //para salvar estado da accordion
        if (getApp().hasRadio()) {
            if (((MavenFlipApp) getApplicationContext()).getRadios() != null) {
                radios = ((MavenFlipApp) getApplicationContext()).getRadios();
                outState.putSerializable("radios", radios);
                outState.putBoolean("isPlaying", isplaying);
                outState.putBoolean("isExpanded", radio_layout.isExpanded());
                outState.putBoolean("isLoading", isLoading);

            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Installs the toolbar with the given back icon tinted in icons_color. Unless hideDrawerToggle
     * is set, it creates drawerToggle, binds drawerItemsRecycler to the adapter and installs the
     * drawer click handling. With hideDrawerToggle the drawer is locked closed and drawerToggle
     * keeps its previous value.
     */
    public void setToolbar(int backIconId, boolean showTitle, boolean hideDrawerToggle) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
        Drawable drawable = getResources().getDrawable(backIconId);
        drawable.setColorFilter(getResources().getColor(R.color.icons_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (!hideDrawerToggle) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                // Opening or closing the drawer refreshes the cache size and the GPS switch, and
                // rebuilds the options menu.
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    initializeCache();
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    initializeCache();
                    invalidateOptionsMenu();
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerItemsRecycler = drawerLayout.findViewById(R.id.news_drawer);
            drawerItemsRecycler.setAdapter(adapter);

            drawerItemsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            ItemClickSupport.addTo(drawerItemsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // Each tap is routed by entry: Minha Região by name without case; the digital
                    // edition, favorites and home by exact string match; then served items by page
                    // URL and type.
                    final DrawerItem item = adapter.getItem(position);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    final Activity activity = NewsActivity.this;
                    // Minha Região needs both location permissions and a GPS source first. Only
                    // newspaper mode goes on to open it. There, if the user was asked before and
                    // turned the preference off, a dialog explains this and nothing opens.
                    if (item.getName().equalsIgnoreCase("minha região")) {
                        if (!checkGLpermissions()) {
                            requestForSpecificPermission();
                            return;
                        }
                        // gpsSupport reads whether the location source reports GPS as available.
                        // Without it a short toast asks for GPS and the tap ends.
                        boolean gpsSupport = getApp().getGPSsmart().location().state().isGpsAvailable();
                        if (!gpsSupport) {
                            Toast.makeText(getBaseContext(), getString(R.string.gps_req), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (getApp().isNewspaper()) {
                            boolean neverAsked = GPSUtil.permissionHasNeverRequired(activity);
                            if (!neverAsked) {
                                boolean allowed = GPSUtil.permissionGPSGet(activity);
                                if (!allowed) {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gps_permission)
                                            .setMessage(R.string.gps_manually_disabled)
                                            .setPositiveButton("Ok", null)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                    return;
                                }
                            }
                            //Tag Behavior (on top slider)
                            selectPosition(item.getId());
                            openMinhaRegiao(item);
                        }

                    } else {
                        // The digital edition opens NewsStandActivity. setSelectedById(TAG_EDICAO)
                        // keeps the current category highlighted, so returning shows the same
                        // selection.
                        if (item.getName().equals(getString(R.string.edicao_digital))) {
                            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                                FirebaseAnalyticsUtil.addEntry(activity,"category button","","Edição Digital");
                            else if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("category button")
                                        .setAction("Edição Digital")
                                        .setLabel("")
                                        .build());
                            }
                            setSelectedById(TAG_EDICAO);
                            Intent intent = new Intent(NewsActivity.this, NewsStandActivity.class);
                            startActivity(intent);
                        } else if (item.getName().equals(getString(R.string.favoritos))) {
                            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                                FirebaseAnalyticsUtil.addEntry(activity,"category button","User: "+user.getName(),"Favoritos");
                            else if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("category button")
                                        .setAction("Favoritos")
                                        .setLabel("")
                                        .build());
                            }
                            // Favorites: the feed gets TAG_FAV as its tag and the drawer
                            // highlights it.
                            setSelectedById(TAG_FAV);
                            selectedId = TAG_FAV;
                            fragment.setTag(item.getId());
                            adapter.setItemSelectedId(TAG_FAV);
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        } else if (item.getName().equals(getString(R.string.home))) {
                            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                                FirebaseAnalyticsUtil.addEntry(activity,"category button","User: "+user.getName(),"Home");
                            else if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("category button")
                                        .setAction("Home")
                                        .setLabel("")
                                        .build());
                            }
                            // Home: the tag strip for the current mode is set to TAG_HOME, the
                            // page count resets and the feed switches to home. When offline,
                            // onRefresh is called directly.
                            if (fragmentTags != null || fragmentTagsNews != null) {
                                if(!getApp().isNewspaper())
                                    fragmentTags.setTagAsSelected(TAG_HOME);
                                else if(getApp().isNewspaper()) {
                                    fragmentTagsNews.setTagAsSelected(TAG_HOME);
                                    fragmentTagsNews.getAdapter().setItemSelectedId(TAG_HOME);
                                    fragmentTagsNews.selectedId = TAG_HOME;
                                    fragmentTagsNews.getAdapter().notifyDataSetChanged();
                                }
                            }
                            selectedId = TAG_HOME;
                            setSelectedById(TAG_HOME);
                            fragment.setPagesLoaded(0);
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            fragment.setHome();
                            if (!NewsActivity.this.isOnline()) {
                                fragment.onRefresh();
                            }
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        } else {
                            // A served item with a page URL and a type other than W opens in
                            // WebViewActivity. The fragment transaction carries only animations
                            // and a back-stack entry named news. The drawer stays locked closed
                            // until onResume unlocks it.
                            if (item.getPageUrl() != null && !item.getPageUrl().equals("") && !item.getType().equalsIgnoreCase("W")) {
                                if (fragmentTags != null || fragmentTagsNews != null) {
                                    if(!getApp().isNewspaper())
                                    fragmentTags.setTagAsSelected(item.getId());
                                    else if(getApp().isNewspaper()) {
                                        selectPosition(item.getId());
                                    }
                                }
                                if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                                    FirebaseAnalyticsUtil.addEntry(activity,"category button","sites e links (carregado do serviço)","ID: "+item.getId()+" - NAME: "+item.getName());
                                else if (tracker != null) {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("category button")
                                            .setAction("ID: "+item.getId()+" - NAME: "+item.getName())
                                            .setLabel("sites e links (carregado do serviço)")
                                            .build());
                                }

                                FragmentTransaction transactionFragment = getSupportFragmentManager().beginTransaction();
                                try {
                                    transactionFragment.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                transactionFragment.addToBackStack("news");
                                transactionFragment.commit();
                                String url = item.getPageUrl();
                                drawerLayout.removeDrawerListener(drawerToggle);
                                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                                intent.putExtra("url", url);
                                if (user != null) {
                                    intent.putExtra("access-token", user.getToken());
                                    intent.putExtra("access-name", user.getName());
                                }
                                startActivity(intent);
                            } else {
                                // This branch is reached with no page URL, or with type W. W
                                // entries go to openProtocolMenu. A entries do nothing beyond
                                // closing the drawer. Any other entry becomes the feed's category,
                                // with the page count reset.
                                if (!item.getType().equals("A")) {
                                    if (item.getType().equals("W")) {
                                        if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                                            FirebaseAnalyticsUtil.addEntry(activity,"category button","menu carregado do serviço","ID: "+item.getId()+" - NAME: "+item.getName());
                                        else if (tracker != null) {
                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("category button")
                                                    .setAction("ID: "+item.getId()+" - NAME: "+item.getName())
                                                    .setLabel("menu carregado do serviço")
                                                    .build());
                                        }

                                            openProtocolMenu(item);
                                        return;
                                    }
                                    if(getApp().isNewspaper())
                                selectPosition(item.getId());
                                    setSelectedById(item.getId());
                                    if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                                        FirebaseAnalyticsUtil.addEntry(activity,"category button","menu carregado do serviço","ID: "+item.getId()+" - NAME: "+item.getName());
                                    else if (tracker != null) {
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("category button")
                                                .setAction("ID: "+item.getId()+" - NAME: "+item.getName())
                                                .setLabel("menu carregado do serviço")
                                                .build());
                                    }

                                    fragment.setPagesLoaded(0);
                                    drawerLayout.closeDrawer(Gravity.LEFT);
                                    fragment.setTag(item.getId());
                                    selectedId = item.getId();
                                    if (!NewsActivity.this.isOnline()) {
                                        fragment.onRefresh();
                                    }
                                }
                            }
                        }
                    }
                }
            });

        } else {
            // Without a toggle, the drawer listener is removed and the drawer is locked closed.
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Selects by name. The first drawer entry whose name matches without case becomes selectedId.
     * It is highlighted in the drawer and in the newspaper tag strip, and it becomes the feed's
     * tag with the page count reset. Nothing happens when no name matches, and fragmentTagsNews
     * must exist.
     */
    public void selectPosition(String name) {
        for (int i = 0; (drawerItemsRecycler.getAdapter().getItemCount() > i); i++) {
            DrawerItemAdapter aux = (DrawerItemAdapter) drawerItemsRecycler.getAdapter();
            if (aux.getItem(i).getName().equalsIgnoreCase(name)) {
                int id = aux.getItem(i).getId();
                selectedId = id;
                fragmentTagsNews.getAdapter().setItemSelectedId(id);
                fragmentTagsNews.selectedId = id;
                fragmentTagsNews.getAdapter().notifyDataSetChanged();
                setSelectedById(id);
                fragment.setTag(id);
                fragment.setPagesLoaded(0);
                return;
            }
        }
    }

    /**
     * Highlights an id in the newspaper tag strip only. The scan keeps the last position with that
     * id and falls back to position 0 when none matches. setTagAsSelected gets the position while
     * the adapter gets the id. Neither selectedId nor the feed changes.
     */
    public void selectPosition(int id) {
        DrawerItemAdapter aux = (DrawerItemAdapter) drawerItemsRecycler.getAdapter();
        int index = 0;
        for (int i = 0; (aux.getItemCount() > i); i++) {
            if (aux.getItem(i).getId() == id)
                index = i;
        }
        fragmentTagsNews.setTagAsSelected(index);
        fragmentTagsNews.getAdapter().setItemSelectedId(id);
        fragmentTagsNews.selectedId = id;
        fragmentTagsNews.getAdapter().notifyDataSetChanged();
    }

    /**
     * True when an active network is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Picks the tracker id. The GoogleAnalyticsApp label wins, taking the last such label if there
     * are several; the GA string resource comes next. The result is fail when both are empty.
     */
    public String getGA() {
        String idTracker = getString(R.string.GA);
        String idTrackerLabel = "";
        List<Labels> labels = datasource.getAllLabels();
        for (Labels lb : labels) {
            if (lb.getName().equalsIgnoreCase("GoogleAnalyticsApp")) {
                idTrackerLabel = lb.getValue();
            }
        }
        if (!idTrackerLabel.equalsIgnoreCase(""))
            return idTrackerLabel;
        else if (idTrackerLabel.equalsIgnoreCase("") && !idTracker.equalsIgnoreCase(""))
            return idTracker;
        else return "fail";
    }

    /**
     * Shows a centered seek bar for text size, starting at the stored font_multiplier, or at 0
     * when that is empty. Each move applies 1 + progress / 10 at once, so progress 5 gives 1.5.
     * The value is stored only when the finger lifts. The transparent background together with
     * outside touch lets a tap outside close the popup.
     */
    public void openFontSizePopup(final View anchorView) {
        View popup = getLayoutInflater().inflate(R.layout.popup_font, null);
        SeekBarCompat seekBar = popup.findViewById(R.id.seek_bar);
        final int multiplier = Integer.parseInt(!this.datasource.getConfig("font_multiplier").equals("") ? this.datasource.getConfig("font_multiplier") : "0");
        seekBar.setProgress(multiplier);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) MavenFlipApp.setTextSizeMultiplier(1);
                else MavenFlipApp.setTextSizeMultiplier(1 + ((float) progress) / 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                datasource.setConfig("font_multiplier", String.valueOf(seekBar.getProgress()));
            }
        });
        final PopupWindow window = new PopupWindow(
                popup,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(colorDrawable);
        window.setOutsideTouchable(true);
        window.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * Highlights a category in the drawer and the tag strip. TAG_EDICAO is replaced by the current
     * selectedId, so the edition itself does not stay highlighted: with selectedId 12,
     * setSelectedById(TAG_EDICAO) highlights 12. The id 653 also opens NewsStandActivity and then
     * highlights home. Any search results in the feed are cleared. For the tag strips, an id of 1
     * is sent as TAG_HOME.
     */
    public void setSelectedById(int id) {
        if (id == TAG_EDICAO) {
            id = selectedId;
        } else if (id == TAG_HOME) {
            id = TAG_HOME;
        }

        if (id == 653) {
            setSelectedById(TAG_EDICAO);
            Intent intent = new Intent(this, NewsStandActivity.class);
            startActivity(intent);
            id = TAG_HOME;
        }
        adapter.setItemSelectedId(id);
        if (fragment.hasSearchResults()) {
            fragment.removeSearchResults();
            fragment.cleanAdapter();
        }
        if (fragmentTags != null || fragmentTagsNews != null) {

            id = id != 1 ? id : TAG_HOME;
            if (!getApp().isNewspaper()) {
                getTagAdapter().setItemSelectedId(id);
                getTagAdapter().notifyDataSetChanged();
            } else {
                getTagAdapterNews().setItemSelectedId(id);
                getTagAdapterNews().notifyDataSetChanged();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setPagesLoaded(int pages) {
        fragment.setPagesLoaded(pages);
    }

    /**
     * Reattaches the drawer listener and unlocks the drawer, undoing the lock set when a page URL
     * was opened, then refreshes the login row.
     */
    @Override
    protected void onResume() {
        {
            drawerLayout.setDrawerListener(drawerToggle);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        setLogAction();
        super.onResume();
    }

    /**
     * Back closes the drawer first, then an open search. Otherwise the name of the top back-stack
     * entry is used as a fragment tag. For a WebViewFragment, a false goBack pops the stack and a
     * true one finishes the activity. Any other fragment, or an empty stack, finishes the
     * activity, and super is not called.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (dim.getVisibility() == View.VISIBLE) {
            changeStateSearcher(false);
        } else {
            FragmentManager fm = this.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                String tag = fm.getBackStackEntryAt(count - 1).getName();
                Fragment f = fm.findFragmentByTag(tag);
                if (f instanceof WebViewFragment) {
                    if (!((WebViewFragment) f).goBack())
                        fm.popBackStackImmediate();
                    else finish();
                } else finish();
            } else finish();
        }
    }

    /**
     * Sets selectedId and the feed's tag without touching the drawer or tag highlights.
     */
    public void setTag(int tag) {
        selectedId = tag;
        fragment.setTag(tag);
    }

    /**
     * Reloads the menu. The body goes to whichever tag strip exists. The items are written to the
     * Repository and the drawer is rebuilt, or a toast says there are no categories. If the
     * newspaper strip has a Minha Região entry, the geolocation row appears and the auto-open
     * timer starts. A failed call rebuilds the drawer from the stored items.
     */
    public void refreshTagItems() {
        MavenFlipApp.getService(0, this)
                .menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug))
                .enqueue(new Callback<List<DrawerItem>>() {
                    @Override
                    public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
                        if (fragmentTags != null || fragmentTagsNews != null) {
                            if (!getApp().isNewspaper()) {
                                fragmentTags.refreshTagItems(response.body());
                            } else {
                                fragmentTagsNews.refreshTagItems(response.body());
                            }
                        }
                        try {
                            if (response.body() != null) {
                                for (DrawerItem item : response.body()) {
                                    datasource.createdrawerItem(item);
                                }

                                setItemsToAdapter(response.body());
                            } else {
                                Toast.makeText(NewsActivity.this, R.string.sem_categorias, Toast.LENGTH_SHORT).show();
                            }
                            DrawerItem minhaRegiao = fragmentTagsNews.getItemMinhaRegiao();
                            if (minhaRegiao != null) {
                                ViewGroup list = findViewById(R.id.geolocalizacao_container);
                                list.setVisibility(View.VISIBLE);
                                verificaTimerGPS(minhaRegiao);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();//
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        setItemsToAdapter(datasource.getAllDrawerItems());
                    }
                });
    }

    /**
     * Tints the drawables of the toolbar's direct ImageButton children, such as the navigation
     * button. Nested views are not reached.
     */
    public static void colorizeToolbar(Toolbar toolbar, int toolBarIconsColor) {
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(toolBarIconsColor, PorterDuff.Mode.SRC_ATOP);
        for (int i = 0; i < toolbar.getChildCount(); ++i)

        {
            final View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).getDrawable().setColorFilter(colorFilter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the stop to Google Analytics whether or not Firebase is in use.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushGCMUtil.unregisterListener(this);
    }

    /**
     * Opens a URL left by a push notification once: the app-level field is cleared before the web
     * view starts, so a later call finds it empty. openUrlFromPush must not be null. The log only
     * records whether a token is present.
     */
    @Override
    public void tratarOpenPush() {

        MavenFlipApp appH = (MavenFlipApp) getApplicationContext();

        if (!appH.openUrlFromPush.isEmpty()) {
            String openUrl = appH.openUrlFromPush;
            appH.openUrlFromPush = "";
            Log.d("maven", "NewsActivity - openUrl " + openUrl + " - USER " + user);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", openUrl);
            if (user != null) {
                Log.d("maven", "NewsActivity - access_token " + (user.getToken() != null ? "presente" : "ausente"));
                intent.putExtra("access-token", user.getToken());
                intent.putExtra("access-name", user.getName());
            }
            startActivity(intent);

        }
    }

    /**
     * Swaps the play icon for the spinner. isLoading is saved across recreates.
     */
    public void showloader() {
        isLoading = true;
        this.icon_play.setVisibility(View.GONE);
        this.progress_radio.setVisibility(View.VISIBLE);
    }

    public void stoploader() {
        isLoading = false;
        this.icon_play.setVisibility(View.VISIBLE);
        this.progress_radio.setVisibility(View.GONE);
    }

    /**
     * Resets the player after a failed start: not playing, play icon shown, no spinner, list
     * visible, and the panel rebuilt through populateRadio.
     */
    public void stoploaderfail() {
        isLoading = false;
        populateRadio();
        isplaying = false;
        this.icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        radio_layout.setVisibility(View.VISIBLE);
        this.icon_play.setVisibility(View.VISIBLE);
        this.progress_radio.setVisibility(View.GONE);
    }

    /**
     * Returns the first radio marked selected, or the first radio when none is. The adapter must
     * not be empty.
     */
    private Radio getRadioSelecionada() {
        for (int i = 0; i < radioAdapter.getItemCount(); i++) {
            if (radioAdapter.getItem(i).isSelected())
                return radioAdapter.getItem(i);
        }
        return radioAdapter.getItem(0);
    }

    /**
     * The arrow points down while the list is expanded and up while it is collapsed. Callers run
     * this after changing the state.
     */
    public void arrowtoggle() {
        arrow_toggle.setImageDrawable(radio_layout.isExpanded() ? getResources().getDrawable(R.drawable.arrow_down) : getResources().getDrawable(R.drawable.arrow_up));
    }

    /**
     * Fetches radios and stores them in the field and in the app. The adapter is created only
     * once: the first radio is selected and sent to the player, and with three or fewer radios the
     * list wraps its content. A null body goes to onFailure, which hides the radio row.
     */
    public void retrieveRadios() {
        Activity activity = this;
        MavenFlipApp.getService(0, this).getRadios(MavenFlipApp.API_KEY).enqueue(new Callback<ArrayList<Radio>>() {
            @Override
            public void onResponse(Response<ArrayList<Radio>> response, Retrofit retrofit) {
                if (response.body() != null) {
                    radios = response.body();
                    getApp().setRadios(radios);
                    if (radioAdapter == null) {
                        radioAdapter = new RadioAdapter(NewsActivity.this, radios);
                        if (radios.size() > 0) {
                            radioAdapter.getItem(0).setSelected(true);
                            // With two or more radios the label is the selected string, a space
                            // and the radio's name; with a single radio it is just the name.
                            String name = radios.size() > 1 ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(0).getName() : radioAdapter.getItem(0).getName();
                            tv_radio.setText(name);
                            getApp().setPlayerUrl(0);
                            if (radios.size() <= 3) {
                                ViewGroup.LayoutParams lp = radio_layout.getLayoutParams();
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                radio_layout.setLayoutParams(lp);
                            }
                        }
                        // Picking a different radio stops playback first. Then only the tapped
                        // radio stays selected, the label and the player URL follow it, and the
                        // arrow is clicked to toggle the list.
                        radioAdapter.setClickListener(new RadioAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                stoploader();
                                if (!radioAdapter.getItem(position).isSelected()) {
                                    isplaying = false;
                                    icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                    getApp().pause();
                                }
                                for (int i = 0; i < radioAdapter.getItemCount(); i++) {
                                    radioAdapter.getItem(i).setSelected(false);
                                }
                                radioAdapter.getItem(position).setSelected(true);
                                radioAdapter.notifyDataSetChanged();
                                String name = radios.size() > 1 ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(position).getName() : radioAdapter.getItem(position).getName();
                                tv_radio.setText(name);

                                if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                                    FirebaseAnalyticsUtil.addEntry(activity,"radio_selected","","selected "+radioAdapter.getItem(position).getName());
                                else if (tracker != null) {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("radio_selected")
                                            .setAction("selected "+radioAdapter.getItem(position).getName())
                                            .setLabel("")
                                            .build());
                                }
                                getApp().setPlayerUrl(position);
                                arrow_toggle.performClick();
                            }
                        });
                    }
                    recyclerRadio.setAdapter(radioAdapter);
                    // The event is logged before isplaying flips, so it records pause when
                    // playback was on. Starting playback shows the spinner until stoploader is
                    // called; getApp().playPause() does the actual switch.
                    icon_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                                FirebaseAnalyticsUtil.addEntry(activity,"radio",getRadioSelecionada().getName(),isplaying?"pause ":"play");
                            else if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("radio")
                                        .setAction(isplaying?"pause ":"play")
                                        .setLabel(getRadioSelecionada().getName())
                                        .build());
                            }
                            isplaying = !isplaying;
                            try {
                                icon_play.setImageDrawable(getResources().getDrawable(isplaying ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));
                                if (isplaying) {
                                    showloader();
                                }
                                getApp().playPause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    if (radios == null || radios.isEmpty()) {
                        radiotoggle.setVisibility(View.GONE);
                    } else {
                        radiotoggle.setVisibility(View.VISIBLE);
                    }
                } else {
                    onFailure(new Throwable("sem rádios"));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                radiotoggle.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the radio panel from saved data after a recreate: the expansion and arrow, the
     * loader as isLoading says, the label from the selected radio, and click handlers that behave
     * like those in retrieveRadios. The setSelected call in the loop writes back the value it
     * reads.
     */
    public void populateRadio() {
        radio_layout.setExpanded(isExpanded);
        arrowtoggle();
        if (radioAdapter == null) {
            radioAdapter = new RadioAdapter(NewsActivity.this, radios);
        }
        if (isLoading) {
            showloader();
        } else {
            stoploader();
        }
        for (int i = 0; i < radioAdapter.getItemCount(); i++) {
            radioAdapter.getItem(i).setSelected(radioAdapter.getItem(i).isSelected());
            if (radioAdapter.getItem(i).isSelected()) {
                String name = radios.size() > 1 ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(i).getName() : radioAdapter.getItem(i).getName();
                tv_radio.setText(name);
                if (radios.size() <= 3) {
                    ViewGroup.LayoutParams lp = radio_layout.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    radio_layout.setLayoutParams(lp);
                }
            }
        }
        Activity activity = this;
        radioAdapter.setClickListener(new RadioAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                stoploader();
                if (!radioAdapter.getItem(position).isSelected()) {
                    isplaying = false;
                    icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    getApp().pause();
                }
                for (int i = 0; i < radioAdapter.getItemCount(); i++) {
                    radioAdapter.getItem(i).setSelected(false);
                }
                radioAdapter.getItem(position).setSelected(true);
                radioAdapter.notifyDataSetChanged();
                String name = radios.size() > 1 ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(position).getName() : radioAdapter.getItem(position).getName();
                tv_radio.setText(name);
                if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                    FirebaseAnalyticsUtil.addEntry(activity,"radio",radioAdapter.getItem(position).getName(),"radio_selected");
                else if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("radio")
                            .setAction("radio_selected")
                            .setLabel(radioAdapter.getItem(position).getName())
                            .build());
                }
                getApp().setPlayerUrl(position);
                arrow_toggle.performClick();
            }
        });
        recyclerRadio.setAdapter(radioAdapter);
        // The play icon reflects the isplaying value restored from the Bundle.
        icon_play.setImageDrawable(getResources().getDrawable(isplaying ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));
        icon_play.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                try {
                    if(FirebaseAnalyticsUtil.useFirebaseAnalytics(activity))
                        FirebaseAnalyticsUtil.addEntry(activity,"radio",getRadioSelecionada().getName(),isplaying?"pause ":"play");
                    else if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("radio")
                                .setAction(isplaying?"pause ":"play")
                                .setLabel(getRadioSelecionada().getName())
                                .build());
                    }
                    isplaying = !isplaying;
                    icon_play.setImageDrawable(getResources().getDrawable(isplaying ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));
                    if (isplaying) {
                        showloader();
                    }
                    getApp().playPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the Minha Região category. The provider's last location is copied into the app first;
     * when there is no fix yet, the exception is logged and the older coordinates stay. Without
     * GPS or with a zero coordinate, a toast asks for GPS. The category itself opens only when
     * permissions are also granted.
     */
    public void openMinhaRegiao(DrawerItem item) {
        //Controle da Minha Região
        //Verifica se o GPS está habilitado e se as coodernadas foram buscadas
        //Caso falte alguns dos requisitos não chama a view de minha região
        try {
            Location lastLocation = getApp().getGPSsmart().location().getLastLocation();
            getApp().setLatitude(lastLocation.getLatitude());
            getApp().setLongitude(lastLocation.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();//
        }
        if(FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
            FirebaseAnalyticsUtil.addEntry(this, "category button", "menu carregado do serviço", "ID: " + item.getId() + " - NAME: " + item.getName());
        } else {
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("category button")
                        .setAction("ID: " + item.getId() + " - NAME: " + item.getName())
                        .setLabel("menu carregado do serviço")
                        .build());
            }
        }
        if (getApp().hasGps() && getApp().getLatitude() != 0d && getApp().getLongitude() != 0d && getApp().getLatitude() != null && getApp().getLongitude() != null) {
            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(this))
                FirebaseAnalyticsUtil.addEntry(this,"category button","","Minha Região");
            else if (tracker !=null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("category button")
                        .setAction("Minha Região")
                        .setLabel("")
                        .build());
            }

            if (getApp().hasGps() && checkGLpermissions()) {
                if ((fragmentTags != null || fragmentTagsNews != null) && !getApp().isNewspaper()) {
                    fragmentTags.setTagAsSelected(item.getId());
                }
                setSelectedById(item.getId());
                selectedId = item.getId();
                fragment.setPagesLoaded(0);
                fragment.setMinhaRegiao();
                if (!isOnline()) {
                    fragment.onRefresh();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.gps_req), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The first call on this instance returns true. Later calls return whether Android advises
     * showing a rationale for fine or coarse location.
     */
    public boolean showRequest() {
        if (first == 0) {
            first = 1;
            return true;
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Opens this app's page in the system settings, where permissions can be changed by hand.
     */
    public void openPermissions() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }

    /**
     * Counter for showRequest; it is 0 until the first call.
     */
    private int first = 0;

    /**
     * Explains location use in a dialog and asks for both location permissions, with request code
     * 1, when the dialog is dismissed. The single button only dismisses when a rationale is
     * advised or on the first call; otherwise it opens the settings page. Either way the dismiss
     * listener triggers the system request. The message inserts the app_name string taken from
     * another module's R class.
     */
    public void requestForSpecificPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = builder.create();
        alert.setIcon(this.getBaseContext().getResources().getDrawable(R.drawable.ic_launcher));
        alert.setTitle(getString(R.string.gps_hi));
        alert.setMessage(String.format(getString(R.string.gps_why), getString(com.onesignal.R.string.app_name)));
        final Boolean showRationale = showRequest();
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, showRationale ? getString(R.string.gps_ok) : getString(R.string.gps_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showRationale) {
                    dialog.dismiss();
                } else {
                    openPermissions();
                }
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ActivityCompat.requestPermissions(NewsActivity.this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        });
        alert.show();
    }

    /**
     * Both fine and coarse location must be granted.
     */
    public boolean checkGLpermissions() {
        int finePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.
                ACCESS_COARSE_LOCATION);
        return coarsePermissionState == PackageManager.PERMISSION_GRANTED &&
                finePermissionState == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 9001 goes to HandsUtil. Every other code, including 1 from
        // requestForSpecificPermission, goes to GPSUtil. A grant opens Minha Região through the
        // newspaper tags, which exist only in newspaper mode; elsewhere, as in the drawer, a grant
        // only records the answer and, like a denial, falls through to super.
        if (requestCode != HandsUtil.REQUEST_CODE) {
            boolean succeed = GPSUtil.onRequestPermissionResult(this, permissions, grantResults);
            // After Minha Região opens, the newspaper strip highlights it, and the return skips
            // super.
            if (succeed && fragmentTagsNews != null) {
                DrawerItem itemMinhaRegiao = fragmentTagsNews.getItemMinhaRegiao();
                openMinhaRegiao(itemMinhaRegiao);
                fragmentTagsNews.getAdapter().setItemSelectedId(itemMinhaRegiao.getId());
                fragmentTagsNews.getAdapter().notifyDataSetChanged();
                return;
            }
        } else {
            HandsUtil.onRequestPermissionResult(this, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Builds a device label: the model alone when it already starts with the manufacturer
     * (ignoring case), otherwise the manufacturer followed by the model. For manufacturer acme and
     * model X1 the result is Acme X1.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases only the first character. Null or empty input gives an empty string, and text
     * that already starts in uppercase is returned as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void openProtocolMenu(DrawerItem item) {
            String pageUrl = item.getPageUrl();
            if(pageUrl.contains("whatsapp://")) {
                pageUrl = pageUrl.split("://")[1];
                openWhatsApp(pageUrl);
                return;
            }
            if(pageUrl.contains("email://")) {
                pageUrl = pageUrl.split("://")[1];
                openEmail(pageUrl);
                return;
            }
        openUrlMenu(pageUrl);

        }
/**
 * Builds a send link with the number and pins the intent to the messaging app's package. When that
 * app is not installed, the intent does not resolve and nothing happens.
 */
private void openWhatsApp(String whatsappnumber) {
    PackageManager packageManager = getPackageManager();
    Intent i = new Intent(Intent.ACTION_VIEW);
    try {
        String url = "https://api.whatsapp.com/send?phone=" + whatsappnumber;
        i.setPackage("com.whatsapp");
        i.setData(Uri.parse(url));
        if (i.resolveActivity(packageManager) != null) {
            startActivity(i);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}
    /**
     * Starts a mail app on a mailto: URI. When no mail app exists, the failure is only logged.
     */
    private void openEmail(String email){
        Intent intent=new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+email));
        try{
            startActivity(intent);

        } catch (ActivityNotFoundException e){
            Log.e("EMAIL","email intent failed",e);
        }

    }

    /**
     * Follows the same path as a served page URL in the drawer: a transaction with animations and
     * a back-stack entry named news, a drawer locked until onResume, and WebViewActivity with
     * token and name extras when user is set.
     */
    private void openUrlMenu(String pageUrl) {
        FragmentTransaction transactionFragment = getSupportFragmentManager().beginTransaction();
        try {
            transactionFragment.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transactionFragment.addToBackStack("news");
        transactionFragment.commit();
        drawerLayout.removeDrawerListener(drawerToggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
        intent.putExtra("url", pageUrl);
        if (user != null) {
            intent.putExtra("access-token", user.getToken());
            intent.putExtra("access-name", user.getName());
        }
        startActivity(intent);
    }

    /**
     * Draws a line under rows of the recycler it decorates. As an inner class, each instance holds
     * a reference to the activity.
     */
    public class SeparatorDecoration extends RecyclerView.ItemDecoration {

        private final Paint mPaint;

        /**
         * The width is given in dp and converted to pixels for the stroke, so 1.5 dp at density 2
         * becomes 3 px.
         */
        public SeparatorDecoration(Context context, int color, float width) {
            mPaint = new Paint();
            mPaint.setColor(color);
            mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics()));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Rows whose adapter position is below the item count get a bottom gap equal to the
            // stroke width, truncated to whole pixels. A row whose position is at or past the
            // count gets no gap.
            if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition()

                    < state.getItemCount()) {
                outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
            } else {
                outRect.setEmpty(); // 0,0,0,0
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Each line is drawn half a stroke below the row's bottom, so a 3 px stroke centered
            // at bottom + 1 covers most of the 3 px gap.
            int offset = (int) (mPaint.getStrokeWidth() / 2f);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition()

                        < state.getItemCount()) {
                    canvas.drawLine(view.getLeft(), view.getBottom() + offset, view.getRight(), view.getBottom() + offset, mPaint); // (X1,Y1,X2,Y2, Paint)
                }
            }
        }
    }
}

/*
 * Lists the stamps marked as favorite in a RecyclerView on a screen with a navigation drawer. The
 * CardAdapter is created in the constructor and attached in onCreate. loadFavorites refreshes the
 * home-screen widgets, clears the adapter, refills it from StampDatabase and shows an empty-state
 * view when no cards remain. loadFavorites runs from onCreate, onResume and pull-to-refresh, so a
 * fresh launch loads twice. The drawer opens the home, settings and bin screens, and the floating
 * button acts as back.
 */
package com.yl.fadr.datestamp;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.datestamp.ui.CardAdapter;
import app.datestamp.ui.StampDatabase;
import app.datestamp.ui.StampDatabaseHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.lixin.lefa_c071.R;
import com.yl.fadr.datestamp.Widget.AppWidget;

import java.util.ArrayList;

public class FavoriteActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    /**
     * The adapter exists before onCreate, holding this activity and the card layout; onCreate only
     * attaches it.
     */
    public FavoriteActivity() {
        adapter = new CardAdapter(this, R.layout.card_layout_v2);
    }

    /**
     * Closes the drawer when it is open; otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.favorite_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_favorite);

        Toolbar toolbar = findViewById(R.id.favorite_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionbar.setDisplayHomeAsUpEnabled(true);

        DrawerLayout drawer = findViewById(R.id.favorite_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(true);
        drawer.setDrawerListener(toggle);
        // syncState aligns the drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.favorite_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Item index 2 is checked here and again in onResume, so the drawer highlights this screen
        // after the user returns from another one.
        navigationView.getMenu().getItem(2).setChecked(true);

        TextView version = navigationView.getHeaderView(0)
                .findViewById(R.id.nav_header_subtitle);
        version.setText("v2.2.5.191024");

        Context context = getApplicationContext();
        StampDatabaseHelper SDH = new StampDatabaseHelper(context, "Stamp.db", null, 1);
        // Opens Stamp.db at version 1 through the helper before any query; the returned handle is
        // not kept.
        SDH.getWritableDatabase();

        recyclerView = findViewById(R.id.favorite_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        final SwipeRefreshLayout refreshLayout = findViewById(R.id.favorite_refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadFavorites runs synchronously, so the spinner is stopped as soon as it
                // returns.
                refreshFavorites(FavoriteActivity.this);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        FloatingActionButton fab = findViewById(R.id.favorite_fab);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_show);
        fab.startAnimation(fadeInAnimation);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts like the back key: it closes an open drawer and otherwise leaves the
                // screen.
                onBackPressed();
            }
        });

        loadFavorites();
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationView navigationView = findViewById(R.id.favorite_nav_view);
        navigationView.getMenu().getItem(2).setChecked(true);
        // Reloads on every return so that favorites changed on other screens show up.
        loadFavorites();
        adapter.notifyDataSetChanged();

        FloatingActionButton fab = findViewById(R.id.favorite_fab);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_show);
        fab.startAnimation(fadeInAnimation);
    }

    /**
     * Static entry point that only runs loadFavorites on the given activity.
     */
    public static void refreshFavorites(FavoriteActivity context) {
        context.loadFavorites();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;

        int id = item.getItemId();
        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_bin) {
            intent = new Intent(this, BinActivity.class);
            startActivity(intent);
        }

        // Any other item only closes the drawer; returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.favorite_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    public final void loadFavorites() {
        // Keep the home screen widgets in step with the stored stamps
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        // Collects the ids of every placed AppWidget and calls its onUpdate directly with this
        // activity as context; with no widgets placed, the array is empty.
        ComponentName thisWidget = new ComponentName(getApplication(), AppWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        AppWidget appWidget = new AppWidget();
        appWidget.onUpdate(this, AppWidgetManager.getInstance(this), appWidgetIds);

        // Clearing first stops cards from the previous load from piling up with the new ones.
        if (adapter instanceof CardAdapter) {
            ((CardAdapter) adapter).clearStamps();
        }

        // Asks StampDatabase for Stamp rows with "Favorite" and "true" and hands the resulting
        // list to the adapter.
        ArrayList<ArrayList<String>> list = new StampDatabase(getApplicationContext()).queryStamps("Stamp", "Favorite", "true");
        if (adapter instanceof CardAdapter) {
            ((CardAdapter) adapter).setStamps(list);
        }

        LinearLayout favorite_words = findViewById(R.id.favorite_words);
        // Counts the refreshed adapter: zero shows the empty-state words with a fade, and any
        // other count sets them to GONE.
        if (((CardAdapter) adapter).getItemCount() == 0) {
            favorite_words.setVisibility(View.VISIBLE);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            favorite_words.startAnimation(fadeInAnimation);
        } else {
            favorite_words.setVisibility(View.GONE);
        }
    }
}

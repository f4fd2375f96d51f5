/*
 * ItemTouchHelper calls onMove for each step of a drag and onSwiped once a swipe ends. Both work
 * on MainActivity's adapter and its public stamps list, so that adapter must be a CardAdapter. The
 * edit path hands the stamp to StampAdderActivity through the preferences editor passed in, with
 * no intent extras.
 */
package app.datestamp.ui;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yl.fadr.datestamp.MainActivity;
import com.yl.fadr.datestamp.StampAdderActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * MainActivity's card gestures: a drag reorders the cards and keeps the order in Orders; a swipe
 * right opens the stamp in StampAdderActivity to edit, a swipe left moves it to the bin.
 */
public class StampSwipeCallback extends ItemTouchHelper.SimpleCallback {
    private final MainActivity mainActivity;
    private final SharedPreferences.Editor editor;

    public StampSwipeCallback(MainActivity mainActivity, int dragDirs, int swipeDirs, SharedPreferences.Editor editor) {
        super(dragDirs, swipeDirs);
        this.mainActivity = mainActivity;
        this.editor = editor;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        CardAdapter adapter = (CardAdapter) mainActivity.adapter;
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Each onMove call moves one step to a neighbour, so swapping the two positions carries
        // the dragged card along.
        Collections.swap(adapter.stamps, from, to);
        adapter.notifyItemMoved(from, to);
        StampDatabase database = new StampDatabase(mainActivity.getApplicationContext());
        // Rewrites Orders as the list index for every row on each step, e.g. dragging Trip below
        // Call stores Call 0 and Trip 1. Reloads sort by the "Sort" preference, Orders by default,
        // so the new order lasts.
        for (int i = 0; i < adapter.stamps.size(); i++) {
            database.updateRowById("Stamp", adapter.stamps.get(i).get(0), "Orders", String.valueOf(i));
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        CardAdapter adapter = (CardAdapter) mainActivity.adapter;
        int position = viewHolder.getAdapterPosition();
        ArrayList<String> stamp = adapter.stamps.get(position);
        if (direction == ItemTouchHelper.RIGHT) {
            editor.putString("id", stamp.get(0));
            editor.putString("Title", stamp.get(1));
            editor.putString("Description", stamp.get(3));
            editor.putString("Date", CardAdapter.formatDate(stamp.get(2)));
            // The colour is stored with a leading sign, e.g. "#3F51B5" is saved as "3F51B5".
            editor.putString("Color", stamp.get(4).substring(1));
            editor.apply();
            // the card goes back to its place while the stamp is edited
            adapter.notifyItemChanged(position);
            mainActivity.startActivity(new Intent(mainActivity, StampAdderActivity.class));
        } else {
            // With Bin set to "true" the stamp leaves the main list when refreshStamps reloads it,
            // and BinActivity can restore it.
            new StampDatabase(mainActivity.getApplicationContext()).updateRowById("Stamp", stamp.get(0), "Bin", "true");
            MainActivity.refreshStamps(mainActivity);
        }
    }
}

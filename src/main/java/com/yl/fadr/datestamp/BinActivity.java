/*
 * Loads the rows whose Bin is "true" into a full-size CardAdapter and reloads them on every resume
 * and after each swipe. The swipe handler takes the swiped row's id from the adapter's list and
 * changes the database directly.
 */
package com.yl.fadr.datestamp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.datestamp.ui.CardAdapter;
import app.datestamp.ui.StampDatabase;

import com.lixin.lefa_c071.R;

/**
 * Lists the stamps in the bin. A swipe right restores a stamp to the main list, a swipe left
 * deletes it for good.
 */
public class BinActivity extends AppCompatActivity {
    public CardAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_bin);

        Toolbar toolbar = findViewById(R.id.bin_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.bin_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CardAdapter(this, R.layout.card_layout_v2);
        recyclerView.setAdapter(adapter);

        // Drag directions are 0 and onMove returns false, so cards here can't be reordered.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                StampDatabase database = new StampDatabase(getApplicationContext());
                String id = adapter.stamps.get(viewHolder.getAdapterPosition()).get(0);
                if (direction == ItemTouchHelper.RIGHT) {
                    // Setting Bin back to "false" is what lets the stamp show in the main list
                    // again.
                    database.updateRowById("Stamp", id, "Bin", "false");
                } else {
                    // Deletes the row through the raw SQLiteDatabase, since StampDatabase has no
                    // delete method.
                    database.database.delete("Stamp", "id = ?", new String[]{id});
                }
                // Reloading drops the swiped card from the list whichever way it was swiped.
                loadBin();
            }
        }).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBin();
    }

    public final void loadBin() {
        // setStamps appends, so the list is cleared first or every load would repeat rows.
        adapter.clearStamps();
        adapter.setStamps(new StampDatabase(getApplicationContext()).queryStamps("Stamp", "Bin", "true"));
        // The empty-bin text shows only while the bin holds no stamp.
        findViewById(R.id.bin_words).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}

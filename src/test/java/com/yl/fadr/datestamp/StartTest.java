package com.yl.fadr.datestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lixin.lefa_c071.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainWithEmptyList() {
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(setUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.main_view);
        assertNotNull(list.getAdapter());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_words).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_new_stamp).getVisibility());
    }

    @Test
    public void favoriteDrawerOpensAndClosesAndBackLeaves() {
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.favorite_words).getVisibility());
        DrawerLayout drawer = favorite.findViewById(R.id.favorite_drawer_layout);

        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        favorite.onBackPressed();
        // the drawer slides shut as it is drawn, frame by frame
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            favorite.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(favorite.isFinishing());

        favorite.findViewById(R.id.favorite_fab).performClick();
        assertTrue(favorite.isFinishing());
    }
}

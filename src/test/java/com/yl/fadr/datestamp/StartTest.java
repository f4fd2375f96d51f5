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
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void startOpensTheUrlThatTheRemoteConfigurationServes() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"1\",\"url\":\"https://example.org/welcome\"}\n"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            Intent view = null;
            for (long end = System.currentTimeMillis() + 5000; view == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(main).getNextStartedActivity();
                if (started == null) {
                    Thread.sleep(50);
                } else if (Intent.ACTION_VIEW.equals(started.getAction())) {
                    view = started;
                }
            }
            // a screen left open would be recreated by a later test's change of night mode
            controller.pause().stop().destroy();
            assertNotNull(view);
            assertEquals("https://example.org/welcome", view.getDataString());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}

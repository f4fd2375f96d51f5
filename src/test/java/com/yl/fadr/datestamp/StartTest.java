/*
 * Robolectric tests drive the app's screens: the launcher path from the setup screen into the main
 * list, the favorites screen's drawer and back handling, and the start-up fetch of a remote
 * configuration over HTTPS. The last test generates its own key and runs a one-shot local proxy
 * that tunnels and answers the HTTPS request. It points the JVM-wide proxy properties and default
 * socket factory at that proxy, and restores them in a finally block so later tests are
 * unaffected.
 */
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainWithEmptyList() {
        // The launcher intent mirrors a cold start, and setup() runs create, start and resume, so
        // any screen the setup activity starts is already recorded.
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // getNextStartedActivity pops the intent the setup screen started, and it is reused below
        // so the main screen is built from exactly what the setup screen sent.
        Intent next = shadowOf(setUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.main_view);
        assertNotNull(list.getAdapter());
        // With no saved stamps the adapter exists but holds zero rows, while the home text and the
        // add button both stay shown.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_words).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_new_stamp).getVisibility());
    }

    @Test
    public void favoriteDrawerOpensAndClosesAndBackLeaves() {
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.favorite_words).getVisibility());
        DrawerLayout drawer = favorite.findViewById(R.id.favorite_drawer_layout);

        // Passing false opens the drawer at once without animating, and the 100 ms idle lets
        // queued main-thread work settle before the check.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, back is expected to close the drawer rather than leave the
        // screen.
        favorite.onBackPressed();
        // the drawer slides shut as it is drawn, frame by frame
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            favorite.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Not finishing here shows that the back press went to the drawer.
        assertFalse(favorite.isFinishing());

        // Clicking the floating button is expected to finish the screen.
        favorite.findViewById(R.id.favorite_fab).performClick();
        assertTrue(favorite.isFinishing());
    }

    @Test
    public void startOpensTheUrlThatTheRemoteConfigurationServes() throws Exception {
        // config.example's key and certificate, trusted by this test alone
        File store = File.createTempFile("config", ".p12");
        // keytool creates the keystore itself, so the empty file from createTempFile is removed
        // first, and waitFor blocks until the key pair exists before it is loaded.
        store.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=config.example", "-ext", "SAN=dns:config.example", "-keystore", store.getPath(),
                "-storepass", "secret").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store also serves as the trust store, so this context trusts only the generated
        // certificate.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        // a proxy on this machine that tunnels to config.example and answers for it over TLS
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            // The plain CONNECT request is read and accepted first. The same socket is then
            // wrapped in server-mode TLS under the config.example name, and the HTTPS request
            // inside it is read and answered.
            try (Socket tunnel = proxy.accept()) {
                skipHeaders(tunnel.getInputStream());
                tunnel.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket site = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, "config.example", 443, true);
                site.setUseClientMode(false);
                skipHeaders(site.getInputStream());
                byte[] body = "{\"status\":\"1\",\"url\":\"https://example.org/welcome\"}\n"
                        .getBytes(StandardCharsets.UTF_8);
                OutputStream out = site.getOutputStream();
                // Content-Length is the UTF-8 byte count of the body, so the client reads exactly
                // the JSON and stops.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                site.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        server.start();
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The previous default factory is kept so the finally block can restore it for other tests
        // in the same JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // These JDK properties route HttpsURLConnection traffic through the local proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            Intent view = null;
            // Polls for up to 5 s. Each pass runs pending main-thread tasks and then pops one
            // started intent. If there is none, the fetch may still be running, so the loop sleeps
            // 50 ms. Intents other than ACTION_VIEW are skipped.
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
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
            proxy.close();
            store.delete();
        }
    }

    /** Reads a request line and its headers, up to the blank line. */
    private static void skipHeaders(InputStream in) throws IOException {
        // last holds the previous character other than '\r', so CRLF endings count as bare
        // newlines. For "\r\n\r\n", the second '\n' meets last == '\n' and the method returns.
        // Reaching the end of the stream also returns.
        for (int last = 0, c; (c = in.read()) != -1; last = c == '\r' ? last : c) {
            if (c == '\n' && last == '\n') {
                return;
            }
        }
    }
}

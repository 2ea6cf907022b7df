/*
 * Tests the transfer proxy's two paths. One uploads a file as JSON over HTTPS; the other finds a
 * binder through another app's dispatcher provider, caches it, and drops the cache entry when that
 * binder dies. The upload test runs a local HTTPS server with a key store from the test resources,
 * makes the default socket factory trust it, points the base URL at the server's port, and records
 * the path and body it receives. The binder test registers a provider that answers one key through
 * query extras and another through call, then inspects the shared BinderCache directly.
 */
package com.heytap.mspsdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import app.router.BinderCache;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import prefs.AceshotPrefs;
import prinodor.PrinodorContext;

/** Issue 15: uploadFile posts to the feedback server; queryBinder asks the dispatcher provider and caches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferProxyTest {

    @Test
    public void uploadFilePostsTheFileAsJsonToTheServer() throws Exception {
        // Loopback stand-in of the feedback server, over HTTPS with a self-signed certificate.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("loopback.p12")) {
            // One key store serves as the server's key material and the client's trust store, so
            // the self-signed certificate is accepted.
            store.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "loopback".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // This default applies to every HttpsURLConnection created afterwards in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // An array, so the handler lambda can write into it: index 0 holds the request path, index
        // 1 the body.
        String[] received = new String[2];
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            received[1] = body.toString("UTF-8");
            byte[] reply = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            // The content length is sent as the reply's byte count before the body is written.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // The base URL holds only scheme, host and port, so the path asserted below must come
            // from the proxy.
            AceshotPrefs.baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
            Application app = RuntimeEnvironment.getApplication();
            File file = new File(app.getCacheDir(), "shot.png");
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            TransferProxy proxy = new TransferProxy(app);

            byte[] reply = proxy.uploadFile(file.getPath(), "shot-1");

            assertEquals("{\"code\":200}", new String(reply, StandardCharsets.UTF_8));
            assertEquals("/feedback-app/ocs/putobjectapp", received[0]);
            JSONObject json = new JSONObject(received[1]);
            assertEquals("shot.png", json.getString("name"));
            // The expected "file" value is tied to the three bytes written above; changing those
            // bytes means changing this value too.
            assertEquals("AQID", json.getString("file"));
            assertEquals("shot-1", json.getString("id"));
            assertEquals(app.getPackageName(), json.getString("pid"));
            // An empty path and a missing file both give null rather than an exception.
            assertNull(proxy.uploadFile("", "x"));
            assertNull(proxy.uploadFile(new File(app.getCacheDir(), "missing").getPath(), "x"));
        } finally {
            server.stop(0);
        }
    }

    /** A transfer binder whose death the test can cause. */
    static final class DyingBinder extends Binder {
        DeathRecipient recipient;

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            this.recipient = recipient;
        }
    }

    /**
     * Static, so the provider instance Robolectric creates and the test refer to the same objects,
     * which assertSame compares by identity.
     */
    static final DyingBinder QUERIED = new DyingBinder();
    static final DyingBinder CALLED = new DyingBinder();

    /** Stand-in of the other app's dispatcher provider: "viaQuery" in cursor extras, the rest through call. */
    public static class DispatcherProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only the viaQuery path gets a cursor; every other path gets null, so the proxy has
            // to fall back to call.
            if (!uri.getPath().equals("/find_transfer/viaQuery")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            Bundle extras = new Bundle();
            extras.putBinder("com.oplus.prinodor.Dispatcher.TRANSFER_VALUE", QUERIED);
            cursor.setExtras(extras);
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            // Puts a binder in the reply only for the FIND_TRANSFER method with key viaCall;
            // anything else gets an empty bundle, so "unknown" resolves to null.
            if ("com.oplus.prinodor.Dispatcher.FIND_TRANSFER".equals(method)
                    && "viaCall".equals(extras.getString("com.oplus.prinodor.Dispatcher.TRANSFER_KEY"))) {
                reply.putBinder("com.oplus.prinodor.Dispatcher.TRANSFER_VALUE", CALLED);
            }
            return reply;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void queryBinderAsksTheDispatcherCachesAndDropsOnDeath() {
        // The context is initialised before the provider is registered and queried.
        PrinodorContext.init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(DispatcherProvider.class, "com.oplus.appplatform.dispatcher");
        TransferProxy proxy = new TransferProxy();
        BinderCache cache = BinderCache.instance;

        assertSame(QUERIED, proxy.queryBinder("viaQuery"));
        assertSame(CALLED, proxy.queryBinder("viaCall"));
        assertNull(proxy.queryBinder("unknown"));
        assertSame(CALLED, cache.binders.get("viaCall"));
        // Two entries: the unknown key's null result is not cached.
        assertEquals(2, cache.binders.size());

        // Calling the captured recipient acts as the binder's death; only that key leaves the
        // cache.
        CALLED.recipient.binderDied();
        assertNull(cache.binders.get("viaCall"));
        assertSame(QUERIED, cache.binders.get("viaQuery"));
    }
}

/*
 * Runs SaveUrlActivity under Robolectric against a local HTTP server from the JDK, started on a
 * free port before each test and stopped after it. Each test shares an address through an
 * ACTION_SEND intent, share() waits until the screen's progress dialog closes after reading the
 * page, and the test then checks the shown fields or what the save button stored. The server's
 * paths give a page with title, description and og:image, a short link, a page only jsoup can
 * read, and a long redirect chain.
 */
package com.veldenia.readitlater.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veldenia.readitlater.R;
import com.veldenia.readitlater.dbhelper.SavedNewsHelper;
import com.veldenia.readitlater.models.NewsModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveUrlActivityTest {

    private HttpServer server;
    /**
     * Both reach the same server; base uses the numeric address and local the host name localhost,
     * which has no dots.
     */
    private String base;
    private String local;

    @Before
    public void servePages() throws IOException {
        // Port 0 lets the system pick a free port, read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        local = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/article", exchange -> reply(exchange, 200, null,
                "<html><head><title>The article</title>"
                        + "<meta name=\"description\" content=\"About the article\">"
                        + "<meta property=\"og:image\" content=\"" + base + "/picture.png\">"
                        + "</head><body>Text</body></html>"));
        server.createContext("/short", exchange -> reply(exchange, 302, base + "/moved", null));
        // Turns Java's own client away with a redirect loop, so the first check of a short link
        // fails; jsoup, with its own User-Agent, reads the page.
        server.createContext("/moved", exchange -> {
            if (exchange.getRequestHeaders().getFirst("User-Agent").startsWith("Java"))
                reply(exchange, 302, base + "/moved", null);
            else
                reply(exchange, 200, null, "<html><head><title>Moved page</title></head></html>");
        });
        // More hops than Java's client follows, so the first check fails; all on an undotted host.
        server.createContext("/hop/", exchange -> {
            // Cuts the five characters of /hop/, so /hop/7 gives 7; hops 0 to 24 each redirect to
            // the next and hop 25 to /landing, so a chain from /hop/0 takes 26 redirects.
            int hop = Integer.parseInt(exchange.getRequestURI().getPath().substring(5));
            reply(exchange, 302, local + (hop < 25 ? "/hop/" + (hop + 1) : "/landing"), null);
        });
        server.createContext("/landing", exchange -> reply(exchange, 200, null,
                "<html><head><title>Landing page</title></head></html>"));
        server.start();
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int code, String location, String html) throws IOException {
        byte[] body = html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8);
        if (location != null)
            exchange.getResponseHeaders().set("Location", location);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The JDK server reads a length of 0 as a chunked body of any size, so an empty reply
        // passes -1, meaning no body at all.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * A null text still puts the EXTRA_TEXT key, with a null value, which the no-link test relies
     * on.
     */
    private static Intent sendIntent(String text, String subject) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, subject);
    }

    /** Starts the screen from the intent and waits, at most 10 s, until the page is read. */
    private static SaveUrlActivity share(Intent intent) throws InterruptedException {
        SaveUrlActivity activity = Robolectric.buildActivity(SaveUrlActivity.class, intent).setup().get();
        // The dialog may not exist yet when setup() returns, so the loop also waits for it to
        // appear; idling before each sleep runs the UI work the page reader posts back.
        for (int i = 0; i < 500 && (activity.mProgressDialog == null || activity.mProgressDialog.isShowing()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the page was still loading when the wait ran out.
        assertFalse(activity.mProgressDialog.isShowing());
        return activity;
    }

    private static String text(SaveUrlActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sharedLinkShowsThePageWithoutItsUtmQuery() throws InterruptedException {
        // The utm_source query is cut from the shown address: base/article?utm_source=feed shows
        // as base/article.
        SaveUrlActivity activity = share(sendIntent(base + "/article?utm_source=feed", "Shared subject"));

        assertEquals("The article", text(activity, R.id.txtPageTitle));
        assertEquals(base + "/article", text(activity, R.id.txtPageURL));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtPageDescription).getVisibility());
        assertEquals("About the article", text(activity, R.id.txtPageDescription));
    }

    @Test
    public void shortLinkIsExpandedAndThePageReadWhereItEnds() throws InterruptedException {
        SaveUrlActivity activity = share(sendIntent(local + "/short", "Short"));

        // The shown address is where /short redirects, on the numeric host rather than the shared
        // localhost link; the moved page has no description meta tag, so that field is hidden.
        assertEquals(base + "/moved", text(activity, R.id.txtPageURL));
        assertEquals("Moved page", text(activity, R.id.txtPageTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.txtPageDescription).getVisibility());

        // The last hop has no dots and answers without a Location: its address is kept.
        activity = share(sendIntent(local + "/hop/0", "Short"));
        assertEquals(local + "/landing", text(activity, R.id.txtPageURL));
        assertEquals("Landing page", text(activity, R.id.txtPageTitle));
    }

    @Test
    public void noExtrasShowsThatTheLinkCouldNotBeRead() {
        // An intent with no extras at all ends in the could-not-read toast.
        SaveUrlActivity activity = Robolectric.buildActivity(SaveUrlActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get();
        assertEquals(activity.getString(R.string.msg_no_se_pudo_obtener_link), ShadowToast.getTextOfLatestToast());

        // Cleared so the first toast cannot satisfy the check for the text-less intent below.
        ShadowToast.reset();
        Robolectric.buildActivity(SaveUrlActivity.class, sendIntent(null, "Only a subject")).setup();
        assertEquals(activity.getString(R.string.msg_no_se_pudo_obtener_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveStoresTheUnreadItemAndCloses() throws InterruptedException {
        SaveUrlActivity activity = share(sendIntent(base + "/article", "Shared subject"));
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.btnSaveUrl).performClick();

        assertTrue(activity.isFinishing());
        // Every stored field comes from the page or the moment of saving: the og:image address is
        // kept whole, the item starts unread, and timeSpan falls between the click and this check.
        List<NewsModel> saved = new SavedNewsHelper(activity).GetSavedNews();
        assertEquals(1, saved.size());
        NewsModel model = saved.get(0);
        assertEquals("The article", model.getTitle());
        assertEquals(base + "/article", model.getUrl());
        assertEquals("About the article", model.getDescription());
        assertEquals(base + "/picture.png", model.getMainPictureUrl());
        assertFalse(model.isRead());
        assertTrue(model.getTimeSpan() >= before && model.getTimeSpan() <= System.currentTimeMillis());
        assertTrue(model.getDateAdded().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    public void blankAddressIsNotSavedAndTheScreenStays() throws InterruptedException {
        // An empty text, unlike a null one, gets past the could-not-read toast and loads, but
        // saving it is refused with a toast and the screen stays open with nothing stored.
        SaveUrlActivity activity = share(sendIntent("", "Nothing"));
        activity.findViewById(R.id.btnSaveUrl).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.nothing_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new SavedNewsHelper(RuntimeEnvironment.getApplication()).GetSavedNews().size());
    }
}

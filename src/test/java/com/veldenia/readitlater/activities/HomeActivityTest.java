/*
 * Drives HomeActivity under Robolectric against its real database: each test first stores rows
 * through SavedNewsHelper and then starts the screen, so the list loads what is already saved. The
 * tests cover ordering and the empty view, row styling, taps, swipe-delete with undo, refresh, the
 * licences dialog and the AppRate prompt. They depend on each test beginning with an empty
 * database and empty preferences, which Robolectric gives through a fresh application per test;
 * the rate-prompt test counts launches from zero.
 */
package com.veldenia.readitlater.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldenia.readitlater.R;
import com.veldenia.readitlater.dbhelper.SavedNewsHelper;
import com.veldenia.readitlater.models.NewsModel;

import de.timroes.android.listview.EnhancedListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Built on the same application as the activity, so rows written here are the ones the screen
     * reads, and reads after a UI action show what the screen changed.
     */
    private final SavedNewsHelper savedNewsHelper = new SavedNewsHelper(RuntimeEnvironment.getApplication());

    /**
     * Sets a non-null dateAdded because Save fails on a null one, and returns Save's model so
     * tests can look the row up again by id.
     */
    private NewsModel save(String title, String url, String pictureUrl, long timeSpan) {
        NewsModel model = new NewsModel();
        model.setTitle(title);
        model.setUrl(url);
        model.setMainPictureUrl(pictureUrl);
        model.setTimeSpan(timeSpan);
        model.setDateAdded("01/02/2026 10:00");
        return savedNewsHelper.Save(model);
    }

    /**
     * setup() runs the create, start and resume callbacks; idling the main looper afterwards runs
     * whatever they posted, so the views are settled before any assertion.
     */
    private static HomeActivity start() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static EnhancedListView list(HomeActivity activity) {
        return (EnhancedListView) activity.findViewById(R.id.listViewNews);
    }

    @Test
    public void startListsSavedItemsNewestFirstOrShowsTheEmptyView() {
        HomeActivity empty = start();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtEmptyView).getVisibility());
        assertEquals(View.GONE, list(empty).getVisibility());

        // The larger timeSpan is listed first: Newer (2000) lands at position 0 and Older (1000)
        // at position 1.
        save("Older", "example.com/older", null, 1000);
        save("Newer", "example.com/newer", null, 2000);
        HomeActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmptyView).getVisibility());
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Newer", ((NewsModel) list(activity).getItemAtPosition(0)).getTitle());
        assertEquals("Older", ((NewsModel) list(activity).getItemAtPosition(1)).getTitle());
    }

    @Test
    public void rowsShowTitleStyleRelativeTimeAndPicture() throws InterruptedException {
        // Saved five minutes back and marked read, so it becomes the second row, its title is not
        // bold and its time reads 5 minutes ago.
        NewsModel read = save("Read one", "example.com/read", null, System.currentTimeMillis() - 5 * 60 * 1000);
        savedNewsHelper.SetAsRead(read);
        // The picture address points at a file that does not exist; this row has the newest
        // timeSpan and so is row 0.
        save("Unread one", "example.com/unread", "file:///no/such/picture.png", System.currentTimeMillis());
        HomeActivity activity = start();

        ViewGroup unreadRow = (ViewGroup) list(activity).getChildAt(0);
        ViewGroup readRow = (ViewGroup) list(activity).getChildAt(1);
        // Child 1 of each row is taken as the title, so these lookups depend on the order of views
        // in the row layout.
        TextView unreadTitle = (TextView) unreadRow.getChildAt(1);
        TextView readTitle = (TextView) readRow.getChildAt(1);
        assertEquals("Unread one", unreadTitle.getText().toString());
        assertEquals(Typeface.BOLD, unreadTitle.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, readTitle.getTypeface().getStyle());
        assertEquals("5 minutes ago", ((TextView) readRow.findViewById(R.id.txtPage_TimeSpan)).getText().toString());
        assertNotNull(((ImageView) unreadRow.findViewById(R.id.imgViewMainPicture)).getDrawable());

        // Picasso decodes the placeholder on its own threads, so wait for it, at most 5 s.
        ImageView readPicture = (ImageView) readRow.findViewById(R.id.imgViewMainPicture);
        // Idling after each sleep delivers the results Picasso posts back to the main thread; the
        // loop stops early once a drawable is set.
        for (int i = 0; i < 250 && readPicture.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(readPicture.getDrawable());
    }

    @Test
    public void tapMarksReadAndOpensTheAddressInTheBrowser() {
        NewsModel model = save("To read", "example.com/page", null, 1000);
        HomeActivity activity = start();

        View row = list(activity).getChildAt(0);
        // Position 0 and id 0 fire the list's item-click listener as a tap on the top row would.
        list(activity).performItemClick(row, 0, 0);

        // The same row view is checked, so its title must be restyled in place from bold to
        // normal.
        assertEquals(Typeface.NORMAL, ((TextView) ((ViewGroup) row).getChildAt(1)).getTypeface().getStyle());
        assertTrue(savedNewsHelper.GetSavedNew(model.getId()).isRead());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/page", browser.getDataString());
    }

    @Test
    public void swipeRemovesTheRowUndoPutsItBackAndDiscardDeletesIt() {
        NewsModel first = save("First", "example.com/1", null, 1000);
        NewsModel second = save("Second", "example.com/2", null, 2000);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        EnhancedListView listView = list(controller.get());
        shadowOf(getMainLooper()).idle();

        // Removes the top row, Second; a second later the adapter has one item but the database
        // still holds the row, since deletion waits on the undo popup.
        listView.delete(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, listView.getAdapter().getCount());
        assertNotNull(savedNewsHelper.GetSavedNew(second.getId()));

        // EnhancedListView shows its undo bar as a popup window; the button id comes from that
        // library's own resources.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((Button) popup.findViewById(de.timroes.android.listview.R.id.undo)).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Second", ((NewsModel) listView.getItemAtPosition(0)).getTitle());

        // With no undo for six seconds the pending deletion is carried out and the row leaves the
        // database.
        listView.delete(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(savedNewsHelper.GetSavedNew(second.getId()));

        // First is now the only row; after one second it is still stored, and pausing the screen
        // carries out the pending deletion at once.
        listView.delete(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(savedNewsHelper.GetSavedNew(first.getId()));
        controller.pause();
        assertNull(savedNewsHelper.GetSavedNew(first.getId()));
    }

    @Test
    public void refreshReloadsFromTheDatabaseWithoutDuplicates() {
        save("First", "example.com/1", null, 1000);
        HomeActivity activity = start();
        save("Second", "example.com/2", null, 2000);

        // Second was saved after start; two refreshes show it on top and keep the count at 2, so
        // each refresh replaces the list rather than adding to it.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);

        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Second", ((NewsModel) list(activity).getItemAtPosition(0)).getTitle());
    }

    @Test
    public void licencesShowsTheNoticesAndItsOwnLicence() {
        HomeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_licenses);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.licences_window_title), shadowOf(dialog).getTitle().toString());
        // The dialog's view is a WebView; the notices page is read from its last
        // loadDataWithBaseURL call.
        String html = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("jsoup"));
        assertTrue(html.contains("LicensesDialog"));
    }

    /**
     * The prompt is added to android.R.id.content after the screen's own layout, so it is child 1
     * while showing; its children are the message (0), the rate button (1) and the close button
     * (2).
     */
    private static ViewGroup ratePrompt(HomeActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content.getChildCount() > 1 ? (ViewGroup) content.getChildAt(1) : null;
    }

    @Test
    public void ratePromptShowsOnTheThirdLaunchCloseResetsAndRateStopsIt() {
        // Launches one and two show nothing and the third shows the prompt, so the screen asks for
        // it from the third launch on.
        assertNull(ratePrompt(start()));
        assertNull(ratePrompt(start()));
        HomeActivity third = start();
        ViewGroup prompt = ratePrompt(third);
        assertEquals(third.getString(R.string.rate_the_app_text), ((TextView) prompt.getChildAt(0)).getText().toString());

        // Closing removes the prompt and resets the launch count: the next two launches show
        // nothing and the third shows it again.
        prompt.getChildAt(2).performClick();
        assertNull(ratePrompt(third));
        assertNull(ratePrompt(start()));
        assertNull(ratePrompt(start()));

        HomeActivity again = start();
        // Rate opens the store page for the app's package; afterwards a launch past the count
        // shows no prompt.
        ratePrompt(again).getChildAt(1).performClick();
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.veldenia.readitlater", store.getDataString());
        assertNull(ratePrompt(start()));
    }
}

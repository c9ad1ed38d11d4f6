/*
 * Lists saved articles, deletes them by swipe with undo, and opens a tapped article in the
 * browser, marking it read first. setupViews builds the adapter, typeface helper and database
 * helper, wires the swipe and click callbacks, then fills the list through populateSavedReading
 * and may show the rating prompt. A swipe removes the item only from the adapter at first; the
 * database row is deleted in the Undoable's discard, and onPause and onStop force any pending undo
 * to be discarded. The refresh menu item reloads the list from the database, and the licenses item
 * opens a dialog.
 */
package com.veldenia.readitlater.activities;

import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldenia.readitlater.R;
import com.veldenia.readitlater.dbhelper.SavedNewsHelper;
import com.veldenia.readitlater.helpers.TypefaceHelper;
import com.veldenia.readitlater.listadapters.NewsListAdapter;
import com.veldenia.readitlater.models.NewsModel;

import de.psdev.licensesdialog.LicensesDialog;
import de.timroes.android.listview.EnhancedListView;

import fr.nicolaspomepuy.discreetapprate.AppRate;
import fr.nicolaspomepuy.discreetapprate.AppRateTheme;

import java.util.ArrayList;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class HomeActivity extends AppCompatActivity {

    /**
     * Last list returned by GetSavedNews; once copied into the adapter, all later edits (swipe,
     * undo) act on the adapter only.
     */
    ArrayList<NewsModel> newsModelArrayList;
    NewsListAdapter adapter;
    EnhancedListView listView;
    TextView txtEmptyView;
    TypefaceHelper typefaceHelper;
    SavedNewsHelper savedNewsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupViews();
    }

    private void setupViews() {
        // The helpers are created before any view work because the dismiss callback,
        // populateSavedReading and the title styling all use them.
        adapter = new NewsListAdapter(this);
        typefaceHelper = new TypefaceHelper(this);
        savedNewsHelper = new SavedNewsHelper(this);

        txtEmptyView = (TextView) findViewById(R.id.txtEmptyView);
        txtEmptyView.setTypeface(typefaceHelper.getRobotoLight());

        listView = (EnhancedListView) findViewById(R.id.listViewNews);
        listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            // model and position are captured as finals so undo and discard act on the swiped item
            // even after the adapter has shifted its other rows.
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {

                final NewsModel model = adapter.getItem(position);

                // A null item is not removed, but an Undoable is still returned for it.
                if (model != null)
                    adapter.remove(position);

                return new EnhancedListView.Undoable() {

                    public void undo() {
                        // Puts the item back at its old index, so swiping the row at position 2
                        // and undoing restores it at position 2.
                        adapter.insert(position, model);
                    }

                    public String getTitle() {
                        assert model != null;
                        // Text of the undo popup: the deleted-article string, a space, then the
                        // article title.
                        return getResources().getString(R.string.article_deleted) + " " + model.getTitle();
                    }

                    public void discard() {
                        // Perform removal for real
                        savedNewsHelper.Delete(model);
                    }
                };
            }
        });

        listView.enableSwipeToDismiss();
        // The undo popup stays up for 5000 ms, and SINGLE_POPUP uses one popup for pending
        // dismissals.
        listView.setUndoHideDelay(5000);
        listView.setRequireTouchBeforeDismiss(false);
        listView.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter, which matches the visible rows.
                NewsModel model = adapter.getItem(position);
                if (model != null)
                    processItemUrl(model, view);
            }
        });

        populateSavedReading();
        // Runs on every onCreate; the AppRate builder decides from its own launch count whether to
        // show anything.
        AppRateCheckAndShow();
    }

    private void AppRateCheckAndShow() {
        // Will show the dialog on the third launch of the application
        AppRate.with(this)
                .initialLaunchCount(3)
                .theme(AppRateTheme.DARK)
                .text(getString(R.string.rate_the_app_text))
                .listener(new AppRate.OnShowListener() {
                    @Override
                    public void onRateAppShowing(AppRate rate, View dialogView) {

                    }

                    @Override
                    public void onRateAppDismissed() {
                        // When the user dismisses the dialog with the close button
                        AppRate.with(HomeActivity.this).reset();
                    }

                    @Override
                    public void onRateAppClicked() {
                        // When the user clicks the rate button.
                        AppRate.with(HomeActivity.this).neverShowAgain();
                    }
                })
                .checkAndShow();
    }

    /**
     * Rereads all saved articles from the database; it is called from onCreate and from the
     * refresh menu item. A null or empty result hides the list and shows the empty-state text, and
     * a database SQLException leaves the screen as it was.
     */
    private void populateSavedReading() {
        try {
            newsModelArrayList = savedNewsHelper.GetSavedNews();
            if (newsModelArrayList != null)
            {
                if (newsModelArrayList.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    txtEmptyView.setVisibility(View.GONE);
                    // Clearing first keeps a refresh from appending a second copy of every
                    // article.
                    adapter.clear();

                    for (int i = 0; i < newsModelArrayList.size(); i++) {
                        adapter.add(newsModelArrayList.get(i));
                    }

                }
                else {
                    listView.setVisibility(View.GONE);
                    txtEmptyView.setVisibility(View.VISIBLE);
                }
            }
            else {
                listView.setVisibility(View.GONE);
                txtEmptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (SQLException e) {
        }
    }


    /**
     * Only unread items are changed: the title view is restyled with the light typeface as a read
     * marker and the read flag is written to the database; the URL opens in both cases.
     */
    private void processItemUrl(NewsModel model, View view) {

        if (!model.isRead())
        {
            // The child at index 1 is the textView where the title is displayed.
            // Let's mark it as read
            TextView titulo = (TextView) ((ViewGroup) view).getChildAt(1);
            if (titulo != null)
                titulo.setTypeface(typefaceHelper.getRobotoLight());

            savedNewsHelper.SetAsRead(model);
        }

        // Open the URL in the default browser of the device
        openURL(model);
    }

    private void openURL(NewsModel model)
    {
        try {
            String urlToOpen;
            if ((!model.getUrl().startsWith("http://")) && (!model.getUrl().startsWith("https://")))
                urlToOpen = "http://" + model.getUrl();
            else
                urlToOpen = model.getUrl();

            Uri webpage = Uri.parse(urlToOpen);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(browserIntent);
        }
        catch (Exception ex) {
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean ret = false;
        // The ids are checked in turn, and only an unmatched item is passed to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_licenses) {
            openLicensesDialog();
            ret = true;
        }

        if (id == R.id.action_refresh) {
            populateSavedReading();
            ret= true;
        }

        if (!ret)
            ret = super.onOptionsItemSelected(item);

        return ret;
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Discarding the undo here turns a swipe still waiting for undo into a real database
        // delete before the screen goes away.
        if (listView != null)
            listView.discardUndo();
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (listView != null)
            listView.discardUndo();
    }

    /**
     * The notices come from the raw notices resource, with this app's own license added to them.
     */
    private void openLicensesDialog() {

        new LicensesDialog.Builder(this)
                .setTitle(getString(R.string.licences_window_title))
                .setCloseText(getString(R.string.licences_window_close))
                .setNotices(R.raw.notices)
                .setIncludeOwnLicense(true)
                .build()
                .show();
    }


}

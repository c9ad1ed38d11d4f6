/*
 * Takes a link shared into the app, resolves its final address, scrapes the page's title,
 * description and main image, shows them, and saves them as a NewsModel when the save button is
 * pressed. onCreate calls checkUrlValidity, whose result goes to handleResult; that starts
 * GetUrlContents directly, or first ExpandUrlFromShortLink when no address came back.
 * GetUrlContents ends in mostrarDatos. The page* fields are state shared across these steps:
 * background tasks write them and the UI thread reads them in mostrarDatos and saveForReadLater.
 * mProgressDialog is also shared between both tasks and onPause.
 */
package com.veldenia.readitlater.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldenia.readitlater.R;
import com.veldenia.readitlater.dbhelper.SavedNewsHelper;
import com.veldenia.readitlater.helpers.TypefaceHelper;
import com.veldenia.readitlater.models.NewsModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SaveUrlActivity extends AppCompatActivity {

    Context mContext;
    TextView txtPageURL, txtPageTitle, txtPageDescription;
    TypefaceHelper typefaceHelper;
    SavedNewsHelper savedNewsHelper;

    /**
     * All four start as "" in onCreate, so the isEmpty calls in mostrarDatos and saveForReadLater
     * do not meet null unless a later step stores null.
     */
    private String pageMainPictureURL;
    private String pageTitle;
    private String pageUrl;
    private String pageDescription;
    /**
     * Created by whichever task runs first, reused by GetUrlContents, and dismissed by
     * GetUrlContents.onPostExecute or onPause.
     */
    ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_save_url);
            setupViews();

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            String title, url;

            // Reset before the extras are read, so a missing link leaves pageUrl empty and the
            // save button only shows the nothing-to-save toast.
            pageMainPictureURL = "";
            pageDescription = "";
            pageTitle = "";
            pageUrl = "";

            if (extras != null && extras.get(Intent.EXTRA_TEXT) != null) {

                // The shared link comes in EXTRA_TEXT and the page subject in EXTRA_SUBJECT; without
                // a link the screen only shows that it could not get one.
                url = (String) extras.get(Intent.EXTRA_TEXT);
                // The subject is only a first title; GetUrlContents replaces it with the fetched
                // page's title.
                title = (String) extras.get(Intent.EXTRA_SUBJECT);

                pageUrl = url;
                pageTitle = title;


                // In case ShortUrl Before Process it... We want the final address!!!
                checkUrlValidity(url);
            }
            else
            {
                // No lookup runs on this path, so the views keep their layout defaults.
                Toast.makeText(this, R.string.msg_no_se_pudo_obtener_link, Toast.LENGTH_SHORT).show();
            }


        } catch (Exception ex) {

        }
    }

    private void checkUrlValidity(final String urlAddress) {

        new AsyncTask<Void, Void, String>() {


            @Override
            protected String doInBackground(Void... params) {
                HttpURLConnection con;
                String finalURL;
                try {
                    URL url = new URL(urlAddress);
                    con = (HttpURLConnection) url.openConnection();
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        if (con.getURL() != null)
                        {
                            if (con.getURL().getQuery() != null)
                            {
                                if ((con.getURL().getQuery().startsWith("utm")) || (con.getURL().getQuery().startsWith("campaign"))) {
                                    finalURL = con.getURL().getProtocol() + "://" + con.getURL().getAuthority() + con.getURL().getPath();
                                }
                                else {
                                    finalURL = con.getURL().toString();
                                }
                            }
                            else
                            {
                                finalURL = con.getURL().toString();
                            }
                        }
                        else
                        {
                            finalURL = urlAddress;
                        }
                    }
                    else
                    {
                        finalURL = urlAddress;
                    }

                    con.disconnect();
                    return finalURL;
                }
                catch(MalformedURLException e)
                {
                }
                catch(IOException e)
                {
                }
                return "";
            }

            @Override
            protected void onPostExecute(String finalURL) {
                super.onPostExecute(finalURL);
                // onPostExecute runs on the UI thread, so the next task can be started from here.
                handleResult(finalURL, urlAddress);
            }

        }.execute();
    }

    /**
     * A non-empty result is already usable and its page is fetched; an empty one means the
     * connection failed, so the original address is expanded by hand first.
     */
    private void handleResult(String finalURL, String urlAddress) {
        if (!TextUtils.isEmpty(finalURL))
        {
            new GetUrlContents().execute(finalURL);
        }
        else {
            new ExpandUrlFromShortLink().execute(urlAddress);
        }
    }


    private class ExpandUrlFromShortLink extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... urlArray) {

            HttpURLConnection con;
            String[] elementosURL;
            String finalURL = "";

            // Follow redirects until the address has at least three dot-separated parts
            elementosURL = urlArray[0].split("\\.");
            while (elementosURL.length < 3)
            {
                try {
                    URL url = new URL(urlArray[0]);
                    con = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                    con.setInstanceFollowRedirects(false);
                    finalURL = con.getHeaderField("Location");
                    con.disconnect();

                    if (finalURL != null) {
                        elementosURL = finalURL.split("\\.");
                        // Writing the new address back into urlArray[0] makes the next pass
                        // request it.
                        urlArray[0] = finalURL;
                    }
                    else {
                        // No Location header ends the loop at the address last reached, and
                        // GetUrlContents reads that page.
                        finalURL = urlArray[0];
                        break;
                    }
                } catch (IOException ex) {
                    // An IOException, including a MalformedURLException from new URL, ends the
                    // loop with whatever finalURL held at that moment.
                    break;
                }
            }

            return finalURL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the redirect requests; GetUrlContents later reuses
            // this dialog.
            mProgressDialog = new ProgressDialog(SaveUrlActivity.this);
            mProgressDialog.setTitle(getString(R.string.app_name));
            mProgressDialog.setMessage(getString(R.string.loading_url));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String finalUrl) {
            // GetUrlContents sets pageUrl again from the same parameter in its own doInBackground.
            pageUrl = finalUrl;

            new GetUrlContents().execute(finalUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the visible activity, although the tasks
        // keep running.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }


    /**
     * Copies the shared page fields into the views; the description view is hidden when no
     * description was found.
     */
    private void mostrarDatos()
    {
        txtPageURL.setText(pageUrl);
        txtPageTitle.setText(pageTitle);

        if (pageDescription.isEmpty()) {
            txtPageDescription.setVisibility(View.GONE );
        }
        else {
            txtPageDescription.setVisibility(View.VISIBLE);
            txtPageDescription.setText(pageDescription);
        }

        // Line counts exist only after layout, so trimming waits for a one-shot global layout
        // listener.
        ViewTreeObserver observer = txtPageTitle.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = txtPageTitle.getViewTreeObserver();

                if (txtPageTitle.getLineCount() > 3)
                {
                    // getLineEnd(2) is the end offset of the third line; three characters are
                    // dropped for the "...". For example, a third line ending at offset 120 gives
                    // the first 117 characters plus "...".
                    final int lineEndIndex = txtPageTitle.getLayout().getLineEnd(2);
                    String text = txtPageTitle.getText().subSequence(0, lineEndIndex - 3) + "...";
                    txtPageTitle.setText(text);
                }

                // The listener is removed after its first run so the setText above does not
                // trigger trimming again; the method was renamed in API 16, hence the version
                // check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                }
                else {
                    obs.removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    private class GetUrlContents extends AsyncTask<String, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A dialog that exists and is showing only gets a new message, one that exists but is
            // hidden is left alone, and only a null dialog is created here.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage(getString(R.string.loading_contents));
                }
            }
            else
            {
                mProgressDialog = new ProgressDialog(SaveUrlActivity.this);
                mProgressDialog.setTitle(getString(R.string.app_name));
                mProgressDialog.setMessage(getString(R.string.loading_url));
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                Connection conn;
                Elements metaDescription;
                Document doc;

                String theURL = params[0];
                // These fields are written on the background thread and read in onPostExecute on
                // the UI thread, after the task has finished.
                pageUrl = params[0];

                conn = Jsoup.connect(theURL);
                doc = conn.get();
                pageTitle = doc.title();


                // Description order: meta name=description, then itemprop=description, then
                // og:description, otherwise "". attr takes the content of the first matching
                // element that has it.
                metaDescription = doc.select("meta[name=description]");
                if (metaDescription.size() == 0) {
                    metaDescription = doc.select("meta[itemprop=description]");
                    if (metaDescription.size() == 0) {
                        metaDescription = doc.select("meta[property=og:description]");
                        if (metaDescription.size() > 0) {
                            pageDescription = metaDescription.attr("content");
                        }
                        else {
                            pageDescription = "";
                        }
                    }
                    else {
                        pageDescription = metaDescription.attr("content");
                    }
                }
                else {
                    pageDescription = metaDescription.attr("content");
                }



                // Image order: og:image, then itemprop=image, otherwise "".
                metaDescription = doc.select("meta[property=og:image]");
                if (metaDescription.size() == 0) {
                    metaDescription = doc.select("meta[itemprop=image]");
                    if (metaDescription.size() == 0) {
                        pageMainPictureURL = "";
                    }
                    else {
                        pageMainPictureURL = metaDescription.attr("content");
                    }
                }
                else {
                    pageMainPictureURL = metaDescription.attr("content");
                }

            } catch (IOException ignored) {

            }
            catch (IllegalArgumentException ignored) {

            }
            // True is returned on every path, so onPostExecute always shows whatever data was
            // gathered.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean retorno) {


            // Dismiss the progress dialog once the contents are loaded
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

            if (retorno)
            {
                //.... Cargar datos en el formulario
                mostrarDatos();
            }

        }
    }


    private void setupViews() {
        // Called from onCreate before the intent is read, because the tasks started there end by
        // writing into these views.
        mContext = getApplicationContext();
        typefaceHelper = new TypefaceHelper(this);
        savedNewsHelper = new SavedNewsHelper(this);

        txtPageTitle = (TextView)findViewById(R.id.txtPageTitle);
        txtPageURL = (TextView)findViewById(R.id.txtPageURL);
        txtPageDescription = (TextView)findViewById(R.id.txtPageDescription);

        Button btnSaveUrl = (Button)findViewById(R.id.btnSaveUrl);

        txtPageURL.setTypeface(typefaceHelper.getRobotoLight());
        txtPageDescription.setTypeface(typefaceHelper.getRobotoLight());
        txtPageTitle.setTypeface(typefaceHelper.getRobotoBold());

        assert btnSaveUrl != null;
        btnSaveUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveForReadLater();
            }
        });

    }

    /**
     * Uses the page* fields as they stand when the button is pressed, even if the lookup is still
     * running. The timestamp is stored twice: as epoch milliseconds and as month/day/year with
     * 24-hour time.
     */
    private void saveForReadLater() {

        if (pageUrl.isEmpty()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_to_save), Toast.LENGTH_LONG).show();
        }
        else {
            Date NewsDate;
            String RssDate;

            NewsDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            RssDate = sdf.format(NewsDate);

            NewsModel model = new NewsModel();
            model.setTitle(pageTitle);
            model.setUrl(pageUrl);
            model.setTimeSpan(NewsDate.getTime());
            model.setDateAdded(RssDate);
            model.setMainPictureUrl(pageMainPictureURL);
            model.setDescription(pageDescription);

            // finish closes this screen right after the save, returning to the app that shared the
            // link.
            savedNewsHelper.Save(model);
            finish();
        }
    }

}

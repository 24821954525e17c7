/*
 * Downloads an offline map archive with DownloadManager, keeps its id in preferences under "dlid"
 * and polls progress on a background thread. Once the file is complete, ExtractTask unpacks it
 * into the app's internal files directory, deletes it, posts an "offlinedl" event and closes the
 * screen. onCreate picks the starting state in a fixed order: an id passed in the intent, then a
 * stored unfinished id, then a leftover archive (passed as -2), and otherwise the idle buttons.
 * handleDownloadStatus is the shared entry point for those ids. A banner ad is added the first
 * time a busy state is shown, unless ads were removed by purchase.
 */
package com.dordafen.travel;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.greenrobot.eventbus.EventBus;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;

import org.json.JSONException;

public class DownloadActivity extends LocalizedActivity {

    public ProgressBar progressBar;
    /**
     * Set to this in onCreate and used as the Context for the button listeners, the download
     * destination and the extractor's file paths.
     */
    public DownloadActivity activity;
    public TextView progressText;
    public DownloadManager downloadManager;
    public Button watchVideoButton;
    public Button cancelButton;
    public TextView watchText;
    public boolean finished = false;
    public RewardedAd rewardedAd;
    /**
     * Becomes true only once loadAd attaches a banner, so later busy states don't add a second
     * one. When ads are removed or no banner id is set it stays false, and loadAd is entered again
     * but returns early.
     */
    public boolean adRequested = false;

    public DownloadActivity() {
        // receiver for finished downloads; it is created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                final long dlId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                handleDownloadStatus(dlId);
            }
        };
    }

    /**
     * Idle state. The "downloaded" text is shown only when an offline map already exists, and the
     * button label depends on whether ads were removed by purchase.
     */
    public final void updateButtons() {
        if (app.hasOfflineMap()) {
            progressText.setText(R.string.offline_downloaded);
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        watchVideoButton.setVisibility(View.VISIBLE);
        watchText.setVisibility(View.VISIBLE);
        if (MyApplication.prefs.getBoolean("removeadspurchased", false) == true) {
            watchVideoButton.setText(R.string.download_offline);
        } else {
            watchVideoButton.setText(R.string.watch_video_to_download);
        }
    }

    /**
     * -1 means no id, and -2 means an archive already sits in the downloads folder and only needs
     * unpacking. Any other value is a DownloadManager id whose row is queried. A row reporting
     * STATUS_SUCCESSFUL starts extraction, while any other status or a missing row resets to the
     * idle buttons.
     */
    public final void handleDownloadStatus(long dlId) {
        if (dlId == -1) {
            resetState();
        } else if (dlId == -2) {
            if (!adRequested)
                loadAd();
            progressBar.setIndeterminate(true);
            progressText.setText(R.string.extracting_offline);
            progressBar.setVisibility(View.VISIBLE);
            watchVideoButton.setVisibility(View.GONE);
            watchText.setVisibility(View.GONE);
            // doInBackground does not read the two string arguments.
            new ExtractTask().execute("", "");
        } else {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(dlId);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Writing 0, the "none" value onCreate checks, stops a later launch from
                    // picking up this finished download again.
                    MyApplication.prefsEditor.putLong("dlid", 0).commit();
                    progressBar.setIndeterminate(true);
                    if (!adRequested)
                        loadAd();
                    progressBar.setVisibility(View.VISIBLE);
                    watchVideoButton.setVisibility(View.GONE);
                    watchText.setVisibility(View.GONE);
                    progressText.setText(R.string.extracting_offline);
                    progressText.setVisibility(View.VISIBLE);
                    new ExtractTask().execute("", "");
                } else {
                    resetState();
                }
            } else {
                resetState();
            }
            cursor.close();
        }
    }

    /**
     * Switches to the downloading state, then enqueues the archive. The remote name comes from the
     * "offline_file" config entry, default "offline.tar", and is appended to BASE_URL +
     * "uploads/". Whatever that name is, the local copy is always offline.tar in the app's
     * external downloads folder, where onCreate and ExtractTask look for it.
     */
    public final void startDownload() {
        watchVideoButton.setVisibility(View.GONE);
        watchText.setVisibility(View.GONE);
        progressText.setText(R.string.downloading_offline);
        progressBar.setIndeterminate(true);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        if (!adRequested)
            loadAd();

        Uri uri = null;
        try {
            String offline_file = "offline.tar";
            if (MyApplication.config.has("offline_file")) {
                offline_file = MyApplication.config.getString("offline_file");
            }

            uri = Uri.parse(MyApplication.config.getString("BASE_URL") + "uploads/"+offline_file);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi and mobile data are both allowed, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(getString(R.string.app_name));
        request.setDescription(getResources().getString(R.string.downloading_offline));
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "offline.tar");

        progressText.setText(R.string.downloading_offline);

        long dlId = downloadManager.enqueue(request);

        // The stored id lets a relaunched screen find this download and resume showing its
        // progress.
        MyApplication.prefsEditor.putLong("dlid", dlId).commit();

        new ProgressPoller(dlId).start();
    }

    /**
     * Unlike updateButtons, this hides the progress text even when an offline map already exists,
     * and it drops any rewarded ad reference.
     */
    public final void resetState() {
        if (rewardedAd != null) {
            rewardedAd = null;
        }

        watchVideoButton.setVisibility(View.VISIBLE);
        watchText.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        if (MyApplication.prefs.getBoolean("removeadspurchased", false) == true) {
            watchVideoButton.setText(R.string.download_offline);
        } else {
            watchVideoButton.setText(R.string.watch_video_to_download);
        }
    }

    /**
     * A new banner goes into the R.id.greklam container. A stored "GDPR" value of 999 asks for
     * non-personalized ads through the AdMob "npa" extra, and any other value, including the
     * default 1, sends a plain request.
     */
    public final void loadAd() {
        if (MyApplication.prefs.getBoolean("removeadspurchased", false) == true) {
            return;
        }

        if (MyApplication.bannerId != null && MyApplication.bannerId.length() > 0) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(MyApplication.bannerId);

            LinearLayout ad_container = ((LinearLayout) findViewById(R.id.greklam));
            ad_container.addView(adView);

            adRequested = true;

            AdRequest adRequest = null;

            if (MyApplication.prefs.getInt("GDPR", 1) != 999) {
                AdRequest.Builder builder = new AdRequest.Builder();
                adRequest = builder.build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adRequest = builder.build();
            }

            adView.loadAd(adRequest);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_download);

        // Keeps the screen awake while the download and extraction run.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity = this;
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.progressText);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        watchText = (TextView) findViewById(R.id.watchText);
        watchVideoButton = (Button) findViewById(R.id.watchVideo);
        watchVideoButton.setOnClickListener(new DownloadButtonListener(activity));
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CancelDownloadListener(activity));

        ((ImageButton)findViewById(R.id.close)).setOnClickListener(new ActivityCloseListener(activity));

        // a download id may be passed with the intent
        Intent intent = getIntent();
        // Records whether an earlier check already chose the screen state, so the later checks are
        // skipped.
        boolean refreshed = false;
        long dlId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (dlId != -1) {
            refreshed = true;
            handleDownloadStatus(dlId);
        }

        if (!refreshed) {
            long dlid = MyApplication.prefs.getLong("dlid", 0);
            if (dlid != 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(dlid);
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    // DownloadManager reports -1 while the total size is still unknown. A total of
                    // 0 or less leaves refreshed false, and the screen falls through to the
                    // archive check.
                    int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                    if (totalSize > 0 && totalSize < Integer.MAX_VALUE) {
                        refreshed = true;
                        // Equal counts go through handleDownloadStatus, which still checks the
                        // status column before extracting.
                        if (totalSize == bytesSoFar) {
                            // download finished!
                            handleDownloadStatus(dlid);
                        } else {
                            // show progress
                            watchVideoButton.setVisibility(View.GONE);
                            watchText.setVisibility(View.GONE);
                            progressText.setText(R.string.downloading_offline);
                            progressBar.setIndeterminate(true);


                            if (!adRequested)
                                loadAd();

                            progressText.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.VISIBLE);
                            progressBar.setProgress(0);

                            new ProgressPoller(dlid).start();
                        }
                    }
                }
                cursor.close();
            }
        }

        if (!refreshed) {
            // set buttons according to status
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), "offline.tar");
            if (file.exists()) {
                handleDownloadStatus(-2);
            } else {
                updateButtons();
            }
        }
    }

    /**
     * Polls the download every 300 ms. It keeps the first positive total size and stops once the
     * bytes received equal that total, on any exception, or once the activity is destroyed. An id
     * of 0 or less never polls.
     */
    public final class ProgressPoller extends Thread {
        public final long downloadId;
        public final DownloadManager.Query query;
        public Cursor cursor;
        public int totalSize;

        public ProgressPoller(long downloadId) {
            this.downloadId = downloadId;
            query = new DownloadManager.Query();
            query.setFilterById(this.downloadId);
        }

        @Override
        public final void run() {
            while (downloadId > 0 && !isDestroyed()) {
                try {
                    // Sleeping before each query also puts the first query 300 ms after start.
                    sleep(300);
                    cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        if (totalSize <= 0)
                            totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        final int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                        if (bytesSoFar == totalSize && totalSize > 0) {
                            // Interrupting its own thread makes the next sleep throw
                            // InterruptedException, and the catch breaks the loop. The loop
                            // therefore ends one pass later, after the cursor is closed.
                            interrupt();
                        } else {
                            // Views may only be changed on the main thread. For example, a total
                            // of 1,000,000 bytes with 250,000 received shows the bar a quarter
                            // full.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setIndeterminate(false);
                                    progressBar.setMax(totalSize);
                                    progressBar.setProgress(bytesSoFar);
                                }
                            });
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        long dlId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (dlId != -1) {
            handleDownloadStatus(dlId);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * doInBackground unpacks the archive off the main thread, and onPostExecute then refreshes the
     * UI on the main thread and closes the screen.
     */
    public final class ExtractTask extends AsyncTask<String, String, String> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(String... arg0) {

            // Same folder and name that startDownload gives DownloadManager as the destination.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), "offline.tar");

            if (file.exists()) {

                try {
                    final String basePath = activity.getFilesDir().getPath();
                    TarInputStream input = new TarInputStream(new BufferedInputStream(new FileInputStream(file)));
                    TarEntry entry;
                    while ((entry = input.getNextEntry()) != null) {
                        final byte[] buffer = new byte[2048];

                        // without a file, an entry is a directory when its header has type '5' or its name ends with '/'
                        // Entries whose resolved path falls outside basePath are skipped. For
                        // example, "../x" resolves to the parent of basePath and is skipped.
                        if (!isInsideBase(basePath, new File(basePath + "/" + entry.getName()))) {
                            continue;
                        }
                        boolean isDirectory = entry.isDirectory();
                        if (isDirectory) {
                            new File(basePath + "/" + entry.getName()).mkdirs();
                        } else {

                            // Parent directories are created even when the archive has no entry
                            // for them. For example, "maps/a/tile.png" creates basePath/maps/a
                            // before the file is written.
                            int index = entry.getName().lastIndexOf('/');
                            if (index != -1) {
                                new File(basePath + "/" + entry.getName().substring(0, index)).mkdirs();
                            }

                            FileOutputStream out = new FileOutputStream(basePath + "/" + entry.getName());
                            BufferedOutputStream bos = new BufferedOutputStream(out);
                            int count;
                            // TarInputStream's read stops at the end of the current entry, so this
                            // loop copies exactly one file.
                            while ((count = input.read(buffer)) != -1) {
                                bos.write(buffer, 0, count);
                            }
                            bos.flush();
                            bos.close();
                        }
                    }

                    input.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Deleting the archive keeps onCreate from finding it and extracting again.
                file.delete();

                EventBus.getDefault().post(new EventMessage("offlinedl"));
            }

            return null;
        }

        /**
         * Canonical paths resolve ".." and symbolic links. The separator in the prefix test stops
         * a sibling such as ".../files2" from matching a base of ".../files".
         */
        private boolean isInsideBase(String basePath, File target) throws IOException {
            String base = new File(basePath).getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        }

        @Override
        public final void onProgressUpdate(String... values) {
        }

        @Override
        public final void onPostExecute(String result) {
            // Runs on the main thread, so the new Handler is bound to it. The notifier is posted
            // after a 100 ms delay.
            app.handler = new Handler();
            app.handler.postDelayed(OfflineDownloadedNotifier.INSTANCE, 100);

            updateButtons();
            finish();
        }

    }
}

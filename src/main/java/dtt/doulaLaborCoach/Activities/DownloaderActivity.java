/*
 * Checks whether the current language's sound folder exists and, if it does not, downloads the
 * sound archive with Volley, saves it to external storage and extracts it on a worker thread
 * before opening MainActivity. When the folder already exists, onCreate goes straight to
 * MainActivity. The activity is its own Volley success and error listener, so onResponse receives
 * the whole archive as one byte array. One button toggles mPaused: pausing stops the request
 * queue, and resuming calls downloadFile, which builds a fresh queue and request. A failed write
 * or extraction deletes the language folder and leaves the screen in the paused state so the user
 * can start again.
 */
package dtt.doulaLaborCoach.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import dtt.doulaLaborCoach.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloaderActivity extends BaseActivity implements Response.Listener<byte[]>, Response.ErrorListener {

    public static int initialAPKVersionCode = 60;

    /**
     * Replaced on every call to downloadFile, so pause and onDestroy always stop the most recent
     * queue. It stays null until the first download starts, which is why onDestroy checks it.
     */
    private RequestQueue mRequestQueue;

    /**
     * True while the download is stopped, either by the user or after a failed extraction. The
     * pause button reads it to choose between resuming and pausing.
     */
    private boolean mPaused = false;

    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private ProgressBar mPB;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;


    /**
     * The layout and its buttons are set up before the choice is made, so the views that later
     * callbacks touch are initialized on both paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initializeDownloadUI();

        if (!hasSoundFiles())
            {
                downloadFile();
            }else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }

        Log.i(TAG, "Current language: " + getCurrentLanguage());
        Log.i(TAG, "Download URL: " + getCurrentPackageUrl());
    }

    /**
     * Tests only that a directory named after the current language exists under the app's external
     * data path, not what it contains. The language comes from the BaseActivity returned by
     * getBaseActivity().
     */
    public static boolean hasSoundFiles()
    {
        File soundDir =
                new File(Environment.getExternalStorageDirectory().getPath()
                        + "/Android/data/dtt.doulaLaborCoach/files/" + getBaseActivity().getCurrentLanguage());

        return soundDir.isDirectory();
    }

    @Override
    public void onErrorResponse(VolleyError error) {


    }

    /**
     * A null body does nothing and leaves the screen in its downloading state.
     */
    @Override
    public void onResponse(final byte[] response) {

        if (response != null) {

            // Writing and extracting the archive take long, so they run off the main thread; the
            // screen changes back on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "Path is :" + getExternalFilesDir(null));
                        // The archive is saved as a file named tours in the external files
                        // directory and then extracted into that same directory, its parent.
                        File input = new File(getExternalFilesDir(null), "tours");
                        FileOutputStream outputStream = new FileOutputStream(input);
                        try {
                            outputStream.write(response);
                        } finally {
                            outputStream.close();
                        }

                        // The file is closed by the finally block above before unzip reopens it
                        // for reading.
                        unzip(input, input.getParentFile());

                        // The toast and the activity switch must run on the UI thread, so they are
                        // posted back to it once extraction has finished.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplication(), "Download complete.", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(DownloaderActivity.this, MainActivity.class));
                                finish();
                            }
                        });

                    } catch (Exception e) {
                        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                        e.printStackTrace();
                        // A partly extracted language folder would pass hasSoundFiles, so it goes;
                        // the screen shows Resume to download again.
                        deleteRecursively(new File(getExternalFilesDir(null), getCurrentLanguage()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplication(), "Download failed.", Toast.LENGTH_LONG).show();
                                // Setting mPaused makes the next button press take the resume
                                // branch, which calls downloadFile again.
                                mPaused = true;
                                mPB.setVisibility(View.INVISIBLE);
                                mPauseButton.setText(getString(R.string.text_button_resume));
                            }
                        });
                    }
                }
            }).start();
        }

    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete does not
     * remove a non-empty directory. listFiles returns null for a plain file or a missing path, and
     * that ends the recursion. The results of delete are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }


    /**
     * Extracts a zip file to a directory.
     * Will assume that, if the given destination directory doesn't look
     * usable, that it needs to make the destination directory.
     *
     * @param zipFile      Zip File to extract, cannot be null
     * @param extractToDir Where to put the extracted contents, cannot be null
     * @throws java.io.IOException
     */
    public static void unzip(File zipFile, File extractToDir) throws IOException {
        // Entries are read in order, and the 8192-byte buffer is reused for every file.
        ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            // The trailing separator stops a sibling such as /x/files2 from matching the prefix
            // /x/files/. Canonical paths resolve .. segments, so an entry named ../a resolves
            // outside destPath and fails the check below.
            String destPath = extractToDir.getCanonicalPath() + File.separator;
            ZipEntry entry = null;
            while ((entry = zipInput.getNextEntry()) != null) {
                File toWriteTo = new File(extractToDir, entry.getName());
                // Reject entries that would be written outside the destination directory
                if (!toWriteTo.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                }
                // For a file entry its parent folder is created here, because an archive need not
                // list directory entries before the files inside them.
                File parent = (entry.isDirectory()) ? toWriteTo : toWriteTo.getParentFile();
                // isDirectory is tested first because mkdirs returns false for a directory that
                // already exists.
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + parent.getAbsolutePath());
                }
                if (entry.isDirectory()) {
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(toWriteTo);
                try {
                    int zipReadLength = 0;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive, so this loop copies exactly one file.
                    while ((zipReadLength = zipInput.read(buffer)) != -1) {
                        fout.write(buffer, 0, zipReadLength);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zipInput.close();
        }
    }


    /**
     * Binds the layout views and wires the two buttons. It must run before downloadFile or
     * onResponse touch mPB or mPauseButton.
     */
    private void initializeDownloadUI() {
        setContentView(R.layout.activity_downloader);
        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);

        mPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The resume branch starts a new queue and request through downloadFile and shows
                // the progress bar again.
                if (mPaused) {
                    mPaused = false;
                    downloadFile();
                    mPB.setVisibility(View.VISIBLE);
                    mPauseButton.setText(getString(R.string.text_button_pause));
                } else {
                    mPaused = true;
                    // Stopping the queue halts its dispatchers, and mPaused makes the next press
                    // resume.
                    mRequestQueue.stop();
                    mPB.setVisibility(View.INVISIBLE);
                    mPauseButton.setText(getString(R.string.text_button_resume));
                }
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the system Wi-Fi settings screen so the user can change networks.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    /**
     * Each call creates a new RequestQueue that replaces the stored reference, then queues one GET
     * for the current package URL with this activity as both the success and error listener.
     */
    public void downloadFile() {
        Log.i(TAG, "Download Started");
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, getCurrentPackageUrl(),
                this, this, null);
        mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        mRequestQueue.add(request);

    }

    /**
     * Stops the current queue's dispatchers when the activity is destroyed. The null check covers
     * an activity that finished before any download started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }


}

/*
 * Shows a snapshot JPEG whose path arrives as EXTRA_SNAPSHOT_FILENAME and lets the user add it to
 * the media library or share it. Saving connects a MediaScannerConnection, which calls
 * onMediaScannerConnected to scan the file and onScanCompleted afterwards, with the result moved
 * to the UI thread. mSaved records whether the file was saved or shared, and leaving with back
 * while it is false deletes the file.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

public class SnapshotActivity extends Activity
                              implements View.OnClickListener, MediaScannerConnection.MediaScannerConnectionClient
{ 
    public static final String EXTRA_SNAPSHOT_FILENAME = "snapshotfilename";

    private int mSnapshotImageId;
    private int mSaveButtonId;
    private int mSavingViewId;
    private int mSavedViewId;
    private int mErShareButtonId;
    private ImageView mSnapshotImage = null;
    private Button mSaveButton = null;
    private Button mShareButton = null;
    private View mSavingView = null;
    private View mSavedView = null;

    private String mSnapshotFilename = null;
    private boolean mSaved = false;

    private MediaScannerConnection mScanner = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    { 
        super.onCreate(savedInstanceState);
        
        String packageName = getPackageName();
        Resources res = getResources();

        // Layout and ids are looked up by name at runtime, so the layout must define snapshot,
        // snapshotImage, saveButton, savingView, savedView and erShareButton.
        setContentView(res.getIdentifier("snapshot", "layout", packageName));
        
        mSnapshotImageId = res.getIdentifier("snapshotImage", "id", packageName);
        mSaveButtonId    = res.getIdentifier("saveButton", "id", packageName);
        mSavingViewId    = res.getIdentifier("savingView", "id", packageName);
        mSavedViewId     = res.getIdentifier("savedView", "id", packageName);
        mErShareButtonId = res.getIdentifier("erShareButton", "id", packageName);
        
        mSnapshotImage = (ImageView)findViewById(mSnapshotImageId);
        mSaveButton    = (Button)findViewById(mSaveButtonId);
        mSavingView    = findViewById(mSavingViewId);
        mSavedView     = findViewById(mSavedViewId);
        mShareButton = (Button)findViewById(mErShareButtonId);

        mSaveButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        
        // Set up the snapshot image
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        
        // The launching intent must carry extras with this key; the image is decoded straight from
        // that path.
        mSnapshotFilename = extras.getString(EXTRA_SNAPSHOT_FILENAME);
        Bitmap bitmap = BitmapFactory.decodeFile(mSnapshotFilename);
        
        mSnapshotImage.setImageBitmap(bitmap);
        
        mSaved = false;
    } 

    public void onClick(View v)
    {
        if (v.getId() == mSaveButtonId)
        {        
            // Save the snapshot
            mSavingView.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.GONE);
            
            // This activity serves as both context and client, and the scan itself starts in
            // onMediaScannerConnected.
            mScanner = new MediaScannerConnection(this, this);
            mScanner.connect();   
        } else if (v.getId() == mErShareButtonId) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            Uri snapshotUri = Uri.parse("file://" + mSnapshotFilename);

            // Marked as kept before the chooser opens, so pressing back later leaves the file on
            // disk.
            mSaved = true;

            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, snapshotUri);
            startActivity(Intent.createChooser(shareIntent, "Share image using"));
        }
    }

    @Override
    public void onMediaScannerConnected()
    {
        // The media scanner is ready - perform the scan
        mScanner.scanFile(mSnapshotFilename, null);
    }

    private void onCompleteUITHread(boolean greatSuccess)
    {
        mSavingView.setVisibility(View.GONE);
        mSavedView.setVisibility(View.VISIBLE);

        if (greatSuccess) {
            Log.i("ASG", "Scanning file worked :-)");
        } else {
            Log.w("ASG", "Scanning file failed :-(");
        }

        mSaved = true;
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        // A null uri means the scan did not register the file; this callback may arrive off the UI
        // thread, so the view changes are posted.
        final boolean greatSuccess = (uri != null);

        runOnUiThread(new Runnable() {
            public void run()
            {
                onCompleteUITHread(greatSuccess);
            }
        });
    }

    public void onBackPressed()
    {
        super.onBackPressed();

        // Removes snapshots that were neither saved nor shared once back has finished the
        // activity.
        if (!mSaved) {
            // Delete the temporary snapshot file
            File file = new File(mSnapshotFilename);
            file.delete();
        }
    }
}

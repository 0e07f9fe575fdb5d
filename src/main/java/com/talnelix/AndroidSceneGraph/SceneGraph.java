/*
 * Hosts the native scene graph in a full-screen activity and carries its requests out to Android.
 * onCreate sets up the shared com.talnelix.SceneGraph state and builds the native controller. It
 * then stacks a 1x1 camera preview surface under a MySurface in a FrameLayout and starts a package
 * in native code. launchUrl, launchVideo and saveSnapshot take requests to open URLs, play video
 * or save snapshots. During video, a VideoView covers the layout and mSurf stays paused, and
 * mViewingVideo tells the lifecycle and key handlers so.
 */
package com.talnelix.AndroidSceneGraph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talnelix.MySurface;
import com.talnelix.SnapshotActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SceneGraph extends Activity implements MediaPlayer.OnPreparedListener
{
    public static final String EXTRA_PACKAGE_NAME = "packagename";
    public static final String EXTRA_PACKAGES_DIRECTORY = "packagesdirectory";
    
    private FrameLayout mLayout = null;
    private MySurface mSurf = null;
    private VideoView mVideoView = null;
    private SurfaceView mCameraPreview = null;
    
    /**
     * True from doStartVideo until endVideo; while set, mSurf is already paused, so onPause and
     * onResume leave it alone and the back key ends the video.
     */
    private boolean mViewingVideo = false;
    
    static private native void nativeStartPackage(String packageName, String packagesDirectory);
    static private native void nativeClearResources();
    private static native void nativeOnDestroy();
    private static native void nativeConstructStandardController();

    private native void nativeOnCreate();

    public void constructController()
    {
        nativeConstructStandardController();
    }

    /**
     * Starts the name and directory from the intent extras when any extras exist, otherwise the
     * package "content" in the app's files directory; a bundle lacking these keys passes null for
     * both.
     */
    public void onCreateComplete()
    {
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null)
        {
            String packageName = b.getString(EXTRA_PACKAGE_NAME);
            String packagesDirectory = b.getString(EXTRA_PACKAGES_DIRECTORY);
            nativeStartPackage(packageName, packagesDirectory);
        } else {
            nativeStartPackage("content", com.talnelix.SceneGraph.getUIPackagesDirectory());
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	// Loads the native libraries on its first call, so it must precede every native call
    	// below.
    	com.talnelix.SceneGraph.initialize(getApplicationContext());

        constructController();

        // Creates the user ID and user agent and initializes the native scene graph, once per
        // process.
        com.talnelix.SceneGraph.prepare("Lumora");

        nativeOnCreate();

        // Set up the layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);            
        // Window features and flags are set before setContentView, as Android requires for
        // requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        mLayout = new FrameLayout(this);
    	mCameraPreview = new SurfaceView(this);
    	// 1x1 surface for the camera preview
    	mCameraPreview.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
    	
    	// Added first so it sits beneath mSurf, since FrameLayout draws later children on top.
    	mLayout.addView(mCameraPreview);

        String instructionUrl = "";
    	
    	if (mSurf == null)
        {
            mSurf = new MySurface(this, mCameraPreview, instructionUrl);
        }
        
        mLayout.addView(mSurf);    	
        
        setContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  
        
        onCreateComplete();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    public void closePackage()
    {
        nativeClearResources();
    }
    
    /**
     * Types 1 and 4 open the URL with an ACTION_VIEW intent, 2 plays it as video, and 3 closes the
     * package and finishes only for URLs starting with "closepackage"; other types are ignored.
     * For example, type 3 with "closepackage:x" finishes the activity, while type 3 with "other"
     * does nothing.
     */
    public void launchUrl(int type, String url)
    {
        switch (type)
        {
            case 1:
            case 4:
            {
                Intent i = new Intent();
                i.setAction("android.intent.action.VIEW");    
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            }
            case 2: // Video
                launchVideo(url);
                break;
            case 3:
                if (url.startsWith("closepackage")) {
                    closePackage();
                    finish();
                }
                break;
        }
    }
    
    /**
     * Packs a w×h buffer of 4 bytes per pixel into an opaque ARGB bitmap, rotated by orientation,
     * saves it as JPEG and opens SnapshotActivity on it. data needs at least w*h*4 bytes, and the
     * fourth byte of each pixel is never read.
     */
    public void saveSnapshot(byte []data, int w, int h, int orientation)
    {
        int dest[] = new int[w * h];

        Bitmap bitmap;

        Log.w("ASG", "Data size: " + data.length);

        // Orientation 1 turns the image a quarter turn clockwise into an h-wide bitmap: with w=4,
        // h=2, pixel (0,0) lands at column 1, row 0, index 1, the top-right corner.
        if (orientation == 1)
        {
            for (int x=0; x<w; x++)
            {
                for (int y=0; y<h; y++)
                {
                    // Source rows hold w pixels each, with red, green and blue in bytes 0 to 2.
                    int offset = (y * w + x) * 4;
                    int r = (int)(data[offset+0] & 0xFF) << 16;
                    int g = (int)(data[offset+1] & 0xFF) << 8;
                    int b = (int)(data[offset+2] & 0xFF);
                    int a = 0xFF000000;

                    int invx = h - y - 1;
                    int invy = x;
                    int invoffset = invx + invy*h;
                    dest[invoffset] = r | g | b | a;
                }
            }

            bitmap = Bitmap.createBitmap(dest, h, w, Bitmap.Config.ARGB_8888);
        } else if (orientation == 2) {
            for (int x=0; x<w; x++)
            {
                for (int y=0; y<h; y++)
                {
                    int offset = (y * w + x) * 4;
                    int r = (int)(data[offset+0] & 0xFF) << 16;
                    int g = (int)(data[offset+1] & 0xFF) << 8;
                    int b = (int)(data[offset+2] & 0xFF);
                    int a = 0xFF000000;

                    int invx = w - x - 1;
                    int invy = h - y - 1;
                    int invoffset = invx + invy*w;
                    dest[invoffset] = r | g | b | a;
                }
            }

            bitmap = Bitmap.createBitmap(dest, w, h, Bitmap.Config.ARGB_8888);
        } else if (orientation == 3) {
            for (int x=0; x<w; x++)
            {
                for (int y=0; y<h; y++)
                {
                    int offset = (y * w + x) * 4;
                    int r = (int)(data[offset+0] & 0xFF) << 16;
                    int g = (int)(data[offset+1] & 0xFF) << 8;
                    int b = (int)(data[offset+2] & 0xFF);
                    int a = 0xFF000000;

                    int invx = w - x - 1;
                    int invy = y;
                    int invoffset = invx*h + invy;
                    dest[invoffset] = r | g | b | a;
                }
            }

            bitmap = Bitmap.createBitmap(dest, h, w, Bitmap.Config.ARGB_8888);
        } else {
            // Any other orientation - don't do any conversion
            for (int x=0; x<w; x++)
            {
                for (int y=0; y<h; y++)
                {
                    int offset = (y * w + x) * 4;
                    int r = (int)(data[offset+0] & 0xFF) << 16;
                    int g = (int)(data[offset+1] & 0xFF) << 8;
                    int b = (int)(data[offset+2] & 0xFF);
                    int a = 0xFF000000;

                    int invoffset = y*w + x;
                    dest[invoffset] = r | g | b | a;
                }
            }

            bitmap = Bitmap.createBitmap(dest, w, h, Bitmap.Config.ARGB_8888);
        }
        
        try
        { 
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
            
            String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Lumora-Snapshot-" + sdf.format(new Date()) + ".jpg";
            FileOutputStream out = new FileOutputStream(path);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();

            // Reached only after the file is written; on an IO error the trace is printed and no
            // activity opens.
            Intent loadMenu = new Intent(this, SnapshotActivity.class);
            loadMenu.putExtra(SnapshotActivity.EXTRA_SNAPSHOT_FILENAME, path);
            startActivity(loadMenu);
        }
        catch (FileNotFoundException e)
        { 
            e.printStackTrace();
        }
        catch (IOException e)
        { 
            e.printStackTrace();
        }
    }
    
    /**
     * Reverses doStartVideo step by step; mVideoView must be non-null, so this applies only while
     * a video is shown.
     */
    public void endVideo()
    {
        mVideoView.stopPlayback();
        mLayout.removeView(mVideoView);
        mSurf.setVisibility(View.VISIBLE);     
        mViewingVideo = false;
        mSurf.onResume();
        mVideoView = null;        
    }
    
    
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
        boolean handled = false;
        
        switch (keycode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (mViewingVideo)
                {
                    // Runs endVideo on the UI thread and reports the key as handled, so back
                    // closes the video and leaves the activity open.
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            endVideo();
                        }
                    });
                    handled = true;
                } else {
                    handled = super.onKeyDown(keycode, e);                    
                }
                break;
            default:
                handled = super.onKeyDown(keycode, e);
                break;
        }
        
        return handled;
    }
        
    @Override
    protected void onPause()
    {
        // mSurf was paused by doStartVideo, so it is not paused twice; endVideo resumes it.
        if (!mViewingVideo)
        {
            mSurf.onPause();
        }
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
        if (!mViewingVideo)
        {
            mSurf.onResume();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d("ASG", "ONNEWINTENT");
    }
    
    /**
     * Changes views, so it runs on the UI thread via launchVideo. The listener is set before the
     * URI so onPrepared fires, and mSurf is paused before the VideoView is layered over it.
     */
    private void doStartVideo(String url)
    {
        mVideoView = new VideoView(this);
    	mVideoView.setOnPreparedListener(this);
        
        mSurf.onPause();
        
        mViewingVideo = true;
        
        mLayout.addView(mVideoView);
        mVideoView.setVideoURI(Uri.parse(url));
        
        mVideoView.setMediaController(new MediaController(this));
    }
    
    public void launchVideo(final String url)
    {
        final String url_f = url;
        
        runOnUiThread(new Runnable() {
            public void run()
            {
                doStartVideo(url_f);
            }
        });        
    }

    @Override
    public void onPrepared(MediaPlayer arg0)
    {
        // mSurf is hidden only once the video is prepared; then playback starts and the VideoView
        // is laid over the whole layout.
        runOnUiThread(new Runnable() {
            public void run()
            {
                mSurf.setVisibility(View.INVISIBLE);
                mVideoView.start();
                Log.e("ASG", "Width: " + mVideoView.getWidth() + "x" + mVideoView.getHeight());
                
                int width = mLayout.getWidth();
                int height = (mLayout.getMeasuredHeight() * width) / mLayout.getMeasuredWidth();
                int offs = (mLayout.getHeight() - height) / 2;
                
                mVideoView.layout(0, 0, mLayout.getWidth(), mLayout.getHeight());
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        nativeOnDestroy();
    }
}

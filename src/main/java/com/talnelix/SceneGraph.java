/*
 * Holds process-wide static setup that the activities share. initialize stores the application
 * context, loads the native libraries and installs the base packages. prepare then loads or
 * creates the user ID, sets the download user agent and initializes the native scene graph with
 * the files directory. Each runs its body only on its first call, and prepare needs initialize
 * first, since the directory comes from mContext.
 */
package com.talnelix;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SceneGraph
{
    private static boolean mHasInitialized = false;
    private static boolean mHasPrepared = false;    
    private static Context mContext = null;
    private static String mUid = null;
    private static String mUserAgent = null;
    /**
     * Set by handleUid: true only when no ID file existed and a new ID was created.
     */
    private static boolean mIsFirstRun = false;
    
    public static Context getAppContext()
    {
        return mContext;
    }
    
    public static void initialize(Context context)
    {
        if (!mHasInitialized)
        {
            mHasInitialized = true;
            mContext = context;
     
            // Initialize the scene graph components
            loadLibraries();
            installBasePackages();
        }
    }
        
    public static void prepare(String appName)
    {
        if (!mHasPrepared)
        {
            mHasPrepared = true;        
            
            // Set up any Java-side components
            handleUid();
            // With appName "Lumora", version name "2.1" and code 12 this gives "Lumora/2.1 android
            // vc12 (<release>; <manufacturer> <model>)".
            mUserAgent = appName + "/" + getPackageVersionName() + " android vc" + getPackageVersion() + " (" + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
            
            Download.setUserAgent(mUserAgent);
            
            // Set up the scene graph
            getUIPackagesDirectory();
            initWithoutContext(getUIPackagesDirectory(), appName, mUid);
        }
    }

    /**
     * Returns the version code as a decimal string, or "" when the package lookup fails.
     */
    public static String getPackageVersion()
    {
        assert mContext != null;
        
        android.content.pm.PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        String versionCode = "";
        try {
            versionCode = Integer.toString(pm.getPackageInfo(packageName, android.content.pm.PackageManager.GET_META_DATA).versionCode);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static String getPackageVersionName()
    {
        assert mContext != null;
        
        android.content.pm.PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        String versionName = "";
        try {
            versionName = pm.getPackageInfo(packageName, android.content.pm.PackageManager.GET_META_DATA).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }    
        
    /**
     * The two installs are tried separately, so a failure in the first does not stop the second;
     * failures are only printed.
     */
    private static void installBasePackages()
    {
        try 
        {
            PackageManager.installPackage(mContext, "primitives.mp3", "primitives");
        } catch (IOException e) 
        {
            e.printStackTrace();
        }
        
        try 
        {
            PackageManager.installPackage(mContext, "ui.mp3", "ui");
        } catch (IOException e) 
        {
            e.printStackTrace();
        }        
    }

    private static void loadLibraries()
    {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("scenegraph");

        // API levels 5 to 7 load the eclair glue library; every other level loads the froyo one.
        if (Build.VERSION.SDK_INT == 7 || Build.VERSION.SDK_INT == 5 || Build.VERSION.SDK_INT == 6) {
            System.loadLibrary("scenegraph_glue_eclair");
        } else {
            System.loadLibrary("scenegraph_glue_froyo");
        }
    }
    
    public static boolean isFirstRun()
    {
        return mIsFirstRun;
    }
    
    public static void setIsFirstRun(boolean to)
    {
        mIsFirstRun = to;
    }
    
    /**
     * Keeps the ID in the file id2 in the files directory: an existing file gives its first line,
     * otherwise a new hex ID is written. IO errors are swallowed, so a failed read leaves mUid
     * null on first use.
     */
    private static void handleUid()
    {
        File file = new File(getUIPackagesDirectory() + "/id2");
        if (file.exists())
        {
            // The UID was already there - load it from the file
            mIsFirstRun = false;
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                mUid = reader.readLine();
                reader.close();
            } catch (IOException e) {
            }
        } else {
            // Create a UID
            mUid = Long.toString(generateUid(), 16);
            mIsFirstRun = true;
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                writer.write(mUid);
                writer.flush();
                writer.close();
            } catch (IOException e) {
            }
        }
    }
    
    private static long generateUid()
    {
        // Uptime ms go into the high 32 bits plus wall-clock ms; uptime 3 and time 1000 give
        // 12884902888, which handleUid writes as "3000003e8".
        return (SystemClock.elapsedRealtime() << 32) + System.currentTimeMillis();
    }
    
    /**
     * Needs initialize to have set mContext.
     */
    public static String getUIPackagesDirectory()
    {
        return mContext.getFilesDir().getAbsolutePath();
    }

    /**
     * native method to initialise the scene graph for the current Android environment
     * (pass in the writable path, the app name and the user ID)
     */
    private static native void initWithoutContext(String WritablePath, String appname, String uid);
    
    private static native int nativeGetSceneGraphApiVersion();

    public static int getSceneGraphApiVersion() {
        return nativeGetSceneGraphApiVersion();
    }

}

/*
 * Copies a package file from the app's assets into the files directory and has native code install
 * it into a target directory, unless native code reports that this version is already installed
 * there. The version defaults to the app's versionCode, falls back to 1 when package info cannot
 * be read, and is also stored in the static versionCode field. The temporary copy is deleted once
 * the native install returns.
 */
package com.talnelix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PackageManager {
    public static int versionCode = 1;

    @SuppressWarnings("UnusedDeclaration")
    public static void installPackage(Context context, String packagePath, String targetDirectory)
            throws IOException {
        try {
            // Overwrites the shared static field on each call, so the most recent call decides its
            // value.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            versionCode = 1;
        }

        installPackage(context, packagePath, targetDirectory, versionCode);
    }

    public static void installPackage(Context context, String packagePath, String targetDirectory,
            int version) throws IOException {
        if (isPackageInstalled(targetDirectory, context.getFilesDir().getAbsolutePath(), version)) {
            Log.i("TalneLix", "Package already installed. Skipping.");
        } else {
            // Fixed name in the files directory, so installs must not overlap or they would write
            // the same file.
            File instTmpFile = new File(context.getFilesDir().getAbsoluteFile() + "/insttmpfile");

            // openFd throws IOException for a missing asset or one stored compressed, and that
            // exception propagates to the caller.
            AssetFileDescriptor fd = context.getAssets().openFd(packagePath);
            if (fd != null) {
                byte[] buffer = new byte[1024];
                int len;

                FileInputStream is = fd.createInputStream();
                FileOutputStream fos = new FileOutputStream(instTmpFile);
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
                is.close();
                fd.close();

                // Native code receives the path of the temporary copy, not the asset path.
                performInstall(instTmpFile.getAbsolutePath(), context.getFilesDir()
                        .getAbsolutePath(), targetDirectory, version);

                instTmpFile.delete();
            }
        }
    }

    public static native boolean isPackageInstalled(String target, String filesDir, int version);

    public static native void performInstall(String packagePath, String filesDir, String target,
            int version);
}

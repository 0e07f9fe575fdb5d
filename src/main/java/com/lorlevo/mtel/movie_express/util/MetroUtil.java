/*
 * Manages zip packages downloaded into MovieExpress/velrora on external storage. downloadMetroData
 * fetches a zip in an AsyncTask, extracts it into a folder named after the zip file, records the
 * config file name in names.txt and hands the config File to a callback. getCachedMetroData later
 * reads names.txt to find that config file again, as long as it is under 168 hours old.
 * checkCachedData sweeps the whole folder and deletes entries older than the same limit.
 */
package com.lorlevo.mtel.movie_express.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.Tools.Net.NetUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jodd.io.StreamUtil;

public class MetroUtil {

	private Context ctx;
	/**
	 * The root folder for all packages. It is set once in the constructor and created there if
	 * missing.
	 */
	private File flMetroFolder;
	
	public MetroUtil(Context ctx) {
		this.ctx = ctx;
		flMetroFolder = getDataDir(ctx);
	}
	
	/**
	 * Creates the folder and its parents when absent and makes sure .nomedia is present. Being
	 * static lets checkCachedData use it without an instance.
	 */
	private static File getDataDir(Context ctx) {
    	
    	ctx.getCacheDir();
    	File dir = new File(Environment.getExternalStorageDirectory(), "MovieExpress/velrora");
    	if (!dir.exists()) {
			dir.mkdirs();
		}
    	createNoMedia(dir);
		return dir;
	}
	
	/**
	 * A failure to create the marker is only printed; the folder is still returned and used.
	 */
	private static void createNoMedia(File dir) {
	    // If a file named .nomedia is placed in any directory,
	    // the directory will be ignored by the MediaScanner.

		File nomedia = new File(dir, ".nomedia");
	    if (nomedia != null && !nomedia.exists()) {
	        try {
	            nomedia.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
    }
	
	/**
	 * Returns null when the package folder does not exist, so callers can tell a package that was
	 * never extracted from one on disk.
	 */
	public File getMetroItemDataFolder(String strFolderName) {
		File metroItemDataFolder = new File(flMetroFolder, strFolderName);
    	if (!metroItemDataFolder.exists()) {
    		metroItemDataFolder = null;
		}
		return metroItemDataFolder;
	}
	
	/**
	 * Returns the config file only when the folder exists, names.txt names a file inside it, and
	 * that file was modified within the last 168 hours. Every other case returns null, including a
	 * read error, which is swallowed.
	 */
	public File getCachedMetroData(String strFolderName) {
		File metroItemDataFolder = getMetroItemDataFolder(strFolderName);
		File configFile = null;
		if (metroItemDataFolder != null && 
				(metroItemDataFolder == null || metroItemDataFolder.exists())){
			File txtFile = new File(metroItemDataFolder, "names.txt");
			if (txtFile.exists()){
				FileInputStream is;
				String configFileName = null;
				try {
					is = new FileInputStream(txtFile);
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	 			      // Only the first line of names.txt counts. It is trimmed before use, so
	 			      // stray spaces around the name do not break the lookup.
	 			      String line = reader.readLine();
	 			      if (line != null)
	 			    	  configFileName = line;
	 			      reader.close();
	 			      if (configFileName != null){
	 			    	 configFile = new File(metroItemDataFolder, configFileName.trim());
	 			    	 if (!configFile.exists()) {
	 			    		 configFile = null;
	 			    	} else {
	 			    		long lastModified = configFile.lastModified();
	 			    		Calendar clLastModified = Calendar.getInstance();
	 						clLastModified.setTimeInMillis(lastModified);
	 						Calendar clExpired = Calendar.getInstance();
	 						// 168 hours is seven days. A config modified eight days ago falls
	 						// before the cut-off and is treated as absent.
	 						clExpired.add(Calendar.HOUR_OF_DAY, -168);
	 						if (clExpired.after(clLastModified))
	 							configFile = null;
	 			    	}
	 			      }
	 			      
	 			} catch (IOException e) {
	 			}
			}
			
		}
		return configFile;
	}
	
	public void downloadMetroData(final String metroId, final String zipUrl,
			final String configFileName, final BasicCallBack<File> bc) {
		AsyncTask<String, Void, AsynTaskResult<File>> asyncTask = new AsyncTask<String, Void, AsynTaskResult<File>>() {

			@Override
			protected AsynTaskResult<File> doInBackground(String... params) {
				AsynTaskResult<File> result = new AsynTaskResult<File>();
				String s = params[0];
				String zipUrl = params[1];
				String configFileName = params[2];
				// The URL's last path segment must contain a dot. For example, .../pkg/m12.zip
				// gives m12.zip as the download file and m12 as the extraction folder.
				String zipFileNameWithExt = zipUrl.substring(zipUrl.lastIndexOf('/')+1, zipUrl.length());
				String zipFileName = zipFileNameWithExt.substring(0, zipFileNameWithExt.lastIndexOf('.'));
				String zipFileExtractFolder = zipFileName;
				File zipFile = new File(flMetroFolder, zipFileNameWithExt);
				OutputStream os = null;
                InputStream is = null;
				try {
					int bufSize = 8196;
                    is = NetUtil.getResultInputStream(zipUrl, 30000, null, null);
                    os = new FileOutputStream(zipFile);
                    try {
                        StreamUtil.copy(is, os);
                        // The download stream is closed before ZipFile opens the file, so the data
                        // is fully written. Setting os to null stops the finally block from
                        // closing it a second time.
                        os.close();
                        os = null;
                        ZipFile zip = new ZipFile(zipFile);
                        File outputDir = new File(flMetroFolder,zipFileExtractFolder);
                        if (!outputDir.exists()){
                        	outputDir.mkdirs();
                        }
                        Enumeration<? extends ZipEntry> en;
                        en = zip.entries();
                        ArrayList<ZipEntry> alZipItems = new ArrayList<ZipEntry>();
                        while (en.hasMoreElements()) {
                             ZipEntry entry = en.nextElement();
                             alZipItems.add(entry);
                             // Entries are extracted as they are enumerated. An IOException from
                             // any entry, including a rejected path, stops the loop and becomes
                             // the task's error through the outer catch.
                             unzipEntry(zip, entry, outputDir);
                        }
                        // If the expected config file is not among the extracted files, result
                        // stays empty and onPostExecute reports UNKNOWN.
                        File configFile = new File(outputDir, configFileName);
                        if (configFile.exists()){
                        	// names.txt is the file getCachedMetroData reads to find this config
                        	// on later calls.
                        	File names = new File(outputDir, "names.txt");
                        	BufferedWriter bw = new BufferedWriter(new FileWriter(names));
                        	try {
                        		bw.write(configFileName);
                        		result = new AsynTaskResult<File>(configFile);
                        	} catch (Exception e) {
                        		result = new AsynTaskResult<File>(e);
                        	} finally {
                        		bw.close();
                        	}
                        }
                    } catch (ZipException zipException) {
                        result = new AsynTaskResult<File>(zipException);
                    } finally {
                        try {
                            if (os != null) os.close();
                            // The downloaded zip is deleted whether or not extraction succeeded.
                            // Only the extracted folder is kept.
                            if (zipFile != null) zipFile.delete();
                        } catch (Exception exception) {
                        }
                    }
					
				} catch (ZipException exception1) {
					result = new AsynTaskResult<File>(exception1);
				} catch (IOException iOException2) {
					result = new AsynTaskResult<File>(iOException2);
				}
				return result;
			}

			@Override
			protected void onPostExecute(AsynTaskResult<File> result) {
				// A result takes priority over an error. A task that produced neither ends in the
				// generic UNKNOWN failure.
				if (result != null && result.getResult() != null){
					bc.recivedData(result.getResult());
				} else if (result != null && result.getError() != null){
					bc.onFail(result.getError());
				} else {
					bc.onFail(new Exception("UNKNOWN"));
				}
				
			}
			
		};
		String[] startArgs = new String[] { metroId, zipUrl, configFileName };
		asyncTask.execute(startArgs);
	}
	
	/**
	 * Directory entries only create folders. A file entry must resolve, by canonical path, to
	 * somewhere inside outputDir; otherwise an IOException is thrown.
	 */
	private void unzipEntry(ZipFile zipfile, ZipEntry entry,
			 File outputDir) throws IOException {
		int bufSize = 8196;
		if (entry.isDirectory()) {
			 createDir(new File(outputDir, entry.getName()));
			 return;
		}
		File outputFile = new File(outputDir, entry.getName());
		// The separator is appended so that a sibling folder does not pass the prefix test. For
		// example, /a/m12x/f starts with /a/m12 but not with /a/m12/.
		String outputDirPath = outputDir.getCanonicalPath() + File.separator;
		if (!outputFile.getCanonicalPath().startsWith(outputDirPath)) {
			throw new IOException("Entry is outside of the target dir: " + entry.getName());
		}
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}
	
		BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(outputFile));
	
		try {
			StreamUtil.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}
	
	private void createDir(File dirFile) {
        if (dirFile.exists()) {
            return;
        }
        dirFile.mkdirs();
    }

	/**
	 * Deletes each top-level entry last modified more than 168 hours ago, recursing into folders.
	 * Files inside a folder are judged only by the folder's own timestamp.
	 */
	public static boolean checkCachedData(Context ctx) {
    	boolean ret = false;
    	File dir = getDataDir(ctx);
    	File[] files = dir.listFiles();
    	if (files != null){
    		for (int i=0; i<files.length; i++){
    			File file = files[i];
    			long lastModified = file.lastModified();
    			Calendar clLastModified = Calendar.getInstance();
				clLastModified.setTimeInMillis(lastModified);
				Calendar clExpired = Calendar.getInstance();
				clExpired.add(Calendar.HOUR_OF_DAY, -168);
				if (clExpired.after(clLastModified)){
					if (file.isDirectory()) {
						deleteDirectory(file);
					}
					else {
						file.delete();
					}
				}
    		}
    	}
    	return ret;
    }
	
	/**
	 * Children are deleted depth-first, because File.delete cannot remove a directory that is not
	 * empty. The return value tells only whether the directory itself was removed.
	 */
	public static boolean deleteDirectory(File directory) {
		if(directory.exists()){
			File[] files = directory.listFiles();
			if (files != null) {
				for(int i=0; i<files.length; i++) {
					if(files[i].isDirectory()) {
						deleteDirectory(files[i]);
					}
					else {
						files[i].delete();
					}
				}
			}
		}
		return(directory.delete());
	}
	
	/**
	 * Carries either a value or an exception from doInBackground to onPostExecute. The no-argument
	 * form holds neither, which onPostExecute reports as UNKNOWN.
	 */
	public class AsynTaskResult<T> {
		private T result;
		private Exception error;

		public T getResult() {
			return result;
		}
		
		public Exception getError() {
			return error;
		}

		public AsynTaskResult() {
		}

		public AsynTaskResult(T result) {
			super();
			this.result = result;
		}

		public AsynTaskResult(Exception error) {
			super();
			this.error = error;
		}

		public void setError(Exception error) {
			this.error = error;
		}
		
	}
}

package com.evnevo.AndroidApp.Cache;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.evnevo.AndroidApp.ImageUtil;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Disk cache keyed by a hash of the URL under one directory. When no directory is available,
 * bnEnabled is false: lookups return null and the build methods fall back to reading from the
 * network.
 */
public class CacheUtil {
	
	private static final String LOGGERNAME = "CacheUtil";
	protected static boolean ISDEBUG = false;
	
	private int HTTP_TIMEOUT = 30000;
    /**
     * 1*1024*1024 = 1,048,576 bytes of free space needed before downloadImage uses the disk cache.
     */
    private long MINDISKSPACE= 1*1024*1024L;
    /**
     * 10*1024*1024 = 10,485,760 bytes is the total size that clearOutdatedContent prunes toward.
     */
    private long MAXFILESIZE = 10*1024*1024L;
    /**
     * Oldest age in days tried by clearOutdatedContent. The cutoff steps from 5 days down to 1.
     */
    private int MAXDAYLEFT = 5;
    
	protected boolean bnEnabled = true;
	protected boolean bnIgnoreZeroSizeCacheFile = true;
	
	_AbstractResourceTaker rat = null;
	protected File fleSDPath = null; 
	protected File fleCachePath = null; 
	
	/**
	 * A slash is added only when the sector lacks one, so "img" becomes <cacheDir>/img. Building
	 * the object prunes old files on disk as a side effect.
	 */
	public CacheUtil(_AbstractResourceTaker rat, GetCacheDir gcd,
			String strCacheSector) {
		this.rat = rat;				
		
		// Check if sufficient resource prepared for disk cache
		fleSDPath = gcd.getExternalCacheDir();
		if ( fleSDPath == null ) {
			bnEnabled = false;
			if ( ISDEBUG ) Log.d(LOGGERNAME, "No SD card found!");
		} else {
    		fleCachePath = new File( fleSDPath.getAbsolutePath() + 
    				(strCacheSector.startsWith("/") ? "" : "/" ) + strCacheSector );
			if ( ISDEBUG ) Log.d(LOGGERNAME, "fleCachePath: " + fleCachePath.getAbsoluteFile());
    		if ( !fleCachePath.exists() ) {
    			fleCachePath.mkdirs();
    		}
    		// Clear outdated content
    		clearOutdatedContent();
		}
	}

	/**
	 * Same as the GetCacheDir constructor, but rooted at the external storage directory itself.
	 */
	public CacheUtil(_AbstractResourceTaker rat, String strCachePath) {
		this.rat = rat;				
		
		// Check if external directory available 
		fleSDPath = Environment.getExternalStorageDirectory();
		if ( fleSDPath == null ) {
			bnEnabled = false;
			if ( ISDEBUG ) Log.d(LOGGERNAME, "No SD card found!");
		} else {
    		fleCachePath = new File( fleSDPath.getAbsolutePath() + 
    				(strCachePath.startsWith("/") ? "" : "/" ) + strCachePath );
			if ( ISDEBUG ) Log.d(LOGGERNAME, "fleCachePath: " + fleCachePath.getAbsoluteFile());
    		if ( !fleCachePath.exists() ) {
    			fleCachePath.mkdirs();
    		}
    		// Clear outdated content
    		clearOutdatedContent();
		}
	}

	/**
	 * When the old and new paths differ, only the direct files of the old folder are deleted. The
	 * folder's own delete fails while subfolders remain. Every failure here is swallowed,
	 * including a null cache dir, so a new CacheUtil is always returned.
	 */
	public static CacheUtil upgrade(_AbstractResourceTaker rat, 
			String strCachePathOld, GetCacheDir gcdNew, String strCacheSectorNew) {
		try {
			File fleOldCachePath = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + 
    				(strCachePathOld.startsWith("/") ? "" : "/" ) + strCachePathOld );
			File fleNewCachePath = new File( gcdNew.getExternalCacheDir().getAbsolutePath() + 
    				(strCacheSectorNew.startsWith("/") ? "" : "/" ) + strCacheSectorNew );
			// The equality check stops an upgrade to the same path from wiping the live cache.
			if ( !fleOldCachePath.getAbsoluteFile().equals( fleNewCachePath.getAbsoluteFile() ) && fleOldCachePath.exists() ) {
				try {
					File[] fleTmpFiles = fleOldCachePath.listFiles();
					if ( fleTmpFiles != null && fleTmpFiles.length > 0 ) {
							for( int i = 0; i < fleTmpFiles.length; i++ ) {
								File fleTmpFile = fleTmpFiles[i];
								try {
									fleTmpFile.delete();
								} catch ( Exception e) {}
							}
					}
					fleOldCachePath.delete();
				} catch ( Exception ioe1 ) {
					if ( ISDEBUG ) Log.d(LOGGERNAME, "Fail to clear old cache folder", ioe1);
				}
			}
		} catch ( Exception ioe2) {
			if ( ISDEBUG ) Log.d(LOGGERNAME, "Fail to upgrade, process skip", ioe2);
		}
		return new CacheUtil(rat, gcdNew, strCacheSectorNew);
	}
	

	public String url2KeyFile(String strUrl) {
		String strExt = null;
		if ( strUrl.lastIndexOf(".") > 0 && strUrl.lastIndexOf(".") > strUrl.lastIndexOf("/") ) {
			strExt = strUrl.substring( strUrl.lastIndexOf(".") + 1 );
			if ( strExt.indexOf("?") > 0 ) strExt = strExt.substring( 0, strExt.indexOf("?") );
		}
		return "cached_" + strUrl.hashCode() + (strExt != null ? "." + strExt : "") + ".tmp";
	}

	/**
	 * Returns the path whether or not the file exists, or null when disabled. The directory is
	 * recreated in case it was removed after construction.
	 */
	protected File getFileIntl(String strCacheURL) {
		// Check if external directory available 
		File file;
		if (!bnEnabled) {
			file = null;
		} else {
    		if ( !fleCachePath.exists() ) fleCachePath.mkdirs();
    		String strCacheKeyFile = url2KeyFile(strCacheURL);
    		file = new File( fleCachePath.getAbsolutePath() + "/" + strCacheKeyFile );
		}
		return file;
	}
	
	/**
	 * This method should never throw exception because all it used are SDK1 features
	 * @param strCacheURL refer to source URL as cache basis
	 * @return File object as cache file
	 */
	public File getFile(String strCacheURL) {
		File fleTargetFile;
		if (!bnEnabled) {
			fleTargetFile = null;
		} else {
			fleTargetFile = getFileIntl(strCacheURL);
			// A zero-length file counts as a miss while bnIgnoreZeroSizeCacheFile is set, so an
			// empty download is never served.
			if ( !fleTargetFile.exists() || !fleTargetFile.isFile() || (bnIgnoreZeroSizeCacheFile && fleTargetFile.length() <= 0) ) {
				fleTargetFile = null;
			}
		}
		return fleTargetFile;
	}

	/**
	 * This method should never throw exception because all it used are SDK1 features
	 * @param strCacheURL refer to source URL as cache basis
	 * @return File object as cache file
	 */
	protected File getFileQuiet(String strCacheURL) {
		File fleTargetFile;
		if (!bnEnabled) {
			fleTargetFile = null;
		} else {
    		fleTargetFile = getFileIntl(strCacheURL);
    		if ( !fleTargetFile.exists() || !fleTargetFile.isFile() || (bnIgnoreZeroSizeCacheFile && fleTargetFile.length() <= 0) ) {
    			fleTargetFile = null;
    		}
		}
		return fleTargetFile;
	}

	/**
	 * This method should never throw exception because all it used are SDK1 features
	 * @param strCacheURL refer to source URL as cache basis
	 * @return InputStream object with cache file
	 */
	public InputStream getFileIS(String strCacheURL) {
		InputStream iss = null;
		if (bnEnabled) {
    		File fleTargetFile = getFileIntl(strCacheURL);
    		try {
    			if ( fleTargetFile.exists() && fleTargetFile.isFile() && (!bnIgnoreZeroSizeCacheFile || fleTargetFile.length() > 0) ) {
    				iss = new FileInputStream(fleTargetFile);
    			}
    		} catch ( FileNotFoundException fnfe ) {
    			if ( ISDEBUG ) Log.d(LOGGERNAME, "Unexpcected exception!!!", fnfe);
    		}
		}
		return iss;
	}

	/**
	 * This method should never throw exception because all it used are SDK1 features
	 * @param strCacheURL refer to source URL as cache basis
	 * @return InputStream object with cache file
	 */
	protected InputStream getFileISQuiet(String strCacheURL) {
		InputStream iss = null;
		if (bnEnabled) {
    		File fleTargetFile = getFileIntl(strCacheURL);
    		try {
    			if ( fleTargetFile.exists() && fleTargetFile.isFile() && (!bnIgnoreZeroSizeCacheFile || fleTargetFile.length() > 0) ) {
    				iss = new FileInputStream(fleTargetFile);
    			}
    		} catch ( FileNotFoundException fnfe ) {
    			if ( ISDEBUG ) Log.d(LOGGERNAME, "FileNotFoundException!!!", fnfe);
    		}
		}
		return iss;
	}
	
	/**
	 * Download resource to cache by passing url
	 * @param strCacheURL URL refer to resource to be cache
	 * @param is InputStream direct output to file stream
	 * @return InputStream of the cache file
	 */
	public InputStream buildFileCacheIS(String strCacheURL, InputStream is) throws IOException {
		if (bnEnabled) {
    		File fleTargetFile = getFileIntl(strCacheURL);
    		try {
    			if ( fleTargetFile.exists() ) {
    				if ( fleTargetFile.delete() ) {
    					fleTargetFile.deleteOnExit();
    					return is;
    				} 
    			}
    			
    			OutputStream os = new FileOutputStream(fleTargetFile);
    			try {
    				
    				NetUtil.copyStreams(is, os);					
    				try {
    					is.close();
    				} catch ( Exception e ) {
    				}					
    				
    			} finally {
    				
    				// Close the output stream, ignore any error
    				try {
    					os.close();
    				} catch ( Exception e ) {
    				}
    			}
    		} catch (IllegalStateException ise) {
    			if (ISDEBUG) Log.d(LOGGERNAME, "Server return error: " + strCacheURL, ise);
    			throw ise;
    		} catch (IOException ioe) {
    			if (ISDEBUG) Log.d(LOGGERNAME, "Unexpcected exception!!!", ioe);
    			throw ioe;
        	}
    		is = getFileISQuiet(strCacheURL);
		}
		return is;
	}
	
	/**
	 * Download resource to cache by passing url
	 * @param strCacheURL URL refer to resource to be cache
	 * @return InputStream of the cache file
	 */
	public InputStream buildFileCacheIS(String strCacheURL) throws IOException {
		InputStream resultInputStream;
		if (!bnEnabled) {
			resultInputStream = NetUtil.getResultInputStream(strCacheURL, HTTP_TIMEOUT, null, null);
		} else {
			
    		File fleTargetFile = getFileIntl(strCacheURL);
    		try {
    			if ( fleTargetFile.exists() ) {
    				if ( fleTargetFile.delete() ) {
    					fleTargetFile.deleteOnExit();
    					return NetUtil.getResultInputStream(strCacheURL, HTTP_TIMEOUT, null, null);
    				}
    			} 
    			NetUtil.downloadFile(strCacheURL, fleTargetFile, HTTP_TIMEOUT);
    		} catch ( IOException ioe ) {
    			if ( ISDEBUG ) Log.d(LOGGERNAME, "Unexpcected exception!!!", ioe);
    			throw ioe;
        	}
    		resultInputStream = getFileISQuiet(strCacheURL);
		}
		return resultInputStream;
	}
	
	/**
	 * Download resource to cache by passing url
	 * @param strCacheURL URL refer to resource to be cache
	 * @return File object as cache file
	 */
	public File buildFileCache(String strCacheURL) throws IOException {
		File fleTargetFile;
		if (!bnEnabled) {
    		// createTempFile already creates the file. The exists branch below therefore deletes
    		// it and registers deleteOnExit before the download recreates it.
    		fleTargetFile = File.createTempFile("DummyCache", ".tmp");
		} else {
    		fleTargetFile = getFileIntl(strCacheURL);
		}

		try {
			if ( fleTargetFile.exists() ) {
				if ( fleTargetFile.delete() && !bnEnabled ) {
					fleTargetFile.deleteOnExit();
				}
			}
       		NetUtil.downloadFile(strCacheURL, fleTargetFile, HTTP_TIMEOUT);
    	} catch ( IOException ioe ) {
			if ( ISDEBUG ) Log.d(LOGGERNAME, "Unexpcected exception!!!", ioe);
			throw ioe;
    	}
	
		return fleTargetFile;
	}
	
	/**
	 * Download resource to cache by passing url
	 * @param strCacheURL URL refer to resource to be cache
	 * @return File object as cache file
	 */
	public File buildImageCache(String strCacheURL) throws IOException {
		File fleTargetFile; 
		if (!bnEnabled) {
    		fleTargetFile = File.createTempFile("DummyCache", ".tmp");
		} else {
    		fleTargetFile = getFileIntl(strCacheURL);
		}
		try {
			if ( fleTargetFile.exists() ) {
				if ( fleTargetFile.delete() && !bnEnabled ) {
					fleTargetFile.deleteOnExit();
				} 
			}
			String strContentType = NetUtil.downloadFile(strCacheURL, fleTargetFile, HTTP_TIMEOUT);
			if ( strContentType != null && strContentType.toLowerCase().indexOf("image") < 0 &&
					strContentType.toLowerCase().indexOf("jpeg") < 0 &&
					strContentType.toLowerCase().indexOf("jpg") < 0 ) { 
				throw new IOException("ContentType is not defined as image");
			}
    	} catch ( IOException ioe ) {
			if ( ISDEBUG ) Log.d(LOGGERNAME, "Unexpcected exception!!!", ioe);
			throw ioe;
    	}
		return fleTargetFile;
	}
	
	/**
	 * getDiskFree returns 0 when disabled, so a disabled cache always streams the image straight
	 * from the network.
	 */
	public Drawable downloadImage(String strUrl, ImageUtil imageUtil) throws IllegalStateException, IOException {
		Drawable drawable;
		if ( getDiskFree() > MINDISKSPACE ) {
			// when enough cache space is available
			File is = getFile(strUrl);
			if ( is == null ) is = buildImageCache(strUrl);
			drawable = imageUtil.openDrawable(is);
		} else {
			drawable = imageUtil.openDrawableIS(
					NetUtil.getResultInputStream(strUrl, HTTP_TIMEOUT, null, null) );
		}
		return drawable;
	}
		
	/**
	 * Sums only the direct entries of the cache folder. A subfolder adds its own length, not that
	 * of its contents.
	 */
	public long calcSizeUsage() {
		File[] fleTmpFiles;
		long intFolderSize = 0;
		fleTmpFiles = fleCachePath.listFiles();
		if ( fleTmpFiles != null && fleTmpFiles.length > 0 ) {
			for( int i = 0; i < fleTmpFiles.length; i++ ) { 
			     File fleTmpFile = fleTmpFiles[i];
			     intFolderSize += fleTmpFile.length();
			}
		}
		return intFolderSize;
	}
	
	public long getMaxSizeUsage() {
		return MAXFILESIZE;
	}
	
	/**
	 * Returns 0 when disabled or when the folder is missing. Returns Long.MAX_VALUE when the
	 * runtime cannot report usable space.
	 */
	public long getDiskFree() {
		long l = 0;
		if ( bnEnabled ) {
    		try {
    			// More exact check requires API 9 support
    			if ( fleCachePath.exists() ) {
    				l = GetUsableSpace.wrap( fleCachePath ).getUsableSpace();
    			}
    		} catch ( NoSuchMethodError vfe ) {
    			// Can't use getUsableSpace in smaller SDK version
    			l = Long.MAX_VALUE;
    		}
		}
		return l;
	}
	
	public void clearAllContent() {
		if ( bnEnabled ) {
    		File[] fleTmpFiles;
			fleTmpFiles = fleCachePath.listFiles();
			if ( fleTmpFiles != null && fleTmpFiles.length > 0 ) {
				for( int i = 0; i < fleTmpFiles.length; i++ ) {
					File fleTmpFile = fleTmpFiles[i];
					try {
						if ( ISDEBUG ) Log.d(LOGGERNAME, "Removing file: " + fleTmpFile.getName());
						fleTmpFile.delete();
					} catch ( Exception e) {}
				}
			}
		}
	}
	
	/**
	 * Each pass deletes files older than the cutoff and totals the rest. It stops once the total
	 * drops below 10 MiB or after the 1-day pass. Files younger than one day are never removed, so
	 * the total can stay above the limit. Example: 12 MiB of files aged 36 hours survive the 5- to
	 * 2-day passes and are deleted on the 1-day pass.
	 */
	public void clearOutdatedContent() {		
		Calendar dtOutdate = Calendar.getInstance();
		int intDayLeft = MAXDAYLEFT;
		long intTotalFileSize = 0;
		File[] fleTmpFiles;
		
		fleTmpFiles = fleCachePath.listFiles();
		if ( fleTmpFiles != null && fleTmpFiles.length > 0 ) {
			// Seeded at the limit so the loop runs at least once.
			intTotalFileSize = MAXFILESIZE;
		
			while ( intTotalFileSize >= MAXFILESIZE && intDayLeft > 0 ) {
				intTotalFileSize = 0;
				// Outdate threshold moves closer to now on each pass
				dtOutdate = Calendar.getInstance();
				dtOutdate.add(Calendar.DATE,  intDayLeft * -1);
				fleTmpFiles = fleCachePath.listFiles();
				
				for( int i = 0; i < fleTmpFiles.length; i++ ) { 
					File fleTmpFile = fleTmpFiles[i];
					if ( fleTmpFile.lastModified() < dtOutdate.getTime().getTime() ) {
						try {
							if ( ISDEBUG ) Log.d(LOGGERNAME, "Removing file: " + fleTmpFile.getName());
							fleTmpFile.delete();
						} catch ( Exception e) {}
					} else {
						intTotalFileSize += fleTmpFile.length();
					}
				}
				if ( intTotalFileSize >= MAXFILESIZE ) {
					if ( ISDEBUG ) Log.d(LOGGERNAME, "Still over file size (" + intTotalFileSize + ") limit, try to remove more");
				}
				intDayLeft--;
			}
		}
		
		if (ISDEBUG) Log.d(LOGGERNAME, "File size using: " + intTotalFileSize / 1024 / 1024 + "MB for " + (fleCachePath.listFiles() != null ? fleCachePath.listFiles().length : 0) + " files");
	}
	
}

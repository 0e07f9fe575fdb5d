/*
 * Base class for data holders that adds a memory-release hook run on finalization and lenient
 * static parsers. The parsers return a caller-supplied default instead of throwing.
 */
package com.evnevo.AndroidApp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class _AbstractDataSet implements _InterfaceFreeableData {

	@Override
	public void finalize() {
		freeMemory();
	}

	public void freeMemory(){}

	/**
	 * Below API level 11 the bitmap behind a BitmapDrawable is recycled explicitly, and any other
	 * drawable type fails the cast silently. Every non-null drawable has its callback cleared.
	 */
	protected void freeDrawableMemory(final Drawable dw) {
		if (dw != null) {
			if (android.os.Build.VERSION.SDK_INT < 11)
				try {((BitmapDrawable) dw).getBitmap().recycle();} catch (Exception e) {}
			dw.setCallback(null);
		}
	}
	public static String checkStringNull(final String strData, final String strDef){
		return (strData==null||strData.equals(""))?strDef:strData;
	}
	public static int parseInt(final String strData, final int intDef){
		try{return Integer.parseInt(strData);}catch(Exception e){}
		return intDef;
	}
	public static long parseLong(final String strData, final long intDef){
		try{return Long.parseLong(strData);}catch(Exception e){}
		return intDef;
	}
	public static float parseFloat(final String strData, final float ftDef){
		try{return Float.parseFloat(strData);}catch(Exception e){}
		return ftDef;
	}
	/**
	 * Rounds down toward negative infinity at the given scale: "3.456" with 100 gives
	 * floor(345.6)/100 = 3.45, and "-1.234" with 10 gives -13/10 = -1.3.
	 */
	public static float parseFloat(final String strData, final float ftDef, final float ftBasePoint){
		try{return (float) (Math.floor(Float.parseFloat(strData)*ftBasePoint)/ftBasePoint);}catch(Exception e){}
		return ftDef;
	}
	public static double parseDouble(final String strData, final double ftDef){
		try{return Double.parseDouble(strData);}catch(Exception e){}
		return ftDef;
	}

	public static Date parseDate(final String strData, final SimpleDateFormat sdf, final Date dtDef){
		try{return sdf.parse(strData);}catch(Exception e){}
		return dtDef;
	}
	/**
	 * Only "true" or "T" give true, and any other string gives false; the default is returned only
	 * when strData is null.
	 */
	public static boolean parseBool(final String strData, final boolean bnDef){
		try{
			if (strData.equals("true") || strData.equals("T")) return true;
			return false;
		}catch(Exception e){}
		return bnDef;
	}
}

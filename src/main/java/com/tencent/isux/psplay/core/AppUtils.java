/*
 * Static helpers used across the app: reading the SDK level, converting dip to pixels, decoding
 * bitmaps, recycling them, testing strings for blankness and mapping AM/PM markers to the current
 * language. The bitmap loaders that set options decode as RGB_565 with purgeable, input-shareable
 * buffers. Each loader that opens its own stream closes it through closeQuietly. Failures are
 * reported to Analytics with the application instance as context, and the caller gets 0 or null
 * instead of an exception.
 */
package com.tencent.isux.psplay.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.PsPlayApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class AppUtils {
	public final static int getAndroidSdkVersion() {
        int version = 0;

        try {
            // Build.VERSION.SDK is a string, so it is parsed; if parsing fails the result falls
            // back to 0 and the error is reported.
            version = Integer.valueOf(Build.VERSION.SDK);
        }
        catch (NumberFormatException e)
        {
            version = 0;
            Analytics.reportError(PsPlayApplication.getInstance(), "Utility: getAndroidSDKVersion(), " + e.toString());
            Analytics.reportException(PsPlayApplication.getInstance(), e);
        }
        return version;
    }
	
	/**
	 * Converts the dip value to the equivalent pixel value. A dip value
	 * is a abstract density-independent pixel unit that has the same size
	 * on any android device.
	 * 
	 * @param dip, the value in dip, which you specify in your layout dimension.
	 * 		  
	 * @return the equivalent pixel value.
	 */
	public final static int dipToPx(float dip) {
        final float scale = PsPlayApplication.getInstance().
        					getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input, e.g. 3
        // dip at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int)(dip * scale + 0.5f);
	}
	public final static Bitmap loadRawBitmapPurgeable(Context ctx, int resId) {		
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 drops the alpha channel and uses two bytes per pixel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = null;
		is = ctx.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		closeQuietly(is);
		return bitmap;
	}
	
	/**
	 * 从打开的FileInputStream读取图片
	 * @param fis	打开的FileInputStream
	 * @return	Bitmap
	 */
	public final static Bitmap readBitmapFromStream(FileInputStream fis) {
		Bitmap bitmap = null;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		
		try {
			// The stream is only read through its descriptor and is never closed here, so the
			// caller still owns and must close fis.
			bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opt);
		} catch (IOException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "Utility: readBitmapFromFileInputStream(), IOException! ");
			Analytics.reportException(PsPlayApplication.getInstance(), e);
		}
		return bitmap;
	}
	
	public final static void recycleBitmap(Bitmap b) {
		if(b!= null && !b.isRecycled()) {
			b.recycle();
			System.gc();
		}
	}

    /**
     * 判断字符串不为空
     * @param	str	要判断的字符串
     * @return	不为空返回true，否则false。
     */
    public final static boolean isNotEmpty(String str)
    {
    	// Whitespace-only input counts as empty, e.g. "  " gives false; the result is always the
    	// opposite of isEmpty.
    	return str != null 
    		&& !("").equals(str)
    		&& !str.trim().equals("");
    }
    
    /**
     * 判断两个字符串非空且相等
     */
    public final static boolean isSameNonEmpty(String str1, String str2)
    {
    	// Both strings must be non-blank, so two nulls or two blanks give false even though they
    	// look alike.
    	return isNotEmpty(str1) && isNotEmpty(str2) && str1.equals(str2);
    }
    
    public final static Bitmap loadRawBitmap(Context ctx, int resId) {		
		InputStream is = ctx.getResources().openRawResource(resId);
		// With no options the decoder uses its default ARGB_8888 config and no purgeable buffers,
		// unlike loadRawBitmapPurgeable.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		closeQuietly(is);
		return bitmap;
	}

    /**
     * 判断字符串是否为空
     * @param	str	要判断的字符串
     * @return	为空返回true，否则false。
     */
    public final static boolean isEmpty(String str)
    {
    	return str == null 
		|| ("").equals(str) 
		|| str.trim().equals(""); 
    }
    
    /**
     * An empty string returns true because the loop never runs. A null string is not allowed,
     * since str.length() would throw. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public final static boolean isAllDigits(String str) {
    	int i = str.length();
    	while(--i >= 0) {
    		if(!Character.isDigit(str.charAt(i))) {
    			return false;
    		}
    	}
    	return true;
    }
    
    public final static Bitmap readBitmapFromPath(String filePath) {	
		Bitmap bitmap = null;
		FileInputStream inputStream = null; 
		try
		{
			// When the file is missing, the method returns null before any stream is opened, so
			// there is nothing to close.
			inputStream = new FileInputStream(filePath); 
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "Utility: readBitmapFromFilePath(), "
					+ "new FileInputStream(filePath), FileNotFoundException! ");
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return null;
		}
		 
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		 
		try {
			 bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, opt);
		} catch (IOException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "Utility: readBitmapFromFilePath(), "
					+ "BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, opt), "
					+ "IOException!");
			Analytics.reportException(PsPlayApplication.getInstance(), e);
		}
		// The stream is closed after the decode attempt, whether decoding succeeded or threw an
		// IOException.
		closeQuietly(inputStream);
		return bitmap;
	}

	/**
	 * is must not be null; only an IOException from close is caught.
	 */
	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public final static String adjustAmPmSymbol(String str)
	{
		String outStr = null;
		if (isEmpty(str)) {
			Analytics.reportError(PsPlayApplication.getInstance(), "Utility: Error: adjustAmPmSymbolToLocal(), inStr is empty!");
			return null;
		}
		// Only the language code is compared, so both zh_CN and zh_TW count as "zh".
		String localeLanguage = String.format("%s", Locale.getDefault().getLanguage());
		
		/* adjust AM/PM symbol to the appropriate based on the system local parameter */
		if(AppUtils.isSameNonEmpty(localeLanguage, "zh")) {// simple chinese
			// Any input that is not one of the known markers, e.g. "noon", leaves outStr null.
			// Under zh, "AM" becomes "上午"; in other languages, "上午" becomes "AM".
			if (isSameNonEmpty(str, "上午") 
					|| isSameNonEmpty(str, "上午") 
					|| isSameNonEmpty(str, "AM")) {
				outStr = "上午";
			} else if (isSameNonEmpty(str, "下午") 
					|| isSameNonEmpty(str, "下午") 
					|| isSameNonEmpty(str, "PM")) {
				outStr = "下午";
			}
		} else {// other languages
			if (isSameNonEmpty(str, "上午") 
					|| isSameNonEmpty(str, "上午") 
					|| isSameNonEmpty(str, "AM")) {
				outStr = "AM";
			} else if (isSameNonEmpty(str, "下午") 
					|| isSameNonEmpty(str, "下午") 
					|| isSameNonEmpty(str, "PM")) {
				outStr = "PM";
			}
		}
		return outStr;
	}
}

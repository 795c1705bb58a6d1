/*
 * Caches images as JPEG files on external storage, naming each file by the MD5 of its URL so that
 * a URL maps to one fixed path. Creating an instance makes the cache folder if needed and prunes
 * files older than fifteen days. saveMD5FileByURL writes a drawable only when IsExistMd5URL finds
 * no file for that URL, and getMD5FileByURL gives the path to read it back.
 */
package com.valtenor.prisaren.jxclient.lips.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description:文件管理
 * 
 */
public class FileUtils
{
	private String TrueName = "/jxclientimg_Cache";
	private File mCacheDir;
	private String TAG = "FileUtils";
	/**
	 * 86400 s × 1000 ms × 15 = 1,296,000,000 ms, fifteen days, which still fits in an int.
	 */
	private int CONFIG_CACHE__TIMEOUT = 86400 * 1000 * 15;	//缓存时间
	
	public FileUtils(Context context)
	{
		try
		{
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				mCacheDir = new File(
						Environment.getExternalStorageDirectory().getAbsolutePath() + TrueName);
				if (!mCacheDir.exists())
				{
					mCacheDir.mkdirs();
				}
			} else
			{
				mCacheDir = null;
			}

			if(null != mCacheDir)
			{
				// If listFiles returns null, the exception reaches the outer catch and pruning is
				// skipped silently.
				for (File f : mCacheDir.listFiles()) 
				{
				    long diff = System.currentTimeMillis() - f.lastModified();
				    if (diff > CONFIG_CACHE__TIMEOUT) 
				    {
				    	try
				    	{
				    		f.delete();
				    	}
				    	catch(Exception ee)
				    	{
				    		ee.printStackTrace();
				    	}
				    }
				}
			}
		} catch (Exception exception)
		{
		}
	}

	private String getFilePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + TrueName;
	}

	public String getMD5FileByURL(String URL)
	{
		return getFilePath() + File.separator + NetworkUtils.MD5(URL);
	}
	//url 是图片的标示
	public void saveMD5FileByURL(Drawable dw,String url)
	{
		if(IsExistMd5URL(url))
			return;
			
		try
		{
			// A drawable that is not a BitmapDrawable throws here and, like any write failure, is
			// swallowed, so nothing is cached.
			BitmapDrawable bd = (BitmapDrawable)dw;
			Bitmap bm = bd.getBitmap();
			File file = new File(getFilePath() + File.separator + NetworkUtils.MD5(url));
			if (!file.exists())
			{
				file.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * 把in的全部内容写到out，然后关闭两者
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8192-byte chunks until read returns -1 at end of stream.
		while ((n = in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
	}

	public boolean IsExistMd5URL(String URL)
	{
		boolean flag = false;
		try
		{
			File file = new File(getFilePath() +File.separator + NetworkUtils.MD5(URL));
			flag = file.exists();
		}
		catch(Exception e)
		{
			flag = false;
		}
		
		return flag;
	}	
}

/*
 * Saves and loads image bytes and text files on external storage, or in the data directory when no
 * card is mounted, under a base path held in the static PATH. The constructor sets PATH, so
 * getRootPath and getFullFileName return null until getInstance has been called once. save names a
 * file from the part of a URI after "upload/", and getBitmapFromSDcard reads it back with the
 * shared bOptions. The other helpers hash strings and copy streams and files.
 */
package com.company.commlib.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();
	private static FileUtil instance;
	/**
	 * The name is appended directly to the storage directory, so it needs its own leading slash to
	 * form a subdirectory: "/comm" gives the storage directory followed by "/comm".
	 */
	private static String PATH;
	private String name;
	/**
	 * Shared by every decode in getBitmapFromSDcard; the 32 KB inTempStorage buffer is reused
	 * across decodes.
	 */
	public static BitmapFactory.Options bOptions = new BitmapFactory.Options();
	static
	{
		bOptions.inPurgeable = true;
		bOptions.inDither = false;
		bOptions.inInputShareable = true;
		bOptions.inTempStorage = new byte[32 * 1024];
	}
	private FileUtil(String name){
		this.name = name;
		getSDCardBasePath();
	}

	public static FileUtil getInstance(String name){
		// Later calls return the first instance and ignore their name, so PATH stays based on the
		// first name.
		if(instance == null)
			instance = new FileUtil(name);
		return instance;
	}
	
	private boolean isExistSDCard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	private void getSDCardBasePath() {

        if (isExistSDCard()) {
            PATH = Environment.getExternalStorageDirectory() + name;
        } else {
            PATH = Environment.getDataDirectory() + name;
        }
    }
	
	public static String getRootPath(){
		return PATH;
	}
	
	public void save(byte[] buff , String URI){
		String imageName = null;
		// split breaks at every "upload/", so only the text between the first and any second
		// occurrence is kept; e.g. ".../upload/a/b.jpg" becomes "a_b.jpg". A URI without "upload/"
		// saves nothing.
		String[] split = URI.split("upload/");
		if (split.length > 1 ) {
			imageName = split[1];
		} else {
			return;
		}
		imageName = imageName.replace("/", "_");
		Log.d(TAG, "imageName = " + imageName);
		File file = new File(PATH);
		if(! file.exists())
			file.mkdirs();
		
		file = new File(PATH + "/" + imageName);
		// An existing file with the same name is left untouched, so new bytes for the same URI are
		// dropped.
		if(!file.exists()){
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(file));
				bos.write(buff);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "file was exist");
		}
	}
	
	public String convertToFileName(String URI) {
		String imageName = null;
		String[] split = URI.split("upload/");
		if (split.length > 1 ) {
			imageName = split[1];
			imageName = imageName.replace("/", "_");
			return imageName;
		} else {
			return null;
		}
	}
	
	public void saveDrawable(Drawable drawable , String URI){
		// Works only for a BitmapDrawable; any other Drawable throws ClassCastException here.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] buff = baos.toByteArray();
		save(buff, URI);
	}
	
	public void savebitmap(Bitmap bitmap , String URI){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] buff = baos.toByteArray();
		save(buff, URI);
	}
	
	public Bitmap getBitmapFromSDcard(String imageName){
		String filePath = PATH + "/" + imageName;
		Log.d(TAG, "filePath = " + filePath);
		Bitmap bitmap = null;
		try {
			// decodeFile returns null when the file is missing or cannot be decoded, and an
			// OutOfMemoryError also leaves null, so callers must handle null.
			bitmap = BitmapFactory.decodeFile(filePath, bOptions);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public Drawable getDrawableFromSDcard(String imageName){
		Bitmap bitmap = getBitmapFromSDcard(imageName);
		Drawable drawable = null;
		if(bitmap!=null){
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}
	
	public void saveFile(byte[] buff , String name , String URI ,boolean isOverride){
		BufferedOutputStream bos = null;
		// The target directory is "/data/data/" followed by URI, created if absent.
		String root = "/data/data/" + URI;
		Log.d(TAG, "root = " + root);
		File file = new File(root);
		if(!file.exists())
			file.mkdirs();
		file = new File(root + "/" + name);
		// Writes when the file is new, and replaces an existing file only when isOverride is true.
		if(!file.exists() || (file.exists() && isOverride)){
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(file));
				bos.write(buff);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("resource")
	public String getFile(String root){
		File file = new File(root);
		BufferedReader bis = null;
		if(file.exists()){
			try {
				bis = new BufferedReader(
						new InputStreamReader(new BufferedInputStream(new FileInputStream(file))));
				StringBuffer sb = new StringBuffer();
				// readLine drops line breaks, so the lines are joined without separators; a
				// missing file returns null.
				while(bis.ready()){
					sb.append(bis.readLine());
				}
				bis.close();
				return sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Pads single-digit hex values, e.g. byte 0x0A gives "0a", so the 16-byte digest
			// always becomes 32 characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}
	
	public static void inputStreamToFile(InputStream is, String filePath) {
		File file = new File(filePath);
		inputStreamToFile(is, file);
	}
	
	/**
	 * 将InputStream里的数据存到file指定的路径中（即本地），并关闭两个流
	 * 
	 * @param is
	 * @param file
	 */
	public static void inputStreamToFile(InputStream is, File file) {
		int BUFFER = 4096;
		byte data[] = new byte[BUFFER];
		int count;
		BufferedOutputStream bos = null;

		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));

			// Copies in 4096-byte chunks until read returns -1; the finally block closes both
			// streams even after an error.
			while ((count = is.read(data)) > -1) {
				bos.write(data, 0, count);
			}

			bos.flush();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getFullFileName(String url) {
		// Files are named by the MD5 hex of the url, giving PATH, a slash and 32 hex characters.
		return PATH + "/" + getMD5Str(url);
	}

	public void CopyFile(String fromFile, String toFile)
	{
		try
		{
			// 打开参数指定的两个文件
			InputStream in = new FileInputStream(fromFile);
			OutputStream out = new FileOutputStream(toFile);
			
			// 将字节从in中读入b,然后从b中将字节写入out
			byte[] b = new byte[1024];
			int n = 0;
			// Copies in 1024-byte chunks; failures are printed and not rethrown.
			while ((n = in.read(b)) > 0)
			{
				out.write(b, 0, n);
			}
			// 关闭输入流与输出流
			out.flush();
			out.close();
			in.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

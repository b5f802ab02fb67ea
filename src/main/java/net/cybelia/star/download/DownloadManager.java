/*
 * Downloads files with FinalHttp into the directory returned by NormalUtils.getImageRoot. Each
 * file is named either by the last segment of its URL or by a name the caller gives. isDownload
 * checks for a file by building the same URL-derived path that the three-argument download writes
 * to.
 */
package net.cybelia.star.download;

import android.content.Context;

import java.io.File;

import net.cybelia.star.util.NormalUtils;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadManager {

	public static final void download(Context context, String url,AjaxCallBack<File> back) {
		String targetPath = getFilePathByUrl(context,url);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.download(url,targetPath,back);
	}
	
	public static final void download(Context context, String fileName,String url,AjaxCallBack<File> back) {
		String targetPath = getFilePathByFileName(context, fileName);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.download(url,targetPath,back);
	}
	
	public static boolean isDownload(Context context,String url) {
		boolean falg = false;
		String targetPath = getFilePathByUrl(context,url);
		File targetFile = new File(targetPath);
		if(targetFile.exists()) {
			falg = true;
		}
		return falg;
	}
	
	/**
	 * Creates the image root if it is absent before building the path. For a URL ending in
	 * /img/a.png the result is the absolute path of a.png inside that root.
	 */
	public static String getFilePathByUrl(Context context,String url) {
		String fileName = getNameByUrl(context, url);
		File targetPath = NormalUtils.getImageRoot(context);
		if(!targetPath.exists()) {
			targetPath.mkdirs();
		}
		targetPath = new File(targetPath, fileName);
		return targetPath.getAbsolutePath();
	}
	
	public static String getFilePathByFileName(Context context,String fileName) {
		File targetPath = NormalUtils.getImageRoot(context);
		if(!targetPath.exists()) {
			targetPath.mkdirs();
		}
		targetPath = new File(targetPath, fileName);
		return targetPath.getAbsolutePath();
	}
	
	
	/**
	 * Takes everything after the last slash, so a URL ending in a slash gives an empty name. A
	 * null URL or one with no slash gives null.
	 */
	public static String getNameByUrl(Context context,String url) {
		String filename = null;
		if (url != null) {
			int last = url.lastIndexOf("/");
			if (last != -1) {
				filename = url.substring(last + 1, url.length());
			}
		}
		return filename;
	}
}

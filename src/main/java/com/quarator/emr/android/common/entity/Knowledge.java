/*
 * A knowledge article item with small and large image addresses, title, id, headline flag, publish
 * time and content address. The four-argument setContentUrl starts a background thread. That
 * thread downloads the page and saves its first image tagged in a fixed form as a local PNG,
 * rewriting the page to point at that PNG. It then writes the page as an .htm file to the file
 * cache, records the local path in shared preferences under the original address, and replaces
 * ContentUrl with that path. saveBMP downloads either the large or the small image on another
 * thread and swaps that address for a local path. These threads write the fields after the setters
 * return, so callers may see either the remote or the local value.
 */
package com.quarator.emr.android.common.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quarator.emr.android.common.data.KnowledgeDataManager;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Knowledge {

	private String Img_Small;
	private String Img_Large;
	private String Title;
	private int ID;
	private boolean IsHeadline;
	private long Publish_Time;
	private String ContentUrl;
    private String pageContent;
	/**
     * 下载urlAddr的页面内容及其第一张图片并保存到本地缓存文件
     * @param urlAddr 页面地址
     * @param itemIDX 本地文件名序号
     * @param mode 1为医生端，否则为患者端
     * @param ctxt 用于保存本地路径的上下文
     */
    private void downloadContent(String urlAddr, int itemIDX, int mode, Context ctxt){
    	//首先必须先下载页面
    	//并且获取第一张图片的src地址
    	//然后 把所有内容下载下来
    	String url = urlAddr;
    	// A non-200 reply or a failure leaves the remote address and saves nothing.
    	String content = "";
    	// A new client for each call; its connection manager is shut down in the finally block
    	// however the request ends.
    	DefaultHttpClient httpclient = new DefaultHttpClient();
    	HttpParams parms = httpclient.getParams();
		HttpGet httpRequest = new HttpGet(url);
		try {
			//设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(parms, 30000);
			// Both limits are 30000 ms, that is 30 seconds to connect and 30 seconds for each
			// socket read.
			HttpConnectionParams.setSoTimeout(parms, 30000);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			//判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200){
				//获得响应信息
				HttpEntity entity = httpResponse.getEntity();
				InputStream stream = entity.getContent();
				InputStreamReader isr = new InputStreamReader(stream,Charset.forName("UTF-8"));
				BufferedReader br = new BufferedReader(isr);
				String r = null;
				// readLine drops the line breaks, so the kept page is the body joined into a
				// single line.
				while( (r = br.readLine()) != null){
					content += r;
				}
			} else {
				return;
			}
		} catch (ClientProtocolException e) {
			return;
		} catch (IOException e) {
			return;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
    	//第一张图片的起始字符串
    	String firstPicSrcBeginStr = "<img src=\"";
    	//第一张图片的结束字符串
    	String firstPicSrcEndStr = "\" width=\"100%\"/>";
    	
    	// Both branches of the body end in break, so at most one pass runs and only the first
    	// image tag is handled.
    	int index = 0;
    	int contentLength = content.length();
    	while(index <= contentLength){
    		//找到第一张图片地址的起始位置
    		index = content.indexOf(firstPicSrcBeginStr, index);
    		// No matching image tag, so the page is saved unchanged.
    		if(index<0){		
    			
    			try {
    				byte[] bytes = content.getBytes("UTF-8");   				
    				// The name comes from itemIDX with no timestamp; item 3 always maps to
    				// contenthtm3.htm, so a new download replaces the old file.
    				String scpath = FileCache.getInstance().getNewImageFilePathWithNoTimeStamp("contenthtm" + itemIDX + ".htm");
    				File htmfile = new File(scpath);
    				if(htmfile.exists()) htmfile.delete();
    				htmfile.createNewFile();
    				Utils.saveFile(htmfile, bytes);
    				// Uses the preferences file ContentFilePathd for mode 1 and ContentFilePathp
    				// otherwise. The key is ContentUrl while it still holds the remote address, so
    				// the put must come before ContentUrl is reassigned.
    				SharedPreferences settings = ctxt.getSharedPreferences("ContentFilePath"+((mode==1)?"d":"p"), Context.MODE_PRIVATE);
          			 SharedPreferences.Editor editor = settings.edit();
            	     editor.putString(this.ContentUrl,scpath);
            	     editor.commit();
            	     this.ContentUrl = scpath;
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
  
    			break;
    		}
    		//找到第一张图片地址的结束位置
    		int index2 = content.indexOf(firstPicSrcEndStr, index);
    		// If the closing text is missing, nothing is saved or recorded, though pageContent
    		// still receives the downloaded text.
    		if(index2>=0){
    			//获取图片原地址
    			String picUrl = content.substring(index + firstPicSrcBeginStr.length(), index2);
    			try {
    				// A relative picUrl is taken from the page's folder (prefix).
    				int li = url.lastIndexOf("/");
    				// Keeps everything up to and including the last slash, so an address ending in
    				// /a/b.htm gives a prefix ending in /a/. A relative picUrl resolves inside
    				// that folder, while an absolute one ignores the prefix.
    				String prefix = url.substring(0, li+1);
    				
    				URL imgUrl = new URL(new URL(prefix), picUrl);
    				InputStream imgStream = imgUrl.openStream();
    				Bitmap contentBMP = BitmapFactory.decodeStream(imgStream);
    				imgStream.close();
    				// Saved as contentbmp followed by itemIDX and .png, for example
    				// contentbmp3.png, again replacing any earlier file for that item.
    				String spath = FileCache.getInstance().getNewImageFilePathWithNoTimeStamp("contentbmp" + itemIDX + ".png");
    				ImageHelper.saveBitmap(contentBMP, spath);
    				//把content中的地址描述修改成新的地址
    				
    				content = content.replace(picUrl, spath);
    				
    				// The page now points at the local PNG path; replace changed every occurrence
    				// of the original src text, not only the first.
    				byte[] bytes = content.getBytes("UTF-8");   	
    				String scpath = FileCache.getInstance().getNewImageFilePathWithNoTimeStamp("contenthtm" + itemIDX + ".htm");
    				File htmfile = new File(scpath);
    				if(htmfile.exists()) htmfile.delete();
    				htmfile.createNewFile();
    				Utils.saveFile(htmfile, bytes);
    				SharedPreferences settings = ctxt.getSharedPreferences("ContentFilePath" + ((mode==1)?"d":"p"), Context.MODE_PRIVATE);
             		SharedPreferences.Editor editor = settings.edit();
               	    editor.putString(this.ContentUrl,scpath);
               	    editor.commit();
                    this.ContentUrl = scpath;
                    
    				
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		break;
    	}
    	
  
    	// Reached after a successful download; early returns on a non-200 reply or request error
    	// leave pageContent unchanged.
    	this.pageContent = content;
    	
   	
	}

	public String getContentUrl() {
		return ContentUrl;
	}

	/**
	 * The remote address is stored before the thread starts because downloadContent uses
	 * ContentUrl as its preferences key. A successful download later overwrites it with the local
	 * file path.
	 */
	public void setContentUrl(String contentUrl, int itemIDX, int mode, Context ctxt) {
		this.ContentUrl = contentUrl;
		SaveContentThread sct = new SaveContentThread();
		sct.contentUrl = contentUrl;
		sct.index = itemIDX;
		sct.mode = mode;
		sct.ctxt = ctxt;
		sct.start();
	}

	/**
	 * Only stores the address; no download or preferences update happens.
	 */
	public void setContentUrl(String contentUrl) {
		this.ContentUrl = contentUrl;
	}

	public boolean isIsHeadline() {
		return IsHeadline;
	}

	public void setIsHeadline(boolean isHeadline) {
		IsHeadline = isHeadline;
	}

	public long getPublish_Time() {
		return Publish_Time;
	}

	public void setPublish_Time(long publish_Time) {
		Publish_Time = publish_Time;

	}

	public String getImg_Small() {
		return Img_Small;
	}

	public void setImg_Small(String img_Small) {
		Img_Small = img_Small;
	}

	public String getImg_Large() {
		return Img_Large;
	}

	public void setImg_Large(String img_Large) {
		Img_Large = img_Large;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}
	
	public void setImageSmallLocal(String path){
		this.Img_Small = path;
	}
	
	public void setImageLargeLocal(String path){
		this.Img_Large = path;
	}
	
	/**
	 * Returns at once; the image field changes later, and only if the download and decode succeed.
	 */
	public void saveBMP(String spath){
		SaveBMPThread st = new SaveBMPThread();
		st.sPath = spath;
		st.start();
	}
	
	private class SaveBMPThread extends Thread{
		String sPath;
		@Override
		public void run(){
			try {
				// Headline items fetch the large image, others the small one; only that field is
				// replaced with sPath, and only when decoding gives a bitmap.
				if (IsHeadline) {
					
					URL imgUrl = new URL(getImg_Large());
					InputStream imgStream = imgUrl.openStream();
					Bitmap pngBM = BitmapFactory.decodeStream(imgStream);
					imgStream.close();
					if (pngBM != null) {
						KnowledgeDataManager.saveBitmap(pngBM, sPath);
						Img_Large = sPath;
					}
				}
				else {
					URL imgUrl = new URL(Img_Small);
					InputStream imgStream = imgUrl.openStream();
					Bitmap pngBM = BitmapFactory.decodeStream(imgStream);
					imgStream.close();
					if (pngBM != null) {
						KnowledgeDataManager.saveBitmap(pngBM, sPath);
						Img_Small = sPath;
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Carries the four arguments to downloadContent; they must be set before start.
	 */
	private class SaveContentThread extends Thread{
		String contentUrl;
		Context ctxt;
		int index;
		int mode;
		public void run(){
			downloadContent(contentUrl, index, mode, ctxt);
		}
	}

}

/*
 * Issues every network request of the reader: each static method takes its endpoint from HttpUrls,
 * starts an asynchronous GET on one shared AsyncHttpClient with the caller's params and handler,
 * then logs the address. The call returns at once and the result comes later through the handler's
 * callbacks, so the log line is written before any response arrives.
 */
package com.zalneren.freebook.HttpClient;

import com.zalneren.freebook.utils.L;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpClient {
	/**
	 * One client for the whole process, so all requests share its settings and worker threads;
	 * nothing here configures it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(); //实例话对象
	private static final String TAG="HttpClient";
	/**
	 * Has no params, so the request is the bare GET_UID address.
	 */
	public static void GETUID(AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_UID;
		client.get(uri, responseHandler);
		L.i(TAG, "获取用户的uid:"+uri);
	}
	
	public static void PUSH_OR_REMOVE_BOOKSHELF(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.REMOVE_FROM_BOOKSHELF_URI;
		client.get(uri,params, responseHandler);
		// RequestParams prints as a query string, so with a param id=5 the log shows
		// .../deletebook.action?id=5; the real query is built by the client, not taken from this
		// string.
		L.i(TAG, "将书移除推送的范围之外:"+uri+"?"+params);
	}
	
	public static void GET_COVER(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_COVER;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取书籍的封面信息 :"+uri+"?"+params);
	}
	
	public static void GET_BOOKSORT(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BOOKSORT;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取在线书城的分类信息  :"+uri+"?"+params);
	}
	
	
	public static void GET_TOPHOST(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_TOPHOST;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取最热信息  :"+uri+"?"+params);
	}
	
	
	public static void GET_BANGDAN(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BANGDAN;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取榜单列表 :"+uri+"?"+params);
	}
	
	
	public static void GET_RECOMMENDTITLE(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_RECOMMENDTITLE;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取推荐的标题 title :"+uri+"?"+params);
	}
	
	
	public static void GET_BOOKLIST(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BOOKLIST;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取书籍列表:"+uri+"?"+params);
	}
	
	
	public static void GET_BOOKINFO(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BOOKINFO;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取书籍的详细信息 :"+uri+"?"+params);
	}
	
	
	public static void GET_FINDBOOK(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_FINDBOOK;
		client.get(uri,params,responseHandler);
		L.i(TAG, "查找书籍的，将作者和书籍的名称提交给服务器 :"+uri+"?"+params);
	}
	
	public static void GET_BOOKDIRECTOR(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BOOKDIRECTOR;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取书籍目录内容:"+uri+"?"+params);
	}
	
	/**
	 * Takes a FileAsyncHttpResponseHandler, so the chapter body is written to that handler's file
	 * rather than kept in memory.
	 */
	public static void GET_BOOKCONTENT(RequestParams params,FileAsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BOOKCONTENT;
		client.get(uri,params,responseHandler);
		L.i(TAG, "下载章节内容:"+uri+"?"+params);
	}
	
	/**
	 * Same download.action address as GET_BOOKCONTENT, but any handler type may be passed, so the
	 * caller chooses how the body is held.
	 */
	public static void GET_BOOK_ADDRESS(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BOOKCONTENT;
		client.get(uri,params,responseHandler);
		L.i(TAG, "下载章节内容:"+uri+"?"+params);
	}
	
	public static void GET_BOOKOTHER(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_OTHERBOOK;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取与本书相关的其他书籍:"+uri+"?"+params);
	}
	
	
	public static void GET_BOOKUPDATE(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BOOKUPDATE;
		client.get(uri,params,responseHandler);
		L.i(TAG, "获取书籍的更新情况，用于刷新书架上的书籍:"+uri+"?"+params);
	}
	
	public static void GET_BANNERLIST(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_BANNERLIST;
		client.get(uri,params,responseHandler);
		// The log omits params, so it shows only the base address even though params are sent.
		L.i(TAG, "获取广告列表信息:"+uri);
	}

	public static void ONCLICK_BANNER(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.ONCLICK_BANNER;
		client.get(uri,params,responseHandler);
		L.i(TAG, "增加广告的点击次数:"+uri);
	}
	/**
	 * Fetches update.xml from the Banner host rather than Root, and sends no params.
	 */
	public static void getUpdateInfo(AsyncHttpResponseHandler responseHandler) {
		String uri=HttpUrls.GET_UPDATEINFO;
		client.get(uri,responseHandler);
		L.i(TAG, "获取更新版本:"+uri);
	}

}

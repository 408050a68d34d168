/*
 * Holds the server endpoints as string constants that HttpClient reads. Each one is one of two
 * base addresses followed by a path, for example Root followed by /cover.action, so moving a
 * server means changing only Root or Banner.
 */
package com.zalneren.freebook.HttpClient;

public class HttpUrls {
	/**
	 * Protected fields are visible to HttpClient because it is in the same package.
	 */
	protected static final String Root = "http://follow.reader.example:8080/reader";
	public static final String Banner = "http://pm.reader.example:8092";// 广告
	public static final String GET_COVER = Root + "/cover.action"; // 获取书籍的封面接口
	protected static final String GET_UPDATEINFO = Banner + "/update.xml"; // 获取更新版本
	protected static final String GET_UID = Root + "/userlogin.action"; // 获取uid接口
	/**
	 * Not final, unlike the others, so it can be reassigned at runtime; HttpClient reads it on
	 * each call, so a change applies to the next request.
	 */
	protected static String GET_BANGDAN = Root + "/librarylist.action"; // 获取榜单列表
	protected static final String GET_BOOKSORT = Root + "/librarysort.action"; // 获取在线书城的分类信息
	public static final String GET_RECOMMENDTITLE = Root+ "/libraryrecommended.action"; // 获取推荐书籍列表的标题
	protected static final String GET_TOPHOST = Root + "/keywords.action"; // 获取最热的接口
	public static final String GET_BOOKLIST = Root + "/search.action"; // 获取书籍列表
	protected static final String GET_BOOKINFO = Root + "/bookinfo.action"; // 获取书籍的详细信息
	protected static final String GET_FINDBOOK = Root + "/findbook.action"; // 查找书籍接口
	public static final String GET_BOOKDIRECTOR = Root + "/bookcatalog.action"; // 获取目录书籍目录
	public static final String GET_BOOKCONTENT = Root + "/download.action"; // 下载章节内容
	protected static final String GET_OTHERBOOK = Root + "/searchsort.action"; // 获取本书相关书籍
	protected static final String GET_BOOKUPDATE = Root + "/booklist.action"; // 刷新书架，更新书籍
	protected static final String GET_ONCLICKADVIEW = Root + "/click.action";
	public static final String PUSH_TO_BOOKSHELF = Root + "/carebook.action";
	public static final String REMOVE_FROM_BOOKSHELF_URI = Root + "/deletebook.action";
	/**
	 * Both ad endpoints hang off Banner, the second host.
	 */
	protected static final String ONCLICK_BANNER = Banner + "/banner/onclick"; // 广告
	protected static final String GET_BANNERLIST = Banner + "/banner/getBannerList"; // 广告
}

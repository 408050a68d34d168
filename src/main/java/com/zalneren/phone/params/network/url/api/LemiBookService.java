package com.zalneren.phone.params.network.url.api;

import com.zalneren.phone.params.persists.BookCatalog;
import com.zalneren.phone.params.persists.BookInfo;
import com.zalneren.phone.params.persists.Booklist;
import com.zalneren.phone.params.persists.Category;
import com.zalneren.phone.params.persists.Commend;
import com.zalneren.phone.params.persists.Download;
import com.zalneren.phone.params.persists.OtherBook;
import com.zalneren.phone.params.persists.Theme;
import com.zalneren.phone.params.persists.Uid;
import com.zalneren.phone.params.persists.Words;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Paths here are relative to the Retrofit base URL. A null String or Integer query value is left
 * out of the request, but primitive int parameters are always sent. Methods returning Call<String>
 * need a converter that can produce String. The two getBOOKLIST overloads hit the same
 * search.action: one sends keyword, the other sends whole_book.
 */
public interface LemiBookService {

    /**
     * 获取用户ID
     * @return
     */
    @GET("userlogin.action")
    Call<Uid> getUserId();

    /**
     * 关键字
     * @return
     */
    @GET("keywords.action")
    Call<Words> getKeywords();

    /**
     * 搜索作者，书名
     * @param author
     * @param bookName
     * @return
     */
    @GET("findbook.action")
    Call<String> FINDBOOK(@Query("author") String author, @Query("bookname") String bookName);

    /**
     * 按关键字搜索
     * @param catId
     * @param cat
     * @param pageIdx
     * @param numPerPage
     * @param keyword
     * @return
     */
    @GET("search.action")
    Call<Booklist> getBOOKLIST(@Query("catid") String catId, @Query("cat") String cat, @Query("pageidx") Integer pageIdx,
                               @Query("numperpage") Integer numPerPage, @Query("keyword") String keyword);

    /**
     * 搜索下面的排行榜
     * @param catId
     * @param cat
     * @param pageIdx
     * @param numPerPage
     * @param whole_book
     * @return
     */
    @GET("search.action")
    Call<Booklist> getBOOKLIST(@Query("catid") String catId, @Query("cat") String cat, @Query("pageidx") Integer pageIdx,
                               @Query("numperpage") int numPerPage, @Query("whole_book") int whole_book);

    /**
     * 获取搜索排行榜数据
     * @param catId
     * @param cat
     * @return
     */
    @GET("searchsort.action")
    Call<OtherBook> getSearchsort(@Query("catid") String catId,
                                  @Query("cat") String cat);

    /**
     * 获取书的详细信息
     * @param bookId
     * @param keyword
     * @return
     */
    @GET("bookinfo.action")
    Call<BookInfo> getBookInfo(@Query("bookid") String bookId,
                               @Query("keyword") String keyword);

    /**
     * 获取书目录相关信息
     * @param bookId
     * @param cat
     * @return
     */
    @GET("bookcatalog.action")
    Call<BookCatalog> getBookCatalog(@Query("bookid") String bookId,
                                     @Query("cat") String cat);

    /**
     * 图书下载信息
     * @param picSize
     * @param cid
     * @return
     */
    @GET("download.action")
    Call<Download> getBookDownload(@Query("picsize") String picSize,
                                   @Query("cid") String cid);

    /**
     *
     * @param cat 更多的分类查询
     * @return
     */
    @GET("librarysort.action")
    Call<Category> getLibrarysort(@Query("cat") String cat);

    /**
     * 获取主题分类
     * @param cat
     * @return
     */
    @GET("librarylist.action")
    Call<Theme> getLibrarylist(@Query("cat") String cat);

    /**
     * 推荐 排行 精品 必读 等
     * @param cat
     * @param pageIdx
     * @param numPerPage
     * @param catId
     * @return
     */
    @GET("libraryrecommended.action")
    Call<Commend> getRecommend(@Query("cat") String cat,
                               @Query("pageidx") int pageIdx,
                               @Query("numperpage") int numPerPage,
                               @Query("catid") String catId);

    /**
     * 监测更新
     * @param url
     * @param type
     * @param versionCode
     * @param apkName
     * @return
     */
    @GET
    Call<String> checkUpdate(@Url String url,
                             @Query("type") String type,
                             @Query("versionCode") Integer versionCode,
                             @Query("apkName") String apkName);


    @POST
    Call<String> getSTARTSCREEN(@Url String url, @Query("categoryValue") String categoryValue,
                                @Query("bundldid") String bundleId, @Query("Connection") String connection);

    /**
     * An absolute url bypasses the base URL. A relative one is resolved against it.
     */
    @GET
    Call<String> getBannerList(@Url String url);

}

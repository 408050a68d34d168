/*
 * Builds one Retrofit for the book server on first use and hands out service proxies from it.
 * Answers are offered first to the scalars converter, which takes String and primitive result
 * types, and then to Simple XML. Asynchronous callbacks are posted to the main looper.
 */
package com.zalneren.phone.params.network.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * 书籍服务器的Retrofit，字符串结果先于XML解析，回调在主线程
 */
public class RetrofitSingleton {
    private static final String BASE_URL = "http://follow.reader.example:8080/reader/";
    private static RetrofitSingleton instance;
    private final Retrofit retrofit;

    private RetrofitSingleton() {
        // Retrofit asks converter factories in the order they were added, so a String result never
        // reaches the XML converter.
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .callbackExecutor(new Executor() {
                    // Bound to the main looper explicitly, so enqueue callbacks reach the UI
                    // thread whichever thread first called Instance.
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }

    /**
     * synchronized keeps two threads from building two instances on the first call.
     */
    public static synchronized RetrofitSingleton Instance() {
        if (instance == null) {
            instance = new RetrofitSingleton();
        }
        return instance;
    }

    /**
     * Each call returns a new proxy for the interface; all of them share this Retrofit's base URL,
     * converters and executor.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}

/*
 * A fragment base class that builds a response handler for list requests. The handler switches
 * three views through a request: loading in onStart, then content or the no-network image, and
 * hides loading in onFinish. A successful body is parsed by BookUtil.parseList with the given tag
 * and handed to the OnList callback.
 */
package com.zalneren.freebook.baseactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalneren.freebook.services.BookUtil;

import org.apache.http.Header;

import java.util.List;
import java.util.Map;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives the parsed rows, each a map of string fields, before the content view is made
     * visible.
     */
    public interface OnList {
        void onList(List<Map<String, String>> list);
    }

    /**
     * Answers a request for a list: the loading view shows while it runs, the content with the
     * list when it is read, the no-network image when it fails.
     */
    protected AsyncHttpResponseHandler listHandler(final String tag, final View content,
            final View loading, final View noNetwork, final OnList onList) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // If parsing or the callback throws, the content view is not shown and the
                    // failure branch below runs instead.
                    onList.onList(BookUtil.parseList(responseBody, tag));
                    content.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Calling onFailure directly reuses its view switching, so a body that cannot
                    // be parsed looks the same as a network error.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                content.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // The library calls onFinish after success and after failure, so the loading view
                // is hidden on both paths.
                loading.setVisibility(View.GONE);
            }
        };
    }
}

package com.zalneren.freebook.baseactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
    /**
     * Only forwards to the superclass, so subclasses get no extra setup from here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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
                    onList.onList(parseList(responseBody, tag));
                    content.setVisibility(View.VISIBLE);
                } catch (Exception e) {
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
                loading.setVisibility(View.GONE);
            }
        };
    }

    /**
     * One map of attributes for each element named tag, in document order.
     */
    public static List<Map<String, String>> parseList(byte[] xml, String tag) throws Exception {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), "utf-8");
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                list.add(map);
            }
        }
        return list;
    }
}

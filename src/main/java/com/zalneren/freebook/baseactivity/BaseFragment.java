package com.zalneren.freebook.baseactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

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
}

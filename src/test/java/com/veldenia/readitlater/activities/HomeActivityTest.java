package com.veldenia.readitlater.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.veldenia.readitlater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startWithNothingSavedShowsTheEmptyView() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmptyView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listViewNews).getVisibility());
    }
}

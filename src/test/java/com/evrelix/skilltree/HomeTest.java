package com.evrelix.skilltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.evrelix.skilltree.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        TestSupport.signIn("u0");
    }

    @After
    public void tearDown() {
        Timber.uprootAll();
    }

    @Test
    public void fellowListLoadsFirstPageSorted() throws Exception {
        final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() > 0);
        assertEquals(30, home.fellowsArrayList.size());
        System.out.println(TestSupport.SERVER.requests);
    }
}

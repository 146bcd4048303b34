package com.pelnetec;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.UtilsHelper;

/**
 * The start: the host creates the Application, then launches AppActivity; this prints the device
 * info that the game would read.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println(UtilsHelper.getInstance().getDeviceInfo());
    }
}

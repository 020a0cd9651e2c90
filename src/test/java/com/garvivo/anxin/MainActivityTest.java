package com.garvivo.anxin;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

/** Sends each job's call through MainActivity's channel, as the UI layer does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The one reply a call gets: "success", "error:CODE" or "notImplemented", and its value. */
    static final class Reply implements ChannelResult {
        String kind;
        Object value;

        @Override public void success(Object result) { kind = "success"; value = result; }
        @Override public void error(String code, String message, Object details) { kind = "error:" + code; value = message; }
        @Override public void notImplemented() { kind = "notImplemented"; }
    }

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls method with the arguments given as name, value, name, value … */
    private Reply call(String method, Object... args) {
        Map<String, Object> map = new HashMap<>();
        for (var i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
        var reply = new Reply();
        activity.invokeMethod(MainActivity.CHANNEL, new ChannelCall(method, map), reply);
        return reply;
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", call("noSuchMethod").kind);
    }
}

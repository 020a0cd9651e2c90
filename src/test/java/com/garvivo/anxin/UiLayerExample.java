package com.garvivo.anxin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

/**
 * The start: does the host's part, as the app's UI layer would. Starts MainActivity under
 * Robolectric, sends one call on its channel and prints the reply.
 * mvn -q test -Dtest=UiLayerExample -Dmethod=NAME -Dargs='{JSON}'
 * The JSON object's members become the arguments; arrays become lists, and a string "@path"
 * becomes that file's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class UiLayerExample {
    @Test
    public void run() throws Exception {
        var activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        var json = new JSONObject(System.getProperty("args", "{}"));
        var args = new HashMap<String, Object>();
        for (var keys = json.keys(); keys.hasNext(); ) {
            var key = keys.next();
            args.put(key, plain(json.get(key)));
        }
        activity.invokeMethod(MainActivity.CHANNEL, new ChannelCall(System.getProperty("method", ""), args), new ChannelResult() {
            @Override public void success(Object result) { System.out.println("success: " + result); }
            @Override public void error(String code, String message, Object details) { System.out.println("error " + code + ": " + message); }
            @Override public void notImplemented() { System.out.println("notImplemented"); }
        });
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONArray) {
            var array = (JSONArray) value;
            var list = new ArrayList<Object>();
            for (var i = 0; i < array.length(); i++) list.add(plain(array.get(i)));
            return list;
        }
        if (value instanceof String && ((String) value).startsWith("@")) return Files.readAllBytes(Path.of(((String) value).substring(1)));
        return value == JSONObject.NULL ? null : value;
    }
}

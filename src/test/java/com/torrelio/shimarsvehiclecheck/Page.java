package com.torrelio.shimarsvehiclecheck;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.torrelio.shimarsvehiclecheck.jsbridge.JSBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Acts as the page in MainActivity's WebView: calls JSBridge.request and reads the JavaScript
 * that the app evaluates in answer.
 */
class Page {
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT",
            "com.torrelio.shimarkvehiclecheck.setting.READ_SETTINGS"};

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final ShadowWebView web;
    private int requestId;

    /** MainActivity with every permission it asks for granted. */
    Page() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = shadowOf((WebView) activity.findViewById(R.id.webDisplay));
    }

    /** Sends the call and gives the request id that its answer will carry. */
    int send(String method, Object params) {
        JSONObject request = new JSONObject();
        request.put("method", method);
        request.put("params", params);
        request.put("requestId", ++requestId);
        ((JSBridge) web.getJavascriptInterface("JSBridge")).request(request.toJSONString());
        return requestId;
    }

    /** The JavaScript that answered request id. */
    String answer(int id) {
        return waitFor(() -> {
            String js = web.getLastEvaluatedJavascript();
            return js != null && js.contains("(" + id + ",") ? js : null;
        });
    }

    String call(String method, Object params) {
        return answer(send(method, params));
    }

    /** The next count answers, each read as soon as it is evaluated, in the order that they came. */
    List<String> answers(int count) {
        List<String> answers = new ArrayList<>();
        String last = web.getLastEvaluatedJavascript();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30000;
        while (answers.size() < count && System.currentTimeMillis() < deadline) {
            if (main.isIdle()) {
                Thread.yield();
                continue;
            }
            main.runOneTask();
            String js = web.getLastEvaluatedJavascript();
            if (js != null && !js.equals(last) && !answers.contains(js)) {
                answers.add(js);
            }
        }
        return answers;
    }

    /** The data of an onJSBridgeCallback answer. */
    static Object data(String js) {
        if (!js.startsWith("onJSBridgeCallback(")) {
            fail("not a callback: " + js);
        }
        return JSON.parse(js.substring(js.indexOf(',') + 1, js.length() - 1));
    }

    /** Runs the main looper until the supplier gives non-null (or true). */
    static <T> T waitFor(Supplier<T> condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}

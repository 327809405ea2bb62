/*
 * The start (see the README): launches the app as its host would, under Robolectric, with the
 * backend stand-in running and holding a dist.zip of stubs/host/dist. It prints what the screens
 * show until the main screen shows the page, answers the permission request as a user who grants
 * it, and makes the call that the page's script makes.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrelio.shimarsvehiclecheck.R;
import com.torrelio.shimarsvehiclecheck.jsbridge.JSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Under Robolectric the main looper runs only when idled here, so each poll first runs its
     * queued tasks; after 3000 polls of 20 ms, about a minute, it gives up.
     */
    private static <T> T runUntil(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            T value = condition.get();
            if (value != null) {
                return value;
            }
        }
        throw new IllegalStateException("the app did not get there in time");
    }

    @Test
    public void start() throws Exception {
        Backend backend = new Backend(443);
        backend.setDist(Backend.zip(Paths.get("stubs/host/dist")));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launch.getComponent().getClassName());
        // Watches txt_state from the moment the screen is created, so that each text it shows is seen.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    TextView state = method.getName().equals("onActivityPostCreated") ? ((Activity) args[0]).findViewById(R.id.txt_state) : null;
                    if (state != null) {
                        state.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                System.out.println("txt_state: " + s);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }
                    return null;
                }));
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Intent next = runUntil(() -> shadowOf(splash).getNextStartedActivity());
        System.out.println("opening " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null) {
            System.out.println("granting " + String.join(", ", request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // Grants every permission asked for, as a user who allows them: a new int array is all
            // zeros, which is PackageManager.PERMISSION_GRANTED, whereas a real user may deny
            // some.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webDisplay));
        System.out.println("page: " + web.getLastLoadedUrl());
        ((JSBridge) web.getJavascriptInterface("JSBridge")).request("{\"method\":\"getAppVersion\",\"requestId\":1}");
        System.out.println("answer: " + runUntil(web::getLastEvaluatedJavascript));
        backend.stop();
    }
}

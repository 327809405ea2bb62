/*
 * Checks the app's resources under Robolectric. One test inflates the layouts through a themed
 * inflater and checks that each holds views of the types the activities look up. The other walks
 * every field of the generated R classes, checks that each one resolving by name to a resource
 * carries the same int as the resource table, and pins how many resolve.
 */
package com.torrelio.shimarsvehiclecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.view.PreviewView;

import com.king.mlkit.vision.barcode.ViewfinderView;
import com.torrelio.shimarsvehiclecheck.databinding.ActivitySplashBinding;
import com.torrelio.shimarsvehiclecheck.databinding.ActivityWechatQrCodeBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Wrapping the application in a ContextThemeWrapper applies Theme_ShimarsVehicleCheck, so
     * attributes the layouts take from the theme resolve when inflated outside an activity.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ShimarsVehicleCheck));

    @Test
    public void layoutsInflateWithTheViewsTheCodeLooksUp() {
        // The splash screen's state text starts empty.
        assertEquals("", ActivitySplashBinding.inflate(inflater).txtState.getText().toString());
        ActivityWechatQrCodeBinding wechat = ActivityWechatQrCodeBinding.inflate(inflater);
        // Parent identity is compared, so both camera views must be direct children of the root,
        // not nested deeper.
        assertTrue(wechat.previewView.getParent() == wechat.getRoot() && wechat.viewfinderView.getParent() == wechat.getRoot());
        assertTrue(inflater.inflate(R.layout.activity_main, null).findViewById(R.id.webDisplay) instanceof WebView);

        View multi = inflater.inflate(R.layout.activity_multi_qr_code, null);
        assertTrue(multi.findViewById(R.id.btn_cancel) instanceof Button);
        // The confirm button's label is the rescan string, read through the view's own resources
        // so both sides use the same configuration.
        assertEquals(multi.getResources().getString(R.string.txt_rescan), ((Button) multi.findViewById(R.id.btn_confirm)).getText().toString());
        assertTrue(multi.findViewById(R.id.fl) instanceof FrameLayout);
        assertTrue(multi.findViewById(R.id.ll) instanceof LinearLayoutCompat);
        assertTrue(multi.findViewById(R.id.previewView) instanceof PreviewView);
        assertTrue(multi.findViewById(R.id.qr) instanceof TextView);
        assertTrue(multi.findViewById(R.id.viewfinderView) instanceof ViewfinderView);
    }

    @Test
    public void linkedIdsAreTheCommittedOnes() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int linked = 0;
        // Each nested R class (id, layout, string, style and so on) is visited, and each public
        // field of it.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                // Style fields use underscores where resource names use dots, so
                // Theme_ShimarsVehicleCheck is looked up as Theme.ShimarsVehicleCheck; other types
                // are looked up under the field name unchanged.
                String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                int id = resources.getIdentifier(name, type.getSimpleName(), "com.torrelio.shimarsvehiclecheck");
                // getIdentifier gives 0 when no resource of that name and type exists in the
                // package, so such fields are skipped rather than failed.
                if (id != 0) {
                    assertEquals(name, field.getInt(null), id);
                    linked++;
                }
            }
        }
        // The ids, layouts, strings, style, xml files, splash image and launcher icon that the app uses.
        assertEquals(21, linked);
    }
}

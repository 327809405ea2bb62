/*
 * Tests MainActivity's bridge calls through Page. send() posts a call and gives its id, answer(id)
 * waits for the script answering it, and call() does both. A successful answer has the form
 * onJSBridgeCallback(id,data), and a failure has the form onJSBridgeException(id,"message"), with
 * ids counting from 1 on each Page. Activity results and permission answers are delivered by hand
 * through the activity's shadow, so each test plays the camera, the picker or the user between
 * send() and answer().
 */
package com.torrelio.shimarsvehiclecheck;

import static com.torrelio.shimarsvehiclecheck.Page.data;
import static com.torrelio.shimarsvehiclecheck.Page.waitFor;
import static com.torrelio.shimarsvehiclecheck.Pictures.qrCodes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.torrelio.shimarsvehiclecheck.data.QrCode2;
import com.torrelio.shimarsvehiclecheck.opencv.TextBasedCorrection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /**
     * Checks the answered list of saved paths against the expected widths, in order. The test
     * pictures differ in width, so each width names the picture that was saved.
     */
    private static void assertPictures(Object answer, int... widths) {
        List<?> paths = (List<?>) answer;
        assertEquals(widths.length, paths.size());
        for (int i = 0; i < widths.length; i++) {
            assertEquals(widths[i], BitmapFactory.decodeFile((String) paths.get(i)).getWidth());
        }
    }

    private static BufferedImage blank(int width, int height) {
        // A new TYPE_INT_RGB image starts out black.
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    private static ShadowActivity.IntentForResult started(Page page) {
        // Polls until the call has started an activity for result.
        return waitFor(() -> shadowOf(page.activity).getNextStartedActivityForResult());
    }

    private static ShadowActivity.PermissionsRequest deny(Page page, String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        ShadowActivity.PermissionsRequest request = waitFor(() -> shadowOf(page.activity).getLastRequestedPermission());
        // -1 is PERMISSION_DENIED, delivered as the user's answer to the request the call made.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        return request;
    }

    @Test
    public void showsThePageOnceThePermissionsAreGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webDisplay));
        // Nothing is loaded before the permission request is answered.
        assertNull(web.getLastLoadedUrl());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(Page.PERMISSIONS, request.requestedPermissions);
        // An all-zero results array grants each requested permission, since PERMISSION_GRANTED is
        // 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[6]);
        // Once the permissions are granted, the page loads from the unpacked index.html under the
        // external files directory.
        assertEquals(Uri.fromFile(new File(activity.getExternalFilesDir(null), "html/index.html")).toString(), web.getLastLoadedUrl());
        assertTrue(((WebView) activity.findViewById(R.id.webDisplay)).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void appVersionAndInstalledApps() {
        Page page = new Page();
        // The first call on a Page has id 1.
        assertEquals("onJSBridgeCallback(1,\"1.0\")", page.call("getAppVersion", null));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.reader";
        shadowOf(page.activity.getPackageManager()).installPackage(other);
        assertEquals(true, data(page.call("checkAppInstalled", "com.example.reader")));
        assertEquals(false, data(page.call("checkAppInstalled", "com.example.missing")));

        // Calls sent together each answer for their own package.
        Set<String> expected = new HashSet<>();
        // Twenty calls are sent before any answer is read, alternating the installed package and a
        // missing one. The answers are compared as a set, so their order does not matter, but each
        // must pair its own id with its own result.
        for (int i = 0; i < 20; i++) {
            expected.add("onJSBridgeCallback(" + page.send("checkAppInstalled", i % 2 == 0 ? "com.example.reader" : "com.example.missing") + "," + (i % 2 == 0) + ")");
        }
        assertEquals(expected, new HashSet<>(page.answers(20)));
    }

    @Test
    public void cameraScanAnswersTheCertificateOrFails() throws Exception {
        Page page = new Page();
        int id = page.send("cameraQrScan", null);
        ShadowActivity.IntentForResult scan = started(page);
        assertEquals(MultiQrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        MultiQrCodeActivity screen = Robolectric.buildActivity(MultiQrCodeActivity.class, scan.intent).setup().get();
        // The scanner screen is fed a bitmap of the certificate's QR codes as a camera frame, and
        // its result is passed back to the main activity by hand.
        screen.getCameraScan().onFrame(Pictures.bitmap(qrCodes(ScanScreensTest.CERTIFICATE)));
        shadowOf(page.activity).receiveResult(scan.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        List<?> codes = (List<?>) data(page.answer(id));
        assertEquals("ABC-1234567", JSON.parseObject((String) codes.get(0), QrCode2.class).vin);

        id = page.send("cameraQrScan", null);
        shadowOf(page.activity).receiveResult(started(page).intent, Activity.RESULT_CANCELED, null);
        // A cancelled scan is answered as an exception under the call's own id, 2.
        assertEquals("onJSBridgeException(2,\"scan cancelled\")", page.answer(id));

        id = page.send("cameraQrScan", null);
        // A denied camera permission is answered as an exception under id 3.
        deny(page, Manifest.permission.CAMERA);
        assertEquals("onJSBridgeException(3,\"camera permission denied\")", page.answer(id));
    }

    @Test
    public void imageScanAnswersTheCodesInThePicture() throws Exception {
        Page page = new Page();
        File two = Pictures.file(qrCodes("FIRST", "SECOND"), new File(dir, "two.png"));
        List<?> texts = (List<?>) data(page.call("imageQrScan", new JSONObject().fluentPut("path", two.getPath())));
        // The two texts are sorted before comparing, since the order the codes are found in is not
        // fixed.
        assertEquals(Arrays.asList("FIRST", "SECOND"), texts.stream().sorted().collect(java.util.stream.Collectors.toList()));
        File one = Pictures.file(qrCodes("ONLY"), new File(dir, "one.png"));
        assertEquals(Collections.singletonList("ONLY"), data(page.call("imageQrScan", new JSONObject().fluentPut("path", one.getPath()))));

        File none = Pictures.file(qrCodes(), new File(dir, "none.png"));
        String js = page.call("imageQrScan", new JSONObject().fluentPut("path", none.getPath()));
        // A picture with no code and a missing file fail with different messages, under ids 3 and
        // 4.
        assertTrue(js, js.startsWith("onJSBridgeException(3,\"no QR code"));
        assertTrue(page.call("imageQrScan", new JSONObject().fluentPut("path", dir + "/missing.png")).startsWith("onJSBridgeException(4,\"no picture"));
    }

    @Test
    public void straightenedScanAnswersTheCodes() throws Exception {
        Page page = new Page();
        // A sheet photographed askew on a dark table: CandyCorrection finds its outline.
        BufferedImage photo = blank(800, 600);
        Graphics2D g = photo.createGraphics();
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 800, 600);
        // Everything drawn after rotate() is turned 8 degrees about the centre, so the white sheet
        // and its code sit askew on the grey ground.
        g.rotate(Math.toRadians(8), 400, 300);
        g.setColor(Color.WHITE);
        g.fillRect(150, 100, 500, 400);
        g.drawImage(qrCodes("SHEET"), 260, 160, null);
        File sheet = Pictures.file(photo, new File(dir, "sheet.png"));
        assertEquals(Collections.singletonList("SHEET"), data(page.call("imageQrScan2", new JSONObject().fluentPut("path", sheet.getPath()))));

        // No outline: TextBasedCorrection straightens it instead.
        BufferedImage plain = blank(700, 700);
        Graphics2D p = plain.createGraphics();
        p.setColor(Color.WHITE);
        p.fillRect(0, 0, 700, 700);
        // The page and the ground are both white, so there is no sheet outline to find.
        p.drawImage(qrCodes("PLAIN"), 200, 200, null);
        File code = Pictures.file(plain, new File(dir, "plain.png"));
        assertEquals(Collections.singletonList("PLAIN"), data(page.call("imageQrScan2", new JSONObject().fluentPut("path", code.getPath()))));

        // A bar tilted 30 degrees, as a line of text would be, comes out level and not upright.
        BufferedImage tilted = blank(600, 600);
        Graphics2D t = tilted.createGraphics();
        t.rotate(Math.toRadians(-30), 300, 300);
        t.setColor(Color.WHITE);
        // The bar is 400 by 30 and centred. After the -30 degree turn, its bounding box is about
        // 361 wide (400 cos 30 + 30 sin 30) and 226 high (400 sin 30 + 30 cos 30).
        t.fillRect(100, 285, 400, 30);
        File level = new File(dir, "level.png");
        assertTrue(new TextBasedCorrection().process(Pictures.file(tilted, new File(dir, "tilted.png")), level));
        BufferedImage out = ImageIO.read(level);
        Rectangle bar = null;
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                // A pixel whose low (blue) byte is above 128 counts as part of the white bar.
                if ((out.getRGB(x, y) & 0xFF) > 128) {
                    if (bar == null) {
                        bar = new Rectangle(x, y, 0, 0);
                    }
                    bar.add(x, y);
                }
            }
        }
        // A level bar gives about 400 by 30, a ratio over 13. Left tilted, the ratio stays near
        // 1.6, and turned upright it would be 30 by 400, so both of those fail the factor of 3.
        assertTrue(String.valueOf(bar), bar.width > 3 * bar.height);

        // A missing file is answered with an exception under id 3, the third call on this Page.
        assertTrue(page.call("imageQrScan2", new JSONObject().fluentPut("path", dir + "/missing.png")).startsWith("onJSBridgeException(3,"));
        int id = page.send("imageQrScan2", new JSONObject().fluentPut("path", code.getPath()));
        // imageQrScan2 asks for the camera permission even for a picture file, here with request
        // code 2.
        assertEquals(2, deny(page, Manifest.permission.CAMERA).requestCode);
        assertEquals("onJSBridgeException(4,\"camera permission denied\")", page.answer(id));
    }

    @Test
    public void takePictureSavesTheCamerasBitmap() {
        Page page = new Page();
        int id = page.send("takePicture", null);
        ShadowActivity.IntentForResult camera = started(page);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The camera's bitmap comes back as the "data" extra, and the 64-pixel width shows that
        // this bitmap is what was saved.
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertPictures(data(page.answer(id)), 64);
    }

    @Test
    public void picturesArePickedAndSaved() throws Exception {
        Page page = new Page();
        Uri[] uris = new Uri[3];
        for (int i = 0; i < uris.length; i++) {
            // Widths 30, 31 and 32 tell the three pictures apart.
            uris[i] = Uri.fromFile(Pictures.file(blank(30 + i, 20), new File(dir, "picked" + i + ".png")));
        }
        int id = page.send("selectPicture", null);
        shadowOf(page.activity).receiveResult(started(page).intent, Activity.RESULT_OK, new Intent().setData(uris[1]));
        assertPictures(data(page.answer(id)), 31);
        id = page.send("selectPicture", null);
        shadowOf(page.activity).receiveResult(started(page).intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick is answered with an empty list, not an exception.
        assertPictures(data(page.answer(id)));

        // number limits the pick: three pictures come back, and only the first two are saved, each
        // to its own path.
        id = page.send("selectMultiPicture", new JSONObject().fluentPut("number", 2));
        ShadowActivity.IntentForResult picker = started(page);
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = ClipData.newRawUri("pictures", uris[0]);
        clip.addItem(new ClipData.Item(uris[1]));
        clip.addItem(new ClipData.Item(uris[2]));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(page.activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        List<?> paths = (List<?>) data(page.answer(id));
        assertPictures(paths, 30, 31);
        assertNotEquals(paths.get(0), paths.get(1));
    }

    @Test
    public void inspectionSheetIsSavedToTheGalleryAndAFile() throws Exception {
        Page page = new Page();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(blank(120, 80), "png", png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        String path = (String) data(page.call("saveInspect", new JSONObject().fluentPut("image", image)));
        assertEquals(120, BitmapFactory.decodeFile(path).getWidth());
        // The sheet must also be inserted into the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(page.activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // Input that is not base64 fails under the call's id, 2.
        assertTrue(page.call("saveInspect", new JSONObject().fluentPut("image", "not base64!")).startsWith("onJSBridgeException(2,"));
    }
}

/*
 * Runs the bridge's upload and download methods end to end. A Page plays the WebView page, and a
 * stub Backend on port 443 records each post the app makes, can serve files and can fail chosen
 * paths. The bridge answers true at once while the uploads run through WorkManager workers. Tests
 * therefore wait for posts to reach the backend and, after a forced failure, for the worker to be
 * enqueued again with one run attempt. WorkManager's static instances are cleared before each
 * test, and the backend is stopped after.
 */
package com.torrelio.shimarsvehiclecheck;

import static com.torrelio.shimarsvehiclecheck.Page.data;
import static com.torrelio.shimarsvehiclecheck.Page.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.torrelio.shimarsvehiclecheck.work.Upload2Worker;
import com.torrelio.shimarsvehiclecheck.work.UploadLogoutWorker;
import com.torrelio.shimarsvehiclecheck.work.UploadWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
    private static final String API = "https://vctest.example/api/";
    private Backend backend;
    private Page page;

    @Before
    public void setUp() throws Exception {
        // WorkManager keeps its instance in statics, which outlive each test's application.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Port 443 is the https default, which the API URLs rely on since they give no port.
        backend = new Backend(443);
        page = new Page();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Content is written as ISO-8859-1 so each char is one byte, letting the posted "file" field
     * be compared with the same text.
     */
    private String picture(String name, String content) throws Exception {
        File file = new File(page.activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        return file.getPath();
    }

    /**
     * Gives the whole list once at least count posts have arrived. Posts build up over a test, so
     * later calls read higher indexes, as with posts(5).get(4).
     */
    private List<Backend.Post> posts(int count) {
        return waitFor(() -> backend.posts.size() >= count ? backend.posts : null);
    }

    /** Waits until the worker has run once and asked WorkManager to try again. */
    private void retried(Class<?> worker) {
        // Work is found by the worker's class name used as tag. ENQUEUED with a run attempt count
        // of 1 means one run failed and was put back for retry.
        WorkManager workManager = WorkManager.getInstance(page.activity);
        waitFor(() -> {
            try {
                return workManager.getWorkInfosByTag(worker.getName()).get().stream()
                        .anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() == 1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Builds the common request with the order, image and imageV2 URLs and a token header, then
     * adds string pairs. For example, request("orderId", "C1") adds orderId=C1; an odd count
     * throws at keysAndValues[i + 1].
     */
    private static JSONObject request(String... keysAndValues) {
        JSONObject json = new JSONObject().fluentPut("URL", API + "order").fluentPut("uploadImageURL", API + "image")
                .fluentPut("uploadImageV2URL", API + "imageV2").fluentPut("header", new JSONObject().fluentPut("token", "t1"));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    /**
     * Checks one image post: its path, the orderId and fileName form fields, the file's bytes as
     * text, and the token header.
     */
    private static void assertImage(Backend.Post post, String uri, String orderId, String fileName, String bytes) {
        assertEquals(API + uri, "https://vctest.example" + post.uri);
        assertEquals(orderId, post.formField("orderId"));
        assertEquals(fileName, post.formField("fileName"));
        assertEquals(bytes, post.formField("file"));
        assertEquals("t1", post.headers.get("token"));
    }

    @Test
    public void uploadDatasPostsTheOrderThenItsPictures() throws Exception {
        JSONObject order = request("car", picture("car.jpg", "CAR"), "inspect", picture("inspect.jpg", "SHEET"), "obd", "0133",
                "adminName", "suzuki");
        order.put("order", new JSONObject().fluentPut("orderId", "A12").fluentPut("carName", "Prius"));
        order.put("customer", new JSONObject().fluentPut("customerName", "Sato"));
        order.put("damagePhotoList", new JSONArray().fluentAdd(picture("d.jpg", "DENT")));
        // Request id 1 is answered true before any post arrives, so the four posts are awaited
        // separately.
        assertEquals("onJSBridgeCallback(1,true)", page.call("uploadDatas", order));
        List<Backend.Post> posts = posts(4);
        JSONObject sent = JSON.parseObject(posts.get(0).text());
        assertEquals(API + "order", "https://vctest.example" + posts.get(0).uri);
        assertEquals("A12", sent.getString("orderId"));
        assertEquals("Prius", sent.getString("carName"));
        assertEquals("Sato", sent.getString("customerName"));
        assertEquals("0133", sent.getString("obd"));
        assertEquals("suzuki", sent.getString("adminName"));
        // The car picture is posted as report.jpg and the inspection sheet as inspect.jpg, then
        // damage photos are numbered from 1. Each image post comes after the order.
        assertImage(posts.get(1), "image", "A12", "report.jpg", "CAR");
        assertImage(posts.get(2), "image", "A12", "inspect.jpg", "SHEET");
        assertImage(posts.get(3), "image", "A12", "damage1.jpg", "DENT");

        // An order with only an orderId still makes one order post, the fifth so far.
        JSONObject second = request();
        second.put("order", new JSONObject().fluentPut("orderId", "B34"));
        page.call("uploadDatas", second);
        assertEquals("B34", JSON.parseObject(posts(5).get(4).text()).getString("orderId"));

        // Only image posts fail here, so the order post succeeds but UploadWorker is retried.
        backend.failWith(500, "/api/image");
        page.call("uploadDatas", order);
        retried(UploadWorker.class);
    }

    @Test
    public void uploadDatasGeneralPostsThePicturesThenTheOrder() throws Exception {
        JSONObject order = request("car", picture("car.jpg", "CAR"));
        order.put("order", new JSONObject().fluentPut("orderId", "B7"));
        // The service value 2 is posted as the serviceState form field of the imageV2 upload.
        order.put("service", 2);
        order.put("carGeneralEnquiteList", new JSONArray()
                .fluentAdd(new JSONObject().fluentPut("titleId", "1").fluentPut("answer", "yes").fluentPut("picture", picture("s.jpg", "SCRATCH")))
                .fluentAdd(new JSONObject().fluentPut("titleId", "2").fluentPut("answer", "no")));
        assertEquals("onJSBridgeCallback(1,true)", page.call("uploadDatasGeneral", order));
        List<Backend.Post> posts = posts(3);
        assertImage(posts.get(0), "image", "B7", "report.jpg", "CAR");
        // Survey pictures go to imageV2, named after their titleId, and the order cites them as
        // orderId_titleId.jpg, giving "B7_1.jpg".
        assertImage(posts.get(1), "imageV2", "B7", "1.jpg", "SCRATCH");
        assertEquals("2", posts.get(1).formField("serviceState"));
        // Here the order is posted last, after every picture.
        JSONObject sent = JSON.parseObject(posts.get(2).text());
        assertEquals("B7", sent.getString("orderId"));
        JSONArray items = sent.getJSONArray("vehicleInspectionQuoteInfo");
        assertEquals("B7_1.jpg", items.getJSONObject(0).getString("photo"));
        assertEquals("no", items.getJSONObject(1).getString("answer"));

        backend.failWith(500, "/api/imageV2");
        page.call("uploadDatasGeneral", order);
        retried(Upload2Worker.class);
    }

    @Test
    public void uploadLogoutPostsAndRetriesOnAnError() throws Exception {
        assertEquals("onJSBridgeCallback(1,true)", page.call("uploadLogout", request("orderId", "C1", "timestamp", "1700000000")));
        JSONObject sent = JSON.parseObject(posts(1).get(0).text());
        assertEquals("C1", sent.getString("orderId"));
        assertEquals("1700000000", sent.getString("timestamp"));

        // failWith is given no path here, and the logout post that follows fails and is retried by
        // UploadLogoutWorker.
        backend.failWith(500);
        page.call("uploadLogout", request("orderId", "C2", "timestamp", "1700000001"));
        retried(UploadLogoutWorker.class);
    }

    @Test
    public void uploadImageAnswersWhetherTheServerTookIt() throws Exception {
        // uploadImage takes its URL, file path, order id and file name directly. Its answer
        // reports whether the post succeeded, and request ids keep counting from 1 to 4 across the
        // calls.
        JSONObject image = request().fluentPut("url", API + "image").fluentPut("filePath", picture("front.jpg", "FRONT"))
                .fluentPut("orderId", "D4").fluentPut("fileName", "front.jpg").fluentPut("header", new JSONObject().fluentPut("token", "t1"));
        assertEquals("onJSBridgeCallback(1,true)", page.call("uploadImage", image));
        assertImage(posts(1).get(0), "image", "D4", "front.jpg", "FRONT");
        image.put("serviceState", "3");
        assertEquals("onJSBridgeCallback(2,true)", page.call("uploadImageV2", image));
        assertEquals("3", posts(2).get(1).formField("serviceState"));

        backend.failWith(500);
        // With the server failing, both image calls answer false rather than being queued for
        // retry.
        assertEquals("onJSBridgeCallback(3,false)", page.call("uploadImage", image));
        assertEquals("onJSBridgeCallback(4,false)", page.call("uploadImageV2", image));
    }

    @Test
    public void downloadImageAnswersLocalCopies() throws Exception {
        backend.serve("/img/a.jpg", "AAA".getBytes(StandardCharsets.UTF_8));
        backend.serve("/img/b.jpg", "BB".getBytes(StandardCharsets.UTF_8));
        JSONArray urls = new JSONArray().fluentAdd(API.replace("api/", "img/a.jpg")).fluentAdd(API.replace("api/", "img/b.jpg"));
        // data parses the callback's JSON array of local file paths, in the same order as the
        // urls.
        List<?> paths = (List<?>) data(page.call("downloadImage", new JSONObject().fluentPut("urls", urls)));
        assertArrayEquals("AAA".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File((String) paths.get(0)).toPath()));
        assertArrayEquals("BB".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File((String) paths.get(1)).toPath()));

        urls.add(API.replace("api/", "img/missing.jpg"));
        // One missing URL makes the whole call answer onJSBridgeException for request id 2, not a
        // partial list of paths.
        assertTrue(page.call("downloadImage", new JSONObject().fluentPut("urls", urls)).startsWith("onJSBridgeException(2,\"download failed"));
    }
}

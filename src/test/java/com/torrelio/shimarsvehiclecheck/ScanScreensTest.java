/*
 * Drives the two scan activities by passing bitmaps of generated QR codes straight to onFrame,
 * then reads their result codes and intents through Robolectric shadows. The multi-code screen
 * answers a list of two JSON strings, QrCode2 first and QrCode3 second. The WeChat screen answers
 * an array of the raw texts. The parse rules of QrCode2 and QrCode3 are also checked on hand-built
 * strings, including which inputs give null and which throw.
 */
package com.torrelio.shimarsvehiclecheck;

import static com.torrelio.shimarsvehiclecheck.Pictures.bitmap;
import static com.torrelio.shimarsvehiclecheck.Pictures.qrCodes;
import static com.torrelio.shimarsvehiclecheck.Pictures.sjis;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson2.JSON;
import com.king.mlkit.vision.camera.CameraScan;
import com.torrelio.shimarsvehiclecheck.data.QrCode2;
import com.torrelio.shimarsvehiclecheck.data.QrCode3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {
    /** The five codes of a certificate in the ordered layout: three for QrCode3, two for QrCode2. */
    static final String[] CERTIFICATE = {
            "2/100/123450001/270331/1907/ABC-DE1/",
            "0650/0450/----/----/70/096/",
            "1/0/1/0.05/0.005/000000/01/0",
            sjis("2/品川500さ1234/"),
            "1/ABC-1234567/4G63/1/0"};
    /**
     * Two codes of the smart format, both starting "K/22". The first is Shift_JIS encoded and
     * holds the QrCode2 fields; the second holds every QrCode3 field in one code.
     */
    static final String[] SMART = {
            sjis("K/22/品川500さ1234/1/ABC-1234567/4G63/1"),
            "K/22/100/123450001/999999/2599/ABC-DE1/0650//00/0000/70/096/1/0/1/0.05/0.005/000000"};

    /**
     * Result index 0 is read as QrCode2 and index 1 as QrCode3, so the order of the scan result is
     * part of the contract.
     */
    private static void assertCertificate(List<String> result, String syaken, String syodoDate) {
        QrCode2 qrCode2 = JSON.parseObject(result.get(0), QrCode2.class);
        assertEquals("品川500さ1234", qrCode2.number);
        assertEquals("ABC-1234567", qrCode2.vin);
        assertEquals("4G63", qrCode2.gendouki);
        QrCode3 qrCode3 = JSON.parseObject(result.get(1), QrCode3.class);
        assertEquals("12345", qrCode3.katashikiShitei);
        assertEquals("0001", qrCode3.ruibetsu);
        // Dates come out as ISO text: in CERTIFICATE the expiry "270331" gives "2027-03-31" and
        // the first registration "1907" gives "2019-07-01".
        assertEquals(syaken, qrCode3.syaken);
        assertEquals(syodoDate, qrCode3.syodoDate);
        assertEquals("ABC-DE1", qrCode3.katashiki);
    }

    @Test
    public void multiScanReadsTheCertificate() throws Exception {
        MultiQrCodeActivity activity = Robolectric.buildActivity(MultiQrCodeActivity.class).setup().get();
        // All five codes sit in one frame, so a single frame completes the certificate and the
        // activity finishes.
        activity.getCameraScan().onFrame(bitmap(qrCodes(CERTIFICATE)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertCertificate(shadowOf(activity).getResultIntent().getStringArrayListExtra(CameraScan.SCAN_RESULT), "2027-03-31", "2019-07-01");
    }

    @Test
    public void multiScanReadsSmartCodes() throws Exception {
        MultiQrCodeActivity activity = Robolectric.buildActivity(MultiQrCodeActivity.class).setup().get();
        activity.getCameraScan().onFrame(bitmap(qrCodes(SMART)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The smart expiry "999999" gives an empty syaken, and the smart first registration "2599"
        // gives "2025-01-01".
        assertCertificate(shadowOf(activity).getResultIntent().getStringArrayListExtra(CameraScan.SCAN_RESULT), "", "2025-01-01");
    }

    @Test
    public void partialFramesAddUpUntilRescanOrCancel() throws Exception {
        MultiQrCodeActivity activity = Robolectric.buildActivity(MultiQrCodeActivity.class).setup().get();
        TextView qr = activity.findViewById(R.id.qr);
        // Only the first and fourth codes are in this frame, so the scan stays open. The qr text
        // shows the first payload as is and the fourth decoded from Shift_JIS.
        activity.getCameraScan().onFrame(bitmap(qrCodes(CERTIFICATE[0], CERTIFICATE[3])));
        assertFalse(activity.isFinishing());
        assertTrue(qr.getText().toString().contains(CERTIFICATE[0]));
        assertTrue(qr.getText().toString().contains("品川500さ1234"));

        // btn_confirm carries the rescan label and clears the codes gathered so far, along with
        // their text.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("", qr.getText().toString());
        // The codes of the first frame are gone, so the rest alone does not finish the scan.
        activity.getCameraScan().onFrame(bitmap(qrCodes(CERTIFICATE[1], CERTIFICATE[2], CERTIFICATE[4])));
        assertFalse(activity.isFinishing());
        // Each of the three codes from the second frame takes its own line in the qr text.
        assertEquals(3, qr.getText().toString().split("\n").length);

        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void wechatScanAnswersTheTextsOfTheFirstFrameWithCodes() throws Exception {
        WechatQrCodeActivity activity = Robolectric.buildActivity(WechatQrCodeActivity.class).setup().get();
        // qrCodes() with no payloads gives a blank white image 40 wide and 280 high (GAP alone,
        // SIZE plus two GAPs). A frame with no codes leaves the activity scanning.
        activity.getCameraScan().onFrame(bitmap(qrCodes()));
        assertFalse(activity.isFinishing());
        activity.getCameraScan().onFrame(bitmap(qrCodes("HELLO")));
        assertTrue(activity.isFinishing());
        assertArrayEquals(new String[]{"HELLO"}, shadowOf(activity).getResultIntent().getStringArrayExtra(CameraScan.SCAN_RESULT));
    }

    @Test
    public void qrCode2Rules() {
        // QrCode2 takes six slash-separated fields. The first field must be "2", and the third and
        // sixth must be one character each, or the result is null. Five fields throw instead of
        // giving null.
        assertEquals("1", QrCode2.parseQRCode2("2/A/1/V/G/1").formType);
        assertNull(QrCode2.parseQRCode2("22/A/1/V/G/1"));
        assertNull(QrCode2.parseQRCode2("2/A/11/V/G/1"));
        assertNull(QrCode2.parseQRCode2("2/A/1/V/G/12"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> QrCode2.parseQRCode2("2/A/1/V/G"));
        // The smart variant needs a two-character second field; "2" there gives null.
        assertEquals("K", QrCode2.parseQRCode2Smart("K/22/A/1/V/G/1").systemId);
        assertNull(QrCode2.parseQRCode2Smart("K/2/A/1/V/G/1"));
    }

    @Test
    public void qrCode3Rules() throws Exception {
        // The three QrCode3 codes are parsed as one concatenated string, as the multi-scan joins
        // them.
        String ordered = CERTIFICATE[0] + CERTIFICATE[1] + CERTIFICATE[2];
        assertEquals("01", QrCode3.parseQRCode3(ordered).nenryou);
        // An expiry of "999999" gives an empty syaken rather than a date.
        assertEquals("", QrCode3.parseQRCode3(ordered.replace("270331", "999999")).syaken);
        assertEquals("", QrCode3.parseQRCode3(ordered.replace("1907", "9999")).syodoDate);
        // A first-registration month of "99" gives January, so "1999" becomes "2019-01-01", while
        // "9999" gives an empty date.
        assertEquals("2019-01-01", QrCode3.parseQRCode3(ordered.replace("1907", "1999")).syodoDate);
        // Shortening the "100" field to "10", or the fuel field "01" to "1", makes the whole parse
        // give null.
        assertNull(QrCode3.parseQRCode3(ordered.replace("/100/", "/10/")));
        assertNull(QrCode3.parseQRCode3(ordered.replace("/01/0", "/1/0")));
        // A short katashikiShitei is not refused; it is left unset.
        assertNull(QrCode3.parseQRCode3(ordered.replace("123450001", "123")).katashikiShitei);
        // A single code alone has too few fields and throws rather than returning null.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> QrCode3.parseQRCode3(CERTIFICATE[0]));

        // In the smart form, the empty field between the slashes becomes "", the closing "000000"
        // becomes the security standard date, and no fuel type is set.
        QrCode3 smart = QrCode3.parseQRCode3Smart(SMART[1]);
        assertEquals("", smart.axleLoad2);
        assertEquals("000000", smart.securityStandardDate);
        assertNull(smart.nenryou);
        // The smart parse refuses "650" where it expects "0650".
        assertNull(QrCode3.parseQRCode3Smart(SMART[1].replace("/0650/", "/650/")));

        // The second smart variant expects a two-character fuel type where the first variant has
        // the six-digit date. It reads "02" into nenryou and refuses the unchanged SMART[1].
        QrCode3 smart2 = QrCode3.parseQRCode3Smart2(SMART[1].replace("/000000", "/02"));
        assertEquals("02", smart2.nenryou);
        assertNull(smart2.securityStandardDate);
        assertNull(QrCode3.parseQRCode3Smart2(SMART[1]));
    }
}

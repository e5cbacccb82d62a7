/*
 * Stateless helpers used across screens. dnaKitIconToWebViewUrl joins relative paths to the
 * product icon base through BLApiUrls.cloudUrl. qrCodeBitmap turns a ZXing bit matrix into an ARGB
 * bitmap one pixel at a time. checkNetwork and getWIFISSID read the connectivity and Wi-Fi
 * services, falling back to false and an empty string.
 */
package cn.com.talbevel.bldna.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.com.talbevel.bldna.http.data.BLApiUrls;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Small helpers shared by the screens: cloud file URLs, QR images, network and Wi-Fi state.
 */
public class BLCommonUtils {

    /**
     * The width and height in pixels requested from the encoder.
     */
    private static final int QR_SIZE = 400;

    /**
     * A path of the cloud's file store (for example a product introduction page) becomes a URL
     * the WebView can load. Absolute URLs are returned unchanged.
     */
    public static String dnaKitIconToWebViewUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // A slash is added only when the path lacks one, so "a/b.html" and "/a/b.html" give the
        // same URL.
        return BLApiUrls.cloudUrl(BLApiUrls.AppManager.PRODUCT_ICON() + (url.startsWith("/") ? "" : "/") + url);
    }

    /**
     * A black on white QR code of the text.
     */
    public static Bitmap qrCodeBitmap(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The pixels are stored row by row at index y * width + x. For the requested 400 by 400
        // size, that is 160000 entries.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width, because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * True when the phone has a connected network.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The SSID of the Wi-Fi the phone is on, without the quotes Android puts around it; "" when
     * there is none.
     */
    public static String getWIFISSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // Android wraps a named SSID in double quotes, so "\"Home\"" comes back as Home. Every
        // quote is removed, including any inside the name itself.
        return info.getSSID().replaceAll("\"", "");
    }
}

/*
 * Supplies the app-specific half of a WaStats upload sender. configure sets up WaStats with
 * categories and header fields, plus a provider that answers field names with build, device,
 * network, storage and memory values. The other overrides keep data XOR-encoded on disk, encrypt
 * payloads and POST raw bytes to fixed endpoints with Apache HttpClient. They also keep success,
 * failure and dispatch-limit times in FlagStore so these survive restarts. saveToFile and
 * loadFromFile fetch the same key table from cryptoParams, so data written by one is read back by
 * the other.
 */
package com.bribeza.analytics;

import android.os.Build;

import com.uc.crypto.StreamCipher;
import com.wa.base.wa.ParamsBase;
import com.wa.base.wa.WaStats;
import com.wa.base.wa.config.StatsConfig;
import com.wa.base.wa.upload.BaseStatsSender;
import com.wa.base.wa.upload.UploadResult;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.base.FlagStore;
import com.bribeza.base.MediaFolders;
import com.bribeza.base.codec.CodecUtils;
import com.bribeza.base.codec.XorPacker;
import com.bribeza.base.platform.DeviceInfo;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.platform.PlatformInfo;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.YoloContentProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class StatsUploader extends BaseStatsSender {
    /**
     * Endpoints returned by getServerUrls, which hands out this same array instance each time;
     * every entry ends with an empty query value.
     */
    private static final String[] gatewayUrls = {"http://stats.example:80/collect?uc_param_str=", "http://stats.example:9081/collect?uc_param_str="};
    private static final String[] fallbackUrls = {"http://100.84.44.65:9081/collect?uc_param_str="};
    /**
     * Key table passed to XorPacker; the file methods reach it through cryptoParams rather than
     * this field.
     */
    private static final int[] cipherKeys = XorPacker.KEY_INTER;
    /**
     * Public list whose slot 1 must hold an int[]. Both file methods cast it on every call, so
     * replacing that entry changes how files are encoded and decoded.
     */
    public static final ArrayList cryptoParams = new ArrayList(2);

    /**
     * FlagStore keys read for the utdid and aid fields; getUtdid reads KEY_UTDID too.
     */
    private static final String KEY_UTDID = "f0451956b9a89f3a3be79eab63dfcac3";
    private static final String KEY_AID = "0a20d0a1f0f6beee0016fdc1ec72a1ae";
    /**
     * FlagStore keys behind the success, failure and dispatch-limit timestamp accessors below.
     */
    private static final String FLAG_LAST_SUCCESS_TIME = "5B5055D425BBDAF0D005B8A7AC586D90";
    private static final String FLAG_LAST_FAIL_TIME = "3289F7C32C627DCE82E4B48F5A963DEA";
    private static final String FLAG_LIMIT_DISPATCH_TIME = "122C3B23421B8462733328528B7C8131";

    static {
        // Adds in index order, so the empty list ends up with null at 0 and the key table at 1.
        cryptoParams.add(0, null);
        cryptoParams.add(1, cipherKeys);
    }

    @Override
    public final void configure() {
        // Initialises WaStats with one of two fixed strings, chosen by
        // RemoteConfigLoader.isGoogleHomeUrl().
        if (RemoteConfigLoader.isGoogleHomeUrl()) {
            WaStats.init("4e33ceb3c035");
        } else {
            WaStats.init("0585f5d439ad");
        }

        // corepv gets level 3 with mode forced; udata gets level 3 and keeps whatever mode a new
        // StatsConfig has.
        StatsConfig forcedConfig = new StatsConfig();
        forcedConfig.setLevel(3);
        forcedConfig.setMode("forced");
        WaStats.registerCategory("corepv", forcedConfig);
        StatsConfig udataConfig = new StatsConfig();
        udataConfig.setLevel(3);
        WaStats.registerCategory("udata", udataConfig);
        // Every name in both arrays is answered by getValue below; tm and wsn are built fresh on
        // each call.
        WaStats.setHeaderFields(new String[]{"ver", "bver", "sver"}, new String[]{"tm", "wsn"});
        // getValue maps a field name to a string, and any name without a branch returns null,
        // including several listed in the fill methods.
        WaStats.setParamsProvider(new ParamsBase() {

            public final String getValue(String fieldName) {
                String result = null;
                if ("ver".equals(fieldName)) {
                    result = "2.0.0.0";
                } else if ("bver".equals(fieldName)) {
                    result = "2.0.0.0".substring(0, 3);
                } else if ("sver".equals(fieldName)) {
                    result = "beta";
                } else if ("bseq".equals(fieldName)) {
                    result = "201511091830";
                } else if ("ch".equals(fieldName)) {
                    result = YoloContentProvider.getChannel();
                } else if ("tm".equals(fieldName)) {
                    // Formatted by SimpleDateFormat with the default locale and time zone, to
                    // whole seconds.
                    long millis = System.currentTimeMillis();
                    Date date = new Date(millis);
                    result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                } else if ("utdid".equals(fieldName)) {
                    result = FlagStore.readString(KEY_UTDID);
                } else if ("aid".equals(fieldName)) {
                    result = FlagStore.readString(KEY_AID);
                } else if ("ml".equals(fieldName)) {
                    // Free-text values such as model, brand, OS version, IMEI, IMSI and network
                    // names are URL-encoded with CodecUtils; ua sends Build.MODEL unencoded.
                    result = CodecUtils.urlEncode(Build.MODEL);
                } else if ("bd".equals(fieldName)) {
                    result = CodecUtils.urlEncode(Build.BRAND);
                } else if ("asdk".equals(fieldName)) {
                    result = String.valueOf(Build.VERSION.SDK_INT);
                } else if ("fr".equals(fieldName)) {
                    result = "android";
                } else if ("rom".equals(fieldName)) {
                    // The getInstance() result is discarded; the value comes from the static
                    // getter.
                    PlatformInfo.getInstance();
                    result = CodecUtils.urlEncode(PlatformInfo.getOsVersion());
                } else if ("cpu".equals(fieldName)) {
                    result = DeviceInfo.getCpuInfo();
                } else if ("imei".equals(fieldName)) {
                    result = CodecUtils.urlEncode(DeviceInfo.getImei());
                } else if ("imsi".equals(fieldName)) {
                    result = CodecUtils.urlEncode(DeviceInfo.getImsi());
                } else if ("mac".equals(fieldName)) {
                    result = DeviceInfo.getMacAddress();
                } else if ("wsn".equals(fieldName)) {
                    // Joins utdid, wall-clock millis and nanoTime: utdid u, millis 5000 and nanos
                    // 42 give u@5000_42. The nanos part lets calls within one millisecond differ.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String nanos = String.valueOf(System.nanoTime());
                    result = StringUtils.concat(new String[]{StatsUploader.this.getUtdid(), "@", timestamp, "_", nanos});
                } else if ("bssid".equals(fieldName)) {
                    result = CodecUtils.urlEncode(NetworkStatus.getBssid());
                } else if ("ssid".equals(fieldName)) {
                    result = CodecUtils.urlEncode(NetworkStatus.getSsid());
                } else if ("apn".equals(fieldName)) {
                    result = CodecUtils.urlEncode(NetworkStatus.getApn());
                } else if ("class".equals(fieldName)) {
                    result = NetworkStatus.getNetworkClass();
                } else if ("isp".equals(fieldName)) {
                    PlatformInfo.getInstance();
                    result = CodecUtils.urlEncode(PlatformInfo.getSimOperator());
                } else if ("cc".equals(fieldName)) {
                    PlatformInfo.getInstance();
                    result = CodecUtils.urlEncode(PlatformInfo.getSimCountry());
                } else if ("hsd".equals(fieldName)) {
                    // Storage and memory figures are sent as the decimal strings of whatever
                    // FileUtils and DeviceInfo return.
                    result = String.valueOf(FileUtils.isExternalStorageMounted());
                } else if ("asd".equals(fieldName)) {
                    result = String.valueOf(FileUtils.getExternalAvailableSize());
                } else if ("tsd".equals(fieldName)) {
                    result = String.valueOf(FileUtils.getExternalTotalSize());
                } else if ("arom".equals(fieldName)) {
                    result = String.valueOf(FileUtils.getSystemAvailableSize());
                } else if ("trom".equals(fieldName)) {
                    result = String.valueOf(FileUtils.getSystemTotalSize());
                } else if ("amem".equals(fieldName)) {
                    result = String.valueOf(DeviceInfo.getAvailableMemory());
                } else if ("tmem".equals(fieldName)) {
                    result = String.valueOf(DeviceInfo.getTotalMemory());
                } else if ("lang".equals(fieldName)) {
                    result = CodecUtils.urlEncode(Locale.getDefault().getLanguage());
                } else if ("ua".equals(fieldName)) {
                    result = Build.MODEL;
                } else if ("width".equals(fieldName)) {
                    result = String.valueOf(ScreenUtil.getScreenWidth());
                } else if ("height".equals(fieldName)) {
                    result = String.valueOf(ScreenUtil.getScreenHeight());
                }

                return result;
            }

            // Registers each field name with the value 1. sn, bid, pfid, prd, btype, bmode, sms_no
            // and rms_size have no branch in getValue, so they resolve to null there.
            public final void fillDefaultFields(HashMap defaultFields) {
                defaultFields.put("ver", 1);
                defaultFields.put("sver", 1);
                defaultFields.put("ch", 1);
                defaultFields.put("utdid", 1);
                defaultFields.put("aid", 1);
                defaultFields.put("ml", 1);
                defaultFields.put("bd", 1);
                defaultFields.put("rom", 1);
                defaultFields.put("cpu", 1);
                defaultFields.put("sn", 1);
                defaultFields.put("fr", 1);
                defaultFields.put("bid", 1);
                defaultFields.put("pfid", 1);
                defaultFields.put("bseq", 1);
                defaultFields.put("prd", 1);
                defaultFields.put("lang", 1);
                defaultFields.put("btype", 1);
                defaultFields.put("bmode", 1);
                defaultFields.put("bver", 1);
                defaultFields.put("cc", 1);
                defaultFields.put("imei", 1);
                defaultFields.put("ua", 1);
                defaultFields.put("width", 1);
                defaultFields.put("height", 1);
                defaultFields.put("imsi", 1);
                defaultFields.put("sms_no", 1);
                defaultFields.put("rms_size", 1);
                defaultFields.put("trom", 1);
            }

            // Same map shape as fillDefaultFields; every name in this group has a branch in
            // getValue.
            public final void fillLowPriorityFields(HashMap lowPriorityFields) {
                lowPriorityFields.put("mac", 1);
                lowPriorityFields.put("isp", 1);
                lowPriorityFields.put("tm", 1);
                lowPriorityFields.put("wsn", 1);
                lowPriorityFields.put("class", 1);
                lowPriorityFields.put("apn", 1);
                lowPriorityFields.put("bssid", 1);
                lowPriorityFields.put("ssid", 1);
                lowPriorityFields.put("amem", 1);
                lowPriorityFields.put("arom", 1);
                lowPriorityFields.put("hsd", 1);
                lowPriorityFields.put("tsd", 1);
                lowPriorityFields.put("asd", 1);
            }

        });
    }

    /**
     * XOR-encodes the bytes with the key table in cryptoParams slot 1 and writes them over any
     * existing file. A null encoding leaves the file created but empty. Any Throwable is logged
     * rather than thrown, and the stream is closed in finally.
     */
    @Override
    public final boolean saveToFile(byte[] data, File file) {
        FileOutputStream fos = null;
        boolean success = true;

        try {
            fos = new FileOutputStream(file);
            byte[] encodedData = XorPacker.encodeXor(data, (int[]) cryptoParams.get(1));
            if (encodedData != null) {
                fos.write(encodedData);
            }
        } catch (Throwable t) {
            ExceptionUtils.logException(t);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }

        }
        return success;
    }

    /**
     * Reverses saveToFile: reads the file into a buffer sized by its length with one read call,
     * then XOR-decodes with the same key table. Returns null after logging if anything throws.
     */
    @Override
    public final byte[] loadFromFile(File file) {
        FileInputStream fis = null;
        byte[] result = null;

        try {
            byte[] encodedData = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(encodedData);

            byte[] decodedData = XorPacker.decodeXor(encodedData, (int[]) cryptoParams.get(1));
            result = decodedData;
        } catch (Throwable t) {
            ExceptionUtils.logException(t);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }

        }

        return result;
    }

    /**
     * Any Throwable from StreamCipher.encrypt is logged and null is returned.
     */
    @Override
    public final byte[] encrypt(byte[] data) {
        byte[] result = null;

        try {
            byte[] encryptedData = StreamCipher.encrypt(data);
            result = encryptedData;
        } catch (Throwable t) {
            ExceptionUtils.logException(t);
        }

        return result;
    }

    @Override
    public final String getProductId() {
        return "m9";
    }

    /**
     * Each get/set pair below reads or writes one long in FlagStore, so these times persist across
     * restarts.
     */
    @Override
    public final long getLastSuccessTime() {
        return FlagStore.readLong(FLAG_LAST_SUCCESS_TIME);
    }

    @Override
    public final void setLastSuccessTime(long timestamp) {
        FlagStore.setLong(FLAG_LAST_SUCCESS_TIME, timestamp);
    }

    @Override
    public final long getLastFailTime() {
        return FlagStore.readLong(FLAG_LAST_FAIL_TIME);
    }

    @Override
    public final void setLastFailTime(long timestamp) {
        FlagStore.setLong(FLAG_LAST_FAIL_TIME, timestamp);
    }

    @Override
    public final long getLimitDispatchTime() {
        return FlagStore.readLong(FLAG_LIMIT_DISPATCH_TIME);
    }

    @Override
    public final void setLimitDispatchTime(long timestamp) {
        FlagStore.setLong(FLAG_LIMIT_DISPATCH_TIME, timestamp);
    }

    @Override
    public final void prepare() {
    }

    /**
     * Both network checks delegate straight to NetworkStatus.
     */
    @Override
    public final boolean isNetworkConnected() {
        return NetworkStatus.isConnected();
    }

    @Override
    public final boolean isWifiNetwork() {
        return NetworkStatus.isWifi();
    }

    /**
     * Returns the shared static MediaFolders.currentFolder, so a change there changes this value.
     */
    @Override
    public final String getCurrentFolder() {
        return MediaFolders.currentFolder;
    }

    /**
     * Same key the utdid field reads, so wsn values begin with this id.
     */
    @Override
    public final String getUtdid() {
        return FlagStore.readString(KEY_UTDID);
    }

    @Override
    public final String[] getServerUrls() {
        return gatewayUrls;
    }

    /**
     * Sends postData as the raw body of one POST, on a new DefaultHttpClient with 5-second connect
     * and read timeouts.
     */
    @Override
    public final UploadResult post(String url, byte[] postData) {
        UploadResult result = new UploadResult();
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;

        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost();
            httpPost.setURI(new URI(url));
            httpPost.setEntity(new ByteArrayEntity(postData));
            HttpResponse response = httpClient.execute(httpPost);

            // A null response returns null instead of a result, so callers get either a result or
            // null.
            if (response == null) {
                return null;
            }

            // Length and status are filled before the body, and a non-200 status returns without
            // reading any body.
            result.requestLength = postData.length;
            result.statusCode = response.getStatusLine().getStatusCode();
            if (result.statusCode == 200) {
                baos = new ByteArrayOutputStream();
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
                // Copies the stream in 1024-byte chunks until read returns -1; a 2,500-byte body
                // arrives as 1024, 1024 and 452.
                byte[] buffer = new byte[1024];

                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    baos.write(buffer, 0, bytesRead);
                }

                result.body = baos.toByteArray();
            }
        } catch (Exception e) {
            // Failures come back inside the result rather than being thrown, and any fields set
            // before the exception are kept.
            result.error = e;
            ExceptionUtils.logException(e);
        } finally {
            // Both streams are closed in finally, and errors from close are ignored.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ignored) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }

        }

        return result;
    }

    /**
     * Builds a shorter summary from the same sources as getValue, but rom is not URL-encoded here.
     * Width and height become one wh entry, so 720 by 1280 gives 720x1280.
     */
    @Override
    public final HashMap getDashboardInfo() {
        HashMap dashboardInfo = new HashMap();
        dashboardInfo.put("ch", YoloContentProvider.getChannel());
        dashboardInfo.put("ml", CodecUtils.urlEncode(Build.MODEL));
        dashboardInfo.put("bd", CodecUtils.urlEncode(Build.BRAND));
        PlatformInfo.getInstance();
        dashboardInfo.put("rom", PlatformInfo.getOsVersion());
        dashboardInfo.put("cpu", DeviceInfo.getCpuInfo());
        String resolution = String.valueOf(ScreenUtil.getScreenWidth()) + "x" + String.valueOf(ScreenUtil.getScreenHeight());
        dashboardInfo.put("wh", resolution);
        dashboardInfo.put("tmem", String.valueOf(DeviceInfo.getTotalMemory()));
        dashboardInfo.put("asdk", String.valueOf(Build.VERSION.SDK_INT));
        return dashboardInfo;
    }

}

/*
 * Static gateway from game code to the device and the network: most calls forward to
 * GameGDX.instance, while the rest run HTTP requests and queue error reports. Requests run one at
 * a time, gated by two flags claimed under the class lock. They share one completion flag and one
 * result slot, which the requesting thread polls every 200 ms until a Gdx.net listener or a
 * rendering-thread runnable sets them. reportError fills a bounded queue that a thread started at
 * class load drains every 10 seconds, posting the reports as one form body through
 * getStringResponseFromServer, so reporting waits its turn behind other requests.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.StreamUtils;
import com.taltavik.bikestunt.Game;
import com.taltavik.stub.AdManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

public class PlatformService {

    /**
     * Set by whichever thread finishes the current request (an HTTP listener, a posted runnable or
     * a catch block) and polled by the thread that started it; one flag serves both request kinds,
     * which the gate below keeps from overlapping.
     */
    private static volatile boolean isTaskComplete = false;
    private static volatile Bitmap responseBitmap = null;
    /**
     * Result slot for both string requests; it is reset to null before each request, so any path
     * that stores no body yields null.
     */
    private static volatile String responseString = null;
    /**
     * These two flags are the gate that serialises requests. Each request method waits until both
     * are false, then sets its own, holding the class's lock so no other request passes between.
     */
    private static volatile boolean downloadingBitmapAlready = false;
    private static volatile boolean downloadingStringAlready = false;

    /**
     * Filled by reportError and emptied from the front by the sending thread below.
     */
    public static ArrayList errorReportingList = new ArrayList();

    static {

        try {
            // Background thread that periodically sends queued error reports
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            if (errorReportingList.size() > 0) {

                                StringBuilder urlString = new StringBuilder();
                                urlString.append("name=").append(encode(GameGDX.instance.getAppName())).append("&").append("platform=").append("android").append("&");
                                urlString.append("version=").append(encode(GameGDX.instance.getAppVersion())).append("&").append("device=").append(encode(getUserAgent())).append("&");

                                // count numbers only the reports actually written, while queued
                                // fixes how many entries this pass covers, so entries skipped for
                                // a null report or null exception are still removed below. Two
                                // valid reports give title0..data0, then title1..data1, and
                                // reportCount=2.
                                int count = 0;
                                int queued = errorReportingList.size();
                                for (int i = 0; i < queued; i++) {
                                    ErrorReport e = (ErrorReport) errorReportingList.elementAt(i);

                                    if (e != null && e.exception != null) {
                                        String data = "";
                                        urlString.append("title").append(count).append("=").append(encode(e.tag)).append("&");
                                        urlString.append("exception").append(count).append("=").append(encode(e.exception.toString())).append("&");
                                        urlString.append("stacktrace").append(count).append("=").append(encode(Arrays.toString(e.exception.getStackTrace()))).append("&");
                                        urlString.append("innerexception").append(count).append("=").append(encode(e.exception.getLocalizedMessage())).append("&");
                                        urlString.append("data").append(count).append("=").append(encode(data)).append("&");
                                        count++;
                                    }
                                }
                                urlString.append("reportCount=").append(count);
                                PlatformService.getStringResponseFromServer("http://www.errorreports.example/misc/reporterror.php", urlString.toString());
                                // The sent reports leave the queue whether or not the server accepted
                                // them; those queued during the post wait for the next pass.
                                for (int i = 0; i < queued; i++)
                                    errorReportingList.removeElementAt(0);

                            }
                        } catch (Exception e) {
                            // If building or sending fails, one unnumbered report about that
                            // failure is posted instead; when this happens before the removal
                            // loop, the queue keeps its entries and the next pass tries them
                            // again.
                            Debug.printException("ReportError Thread", e);
                            if (e != null) {
                                String data = "";
                                StringBuilder urlString = new StringBuilder();
                                urlString.append("name=").append(encode(GameGDX.instance.getAppName())).append("&").append("platform=").append("android").append("&");
                                urlString.append("version=").append(encode(GameGDX.instance.getAppVersion())).append("&").append("device=").append(encode(getUserAgent())).append("&");
                                urlString.append("title=ErrorReporting&exception=").append(encode(e.toString())).append("&stacktrace=").append(encode(Arrays.toString(e.getStackTrace()))).append("&");
                                urlString.append("innerexception=").append(encode(e.getLocalizedMessage())).append("&data=").append(encode(data));
                                PlatformService.getStringResponseFromServer("http://www.errorreports.example/misc/reporterror.php", urlString.toString());
                            }
                        }
                        sleepThread(10000);
                    }
                }
            }.start();

        } catch (Exception e) {
            Debug.printException("ReportErrorStart", e);
        }

    }

    /**
     * Resets the request state to idle. Clearing the gate flags while a request is in flight would
     * let a second request start beside it and share the same result slots, so call this only when
     * no request is running.
     */
    public static void initStatics() {
        isTaskComplete = false;
        responseBitmap = null;
        responseString = null;
        downloadingBitmapAlready = false;
        downloadingStringAlready = false;
    }

    /**
     * The end ad is marked as shown before the choice is made; the app exits here only when
     * AdManager has no downloaded "end" ad to show.
     */
    public static void exit() {
        Game.isEndAdShown = true;

        if (AdManager.isDownloaded("end")) {
            AdManager.showAd("end");
        } else {
            GameGDX.instance.exit();
        }
    }

    public static boolean isAccelerometerAvailable() {
        return GameGDX.instance.isAccelerometerAvailable();
    }

    public static void startAccelerometer() {

    }

    public static void stopAccelerometer() {

    }

    public static float[] getAccelerometerReadings() {
        return GameGDX.instance.getAccelerometerReadings();
    }

    public static void preventScreenSleep() {
        Debug.print("PREVENT SCREENS SLEEP: NOT SUPPORTED YET!!!", Debug.WARNING);
    }

    public static void allowScreenSleep() {
        Debug.print("ALLOW SCREENS SLEEP: NOT SUPPORTED YET!!!", Debug.WARNING);
    }

    public static void showRateAppDialog() {
        GameGDX.instance.rateMyApp();
    }

    public static void showMessageBox(final String title, final String message) {
        GameGDX.instance.showMessageBox(title, message);
    }

    public static void showOptionsDialog(final String title, final String message, final String[] options) {
        GameGDX.instance.showOptionsDialog(title, message, options);
    }

    public static void getUserInput(final String message) {
        GameGDX.instance.getUserInput(message);
    }

    /**
     * Failures from Gdx.net.openURI are logged and queued for the error thread instead of reaching
     * the caller.
     */
    public static void openURL(final String appLink) {
        try {
            Gdx.net.openURI(appLink);

        } catch (Exception e) {
            Debug.printException("platformService->openURL", e);
            reportError("platformService->openURL", e);
        }
    }

    public static void errorQuit(String errorMessage) {
        GameGDX.instance.errorQuit(errorMessage);
    }

    /**
     * Blocking GET, used by getStringResponseFromServer, which already holds the gate. The
     * listener stores the body only for status 200 and marks the task complete on every outcome,
     * including failure and cancellation, so the poll loop below always ends once a callback
     * arrives. A non-200 status leaves responseString at the null set here.
     */
    private static String getRequestToServer(String urlString) {
        try {
            isTaskComplete = false;
            responseString = null;
            Net.HttpRequest request = new Net.HttpRequest("GET");
            request.setUrl(urlString);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int statusCode = -1;
                    try {
                        statusCode = httpResponse.getStatus().getStatusCode();

                        if (statusCode == 200) {
                            responseString = httpResponse.getResultAsString();
                            isTaskComplete = true;
                        } else {
                            isTaskComplete = true;
                        }
                    } catch (Exception e) {
                        Debug.printException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                        reportError("PlatformService->GetStringFromServerIN:" + statusCode, e);
                        responseString = null;
                        isTaskComplete = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    isTaskComplete = true;
                }

                @Override
                public void cancelled() {
                    isTaskComplete = true;
                }
            });

            while (isTaskComplete == false) {
                PlatformService.sleepThread(200);
            }
        } catch (Exception e) {
            Debug.printException("PlatformService->GetStringFromServer", e);
            reportError("PlatformService->GetStringFromServer", e);
            // Setting the flag here covers a failure before or during sending, when no listener
            // call will arrive.
            isTaskComplete = true;
        }
        Debug.print("Server response: " + responseString, Debug.INFO);
        return responseString;
    }

    /**
     * Returns the server's body, or null on any failure. A null urlParams makes it a GET of url
     * alone; otherwise urlParams is POSTed as the body. Callers queue behind each other and behind
     * bitmap downloads.
     */
    public static String getStringResponseFromServer(String url, String urlParams) {
        String response = null;

        // Waiting inside the lock makes other callers block on the monitor instead of also
        // spinning, and no other thread can slip in between the check and the claim of the flag.
        synchronized (PlatformService.class) {
            while (downloadingStringAlready == true || downloadingBitmapAlready == true) {
                PlatformService.sleepThread(200);
            }
            downloadingStringAlready = true;
        }

        Debug.print("Connecting server: " + url, Debug.INFO);

        if (urlParams == null) {
            Debug.print("Doing HTTP_GET............", Debug.INFO);
            response = getRequestToServer(url);

            // The GET path releases its flag here because it returns early.
            downloadingStringAlready = false;
            Debug.print("Server response: " + response, Debug.INFO);

            return response;
        }

        try {
            // Same completion protocol as getRequestToServer, except that a non-200 status is also
            // logged and queued through reportError.
            isTaskComplete = false;
            responseString = null;
            Net.HttpRequest request = new Net.HttpRequest("POST");
            request.setUrl(url);
            // urlParams is sent as it is: its values are URL-encoded by the caller (see encode).
            request.setContent(urlParams);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int statusCode = -1;
                    try {
                        statusCode = httpResponse.getStatus().getStatusCode();
                        if (statusCode == 200) {
                            responseString = httpResponse.getResultAsString();
                            isTaskComplete = true;


                        } else {
                            Debug.printException("PlatformService->Invalid Status code:" + statusCode, new Exception());
                            reportError("PlatformService->Invalid Status code:" + statusCode, new Exception());
                            responseString = null;
                            isTaskComplete = true;
                        }
                    } catch (Exception e) {
                        Debug.printException("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                        reportError("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                        responseString = null;
                        isTaskComplete = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    isTaskComplete = true;
                }

                @Override
                public void cancelled() {
                    isTaskComplete = true;
                }
            });

            while (isTaskComplete == false) {
                PlatformService.sleepThread(200);
            }
        } catch (Exception e) {
            Debug.printException("PlatformService->GetStringFromServerPost", e);
            reportError("PlatformService->GetStringFromServerPost", e);
            isTaskComplete = true;
        }

        Debug.print("Server response: " + responseString, Debug.INFO);
        // responseString is copied before the flag is cleared; after that another request may
        // overwrite it, so the value returned belongs to this request.
        response = responseString;
        downloadingStringAlready = false;

        return response;
    }

    /**
     * Downloads an image and returns it as a Bitmap wrapping a new Texture, or null for an empty
     * body, a connection or read error, or a failed texture build. The bytes are read on the
     * calling thread, the Texture is built by a runnable posted to the rendering thread, and this
     * thread polls for it. Called from the rendering thread, it would keep polling there and the
     * runnable could never run.
     */
    public static Bitmap getBitmapResponseFromServer(final String urlString) {
        synchronized (PlatformService.class) {
            while (downloadingBitmapAlready == true || downloadingStringAlready == true) {
                PlatformService.sleepThread(200);
            }

            downloadingBitmapAlready = true;
        }

        Debug.print("Downloading Bitmap: " + urlString, Debug.INFO);

        InputStream in = null;

        try {
            isTaskComplete = false;
            responseBitmap = null;

            URL url = new URL(urlString);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

            httpConn.setDoInput(true);
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(true);
            httpConn.connect();

            in = httpConn.getInputStream();

            int bytesRead = 0;
            // The whole image must fit this buffer: 5 * 1024 * 1024 = 5,242,880 bytes; a longer
            // body is cut off where the buffer ends.
            byte[] imageData = new byte[5 * 1024 * 1024];

            // Stops when read returns -1 at end of stream, or 0; once the buffer is full the
            // requested length is 0, so the loop ends there too. A 300,000-byte body leaves
            // bytesRead = 300000.
            while (true) {
                int n = in.read(imageData, bytesRead, imageData.length - bytesRead);
                if (n <= 0) break;
                bytesRead += n;
            }

            // An empty body skips decoding and completes at once, with responseBitmap still null.
            if (bytesRead != 0) {

                // The Pixmap is decoded here on the calling thread; only the Texture creation is
                // deferred.
                final Pixmap pixmap = new Pixmap(imageData, 0, bytesRead);

                // Texture creation has to happen on the rendering thread
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            responseBitmap = new Bitmap(new Texture(pixmap));
                        } catch (Exception e) {
                            Debug.printException("PlatformService->GetBitmapFromServerIN", e);
                            reportError("PlatformService->GetBitmapFromServerIN", e);
                            responseBitmap = null;
                            isTaskComplete = true;
                        }
                        // Disposed on both paths, after the Texture constructor has used it.
                        pixmap.dispose();

                        isTaskComplete = true;

                    }

                });

            } else {
                isTaskComplete = true;
            }

        } catch (Exception e) {
            Debug.printException("PlatformService->GetStringFromServerPost", e);
            reportError("PlatformService->GetStringFromServerPost", e);
            isTaskComplete = true;
        } finally {
            // The stream is closed before the wait below, so it is not held open while the
            // rendering thread builds the texture.
            StreamUtils.closeQuietly(in);
        }

        while (isTaskComplete == false) {
            PlatformService.sleepThread(200);
        }

        // The result is copied and the completion flag cleared before the gate opens, leaving the
        // shared state idle for the next request.
        Bitmap bitmap = responseBitmap;
        isTaskComplete = false;
        downloadingBitmapAlready = false;

        return bitmap;
    }

    public static String getUserAgent() {
        return GameGDX.instance.platformUtilities.getDeviceModel();
    }

    /**
     * An interrupt is logged and swallowed, so a sleep can end early and the callers' poll loops
     * simply check again.
     */
    public static void sleepThread(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            Debug.printException("platformservice->sleepthread", e);
        }
    }

    /**
     * Scales nextDouble from GameGDX.instance.random by max: a draw of 0.25 with max 8 gives 2.0.
     */
    public static float nextFloat(float max) {
        return (float) (GameGDX.instance.random.nextDouble() * max);
    }

    /**
     * Maps the draw onto the span from min to max: min 2, max 5 and a draw of 0.5 give 2 + 0.5 * 3
     * = 3.5.
     */
    public static float nextFloat(float min, float max) {
        return (float) (min + GameGDX.instance.random.nextDouble() * (max - min));
    }

    public static int nextInt(int max) {
        return GameGDX.instance.random.nextInt(max);
    }

    public static int nextInt() {
        return GameGDX.instance.random.nextInt();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void showFeedbackForm() {
        GameGDX.instance.showFeedbackForm();
    }

    public static boolean isTouchSupported() {
        return true;
    }

    /**
     * Each call replaces any existing tracker with a fresh MyGesture, dropping its earlier state.
     */
    public static void enableGestures() {
        GameGDX.instance.myGesture = new MyGesture();
    }

    /**
     * Clears the tracker's point and time data before dropping it; does nothing when gestures are
     * already off.
     */
    public static void disableGestures() {
        if (GameGDX.instance.myGesture != null) {
            GameGDX.instance.myGesture.points = null;
            GameGDX.instance.myGesture.time = null;
            GameGDX.instance.myGesture = null;
        }
    }

    public static void enableMultitouch() {

    }

    public static void disableMultitouch() {

    }

    /**
     * Hashes data with three random numbers below 100 appended and returns getHashCode as decimal
     * text, so the same data can give different results on different calls.
     */
    public static String getUUID(String data) {
        String randNumbers = getRandomNumberString(100);
        return getHashCode(data + randNumbers) + "";
    }

    /**
     * Joins three draws below maxNum as decimal text, so the length varies: draws 7, 42 and 0 give
     * "7420".
     */
    public static String getRandomNumberString(int maxNum) {
        int length = 3;
        String randomNumbers = "";
        for (int i = 0; i < length; i++) {
            randomNumbers += nextInt(maxNum);
        }

        return randomNumbers;
    }

    public static boolean isSoundMixingSupported() {
        return true;
    }

    /**
     * Goes through openURL, so a failure to open the link is logged and reported rather than
     * thrown.
     */
    public static void postScoreToFacebook(int score, String fbGameSpaceUrl) {

        PlatformService.openURL(fbGameSpaceUrl + "?id=" + "YOUR_APP_ID" + "&value=" + score + "&" + "user=YOUR_USER_ID");

    }

    public static void showFps() {
        GameGDX.instance.showFps();
    }

    public static void runGarbageCollector() {
        System.gc();
    }

    public static void startLoadingThread() {
        GameGDX.instance.startLoadingThread();
    }

    /**
     * Only clears runningLoadingScreen; this call does not wait for the loading thread to stop.
     */
    public static void stopLoadingThread() {
        GameGDX.instance.runningLoadingScreen = false;
    }

    public static void vibrate(int milliseconds) {
        Gdx.input.vibrate(milliseconds);
    }

    /**
     * Polynomial hash with seed 17 and multiplier 31 over the characters, since a one-character
     * string's hashCode is its char value. For "ab": 17*31 + 97 = 624, then 624*31 + 98 = 19442.
     * The arithmetic wraps on overflow, and a negative result is negated.
     */
    public static int getHashCode(String s) {
        int h = 17;
        for (int i = 0; i < s.length(); i++) {
            String character = s.substring(i, i + 1);
            h = h * 31 + character.hashCode();
        }
        if (h < 0)
            h = -h;
        return h;
    }

    public static String getDeviceUID() {
        return GameGDX.instance.platformUtilities.getDeviceUID();
    }

    /**
     * A value of a form body ("k=v&k=v"), URL-encoded; null gives "null".
     */
    public static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Queues a report unless an equal one is already queued. The size check admits an add while
     * size is at most 10, so up to 11 are held; later reports are dropped until the thread has
     * sent the queued ones.
     */
    public static void reportError(String message, Exception ex) {
        // Duplicates are found with ErrorReport.isEqual against each queued entry; a failure while
        // scanning is logged, and the report still goes on to the size check below.
        ErrorReport er = new ErrorReport(message, ex);
        try {
            for (int i = 0; i < errorReportingList.size(); i++) {
                ErrorReport e = (ErrorReport) errorReportingList.elementAt(i);
                if (er.isEqual(e)) {
                    return;
                }
            }

        } catch (Exception e) {
            Debug.printException("PlatformService->reportError", e);
        }

        if (errorReportingList.size() <= 10) {
            errorReportingList.addElement(er);
        }
    }

}

/*
 * Fetches one advertisement on a background thread. It posts the given form parameters to an ad
 * endpoint and parses the JSON reply into an Advertisement. Unless the ad type needs no creative
 * or preloading is off, it then downloads the ad image as a Drawable and, for gif URLs on
 * Honeycomb and later, also decodes it as a Movie. Results are held in fields that the getters
 * expose after the task has run, and doInBackground returns the banner. Creatives of full-size
 * banner and video ads go into AdvertisementManager caches keyed by the final image URL. A failure
 * at any stage is logged and leaves the matching field null rather than throwing.
 */
package com.syromex.advertising.sdk.android.tasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.data.Advertisement;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;
import com.syromex.advertising.sdk.android.utils.AdvertisementManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAdTask extends AsyncTask<NameValuePair, Void, Drawable> {

    private static final String TAG = RetrieveAdTask.class.getSimpleName();
    /**
     * These fields are written by doInBackground on the worker thread, so the getters only give
     * meaningful values once the task has finished, for example from onPostExecute.
     */
    private Advertisement retrievedAd = null;
    private Drawable banner = null;
    private Movie movie = null;
    private Resources resource;
    /**
     * When false, doInBackground stops after parsing the Advertisement, so retrievedAd is set but
     * banner and movie stay null.
     */
    private final boolean preloadImage;

    /**
     * Preloading of the creative is on by default with this constructor.
     */
    public RetrieveAdTask(final Resources res) {
        super();
        this.resource = res;
        this.preloadImage = true;
    }

    public RetrieveAdTask(final Resources res, boolean preloadImage) {
        super();
        this.resource = res;
        this.preloadImage = preloadImage;
    }

    /**
     * @return the banner
     */
    public Drawable getBanner() {
        return this.banner;
    }

    /**
     * @return the Advertisement
     */
    public Advertisement getRetrievedAd() {
        return this.retrievedAd;
    }

    /**
     * The method will return the Movie from the task.
     * That is the case if the creative of the Advertisement has a gif extension.
     *
     * @return the movie
     */
    public Movie getMovie() {
        return this.movie;
    }

    @Override
    protected Drawable doInBackground(NameValuePair... params) {
        // The POST and the JSON parse run first; every later step needs a non-null ad with a
        // non-null type, otherwise only the log line is written and null is returned.
        this.retrievedAd = retrieveAdvertisement(params);
        final StringBuilder logoutput = new StringBuilder(
                "AdKit - start RetrieveAdTask to read advertisement creative.");
        if (this.retrievedAd != null) {
            final MotilityServiceAccessType adType = this.retrievedAd.getAdvertisementType();
            if (adType != null) {
                logoutput.append("Adtype is ").append(adType.name()).append(".");
                boolean noCreative = false;
                final boolean toBeCached;
                // APPSLIDER and APPWALL ads skip the download entirely, BANNERFULLSIZE and VIDEOAD
                // creatives are downloaded and cached, and any other type is downloaded without
                // caching.
                if (MotilityServiceAccessType.APPSLIDER.equals(adType)
                        || MotilityServiceAccessType.APPWALL.equals(adType)) {
                    noCreative = true;
                }
                if (MotilityServiceAccessType.BANNERFULLSIZE.equals(adType)
                        || MotilityServiceAccessType.VIDEOAD.equals(adType)) {
                    toBeCached = true;
                } else {
                    toBeCached = false;
                }
                if (noCreative) {
                    logoutput.append(" No creative needed.");
                } else if (preloadImage) {
                    final String srcUrl;
                    String tmp = this.retrievedAd.getImagePath();
                    // When the image path has no recognisable file extension, redirects are
                    // followed from depth 0 so that the final URL can supply the extension for the
                    // gif check and serve as the cache key.
                    if (TextUtils.isEmpty(MimeTypeMap.getFileExtensionFromUrl(tmp))) {
                        logoutput.append(" Not able to get Image without redirects!");
                        tmp = AdvertisementManager.traceRedirects(tmp, 0);
                    }
                    srcUrl = tmp;

                    URL toBeCalled = null;
                    try {
                        // An unparsable srcUrl throws MalformedURLException here, so neither the
                        // movie nor the banner is fetched and both stay null.
                        toBeCalled = new URL(srcUrl);
                        // Movie decoding is only tried on API 11 and later, and the same URL is
                        // read again below as a static bitmap, so a gif yields both a movie and a
                        // banner.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            final String extension = MimeTypeMap.getFileExtensionFromUrl(srcUrl);
                            if (extension != null
                                    && TextUtils.equals("gif", extension)) {
                                this.movie = readGifAnimationStream(toBeCalled);
                            }
                        }
                        this.banner = getDrawableByUrl(toBeCalled);
                    } catch (MalformedURLException e) {
                        Logger.w(TAG, logoutput.append(" Could not retrieve a creative by calling service.").toString());
                    }

                    if (this.banner != null) {
                        logoutput.append(" Download drawable stream completed.");
                        // The cache key is srcUrl after any redirect tracing, not the image path
                        // stored in the Advertisement, so the two can differ.
                        if (toBeCached && srcUrl != null) {
                            logoutput.append(" Write Image to Cache");
                            AdvertisementManager.getDrawableCacheOld().put(srcUrl, this.banner);
                        }
                    }
                    if (this.movie != null) {
                        logoutput.append(" Download animated gif stream completed.");
                        if (toBeCached && srcUrl != null) {
                            logoutput.append(" Write GifAnimation to Cache");
                            AdvertisementManager.getGifCacheOld().put(srcUrl, movie);
                        }
                    }
                }
            }
        }
        Logger.i(TAG, logoutput.toString());
        // The result is null when no creative was needed, preloading was off or the download
        // failed; an animated gif is only reachable through getMovie.
        return this.banner;
    }

    /**
     * Reads the whole response into memory before handing it to Movie, so the decoder sees
     * complete data; the stream is closed in finally whenever it was opened, and the outcome is
     * logged as SUCCESS or FAILED.
     */
    private Movie readGifAnimationStream(final URL src) {
        final StringBuilder logoutput = new StringBuilder("AdKit - read stream for Animated Gif.");
        Movie returnValue = null;
        InputStream streamFallback = null;
        try {
            streamFallback = (InputStream) src.getContent();
            // streamToBytes returns null when reading fails midway, so a partial download is never
            // passed to the decoder.
            final byte[] array = streamToBytes(streamFallback);
            if (array != null) {
                returnValue = Movie.decodeByteArray(array, 0, array.length);
            }
        } catch (IOException e) {
            Logger.e(TAG, logoutput.append(" Movie.decodeByteArray fails!").toString(), e);
        } catch (NullPointerException ne) {
            Logger.e(TAG, logoutput.append(" Movie.decodeByteArray fails!").toString(), ne);
        } finally {
            if (streamFallback != null) {
                try {
                    streamFallback.close();
                } catch (IOException ce) {
                    Logger.e(TAG, logoutput.append(" Could not close input stream!").toString(), ce);
                }
            }
        }
        if (returnValue == null) {
            Logger.i(TAG, logoutput.append("FAILED").toString());
        } else {
            Logger.i(TAG, logoutput.append("SUCCESS").toString());
        }
        return returnValue;
    }

    /**
     * Copies the stream in chunks of at most 1024 bytes until read returns -1; a 2500-byte stream
     * could, for example, arrive as 1024, 1024 and 452 bytes. Any IOException discards what was
     * read and yields null. The stream is not closed here; callers close it.
     */
    private static byte[] streamToBytes(final InputStream is) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        final byte[] buffer = new byte[1024];
        int len;

        // read bytes from stream, and store them in buffer
        try {
            while ((len = is.read(buffer)) >= 0) {
                // Writes bytes from byte array (buffer) into output stream.
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Logger.e(TAG, "Stream not working");
            return null;
        }
        return os.toByteArray();
    }

    private Advertisement retrieveAdvertisement(final NameValuePair... params) {
        // An empty response body leads to a null Advertisement, which doInBackground treats as
        // nothing to show.
        return convertToAdvertisement(postRequestToGetAdJsonString(params));
    }


    /**
     * Get a Drawable from an URL - calls the URL and log the result.
     *
     * @param urlToBeCalled the url to be called
     * @return the Drawable Object
     */
    private Drawable getDrawableByUrl(final URL urlToBeCalled) {
        Drawable readBanner = null;
        InputStream drawableInputStream = null;
        Bitmap bitmap = null;
        try {
            System.gc();
            // I/O failures and a null stream are logged and leave bitmap null, which the check
            // below turns into a null Drawable.
            drawableInputStream = (InputStream) urlToBeCalled.getContent();
            bitmap = BitmapFactory.decodeStream(drawableInputStream);
        } catch (IOException e) {
            Logger.e(TAG, "AdKit - could not get Banner, because invalid Url", e);
        } catch (NullPointerException ne) {
            Logger.e(TAG, "AdKit - could not get Banner, because invalid Url", ne);
        } finally {
            if (drawableInputStream != null) {
                try {
                    drawableInputStream.close();
                } catch (IOException ioe) {
                    Logger.e(TAG, "AdKit - could not close drawable inputstream", ioe);
                }
            }
        }
        if (bitmap != null) {
            // DENSITY_NONE stops the BitmapDrawable from scaling the image to the screen density,
            // so the creative is drawn at its own pixel size.
            bitmap.setDensity(Bitmap.DENSITY_NONE);
            readBanner = new BitmapDrawable(this.resource, bitmap);
        } else {
            Logger.w(TAG, "AdKit - could not get a valid drawable by calling: " + urlToBeCalled);
        }

        return readBanner;
    }

    /**
     * Do a HTTP Post request to read the JSON description of the requested ad in string format.
     *
     * @param params - call parameter
     * @return the string respresentation of a json file
     */
    private static String postRequestToGetAdJsonString(final NameValuePair... params) {
        // Starts empty so every failure path returns an empty string instead of null, which
        // convertToAdvertisement logs as having no data.
        final StringBuilder fileData = new StringBuilder("");
        final String motEndpoint = findUrlInParams(params);
        final StringBuilder logoutput = new StringBuilder("AdKit - Read Data by calling:" + motEndpoint);
        // With no parameters no request is sent, but the endpoint is still computed above for the
        // log line.
        if (params != null && params.length > 0) {
            final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");

            // The connect and socket-read timeouts are each 10000 ms, that is 10 seconds.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 10000);

            final HttpPost httppost = new HttpPost(motEndpoint);

            try {
                // Every parameter, including mot_endpoint_url itself, is sent in the UTF-8 form
                // body.
                httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), "UTF-8"));

                final HttpResponse response = client.execute(httppost);
                if (response != null) {
                    logoutput.append(" responce is:" + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
                    // The body is read whatever the status code, so the text of an error response
                    // also goes to the JSON parser.
                    fileData.append(EntityUtils.toString(response.getEntity(), "utf-8"));
                } else {
                    Logger.e(TAG, logoutput.append(" Could not get responce for http post request!").toString());
                }
            } catch (Exception ex) {
                Logger.e(TAG, logoutput.append(" Could not read Advertisement Data!").toString(), ex);
            } finally {
                client.close();
            }
        }
        Logger.d(TAG, logoutput.append(" data is:").append(fileData.toString()).toString());
        return fileData.toString();
    }

    /**
     * Falls back to a default endpoint. When several parameters are named mot_endpoint_url
     * (compared ignoring case), the last one wins, and its value is resolved through
     * AdvertisementManager.getMotilityEndpointFromLevel.
     */
    private static String findUrlInParams(final NameValuePair[] params) {
        String returnValue = "http://d.adserver.example/ad/get";
        if (params != null && params.length > 0) {
            for (final NameValuePair p : params) {
                if ("mot_endpoint_url".equalsIgnoreCase(p.getName())) {
                    returnValue = AdvertisementManager.getMotilityEndpointFromLevel(p.getValue()).toString();
                }
            }
        }
        return returnValue;
    }

    /**
     * convert an input string to an advertisement.
     *
     * @param jsonString the json string presentation
     * @return the advertisement data
     */
    static Advertisement convertToAdvertisement(final String jsonString) {
        final StringBuilder logoutput = new StringBuilder("AdKit - call convertToAdvertisement.");
        JSONObject obj = null;
        Advertisement banner = null;
        if (TextUtils.isEmpty(jsonString)) {
            Logger.e(TAG, logoutput.append(" Fails - No data for convertion!").toString());
        } else {
            try {
                obj = new JSONObject(jsonString);
            } catch (JSONException je) {
                Logger.e(TAG, logoutput.append(" Fails - Not able to parse:").append(jsonString).toString(), je);
            }
            if (obj == null) {
                Logger.e(TAG, logoutput.append(" Fails - No json object for convertion to advertisement").toString());
            } else {
                banner = new Advertisement();
                banner.setId(getValue(obj.optString("id")));
                banner.setClickUrl(getValue(obj.optString("clickUrl")));
                banner.setAdText(getValue(obj.optString("adText")));
                banner.setAdvertisementType(MotilityServiceAccessType.getAdType(getValue(obj.optString("type"))));
                banner.setImagePath(getValue(obj.optString("image")));
                banner.setIconLabel(getValue(obj.optString("iconLabel")));
                banner.setVideoPath(getValue(obj.optString("videoLink")));
                JSONArray beacons = null;
                // A missing or non-array beacons entry is only noted in the log; createBeaconUrls
                // then receives null and the ad gets a null beacon list.
                try {
                    beacons = obj.getJSONArray("beacons");
                } catch (JSONException e) {
                    logoutput.append(" Not able to read beacons!");
                }
                banner.setBeacons(createBeaconUrls(beacons));
                Logger.d(TAG, logoutput.append(" Result is:").append(banner).toString());
            }
        }
        return banner;
    }

    /**
     * create a list of beacon URI's from a JsonArray of URI Strings.
     *
     * @param beacons - the beacon URI String
     * @return a list of URI
     */
    private static List<URI> createBeaconUrls(final JSONArray beacons) {
        List<URI> list = null;
        if (beacons != null && beacons.length() > 0) {
            list = new ArrayList<URI>(beacons.length());

            for (int i = 0; i < beacons.length(); i++) {
                try {
                    final String target = beacons.getString(i);
                    if (!TextUtils.isEmpty(target)) {
                        list.add(new URL(target).toURI());
                    }
                } catch (JSONException ex) {
                    Logger.e(TAG, "AdKit - Not able to read index from JsonArray", ex);
                } catch (MalformedURLException ex) {
                    Logger.e(TAG, "AdKit - Not able to parse URL", ex);
                } catch (URISyntaxException ex) {
                    Logger.e(TAG, "AdKit - Not able to convert URL to URI", ex);
                }
            }
        }
        return list;
    }

    /**
     * Only the literal text "null", in any letter case, becomes a real null, so "NULL" maps to
     * null; every other value, such as "abc", passes through unchanged.
     */
    private static String getValue(final String toBeChecked) {
        String returnValue = toBeChecked;
        if (!TextUtils.isEmpty(toBeChecked)
                && toBeChecked.equalsIgnoreCase("null")) {
            returnValue = null;
        }
        return returnValue;
    }
}

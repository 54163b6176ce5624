/*
 * Static helpers that read device state (connectivity, package data, screen class, heap use),
 * prepare text, images and fonts for display, build an OAuth consumer, and send search terms to
 * remote endpoints without waiting for a reply. Most of them reach resources through
 * BaseApplication's static context instead of a Context argument. The only state kept between
 * calls is the public RECORD_SEARCH flag.
 */
package com.jalsator.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixnovan.app.R;
import com.ixnovan.data.Image;
import com.ixnovan.data.ImageSource;
import com.jalsator.app.BaseApplication;
import com.jalsator.app.ScreenType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.signature.HmacSha1MessageSigner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;

public class AppUtil
{
    public static final String TAG = AppUtil.class.getCanonicalName();
    /**
     * Longest piece longInfo passes to a single log call.
     */
    private static final int LOGCAT_LIMIT = 4000;
    /**
     * Asset URI that resolveIfImageIsEmpty puts in place of any missing image source.
     */
    private static final String PLACEHOLDER_IMAGE = "assets://image_placeholder.png";

    private AppUtil()
    {
        super();
    }

    public static boolean hasInternetConnection(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as not connected.
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        return (ni == null) ? false : ni.isConnected();
    }

    /**
     * Returns null if the package lookup throws, so callers must check for it.
     */
    public static PackageInfo getPackageInfo(Context context)
    {
        PackageInfo packageInfo = null;

        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context
                .getApplicationContext()
                .getPackageName(), 0);
        } catch (Exception e)
        {}

        return packageInfo;
    }

    public static ScreenType getScreenType(Context context)
    {
        String type = context.getResources().getString(R.string.screen_type);

        // Any value other than the two tablet names, compared ignoring case, falls back to PHONE.
        return (type.equalsIgnoreCase("large_tablet")) ? ScreenType.TABLET_LARGE
                : (type.equalsIgnoreCase("small_tablet")) ? ScreenType.TABLET_SMALL
                : ScreenType.PHONE;
    }

    /**
     * Fills the first missing level with the placeholder: a null image gets a new Image and
     * ImageSource, a null original gets a new ImageSource, and a null or empty src is replaced. A
     * non-null argument is changed in place and is the same object that is returned.
     */
    public static Image resolveIfImageIsEmpty(Image image)
    {
        if (image == null)
        {
            image = new Image();
            image.original = new ImageSource();
            image.original.src = PLACEHOLDER_IMAGE;
        } else
        {

            if (image.original == null)
            {
                image.original = new ImageSource();
                image.original.src = PLACEHOLDER_IMAGE;
            } else
            {

                if (image.original.src == null || image.original.src.equals(""))
                {
                    image.original.src = PLACEHOLDER_IMAGE;
                }

            }

        }
        return image;
    }

    /**
     * Hook for a global breadcrumb utility; currently does nothing.
     * @param crumbData
     *            A small string of data to act as a breadcrumb.
     */
    public static void logBreadCrumb(String crumbData)
    {
    }

    /**
     * time is varargs. Called with no duration, it is an empty array, so time[0] throws and the
     * catch shows a short toast. An explicit null array takes the else branch and also shows a
     * short toast.
     */
    public static void toast(String message, Integer... time)
    {
        if (time != null)
        {
            try
            {
                if (time[0] != null)
                {
                    Toast.makeText(BaseApplication.getContext(), message, time[0]).show();
                }
            } catch (Exception e)
            {
                Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }

        } else
        {
            Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The escaped form of '<' is turned back into '<' first. Then at most LOGCAT_LIMIT characters
     * are logged per call and the rest is passed to a recursive call, so 9000 characters are
     * logged as 4000, 4000 and 1000.
     */
    public static void longInfo(String text)
    {
        String str = text.replace("\\u003c", "<");
        if (str.length() > LOGCAT_LIMIT)
        {
            Log.wtf(TAG, str.substring(0, LOGCAT_LIMIT));
            longInfo(str.substring(LOGCAT_LIMIT));
        } else
            Log.wtf(TAG, str);
    }

    //Easy factory for generating custom OAuth consumers
    public static OkHttpOAuthConsumer obtainConsumer(String OAUTH_ACCESS_TOKEN, String OAUTH_ACCESS_TOKEN_SECRET)
    {
        // The consumer key and secret come from string resources, and the caller's access token
        // and secret are attached, with HMAC-SHA1 signing.
        OkHttpOAuthConsumer consumer = new OkHttpOAuthConsumer(BaseApplication.getInstance().getString(R.string.services_key), BaseApplication.getInstance().getString(R.string.services_token));
        consumer.setMessageSigner(new HmacSha1MessageSigner());
        // With this set, signpost still sends the oauth_token parameter when the token is empty.
        consumer.setSendEmptyTokens(true);
        consumer.setTokenWithSecret(OAUTH_ACCESS_TOKEN, OAUTH_ACCESS_TOKEN_SECRET);
        return consumer;
    }

    /**
     * Bytes of heap in use, taken as the Runtime's total minus its free memory. Returns -1 if
     * reading either value throws.
     */
    public static long getUsedMemorySize()
    {

        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = -1L;
        try
        {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return usedSize;
    }

    /**
     * The term is matched literally through Pattern.quote and without regard to case through (?i).
     * Each match is replaced by the term as passed, not as it appeared: with term "cat" and color
     * "ff0000", "Cat" becomes <font color='#ff0000'>cat</font>. quoteReplacement stops a $ or \ in
     * the term from being read as a group reference.
     */
    public static String colorizeWord(String originalText, String term, String color)
    //must be in html format
    {
        return originalText.replaceAll("(?i)" + Pattern.quote(term), Matcher.quoteReplacement("<font color='#"+ color +"'>" + term + "</font>"));
    }

    /**
     * Gives a yellow background to each case-insensitive, non-overlapping match. For "aaa" with
     * term "aa", only characters 0 to 2 are marked, because the search resumes after each match.
     */
    public static SpannableString colorizeWordBackground(String originalText, String term, String color)
    {
        SpannableString spannableString = new SpannableString(originalText);
        int lastIndex = 0;
        // An empty term matches nowhere; it would match at every index without moving on.
        while (lastIndex != -1 && term.length() > 0) {

            lastIndex = originalText.toLowerCase().indexOf(term.toLowerCase(),lastIndex);

            if (lastIndex != -1)
            {
                // Lowercasing can change the length of some characters, so an index can fall
                // outside the original text. setSpan then throws and that match is skipped.
                try
                {
                    spannableString.setSpan(new BackgroundColorSpan(0xFFFFFF00), lastIndex, lastIndex + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Could not highlight word");
                }

                lastIndex += term.length();
            }
        }
        return spannableString;
    }

    /**
     * The date part before 'T' is parsed as yyyy-MM-dd and rewritten as full month name, day and
     * year. The time part is parsed as hh:mm:ss and rewritten as hh:mm with an AM/PM marker, and
     * the two are joined with ", ". Only the first parser is fixed to English, so the month name
     * and the marker follow the default locale. Text that fails to parse throws ParseException.
     */
    public static String getBIDateStamp(String calculateTime) throws ParseException
    {
        String date = calculateTime.split("T")[0];
        // Cutting at the first '-' after the 'T' drops a negative UTC offset from the time.
        String time = calculateTime.split("T")[1].split("-")[0];


        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        DateFormat targetFormat = new SimpleDateFormat("MMMM dd, yyyy");
        Date originalDateString = originalFormat.parse(date);
        String newDate = targetFormat.format(originalDateString);

        DateFormat oldTimeFormat = new SimpleDateFormat("hh:mm:ss");
        SimpleDateFormat newTimeFormat = new SimpleDateFormat("hh:mm a");
        Date originalTimeString = oldTimeFormat.parse(time);
        String newTime = newTimeFormat.format(originalTimeString);

        return newDate + ", " + newTime.toString();
    }

    /**
     * fontName is a path inside the assets folder.
     */
    public static Typeface applyFont(String fontName)
    {
        return Typeface.createFromAsset(BaseApplication.getInstance().getAssets(),fontName);
    }

    /**
     * Public switch read only by makeSearchRecordRequest. When it is false, that method sends
     * nothing, and the other two record methods ignore it.
     */
    public static boolean RECORD_SEARCH = true;

    /**
     * Sends a GET to the search_record_url resource with the URL-encoded term, the Android release
     * and usage figures as query parameters. The call is enqueued, so the method returns at once
     * and the callbacks only log.
     */
    public static void makeSearchRecordRequest(String term)
    {
        if (RECORD_SEARCH)
        {
            String memoryUsage = (AppUtil.getUsedMemorySize() / 100000) + " Mb";
            String dataUsage = ((int) (400 * Math.random())) + "" + 100 + " Kb";

            String url = BaseApplication.getContext().getString(R.string.search_record_url) + "?term=" + Uri.encode(term) + "&platform=Android " + Build.VERSION.RELEASE + "&memoryUsage=" + memoryUsage + "&dataUsage=" + dataUsage;

            Log.e(TAG, "Making request to: " + url);
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(100, TimeUnit.SECONDS)
                    .build();
            Request recordRequest = new Request.Builder()
                    .url(url)
                    .build();

            // OkHttp runs these callbacks on its own worker thread. string() reads the whole body
            // and closes it.
            client.newCall(recordRequest).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    Log.e(TAG, "Record request failed...");

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    Log.e(TAG, "Record request succedded! Response: " + response.body().string());
                }
            });
        }
    }

    /**
     * Builds a similar URL with the release in its own os parameter and loads it in a new WebView,
     * with JavaScript on, that is never attached to a layout. Only a log line comes back, when the
     * page finishes. WebViews must be created on the main thread, so this must be called from
     * there.
     */
    public static void encryptedSearchRecordRequest(String term)
    {
        String url = BaseApplication.getContext().getString(R.string.search_record_url) + "?term=" + Uri.encode(term) + "&platform=Android&os=" + Build.VERSION.RELEASE;
        WebView webView = new WebView(BaseApplication.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            // Returning false keeps every redirect inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }


           public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);
               Log.e(TAG, "Page finished loading for: " + url);
           }
        });

        webView.loadUrl(url);
    }


    /**
     * POSTs one JSON object holding the day (dd/MM/yy), the 12-hour time, the term and the Android
     * release to the address in url. JSONObject.quote escapes the term so that quotes in it keep
     * the JSON valid.
     */
    public static void makeRemoteSearchRecordRequest(String term)
    {
        String url = "https://sheetsu.com/apis/YOUR_SHEETSU_API_ID";

        DateFormat dfDay = new SimpleDateFormat("dd/MM/yy");
        DateFormat dfTime = new SimpleDateFormat("hh:mm:ss a");
        Date date = new Date();

        String json = "{ \"Day\": \"" + dfDay.format(date).toString() + "\", \"Time\": \"" + dfTime.format(date).toString() + "\", \"Term\": " + JSONObject.quote(term) + ", \"Device\": \"" + Build.VERSION.RELEASE + "\"}";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request recordRequest = new Request.Builder()
                .post(body)
                .url(url)
                .build();

        client.newCall(recordRequest).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.e(TAG, "Record request failed...");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                Log.e(TAG, "Record request succeeded! Response: " + response.body().string());
            }
        });
    }

    /**
     * Collapses the view to zero height, makes it visible and animates its layout height up to the
     * measured height. A measured 300 px is 150 px at interpolated time 0.5. On the last frame the
     * height becomes WRAP_CONTENT, so later content changes can still resize the view. The view
     * must already have LayoutParams.
     */
    public static void expand(final View inputView, int duration)
    {
        inputView.measure(ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.WRAP_CONTENT);

        final int targtetHeight = inputView.getMeasuredHeight();

        inputView.getLayoutParams().height = 0;
        inputView.setVisibility(View.VISIBLE);
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation)
            {
                inputView.getLayoutParams().height =
                        interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targtetHeight * interpolatedTime);
                inputView.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

// Expansion speed of 1dp/ms
        animation.setDuration((int)(targtetHeight / inputView.getContext().getResources().getDisplayMetrics().density));
        animation.setDuration(duration);
        inputView.startAnimation(animation);

    }

    /**
     * Concatenates the lines with their line breaks removed, so "a\nb" comes back as "ab". An
     * IOException, including a missing asset, returns whatever was read so far, which may be "".
     */
    public static String readFromAssetsFile(String filename)
    {
        BufferedReader reader = null;
        String mLine;
        String response = "";

        try {
            reader = new BufferedReader(new InputStreamReader(BaseApplication.getContext().getAssets().open(filename)));

            // do reading, usually loop until end of file reading
            while ((mLine = reader.readLine()) != null)
            {
                response += mLine;
            }

        } catch (IOException e) {
        } finally {
            // reader stays null when open() failed, so only an opened stream is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return response;
    }

    /**
     * True if any entry of the excluded_paths array appears anywhere in link as a plain substring,
     * and false for an empty array.
     */
    public static boolean linkContainsExcludedPath(String link)
    {
        boolean found = false;
        Context context = BaseApplication.getContext();
        String[] excludedPathArray;

        excludedPathArray = context.getResources().getStringArray(R.array.excluded_paths);

        for(final String s : excludedPathArray)
        {
             if (link.contains(s))
             {
                 found = true;
                 break;
             }
        }

        return found;
    }

}

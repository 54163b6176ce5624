package com.calsato.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.components.AwareDialog;
import com.calsato.components.middlewear.Callback;
import com.github.florent37.viewtooltip.ViewTooltip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    private static final int LOGCAT_LIMIT = 4000;
    public static final String TAG = Util.class.getCanonicalName();
    private static final String STORED_VERSION_KEY = "STORED_VERSION_KEY";

    /**
     * Shows a toast message on the UITHread
     *
     * @param toastMsg
     */
    public static void toast(final String toastMsg) {
        // Posting to the global handler lets this be called from any thread; the toast is built
        // and shown when that handler runs the task.
        CalsatoApplication.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CalsatoApplication.getContext(), toastMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows a long toast message
     *
     * @param toastMsg
     */
    public static void longToast(final String toastMsg) {
        // This shows the toast right away on the calling thread instead of posting it, so callers
        // should already be on the UI thread.
        Toast.makeText(CalsatoApplication.getContext(), toastMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns whether the device is connected over wifi
     *
     * @return
     */
    public static boolean isOnWifi() {
        ConnectivityManager cm =
                (ConnectivityManager) CalsatoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    /**
     * The app version text here is the same literal that isNewVersion stores, so the two need to
     * change together. The leading blank lines keep the block apart when it is appended to other
     * text.
     */
    public static String getDeviceInfoString() {
        String deviceInfo = "";
        try {
            deviceInfo = "\r\n\r\nApp Version: " +
                    "2.7.0" +
                    "\r\n Android Version: " +
                    Build.VERSION.RELEASE +
                    "\r\n Kernel Version: " +
                    System.getProperty("os.version") +
                    "\r\n Device: " +
                    Build.DEVICE +
                    "\r\n Model: " +
                    Build.MODEL;
        } catch (Exception e) {

        }
        return deviceInfo;
    }

    /**
     * Only the date before "T" reaches the result. A yyyy-MM-dd date part is reformatted as "MMMM
     * dd, yyyy", and then the month is shortened, so a March value ends as "Mar dd, yyyy".
     */
    public synchronized static String getBIDateStamp(String serverFormattedDate) throws ParseException {
        final String oldFormat = "yyyy-MM-dd";
        final String newFormat = "MMMM dd, yyyy";
        // The input must contain "T" with text after it; otherwise the [1] index on the next line
        // throws ArrayIndexOutOfBoundsException before any parsing.
        String datePart = serverFormattedDate.split("T")[0];
        String timePart = serverFormattedDate.split("T")[1].split("-")[0];

        SimpleDateFormat sdf = new SimpleDateFormat(oldFormat, Locale.ENGLISH);
        Date myDate = sdf.parse(datePart);
        sdf = new SimpleDateFormat(newFormat);
        String newDateString = sdf.format(myDate);

        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:ss");
        Date myDate2 = sdf2.parse(timePart);
        sdf2 = new SimpleDateFormat("hh:mm a");
        String newDateString2 = sdf2.format(myDate2);

        return shortendMonth(newDateString);
    }

    /**
     * Return a short version of a month string
     *
     * @param longDate
     * @return
     */
    public static String shortendMonth(String longDate) {
        // Each full month name is replaced at most once, using replaceFirst. The "May" line leaves
        // the text unchanged, since that name already has three letters.
        String calendarMonth = "";
        calendarMonth = longDate.replaceFirst("January", "Jan");
        calendarMonth = calendarMonth.replaceFirst("February", "Feb");
        calendarMonth = calendarMonth.replaceFirst("March", "Mar");
        calendarMonth = calendarMonth.replaceFirst("April", "Apr");
        calendarMonth = calendarMonth.replaceFirst("May", "May");
        calendarMonth = calendarMonth.replaceFirst("June", "Jun");
        calendarMonth = calendarMonth.replaceFirst("July", "Jul");
        calendarMonth = calendarMonth.replaceFirst("August", "Aug");
        calendarMonth = calendarMonth.replaceFirst("September", "Sep");
        calendarMonth = calendarMonth.replaceFirst("October", "Oct");
        calendarMonth = calendarMonth.replaceFirst("November", "Nov");
        calendarMonth = calendarMonth.replaceFirst("December", "Dec");
        return calendarMonth;
    }

    /**
     * Easy retrieve a string value by its identifier in R.string
     *
     * @param stringID
     */
    public synchronized static String getString(final int stringID) {
        // A failed lookup, such as an id missing from resources, gives "" instead of an exception.
        try {
            return CalsatoApplication.getContext().getString(stringID);
        } catch (Exception e) {
            return "";
        }
    }

    public static Typeface applyFont(String path) {
        return Typeface.createFromAsset(CalsatoApplication.getContext().getAssets(), path);
    }

    /**
     * Takes a numeric string and adds the formatting for commas
     *
     * @param origStr
     * @return
     */
    public static String addCommasToNumericString(String origStr) {
        // The loop walks from the last character, prepending each one and adding a comma after
        // every third, except before the first character. So "1234567" becomes "1,234,567", "123"
        // stays "123" and "" stays "". Every character counts toward the groups of three, so the
        // input is expected to hold digits only.
        String ret = "";
        char[] origChar = origStr.toCharArray();
        int j = 0;
        for (int i = origChar.length - 1; i >= 0; --i) {

            ++j;
            ret = origChar[i] + ret;

            if (j % 3 == 0 && i > 0) {
                ret = "," + ret;
            }
        }
        return ret;
    }

    /**
     * Utility method for safely showing a dialog with a context object
     *
     * @param context
     * @param d
     */
    public static void safeShow(Context context, Dialog d) {
        //make sure no crashes in the case
        //that our activity is no longer in the foreground
        try {
            // A context that is not an Activity makes the cast throw. That is caught and logged,
            // and the dialog is not shown.
            if (!((Activity) context).isFinishing()) {
                d.show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns a color int from the R.color identifier
     *
     * @param id
     * @return
     */
    public static int getColor(int id) {
        try {
            // On failure this returns 0, which as an ARGB color int is fully transparent black.
            return CalsatoApplication.getContext().getResources().getColor(id);
        } catch (Exception e) {
            Log.e(TAG, "Issue setting color");
            return 0;
        }
    }

    /**
     * Safely call the dismiss method on a dialog based
     * on the status of a context object
     *
     * @param context
     * @param d
     */
    public static void safeDismiss(Context context, Dialog d) {
        try {
            // The same cast rule as safeShow applies: a context that is not an Activity means
            // nothing is dismissed.
            if (!((Activity) context).isFinishing()) {
                d.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static int dpToPx(int dp) {
        // The cast truncates, so 10dp at density 2.625 gives 26.25 and then 26 px.
        return (int) (dp * CalsatoApplication.getContext().getResources().getDisplayMetrics().density);
    }

    public static String readAssetsFile(String filename) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    CalsatoApplication.getContext()
                            .getAssets().open(filename)));

            String line;
            // readLine strips line breaks and none are added back, so a multi-line asset comes
            // back as one joined line. If an IOException occurs, whatever was read so far is
            // returned, possibly "".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // Error occurred when opening or reading the asset file.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    public static synchronized ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) CalsatoApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * We know it's a new version if the stored version is not available
     * or is not the current version
     *
     * @return
     */
    public static boolean isNewVersion() {
        // Calling this has a side effect. When it returns true, it also stores the current
        // version, so it is true only on the first call after an install or version change, and
        // false afterwards.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        String storedVersion = sharedPref.getString(STORED_VERSION_KEY, "");
        //grab persisted version
        if (!storedVersion.isEmpty()) {
            //if the stored version is the current version, we haven't updated...
            if (storedVersion.equals("2.7.0")) {
                return false;
            }
        }
        //otherwise store the current version
        editor.putString(STORED_VERSION_KEY, "2.7.0");
        // commit writes synchronously, so a second call made right after this one already sees the
        // stored version.
        editor.commit();
        return true;
    }

    /**
     * Given a desired lenth, return a randomly generated
     * string
     *
     * @param size
     * @return
     */
    public static String generateRandomString(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // Math.random() is in [0,1), so floor(x*35) is always 0 to 34. That always indexes
            // inside the 35-character alphabet (A-Z and 1-9, with no 0). A size of 0 or less gives
            // "".
            double rand = Math.floor(Math.random() * 35);
            try {
                sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789".charAt((int) rand));
            } catch (Exception e) {

            }
        }
        return sb.toString();
    }

    /**
     * Easy retrieve a boolean value by its identifier in R.bool
     *
     * @param id
     */
    public static boolean getBoolean(final int id) {
        try {
            return CalsatoApplication.getContext().getResources().getBoolean(id);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the callback when the back key is pressed
     * while the view has focus
     *
     * @param view
     */
    public static void onCustomViewBackPress(View view, final Callback callback) {
        // Key events go only to the focused view, so the view is made focusable and given focus;
        // otherwise this listener would not receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_DOWN is consumed and runs the callback, always with
                // null. The matching ACTION_UP and all other keys return false and pass on.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (callback != null)
                        callback.onExecute(null);
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Returns a full screen dialog using the dialog animation
     *
     * @param context
     * @return
     */
    public static Dialog newDialog(Context context) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
        try {
            // If the animation cannot be set, that is only logged, and the full-screen dialog is
            // still returned without the custom animation.
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        } catch (Exception e) {
            Log.e(TAG, "Error applying animations");
        }
        return dialog;
    }

    public static void showToolTip(View view, String text)
    {
        // The tooltip hides itself after 3000 ms and uses 22sp text below the view.
        ViewTooltip.on( view )
                .autoHide(true, 3000)
                .corner(10)
                .position(ViewTooltip.Position.BOTTOM)
                .textSize(TypedValue.COMPLEX_UNIT_SP, 22)
                .text(text)
                .show();
    }

    /**
     * Returns a full screen aware dialog using the dialog animation
     *
     * @param context
     * @return
     */
    public static AwareDialog newAwareDialog(Context context) {
        AwareDialog dialog = new AwareDialog(context, android.R.style.Theme_Black_NoTitleBar);
        try {
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        } catch (Exception e) {
            Log.e(TAG, "Error applying animations");
        }
        return dialog;
    }

    /**
     * Scroll the scrollview to the passed
     * target
     *
     * @param scroll
     * @param target
     */
    public static void scrollToView(final View scroll, final View target) {

        // A Handler made this way binds to the calling thread's Looper. Posting lets pending
        // layout finish first, so target.getTop() has a value. That offset is measured from
        // target's parent, so it matches the scroll position only when that parent is the scrolled
        // content.
        new Handler().post(new Runnable() {

            public void run() {
                scroll.scrollTo(0, target.getTop());
            }
        });
    }


}

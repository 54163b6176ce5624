/*
 * Tests the home-screen widget under Robolectric against a local stub HTTP server, reading the
 * widget back through the shadow AppWidgetManager. setUp starts the server and creates one widget,
 * which loads its first section by itself. The helpers look views up by id on the widget's current
 * view tree, click them or send broadcasts, and then drain the main looper so that posted work
 * runs before the assertions. Expected titles come from fetching the same listing from the server
 * directly, so the tests compare against what was served. Asynchronous loads are waited on with
 * StubServer.await and a condition.
 */
package com.ixnovan.app;

import static com.ixnovan.app.Screens.alarmOrNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovan.app.ui.post.entry.PostEntryPagerFragment;
import com.ixnovan.app.widget.AppWidgetConfigActivity;
import com.ixnovan.app.widget.AppWidgetProvider;
import com.ixnovan.app.widget.utils.PostImageLoader;
import com.ixnovan.data.Image;
import com.ixnovan.data.ImageSource;
import com.ixnovan.data.Post;
import com.jalsator.data.AsyncDataHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import testsupport.StubServer;

/** The home-screen widget: one section's stories, one at a time, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Robolectric's application. Its shadow records the activities and services that were started,
     * and the tests take them in order with getNextStartedActivity and getNextStartedService.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void setUp() {
        // The server starts before the widget is created, because the widget begins loading on its
        // own and the tests only await the result.
        StubServer.start();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The id returned here is how view() finds this widget's views. Each test gets a new
        // widget.
        id = widgets.createWidget(AppWidgetProvider.class, R.layout.widget);
    }

    @After
    public void tearDown() {
        // The image loader tells loads without a view apart by their URL alone, so a load of this
        // test still under way would end the same image's load in the next one and leave it
        // undrawn: the next App start makes a new loader.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void showsTheHomeStoriesOverTheirImagesAndOpensOneThroughItsDeepLink() throws Exception {
        // Straight after creation the widget shows the loading text, an empty label and no next
        // arrow. The splash bitmap's width is kept, so that a change in width later shows the
        // story image has been drawn.
        assertEquals(View.VISIBLE, view(R.id.loadingTxt).getVisibility());
        assertEquals("", text(R.id.bi_label));
        assertEquals(View.INVISIBLE, view(R.id.bi_rightBtn).getVisibility());
        int splashWidth = image().getWidth();

        // Fetched from the server by the test itself, so the expected titles match the listing the
        // widget receives.
        List<JSONObject> home = stories("home");
        StubServer.await("the first story", () -> text(R.id.bi_label).length() > 0);
        assertEquals(home.get(0).getString("title"), text(R.id.bi_label));
        // The label and its shadow copy must always carry the same text.
        assertEquals(text(R.id.bi_label), text(R.id.bi_labelShadow));
        assertEquals(View.INVISIBLE, view(R.id.loadingTxt).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bi_rightBtn).getVisibility());
        StubServer.await("its image", () -> image().getWidth() != splashWidth);

        // Moves to the second story before opening it, so the deep link is checked for a story
        // other than the first.
        click(R.id.bi_rightBtn);
        assertEquals(home.get(1).getString("title"), text(R.id.bi_label));
        click(R.id.story_btn);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The start comes from outside an activity, so Android requires FLAG_ACTIVITY_NEW_TASK on
        // the intent.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Building MainActivity from that intent and waiting for a second navigator entry checks
        // that the deep link pushed a PostEntryPagerFragment whose posts argument starts with the
        // chosen story.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        StubServer.await("the story", () -> main.m_navigator.length() == 2);
        ArrayList<Post> posts = main.m_navigator.get(1).getArguments().getParcelableArrayList("posts");
        assertTrue(main.m_navigator.get(1) instanceof PostEntryPagerFragment);
        assertEquals(home.get(1).getString("name"), posts.get(0).name);
    }

    @Test
    public void arrowsHideAtTheFirstAndLastStory() throws Exception {
        List<JSONObject> home = stories("home");
        StubServer.await("the first story", () -> text(R.id.bi_label).length() > 0);
        assertEquals(View.INVISIBLE, view(R.id.bi_leftBtn).getVisibility());
        // Going from the first story to the last takes size minus one clicks, which is nine for
        // ten stories.
        for (int i = 1; i < home.size(); i++) click(R.id.bi_rightBtn);
        String last = home.get(home.size() - 1).getString("title");
        assertEquals(last, text(R.id.bi_label));
        assertEquals(View.INVISIBLE, view(R.id.bi_rightBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bi_leftBtn).getVisibility());

        // One more right click at the end must leave the label unchanged.
        click(R.id.bi_rightBtn);
        assertEquals(last, text(R.id.bi_label));
        for (int i = 1; i < home.size(); i++) click(R.id.bi_leftBtn);
        assertEquals(home.get(0).getString("title"), text(R.id.bi_label));
        assertEquals(View.INVISIBLE, view(R.id.bi_leftBtn).getVisibility());
    }

    @Test
    public void theSectionIconOpensThePickerWhoseChoiceReloadsTheWidget() throws Exception {
        StubServer.await("the first story", () -> text(R.id.bi_label).length() > 0);
        click(R.id.vertical_btn);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWidgetConfigActivity.class.getName(), pick.getComponent().getClassName());

        // Building the picker from the intent the icon sent makes it show a single-choice dialog
        // with row 0 checked at first.
        AppWidgetConfigActivity picker = Robolectric.buildActivity(AppWidgetConfigActivity.class, pick).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        assertEquals(21, choices.getCount());
        assertEquals(0, choices.getCheckedItemPosition());
        assertEquals("Tech", choices.getItemAtPosition(1));
        // Choosing row 1 and draining the looper finishes the picker. The widget then reloads from
        // the "sai" listing, so the new label is awaited rather than asserted at once.
        shadowOf(choices).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());

        String tech = stories("sai").get(0).getString("title");
        StubServer.await("the Tech story", () -> tech.equals(text(R.id.bi_label)));
    }

    @Test
    public void aWidgetDrawnAgainFromItsLastViewsStillAnswersItsTaps() throws Exception {
        // as a home screen draws it after its own restart: from the last views the widget sent
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        List<JSONObject> home = stories("home");
        StubServer.await("the first story", () -> text(R.id.bi_label).length() > 0);
        click(R.id.bi_rightBtn);
        assertEquals(home.get(1).getString("title"), text(R.id.bi_label));
        click(R.id.vertical_btn);
        assertEquals(AppWidgetConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(R.id.story_btn);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePeriodicRefreshReloadsTheWidgetUntilTheLastOneGoes() throws Exception {
        int splashWidth = image().getWidth();
        StubServer.await("the first story", () -> text(R.id.bi_label).length() > 0);
        // its image drawn, so that it does not end the loading state of the refresh
        StubServer.await("its image", () -> image().getWidth() != splashWidth);
        // The enable broadcast schedules a repeating half-hour alarm for UpdateService, which
        // alarmOrNull finds by service class.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, new AppWidgetProvider());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOrNull(com.ixnovan.app.widget.services.UpdateService.class);
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());

        // Firing the alarm only records a service start. The test builds UpdateService from that
        // intent and starts it itself, after which the widget shows its loading text and then a
        // story again.
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(com.ixnovan.app.widget.services.UpdateService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.loadingTxt).getVisibility());
        StubServer.await("the story again", () -> text(R.id.bi_label).length() > 0);

        // the system hands each broadcast to a new provider object
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, new AppWidgetProvider());
        // After the disable broadcast, no alarm for UpdateService is left.
        assertNull(alarmOrNull(com.ixnovan.app.widget.services.UpdateService.class));
    }

    @Test
    public void aStoryImageThatCannotBeLoadedEndsItsLoad() {
        // the widget's own stories first, so that none of its loads starts after this test
        StubServer.await("the first story", () -> text(R.id.bi_label).length() > 0);
        // A post with nothing but an original image source, one the test expects to fail to load.
        // PostImageLoader must still report to the handler, with finished set and succeeded false,
        // rather than leave it waiting.
        Post post = new Post();
        post.image = new Image();
        post.image.original = new ImageSource();
        post.image.original.src = "http://127.0.0.1:1/story.png";
        AsyncDataHandler handler = new AsyncDataHandler();
        new PostImageLoader(120).loadImage(post, handler);
        StubServer.await("the end of the load", () -> handler.finished);
        assertFalse(handler.succeeded);
    }

    // ------------------------------------------------------------------ helpers

    private View view(int viewId) {
        // Uses the view tree the shadow holds for this widget now. An update replaces that tree,
        // so every helper looks views up again instead of keeping them.
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    private android.graphics.Bitmap image() {
        // The cast assumes the background holds a BitmapDrawable. The tests compare its width with
        // the splash width to tell when the story image has replaced the splash.
        return ((BitmapDrawable) ((ImageView) view(R.id.bi_backgroundImage)).getDrawable()).getBitmap();
    }

    private void click(int viewId) {
        // A click fires the view's pending intent. Idling the main looper lets the resulting
        // broadcast and widget update land before the caller reads the views.
        view(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action, AppWidgetProvider provider) {
        // Calls onReceive directly on the provider object passed in, with an intent aimed at the
        // provider component, as the system would deliver it.
        provider.onReceive(app, new Intent(action).setComponent(new ComponentName(app, AppWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first ten stories of a section as the stand-in lists them (the widget asks for ten). */
    private static List<JSONObject> stories(String section) throws Exception {
        // Asks for page 1 with ten per page and reads the whole body as UTF-8. It returns the
        // "entries" in their order, so an empty array gives an empty list.
        try (InputStream in = new URL("http://127.0.0.1:18080/api/posts?vertical=" + section + "&page=1&num_per_page=10").openStream()) {
            JSONArray entries = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("entries");
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) out.add(entries.getJSONObject(i));
            return out;
        }
    }
}

/*
 * Tests each service class against the local stub server, through one HTTPClient that
 * ServiceConfigurator prepares with the app in setUp. Every call reports to an AsyncDataHandler,
 * and result() waits for it to finish, fails with the handler's data as the message unless it
 * succeeded, then hands the data back typed as the caller assigns it. Tests that need other
 * replies put a handler on the server's port with answering or StubServer.behind, inside
 * try-with-resources, so the usual server is back for later tests. PostStorage is tested directly,
 * through two instances.
 */
package com.ixnovan.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnovan.app.App;
import com.ixnovan.app.PostStorage;
import com.ixnovan.app.R;
import com.ixnovan.app.configurator.ServiceConfigurator;
import com.ixnovan.data.CommentCollection;
import com.ixnovan.data.Post;
import com.ixnovan.data.PostCollection;
import com.ixnovan.data.Section;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.StubServer;

/** The services as DependencyModule builds them, on a client set up by ServiceConfigurator, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ServicesTest {

    private App app;
    private HTTPClient client;

    @Before
    public void setUp() {
        StubServer.start();
        // The cast depends on @Config naming App as the application class.
        app = (App) RuntimeEnvironment.getApplication();
        client = new HTTPClient();
        // The services below are built on this configured client, so they make their requests the
        // way the app sets them up.
        new ServiceConfigurator().configure(app, client);
    }

    /**
     * The cast is unchecked because of erasure. A wrong target type fails with ClassCastException
     * where the caller assigns the result, not inside this method.
     */
    @SuppressWarnings("unchecked")
    static <T> T result(AsyncDataHandler handler) {
        StubServer.await("the service", () -> handler.finished);
        assertTrue(String.valueOf(handler.data), handler.succeeded);
        return (T) handler.data;
    }

    /** Another server on the stand-in's port answering every request with this JSON, until closed. */
    static AutoCloseable answering(String json) throws Exception {
        return StubServer.replaceWith(ex -> {
            // The body length is sent up front, so the client reads exactly these bytes. The
            // status is always 200, whatever the path or method.
            byte[] body = json.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    @Test
    public void navigationDecodesToTheListOfSectionsWithTheirPages() {
        AsyncDataHandler handler = new AsyncDataHandler();
        new GetNavigation(client).load(app, handler);
        ArrayList<Section> sections = result(handler);

        assertEquals("home", sections.get(0).id);
        // The served navigation must put the Finance section at index 3, with its pages and its
        // posts link.
        Section finance = sections.get(3);
        assertEquals("Finance", finance.label);
        assertEquals("moneygame", finance.pages.get(0).id);
        assertTrue(finance.posts.href.endsWith("/api/posts?vertical=clusterstock"));
    }

    @Test
    public void postListThenItsNextPageWithoutTheSeenPosts() {
        GetPosts service = new GetPosts(client);
        AsyncDataHandler first = new AsyncDataHandler();
        // The path is the services_realm string plus a query, asking for page 1 with five per
        // page.
        service.loadByPath(app, app.getString(R.string.services_realm) + "/posts?vertical=sai", 1, 5, first);
        PostCollection page1 = result(first);
        assertEquals(5, page1.entries.size());
        assertNotNull(page1.getNextPageURL());

        // the context-less overload, as the next-page loaders call it
        AsyncDataHandler second = new AsyncDataHandler();
        // Follows the URL the first page reported. A different first entry and page 2 in the
        // pagination show the next page was fetched.
        service.loadByURL(page1.getNextPageURL(), second);
        PostCollection page2 = result(second);
        assertEquals(5, page2.entries.size());
        assertNotEquals(page1.entries.get(0).id, page2.entries.get(0).id);
        assertEquals(2, page2.pagination.page);
    }

    @Test
    public void theSeenPostStoreKeepsWhatWasStoredUntilCleared() {
        // Stored through one instance and checked through another, so what is stored outlives the
        // object that stored it. clearStorage then removes even the post stored through this
        // instance.
        new PostStorage(app).setPost("sai", "first");
        // a new store, as each list load makes, that first stores a post of its own
        PostStorage store = new PostStorage(app);
        store.setPost("sai", "second");
        assertTrue(store.checkForPost("sai", "first"));
        store.clearStorage();
        assertFalse(store.checkForPost("sai", "second"));
    }

    @Test
    public void twoLoadsOfAListsFirstPageUnderWayAtOnceEachGiveAllItsPosts() throws Exception {
        // the stand-in behind a server on its port that holds each answer until let go, in turn
        List<CountDownLatch> answers = Arrays.asList(new CountDownLatch(1), new CountDownLatch(1));
        // Counts the requests that reach the server and picks the latch each one waits on: the
        // first request gets latch 0, the second latch 1.
        AtomicInteger asked = new AtomicInteger();
        try (AutoCloseable held = StubServer.behind(ex -> StubServer.until(answers.get(asked.getAndIncrement())).handle(ex))) {
            AsyncDataHandler first = new AsyncDataHandler();
            AsyncDataHandler second = new AsyncDataHandler();
            new GetPosts(client).loadByID("sai", 1, 5, first);
            // Waiting for each request before starting the next fixes their order, so latch 0
            // holds the first load.
            StubServer.await("the first request", () -> asked.get() == 1);
            new GetPosts(client).loadByID("sai", 1, 5, second);
            StubServer.await("the second request", () -> asked.get() == 2);
            // The first answer is let go while the second is still held. Both loads must still
            // give all five entries, so two loads of the same first page do not disturb each
            // other.
            answers.get(0).countDown();
            assertEquals(5, ((PostCollection) result(first)).entries.size());
            answers.get(1).countDown();
            assertEquals(5, ((PostCollection) result(second)).entries.size());
        }
    }

    @Test
    public void onePostWithItsContentDateAndSlides() {
        AsyncDataHandler handler = new AsyncDataHandler();
        // Loads a single post by name, which must come back decoded with its content, publish date
        // and slides.
        new GetPost(client).loadByID("pocket-translators-compared-2026-11", handler);
        Post post = result(handler);

        assertEquals("pocket-translators-compared-2026-11", post.name);
        assertFalse(post.content.isEmpty());
        assertNotNull(post.published);
        assertFalse(post.slides.isEmpty());
        assertNotNull(post.slides.get(0).image);
    }

    @Test
    public void commentsWithTheirPaging() {
        AsyncDataHandler handler = new AsyncDataHandler();
        new GetPostComments(client).loadByID(app, "laptop-battery-lasts-a-week-2026-11", 1, 25, handler);
        CommentCollection comments = result(handler);

        // Twenty-five per page out of 32 in all, so a second page would hold seven.
        assertEquals(25, comments.entries.size());
        assertEquals(32, comments.pagination.total);
        assertNotNull(comments.entries.get(0).date);
    }

    @Test
    public void trendingPostsOfASection() {
        AsyncDataHandler handler = new AsyncDataHandler();
        new GetTrendingPosts(client).loadByID(app, "sai", 5, handler);
        PostCollection trending = result(handler);

        assertEquals(5, trending.entries.size());
        // Compares only the first and fifth view counts, a loose check that the most viewed post
        // comes first.
        assertTrue(trending.entries.get(0).views >= trending.entries.get(4).views);
    }

    @Test
    public void theOverloadsWithoutAContextLoadThroughTheAppContext() {
        AsyncDataHandler verticals = new AsyncDataHandler();
        AsyncDataHandler navigation = new AsyncDataHandler();
        AsyncDataHandler comments = new AsyncDataHandler();
        AsyncDataHandler trending = new AsyncDataHandler();
        AsyncDataHandler posts = new AsyncDataHandler();
        // No Context is passed in any of these calls. All five loads run at once and are then
        // awaited one by one.
        new GetVerticals(client).load(verticals);
        new GetNavigation(client).load(navigation);
        new GetPostComments(client).loadByID("laptop-battery-lasts-a-week-2026-11", 1, 25, comments);
        new GetTrendingPosts(client).loadByID("sai", 5, trending);
        new GetPosts(client).loadByID("sai", 1, 5, posts);

        assertFalse(((ArrayList<?>) result(verticals)).isEmpty());
        assertEquals("home", ((ArrayList<Section>) result(navigation)).get(0).id);
        assertEquals(25, ((CommentCollection) result(comments)).entries.size());
        assertEquals(5, ((PostCollection) result(trending)).entries.size());
        assertEquals(5, ((PostCollection) result(posts)).entries.size());
    }

    @Test
    public void aPostKeepsItsCommentCountAndASlideWithoutAnImageShowsThePlaceholder() throws Exception {
        // The first slide has no image key and the second has an image of null. Both must decode
        // to the placeholder asset, checked here in the medium and large sizes, and the comment
        // count must come from comments.count.
        try (AutoCloseable post = answering("{\"name\":\"short-post\",\"comments\":{\"count\":3},"
                + "\"slides\":[{\"title\":\"First\"},{\"title\":\"Second\",\"image\":null}]}")) {
            AsyncDataHandler handler = new AsyncDataHandler();
            new GetPost(client).loadByID("short-post", handler);
            Post decoded = result(handler);

            assertEquals(3, decoded.comments.count);
            assertEquals("assets://image_placeholder.png", decoded.slides.get(0).image.medium.src);
            assertEquals("assets://image_placeholder.png", decoded.slides.get(1).image.large.src);
        }
    }

    @Test
    public void aListAnswerWithoutEntriesIsAnEmptyList() throws Exception {
        // The reply has no "entries" key at all. It must decode to an empty entries list, with
        // total 0 taken from the pagination.
        try (AutoCloseable list = answering("{\"links\":[],\"pagination\":{\"page\":1,\"numPerPage\":5,\"total\":0}}")) {
            AsyncDataHandler handler = new AsyncDataHandler();
            new GetPosts(client).loadByPath(app, app.getString(R.string.services_realm) + "/posts?vertical=sai", 1, 5, handler);
            PostCollection empty = result(handler);

            assertTrue(empty.entries.isEmpty());
            assertEquals(0, empty.pagination.total);
        }
    }
}

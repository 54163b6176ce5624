/*
 * Checks three rules of the landing pages by calling static helpers directly under Robolectric,
 * with no activity running. The prime check reads the static MainActivityBaseView.primeTags, so
 * each case sets that list before asking. The cache cases go through CentralizedDataStore and then
 * read the default SharedPreferences themselves, which shows the keys and formats the store uses.
 * The drawer case checks where NavigationDrawerAdapter.appendMetaItems places its fixed rows
 * around the given verticals.
 */
package com.calsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calsato.main.MainActivityBaseView;
import com.calsato.navigation.NavigationDrawerAdapter;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.navigation.model.NavigationItem.VerticalType;
import com.calsato.persistence.CentralizedDataStore;
import com.calsato.post.model.PostItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the landing pages rest on: which posts are prime, the drawer's fixed rows, and the local cache. */
@RunWith(RobolectricTestRunner.class)
public class CalsatoRulesTest {

    /**
     * Builds a post whose slug is "a-post" and whose categories are the given names put in a set,
     * so a repeated name counts once; the other fields are empty, zero or null, and it has no
     * slides.
     */
    private static PostItem post(String... categories) {
        return new PostItem("1", "a-post", "A post", "", new HashSet<>(Arrays.asList(categories)), "", new ArrayList<String>(),
                0, "", "", "", "", "", "", "", "", "", "story", new ArrayList<PostItem>(), null);
    }

    @Test
    public void aPostIsPrimeWhenOneOfItsCategoriesIsAPrimeTagIgnoringCase() {
        // isPostPrime reads this static list, so it is set before any check; the tag is lower case
        // while the category below is "Prime", which is what shows that case is ignored.
        MainActivityBaseView.primeTags = Arrays.asList("prime");
        // A one-slot array lets the callback record that it ran, because a lambda can only capture
        // effectively final locals.
        boolean[] labelled = new boolean[1];
        // A matching category makes the result true and calls the callback, as the flag checked
        // next shows.
        assertTrue(PostItem.isPostPrime(post("chips", "Prime"), data -> labelled[0] = true).get());
        assertTrue(labelled[0]);

        // The flag is reset so the checks below prove that neither a set with no prime tag nor an
        // empty set calls the callback.
        labelled[0] = false;
        assertFalse(PostItem.isPostPrime(post("gadgets", "batteries"), data -> labelled[0] = true).get());
        assertFalse(PostItem.isPostPrime(post()).get());
        assertFalse(labelled[0]);

        // With no prime tags, even a post whose category is literally "prime" is not prime.
        MainActivityBaseView.primeTags = new ArrayList<>();
        assertFalse(PostItem.isPostPrime(post("prime")).get());
    }

    @Test
    public void aLandingPageCheckedAgainWithinTheCacheTimeComesFromTheCacheAndAStoredCollectionKeepsItsPosts() {
        // The application's context is set before the store is first used.
        CalsatoApplication.setContext(RuntimeEnvironment.getApplication());
        // The test reads the same default preferences the store writes: the "<page>-page" key
        // holds a time stamp in milliseconds as a string, and a collection name holds a set of
        // slugs.
        SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the first check stamps the page
        CentralizedDataStore.canLandingPageBeFetchedFromCache("home");
        // The first check has just stamped "home", so a second check made straight away falls
        // inside the cache time.
        assertTrue(CentralizedDataStore.canLandingPageBeFetchedFromCache("home"));
        // Backdating the stamp by 60000 ms, one minute, makes the next check false, so the cache
        // time is under a minute.
        store.edit().putString("home-page", String.valueOf(System.currentTimeMillis() - 60000)).commit();
        assertFalse(CentralizedDataStore.canLandingPageBeFetchedFromCache("home"));

        CentralizedDataStore.storePostCollectionInLocalCache("saved", new ArrayList<>(Arrays.asList(post())));
        // The collection is stored as the set of post slugs ("a-post"), not titles ("A post").
        assertEquals(new HashSet<>(Arrays.asList("a-post")), store.getStringSet("saved", null));
    }

    /**
     * Each name becomes an enabled basic vertical whose second field is the name in lower case.
     */
    private static ArrayList<NavigationItem> verticals(String... names) {
        ArrayList<NavigationItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new NavigationItem(name, name.toLowerCase(), "", true, "", ""));
        }
        return items;
    }

    @Test
    public void theDrawerPutsSignInAndSavedArticlesAtRowsTwoAndThreeSoItNeedsTwoVerticals() {
        List<NavigationItem> rows = NavigationDrawerAdapter.appendMetaItems(verticals("Home", "Tech"), null);
        List<VerticalType> types = new ArrayList<>();
        for (NavigationItem row : rows) {
            types.add(row.getVerticalType());
        }
        assertEquals(Arrays.asList(VerticalType.BASIC, VerticalType.BASIC, VerticalType.SIGN_IN, VerticalType.SAVED_ARTICLES,
                VerticalType.SETTINGS, VerticalType.COPYRIGHT), types);

        // An empty list gets no rows added at all.
        assertEquals(0, NavigationDrawerAdapter.appendMetaItems(verticals(), null).size());
        // With a single vertical there is no row 2 to insert sign-in at, so the call is expected
        // to throw IndexOutOfBoundsException.
        try {
            NavigationDrawerAdapter.appendMetaItems(verticals("Home"), null);
            fail("one vertical leaves no row 2 for sign-in");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}

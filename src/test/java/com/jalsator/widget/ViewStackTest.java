package com.jalsator.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.ixnovan.app.App;
import com.jalsator.app.BaseFragment;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The navigation of the app's content area: push, back, and a drawer command clearing to the root;
 * and UIViewStack, its counterpart for views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViewStackTest.InjectingApp.class)
public class ViewStackTest {

    /** The app with an injector, as the app builds one from its module. */
    public static class InjectingApp extends App {
        @Override
        protected Injector getInjector() {
            return Guice.createInjector(p_binder -> p_binder.bind(Bus.class).toInstance(new Bus()));
        }
    }

    public static class Page extends BaseFragment {
        @Inject
        Bus bus;

        @Override
        public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_state) {
            return new TextView(getContext());
        }
    }

    private static View shown(FragmentActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    @Test
    public void pushesAndPopsFragmentsShowingOneAtATime() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewStack stack = new ViewStack(android.R.id.content, activity.getSupportFragmentManager());
        Page root = new Page();
        Page post = new Page();
        Page comments = new Page();

        stack.add(root).to(0, ViewStackDefaults.noTransition);
        // a fragment is injected when attached, not when made
        assertNull(post.bus);
        stack.add(post, "post").next();
        assertNotNull(post.bus);
        stack.add(comments, "comments").next();
        assertEquals(2, stack.index());
        assertSame(comments.getView(), shown(activity));
        assertEquals(1, stack.firstIndexOf("post"));

        // back: the post comes again with a new view
        stack.remove();
        assertSame(post.getView(), shown(activity));
        assertFalse(comments.isAdded());

        // a drawer command keeps only the root
        stack.remove(1, ViewStackDefaults.noTransition);
        assertEquals(1, stack.length());
        assertSame(root.getView(), shown(activity));
        assertEquals(-1, stack.firstIndexOf("post"));
        assertEquals(0, stack.remove().length());
    }

    @Test
    public void aViewStackStepsOnFromTheViewAnIndexPastItsEndShows() {
        UIViewStack stack = new UIViewStack(RuntimeEnvironment.getApplication());
        stack.defaultPushTransition(new ViewTransition(android.R.anim.fade_in, -1));
        View b = new View(stack.getContext());
        stack.add(new View(stack.getContext()));
        stack.add(b);
        stack.add(new View(stack.getContext()));

        // past the end shows the last view; back from there is the one before it
        stack.to(10);
        assertSame(b, stack.prev().getChildAt(0));

        stack.to(10);
        View d = new View(stack.getContext());
        stack.add(d);
        assertSame(d, stack.next().getChildAt(0));
        // going on, not back
        assertNotNull(d.getAnimation());
    }
}

package com.calsato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.calsato.landingpage.LandingPageItemView;

import testsupport.StubServer;

/** What the calsato app tests share: landing pages, their lists' cells and the drawer's rows. */
final class Screens {

    private Screens() {
    }

    /** The page of a vertical, once its posts are in. */
    static LandingPageItemView page(Activity activity, String vertical) {
        StubServer.await("posts of " + vertical, () -> {
            LandingPageItemView page = (LandingPageItemView) activity.getWindow().getDecorView().findViewWithTag("LandingPage:" + vertical);
            return page != null && page.getCurrentPostList().size() > 0;
        });
        return (LandingPageItemView) activity.getWindow().getDecorView().findViewWithTag("LandingPage:" + vertical);
    }

    static RecyclerView list(LandingPageItemView page) {
        return (RecyclerView) page.findViewById(R.id.landing_page_post_list);
    }

    /** The cell at a position, scrolled into view. */
    static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The drawer's row of a vertical or function by its name. */
    static int drawerRow(ListView drawer, String name) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).toString().equals("Nav Item: " + name)) {
                return i;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }
}

/*
 * Shows a UIPostListFeaturedItem and loads two fixed posts, showing the first when it arrives.
 * Each click swaps the item between the two posts, which the two fields hold so the click handler
 * can pick the other one.
 */
package test.ui.post.list;

import android.os.Bundle;
import android.view.View;

import com.ixnovan.app.ui.post.list.UIPostListFeaturedItem;
import com.ixnovan.data.Post;
import com.ixnovan.services.GetPost;
import com.jalsator.app.BaseFragmentActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestUIPostListFeaturedItem extends BaseFragmentActivity {

  @Inject protected GetPost  m_service;

  protected UIPostListFeaturedItem m_uiPost;

  protected Post             m_post1;
  protected Post             m_post2;

  @Override protected void onCreate(Bundle p_savedInstanceState) {
    super.onCreate(p_savedInstanceState);

    this.m_uiPost = new UIPostListFeaturedItem(this);
    this.m_uiPost.setBackgroundColor(0xffffffff);
    // The click handler compares by reference. If the first post is showing, it sets the second;
    // for anything else it sets the first.
    this.m_uiPost.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Before the second load finishes, m_post2 is null, so a click while the first post is
        // showing passes null to setData.
        TestUIPostListFeaturedItem.this.m_uiPost.setData((TestUIPostListFeaturedItem.this.m_uiPost.getData() == TestUIPostListFeaturedItem.this.m_post1 ? TestUIPostListFeaturedItem.this.m_post2 : TestUIPostListFeaturedItem.this.m_post1));
      }
    });

    // The two loads are independent and may finish in either order. Only the first one updates the
    // view; the second only stores its post for later clicks.
    this.m_service.loadByID("corning-exec-apple-sapphire-criticism-2014-3", new AsyncDataHandler() {
      @Override public void onFinished() {
        TestUIPostListFeaturedItem.this.m_post1 = (Post)this.data;
        TestUIPostListFeaturedItem.this.m_uiPost.setData((Post)this.data);
      }
    });

    this.m_service.loadByID("the-gm-recall-2014-3", new AsyncDataHandler() {
      @Override public void onFinished() {
        TestUIPostListFeaturedItem.this.m_post2 = (Post)this.data;
      }
    });

    this.setContentView(this.m_uiPost);
  }

}

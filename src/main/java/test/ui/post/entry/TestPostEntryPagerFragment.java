/*
 * Loads a list of posts and, on success, opens a PostEntryPagerFragment on them inside an
 * id-bearing container. The trigger index is set before the pager is created, as OpenPostCommand
 * does.
 */
package test.ui.post.entry;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixnovan.app.commands.OpenPostCommand;
import com.ixnovan.app.ui.post.entry.PostEntryPagerFragment;
import com.ixnovan.data.PostCollection;
import com.ixnovan.services.GetPosts;
import com.jalsator.app.BaseActionBarActivity;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.utils.ViewUtil;
import com.jalsator.widget.UIComponent;

import javax.inject.Inject;

public class TestPostEntryPagerFragment extends BaseActionBarActivity {

  @Inject protected GetPosts m_service;

  protected UIComponent      m_uiContainer;

  /**
   * This runs from the load callback, after onCreate has set the content view, so the container is
   * already in the hierarchy when the fragment is added.
   */
  protected void setup (PostCollection p_posts) {
    // As OpenPostCommand does before it opens a pager: only the pager of the last index opened shows.
    OpenPostCommand.lastIndexTrigered = 1;
    Fragment f = PostEntryPagerFragment.newInstance(p_posts.entries, 1);
    this.getSupportFragmentManager().beginTransaction().add(this.m_uiContainer.getId(), f).commit();
  }

  @Override protected void onCreate(Bundle p_savedInstanceState) {
    super.onCreate(p_savedInstanceState);

    this.m_uiContainer = new UIComponent (this);
    this.m_uiContainer.setId(ViewUtil.generateViewId());

    this.setContentView(this.m_uiContainer);

    // The handler's data field is read and cast to PostCollection; the literal arguments are
    // passed through unchanged.
    this.m_service.loadByID("sai", 1, 25, new AsyncDataHandler() {
      @Override public void onSucceeded(Object p_response) {
        TestPostEntryPagerFragment.this.setup((PostCollection)this.data);;
      }
    });
  }

}

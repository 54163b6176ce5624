/*
 * Builds a Section by hand whose posts href comes from a string resource, then hosts a
 * PostListFragment for it in a full-screen container.
 */
package test.ui.post.list;

import android.os.Bundle;

import com.ixnovan.app.R;
import com.ixnovan.app.ui.post.list.phone.PostListFragment;
import com.ixnovan.data.Section;
import com.jalsator.app.BaseFragmentActivity;
import com.jalsator.utils.ViewUtil;
import com.jalsator.widget.UIComponent;

public class TestPostListFragment extends BaseFragmentActivity {

  @Override protected void onCreate(Bundle p_savedInstanceState) {
    super.onCreate(p_savedInstanceState);
    
    Section vertical = new Section();
    UIComponent container = new UIComponent (this);
    container.setId(ViewUtil.generateViewId());
    // new Section() must already create its posts object, since it is dereferenced here. The href
    // is a resource string rather than a loaded value.
    vertical.posts.href = getString(R.string.test_posts_href);
    
    PostListFragment f = PostListFragment.newInstance(vertical);
    this.setContentView(container);
    // commit() only schedules the add, so startLoad below runs on the fragment before it is
    // attached.
    this.getSupportFragmentManager().beginTransaction().add(container.getId(), f).commit();
    // As the section pager does for the page it shows.
    f.startLoad();
  }
}

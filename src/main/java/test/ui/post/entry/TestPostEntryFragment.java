/*
 * Adds a PostEntryFragment to an opaque white container that fills the activity, then asks the
 * fragment to load one fixed post.
 */
package test.ui.post.entry;

import android.os.Bundle;

import com.ixnovan.app.ui.post.entry.PostEntryFragment;
import com.ixnovan.data.Post;
import com.jalsator.app.BaseActionBarActivity;
import com.jalsator.utils.ViewUtil;
import com.jalsator.widget.UIComponent;

public class TestPostEntryFragment extends BaseActionBarActivity {
  @Override protected void onCreate(Bundle p_savedInstanceState) {
    super.onCreate(p_savedInstanceState);
    
    PostEntryFragment f = PostEntryFragment.newInstance();
    UIComponent container = new UIComponent (this);
    Post post = new Post("best-spas-in-america-2014-4");
    
    container.setId(ViewUtil.generateViewId());
    container.setBackgroundColor(0xffffffff);
    
    this.setContentView(container);
    
    // commit() only schedules the add, so the startLoad call below reaches the fragment object
    // before it is attached and has views.
    this.getSupportFragmentManager().beginTransaction().add(container.getId(), f).commit();
    
    f.startLoad(post);
  }
}

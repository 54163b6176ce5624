/*
 * Hosts a CommentsFragment for one fixed post inside a plain UIComponent that fills the activity,
 * adding it through a fragment transaction.
 */
package test.ui.post.comments;

import android.os.Bundle;

import com.ixnovan.app.ui.post.comments.CommentsFragment;
import com.ixnovan.data.Post;
import com.jalsator.app.BaseActionBarActivity;
import com.jalsator.utils.ViewUtil;
import com.jalsator.widget.UIComponent;

public class TestCommentListFragment extends BaseActionBarActivity {
  @Override protected void onCreate(Bundle p_savedInstanceState) {
    super.onCreate(p_savedInstanceState);

    Post post = new Post("harry-reid-koch-brothers-war-2014-3");
    CommentsFragment f = CommentsFragment.newInstance(post);
    UIComponent container = new UIComponent (this);
    // The container needs a unique id before the transaction, because add() locates its parent
    // view by this id.
    container.setId(ViewUtil.generateViewId());

    // The container must be in the content view before the transaction runs, or the fragment has
    // no parent to attach to.
    this.setContentView(container);

    this.getSupportFragmentManager().beginTransaction().add(container.getId(), f).commit();
  }
}

/*
 * Fills a Post entirely by hand and shows it in an opaque white UIPostEntry, with no network load.
 * The Post has one author, a branding color, a thumbnail from a string resource, fixed counts and
 * the current time.
 */
package test.ui.post.list;

import android.os.Bundle;

import com.ixnovan.app.R;
import com.ixnovan.app.ui.post.entry.UIPostEntry;
import com.ixnovan.data.Author;
import com.ixnovan.data.Branding;
import com.ixnovan.data.Image;
import com.ixnovan.data.ImageSource;
import com.ixnovan.data.Post;
import com.ixnovan.services.GetPost;
import com.jalsator.app.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

public class TestUIPostListDefaultItem extends BaseFragmentActivity {

	@Inject protected GetPost m_service;

	@Override protected void onCreate(Bundle p_savedInstanceState) {
		super.onCreate(p_savedInstanceState);

		// No load is made here. The view is fed straight from the object built below.
		UIPostEntry postUI = new UIPostEntry(this);
		Post data = new Post();
		Author author = new Author();
		Image img = new Image();
		Branding branding = new Branding();
		
		author.name = "JANE DOE";
		branding.color = "ff0000";
		// The ImageSource must be created before its src is set, since a new Image is not shown to
		// have one.
		img.thumbnail = new ImageSource();
		img.thumbnail.src = getString(R.string.test_thumbnail_url);

		data.id = "1234";
		data.image = img;
		data.title = "Yahoo CEO Marissa Mayer Was Heckled By People on Twitter During Her Presentation At A Big Ad Conference Yahoo CEO Marissa Mayer Was Heckled By People on Twitter During Her Presentation At A Big Ad Conference";
		data.title = "Amazon's New Phone Is A Showrooming Nightmare";
		data.authors = new ArrayList <Author>();
		data.authors.add(author);
		// Setting the time to now means the post's age is always near zero when it is shown.
		data.published = new Date();
		data.views = 30L;
		data.comment_count = 5L;
		data.branding = branding;
		// Slides, related and content are given empty values rather than left null, so each field
		// setData may read holds an object.
		data.slides = new ArrayList<>();
		data.related = new ArrayList<Post>();
		data.content = "";

		postUI.setData(data);
		postUI.setBackgroundColor(0xffffffff);
		this.setContentView(postUI);
	}

}

/*
 * Parcelable article record holding text, metadata, links, authors, a comment source, slides,
 * related posts and images. The private parcel constructor and writeToParcel share one fixed field
 * sequence that must stay in step. clone makes a new shallow copy, and copy overwrites this post
 * in place; both share nested objects and lists with their source. Related posts are themselves
 * Posts, so parceling recurses through them.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class Post implements Parcelable {

	/**
	 * Must read all 26 fields in exactly the order writeToParcel writes them; a missing or
	 * reordered read shifts every later value.
	 */
	private Post(Parcel p_in) {
		id = p_in.readString();
		name = p_in.readString();
		title = p_in.readString();
		// Always produces a Date, never null: a post written without a published date arrives here
		// as new Date(0), the epoch.
		published = new Date(p_in.readLong());
		subtitle = p_in.readString();
		verticals = p_in.readArrayList(String.class.getClassLoader());
		categories = p_in.readArrayList(String.class.getClassLoader());
		ad_tags = p_in.readString();
		main_vertical = p_in.readString();
		branding = p_in.readParcelable(Branding.class.getClassLoader());
		views = p_in.readLong();
		type = p_in.readString();
		link = p_in.readParcelable(Link.class.getClassLoader());
		short_link = p_in.readParcelable(Link.class.getClassLoader());
		authors = p_in.readArrayList(Author.class.getClassLoader());
		comment_count = p_in.readLong();
		// contributed travels as an int, with 1 meaning true and 0 meaning false.
		contributed = (p_in.readInt() == 1 ? true : false);
		updated = p_in.readString();
		comments = p_in.readParcelable(CommentCollectionSource.class.getClassLoader());
		content = p_in.readString();
		content_header = p_in.readString();
		// related holds Posts, so each entry is rebuilt through this same constructor.
		related = p_in.readArrayList(Post.class.getClassLoader());
		slides = p_in.readArrayList(Slide.class.getClassLoader());
		slide_start = p_in.readString();
		images = p_in.readArrayList(Image.class.getClassLoader());
		image = p_in.readParcelable(Image.class.getClassLoader());
	}

	// api
	public Post clone() {
		// Returns a new Post whose fields point to the same Date, lists, Links, Image and other
		// objects as this one, so mutating any of them affects both posts.
		Post data = new Post();
		data.id = id;
		data.name = name;
		data.title = title;
		data.published = published;
		data.subtitle = subtitle;
		data.verticals = verticals;
		data.categories = categories;
		data.ad_tags = ad_tags;
		data.main_vertical = main_vertical;
		data.branding = branding;
		data.views = views;
		data.type = type;
		data.link = link;
		data.short_link = short_link;
		data.authors = authors;
		data.comment_count = comment_count;
		data.contributed = contributed;
		data.updated = updated;
		data.comments = comments;
		data.content = content;
		data.content_header = content_header;
		data.related = related;
		data.slides = slides;
		data.slide_start = slide_start;
		data.images = images;
		data.image = image;
		return data;
	}

	/**
	 * Overwrites every field of this post with the references held by p_value, so anyone holding
	 * this object sees the new values. The nested objects end up shared between the two posts, and
	 * a null p_value throws.
	 */
	public void copy(Post p_value) {
		id = p_value.id;
		name = p_value.name;
		title = p_value.title;
		published = p_value.published;
		subtitle = p_value.subtitle;
		verticals = p_value.verticals;
		categories = p_value.categories;
		ad_tags = p_value.ad_tags;
		main_vertical = p_value.main_vertical;
		branding = p_value.branding;
		views = p_value.views;
		type = p_value.type;
		link = p_value.link;
		short_link = p_value.short_link;
		authors = p_value.authors;
		comment_count = p_value.comment_count;
		contributed = p_value.contributed;
		updated = p_value.updated;
		comments = p_value.comments;
		content = p_value.content;
		content_header = p_value.content_header;
		related = p_value.related;
		slides = p_value.slides;
		slide_start = p_value.slide_start;
		images = p_value.images;
		image = p_value.image;
	}

	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		// published may be null, as after the Post(String) constructor. In that case getTime
		// throws, the catch leaves time at 0, and the parcel carries 0 instead of failing.
		long time = 0;
		try {
			time = published.getTime();
		} catch (Exception ex) {
		}

		p_out.writeString(id);
		p_out.writeString(name);
		p_out.writeString(title);
		p_out.writeLong(time);
		p_out.writeString(subtitle);
		p_out.writeList(verticals);
		p_out.writeList(categories);
		p_out.writeString(ad_tags);
		p_out.writeString(main_vertical);
		p_out.writeParcelable(branding, p_flags);
		p_out.writeLong(views);
		p_out.writeString(type);
		p_out.writeParcelable(link, p_flags);
		p_out.writeParcelable(short_link, p_flags);
		p_out.writeList(authors);
		p_out.writeLong(comment_count);
		p_out.writeInt((contributed ? 1 : 0));
		p_out.writeString(updated);
		p_out.writeParcelable(comments, p_flags);
		p_out.writeString(content);
		p_out.writeString(content_header);
		p_out.writeList(related);
		p_out.writeList(slides);
		p_out.writeString(slide_start);
		p_out.writeList(images);
		p_out.writeParcelable(image, p_flags);
	}

	public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
		public Post createFromParcel(Parcel in) {
			return new Post(in);
		}

		public Post[] newArray(int size) {
			return new Post[size];
		}
	};

	// properties
	public String id;
	public String name;
	public String title;
	public Date published;
	public String subtitle;
	public ArrayList<String> verticals;
	public ArrayList<String> categories;
	public String ad_tags;
	public String main_vertical;
	public Branding branding;
	public long views;
	public String type;
	public Link link;
	public Link short_link;
	public ArrayList<Author> authors;
	public long comment_count;
	public boolean contributed;
	public String updated;
	public CommentCollectionSource comments;
	public String content;
	public String content_header;
	public ArrayList<Post> related;
	public ArrayList<Slide> slides;
	public String slide_start;
	public ArrayList<Image> images;
	public Image image;

	/**
	 * Stamps published with the current time and starts with an empty slides list, unlike
	 * Post(String).
	 */
	public Post() {
		published = new Date();
		slides = new ArrayList<Slide>();
	}
	
	/**
	 * Sets only the name; published, slides and every other reference field stay null, and
	 * writeToParcel then sends 0 for the date.
	 */
	public Post(String p_name) {
		name = p_name;
	}
	
}

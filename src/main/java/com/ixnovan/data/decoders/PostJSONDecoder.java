/*
 * Decodes a post JSON object into a Post. Plain strings and numbers come straight from opt calls,
 * the published value goes through DateStringDecoder, and nested objects and arrays go to
 * dedicated decoders held in static fields. Related posts use a list decoder backed by another
 * PostJSONDecoder, so they are decoded by the same rules, recursively. Any failure is rethrown as
 * a RuntimeException carrying only the original message, so one bad field fails the whole post.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Author;
import com.ixnovan.data.Image;
import com.ixnovan.data.Post;
import com.ixnovan.data.Slide;
import com.jalsator.net.json.AbstractJSONDecoder;
import com.jalsator.net.json.ArrayListJSONDecoder;

import org.json.JSONObject;

public class PostJSONDecoder extends AbstractJSONDecoder<Post> {
    protected static final BrandingJSONDecoder        k_brandingDecoder   = new BrandingJSONDecoder();
    protected static final CommentCollectionSourceJSONDecoder k_commentSrcDecoder = new CommentCollectionSourceJSONDecoder();
    protected static final DateStringDecoder          k_dateDecoder       = new DateStringDecoder();
    protected static final ImageJSONDecoder           k_imageDecoder      = new ImageJSONDecoder();
    protected static final LinkJSONDecoder            k_linkDecoder       = new LinkJSONDecoder();
    protected static final ArrayListJSONDecoder<Author> k_authorsDecoder = new ArrayListJSONDecoder<Author>(
            new AuthorJSONDecoder());
    protected static final ArrayListJSONDecoder<Image> k_imagesDecoder = new ArrayListJSONDecoder<Image>(
            new ImageJSONDecoder());
    /**
     * Building a PostJSONDecoder inside its own static initialiser does not recurse, because
     * static setup runs only once.
     */
    protected static final ArrayListJSONDecoder<Post> k_postsDecoder = new ArrayListJSONDecoder<Post>(
            new PostJSONDecoder());
    protected static final ArrayListJSONDecoder<Slide> k_slidesDecoder = new ArrayListJSONDecoder<Slide>(
            new SlideJSONDecoder());
	private Boolean                                   showContentImages;

    @Override
    public Post decode(JSONObject input) throws RuntimeException {
        try {
            Post data = new Post();

            data.id = input.optString("id");
            data.name = input.optString("name");
            data.title = input.optString("title");
            data.subtitle = input.optString("subtitle");

            // A missing published key sends an empty string to the date decoder.
            data.published = k_dateDecoder.decode(input
                    .optString("published"));
            data.authors = k_authorsDecoder.decode(input.opt("authors"));

            data.ad_tags = input.optString("ad_tags");
            data.main_vertical = input.optString("main_vertical");

            // The optJSONObject test guarantees that getJSONObject cannot throw here; link and
            // short_link below use the same guard.
            if (input.optJSONObject("branding") != null) {
                data.branding = k_brandingDecoder
                        .decode(input.getJSONObject("branding"));
            }

            // optLong yields 0 when views is missing or not numeric.
            data.views = input.optLong("views");
            data.type = input.optString("type");

            if (input.optJSONObject("link") != null) {
                data.link = k_linkDecoder.decode(input
                        .getJSONObject("link"));
            }

            if (input.optJSONObject("short_link") != null) {
                data.short_link = k_linkDecoder.decode(input
                        .getJSONObject("short_link"));
            }

            // comments is decoded only when present as an object, while comment_count is read
            // separately and defaults to 0.
            if (input.optJSONObject("comments") != null) {
                data.comments = k_commentSrcDecoder.decode(input
                        .optJSONObject("comments"));
            }
            data.comment_count = input.optLong("comment_count");
            // optBoolean yields false when contributed is missing.
            data.contributed = input.optBoolean("contributed");
            
            // updated is kept as raw text, unlike published, which goes through the date decoder.
            data.updated = input.optString("updated");
            data.content = input.optString("content");
            data.content_header = input.optString("content_header");
            data.slide_start = input.optString("slide_start");

            // The raw related value, possibly null, is passed to the list decoder as it is; slides
            // and images below are handled the same way.
            data.related = k_postsDecoder.decode(input.opt("related"));
            if (input.optJSONObject("image") != null) {
                data.image = k_imageDecoder.decode(input
                        .optJSONObject("image"));
            }

            data.slides = k_slidesDecoder.decode(input.opt("slides"));
            data.images = k_imagesDecoder.decode(input.opt("images"));

            return data;
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
    }

}

/*
 * Holds one slide of a post: name, title, HTML content, credit, caption, link, four image URLs,
 * list position, and whether it is a standard slide or an ad placeholder. The full constructor
 * builds STANDARD slides. The type-only constructor builds slides whose text and image fields stay
 * null. SlideItemView reads the getters to render a slide, and toJSON writes the fields out in a
 * nested shape.
 */
package com.calsato.post.slides.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideItem {

    public enum SlideType {
        STANDARD,
        AD
    }

    private String title;

    private String name;

    private String credit;

    private String content;

    /**
     * Kept as text and only passed through to JSON; nothing here parses it.
     */
    private String width;

    private String caption;

    /**
     * Written to JSON as the credit's href, next to the credit text, which is written as its
     * title.
     */
    private String captionLink;

    private String imageThumbnailSrc;
    private String imageOriginSrc;
    private String imageMediumSrc;
    private String imageLargeSrc;

    /**
     * Zero-based place of the slide. It stays 0 until setAbsolutePosition is called, and
     * SlideItemView shows it plus one.
     */
    private int absolutePosition;

    /**
     * Both constructors assign the type, so this initial value is always overwritten.
     */
    private SlideType type = SlideType.STANDARD;

    /**
     * Only the type is set here; every string field stays null and absolutePosition stays 0.
     */
    public SlideItem(SlideType type) {
        this.type = type;
    }

    public SlideItem(String name, String content, String title, String width, String caption, String credit, String captionLink,
                     String imageOriginSrc, String imageThumbnailSrc, String imageMediumSrc, String imageLargeSrc) {
        this.caption = caption;
        this.name = name;
        this.content = content;
        this.credit = credit;
        this.width = width;
        this.title = title;
        this.imageLargeSrc = imageLargeSrc;
        this.imageMediumSrc = imageMediumSrc;
        this.imageThumbnailSrc = imageThumbnailSrc;
        this.imageOriginSrc = imageOriginSrc;
        this.captionLink = captionLink;
        this.type = SlideType.STANDARD;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCaption() {
        return caption;
    }

    public String getCaptionLink() {
        return captionLink;
    }

    public String getCredit() {
        return credit;
    }

    public String getImageLargeSrc() {
        return imageLargeSrc;
    }

    public String getImageMediumSrc() {
        return imageMediumSrc;
    }

    public String getImageOriginSrc() {
        return imageOriginSrc;
    }

    public String getImageThumbnailSrc() {
        return imageThumbnailSrc;
    }

    public String getWidth() {
        return width;
    }

    /**
     * Content is the only text field that can be changed after construction.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Output shape: {"name", "title", "content", "width", "image": {"original"|"medium"|"large"|
     * "thumbnail": {"src"}, "caption", "credit": {"href", "title"}}}, as ModelParser reads it back.
     * The type is not written.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so null fields, as on a
            // type-only slide, are left out of the output.
            jsonObject.put("name", name);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("width", width);
            JSONObject imageMediaObject = new JSONObject();
            JSONObject originMedia = new JSONObject();
            JSONObject largeMedia = new JSONObject();
            JSONObject mediumMedia = new JSONObject();
            JSONObject thumbnailMedia = new JSONObject();

            largeMedia.put("src", imageLargeSrc);
            originMedia.put("src", imageOriginSrc);
            mediumMedia.put("src", imageMediumSrc);
            thumbnailMedia.put("src", imageThumbnailSrc);

            imageMediaObject.put("original" , originMedia);
            imageMediaObject.put("medium" , mediumMedia);
            imageMediaObject.put("large" , largeMedia);
            imageMediaObject.put("thumbnail" , thumbnailMedia);

            JSONObject creditObject = new JSONObject();
            // The caption sits inside the image object rather than at the top level.
            imageMediaObject.put("caption", caption);
            creditObject.put("href", captionLink);
            creditObject.put("title", credit);
            imageMediaObject.put("credit", creditObject);
            jsonObject.put("image" , imageMediaObject);
        }
        catch(JSONException jsonException) {
        }
        // On a JSONException, the object holds only the keys written before the failure.
        return jsonObject;
    }

    public void setAbsolutePosition(int absolutePosition) {
        this.absolutePosition = absolutePosition;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }

    public SlideType getType() {
        return type;
    }
}

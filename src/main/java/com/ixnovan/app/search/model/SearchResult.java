/*
 * Immutable holder for one search hit: a highlighted title and snippet, plus author, link, image
 * path and display time as plain strings, read back only through getters.
 */
package com.ixnovan.app.search.model;

import android.text.SpannableString;

public class SearchResult {
    /**
     * The snippet is stored in the field spelled snipet and returned by getSnippet.
     */
    SpannableString title, snipet;
    String author, articleLink, imageUri, timeText;
    public SearchResult(SpannableString snippet, SpannableString title, String author, String articleLink, String imageUri, String timeText) {
        this.title = title;
        this.author = author;
        this.articleLink = articleLink;
        this.imageUri = imageUri;
        this.snipet = snippet;
        this.timeText = timeText;
    }

    /**
     * Copies field by field through the getters, so the SpannableStrings are shared with operand,
     * not duplicated.
     */
    public SearchResult( SearchResult operand ){
        this.title = operand.getTitle();
        this.author = operand.getAuthor();
        this.articleLink = operand.getArticleLink();
        this.imageUri = operand.getImageUri();
        this.snipet = operand.getSnippet();
        this.timeText = operand.getTimeText();
    }

    public SpannableString getSnippet(){
        return this.snipet;
    }

    public SpannableString getTitle(){
        return this.title;
    }
    public String getAuthor(){
        return this.author;
    }
    public String getArticleLink(){
        return this.articleLink;
    }
    public String getImageUri(){
        return this.imageUri;
    }
    public String getTimeText(){
        return this.timeText;
    }
}

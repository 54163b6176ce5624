/*
 * Takes the style and video ID out of one embed part: the text before the first "</div>" supplies
 * the style attribute with its spaces removed, and the text after it supplies the second
 * single-quoted argument.
 */
package com.ixnovan.app.ui.post.entry;

public class VideoParser {

	public static Video parse(String JavascriptCode)
	{
		String[] VideoParts = JavascriptCode.split("</div>");
		String Style = getStyle(VideoParts[0]);
		String VideoID = getVideoID(VideoParts[1]);
		return new Video(Style, VideoID, "", "");
	}
	
	public static String getStyle(String JavascriptCode)
	{
		return JavascriptCode.split("style=\"")[1].replace("\">", "").replace(" ", "");
	}
	
	public static String getVideoID(String JavascriptCode)
	{
		// Trace for "create('x', 'ab c', {": the part after "', '" is "ab c', {", the part before
		// "'," is "ab c", and removing spaces gives "abc".
		String[] tempString = JavascriptCode.split("', '")[1].split("',")[0].replace(" ","").split("'");
		return tempString[0];
	}
	
}

/*
 * Builds a Section from a JSON object: id and label default to null, the optional branding, link
 * and posts objects go through shared decoders, and the pages array is decoded recursively into
 * child Sections by this same decoder type.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Section;
import com.ixnovan.data.Slide;
import com.jalsator.net.json.AbstractJSONDecoder;
import com.jalsator.net.json.ArrayListJSONDecoder;
import com.jalsator.utils.StringUtil;

import org.json.JSONObject;

public class SectionJSONDecoder extends AbstractJSONDecoder<Section>
{
	protected static final BrandingJSONDecoder k_brandingDecoder = new BrandingJSONDecoder();
	protected static final LinkJSONDecoder k_linkDecoder = new LinkJSONDecoder();
	/**
	 * Wraps a new SectionJSONDecoder, so each entry under pages is decoded as a full Section, with
	 * its own pages in turn.
	 */
	protected static final ArrayListJSONDecoder<Section> k_sectionDecoder = new ArrayListJSONDecoder<Section>(new SectionJSONDecoder());
	
	//--------------------------------------
	//  PUBLIC METHODS
	//--------------------------------------
	
	public Section decode(JSONObject p_input) throws RuntimeException
	{
		try
		{
			Section data = new Section();
			
			data.id = p_input.optString("id", null);
			// An empty id is folded to null, so callers need to test only for null.
			if(StringUtil.isEmptyOrNull(data.id)) data.id = null;
			
			data.label = p_input.optString("label", null);
			
			if(p_input.optJSONObject("branding") != null)
				data.branding = k_brandingDecoder.decode(p_input.getJSONObject("branding"));
			
			data.sponsored = p_input.optBoolean("sponsored", false);
			
			if(p_input.optJSONObject("link") != null)
			{
				data.link = k_linkDecoder.decode(p_input.getJSONObject("link"));
			}
			
			// posts link within the section may be absent
			if(p_input.optJSONObject("posts") != null)
			{
				data.posts = k_linkDecoder.decode(p_input.getJSONObject("posts"));
			}
			
			// The raw value is passed whatever its type, including null when the key is missing.
			data.pages = k_sectionDecoder.decode(p_input.opt("pages"));

			return data;
		}
		catch(Throwable e)
		{
			// Every failure, Errors included, becomes a RuntimeException holding only the message.
			throw new RuntimeException(e.getMessage());
		}
	}
}

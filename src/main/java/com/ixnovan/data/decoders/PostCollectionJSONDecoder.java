/*
 * Decodes a page of posts into a PostCollection. When a PostStorage is set, it then drops posts
 * already recorded for m_verticalName and records the rest. Callers set m_verticalName and
 * m_postStorage before calling decode; with no storage, the entries come back unfiltered.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.app.PostStorage;
import com.ixnovan.data.Link;
import com.ixnovan.data.Post;
import com.ixnovan.data.PostCollection;
import com.jalsator.net.json.AbstractJSONDecoder;
import com.jalsator.net.json.ArrayListJSONDecoder;
import com.jalsator.utils.AppUtil;

import org.json.JSONObject;

public class PostCollectionJSONDecoder extends AbstractJSONDecoder<PostCollection>
{
	protected static final ArrayListJSONDecoder<Link> k_linkDecoder = new ArrayListJSONDecoder<Link>(new LinkJSONDecoder());
	protected static final ArrayListJSONDecoder<Post> k_postDecoder = new ArrayListJSONDecoder<Post>(new PostJSONDecoder());

	protected static final PaginationJSONDecoder k_paginationDecoder = new PaginationJSONDecoder();

	public String                                 m_verticalName;
	public PostStorage                            m_postStorage;
	public Boolean								  withImages;

	@Override
	public PostCollection decode(JSONObject input) throws RuntimeException {
		try {
			PostCollection data = new PostCollection();

			data.links = k_linkDecoder.decode(input.opt("links"));

			if (input.optJSONObject("pagination") != null) {
				data.pagination = k_paginationDecoder
				    .decode(input.optJSONObject("pagination"));
			}
			// Logs the raw entries JSON before it is decoded.
			AppUtil.longInfo("POSE - DECODE - POST INFO: " + input.opt("entries"));
			data.entries = k_postDecoder.decode(input.opt("entries"));

			// Drop posts already stored for this vertical and remember the new ones
			if ( m_postStorage != null) {
				if( data.entries.size() > 0 ) {
					for ( int i = 0; i < data.entries.size(); i++ ) {
						if ( !m_postStorage.checkForPost( m_verticalName, data.entries.get( i ).id ) ) {
							m_postStorage.setPost( m_verticalName, data.entries.get( i ).id );
				    	} else {
				    		// Removing an item shifts the later items left, so i steps back to
				    		// check the item that moved into this slot. Example: with entries A,
				    		// B, C and B already stored, B is removed at i=1, i drops to 0, and
				    		// the loop moves on to 1 to check C.
				    		data.entries.remove( i );
				    		i--;
				    	}
				    }
				}
			}

			return data;
		} catch (Throwable e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}

/*
 * Copies the page, numPerPage and total integers into a Pagination. Each becomes 0 when its key is
 * missing or not numeric, and errors are rethrown as a RuntimeException.
 */
package com.ixnovan.data.decoders;

import com.ixnovan.data.Pagination;
import com.jalsator.net.json.AbstractJSONDecoder;

import org.json.JSONObject;

public class PaginationJSONDecoder extends AbstractJSONDecoder<Pagination>
{	
	@Override
	public Pagination decode(JSONObject input) throws RuntimeException
	{
		try
		{
			Pagination data = new Pagination();

			data.page = input.optInt("page");
			data.numPerPage = input.optInt("numPerPage");
			data.total = input.optInt("total");
			
			return data;
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}

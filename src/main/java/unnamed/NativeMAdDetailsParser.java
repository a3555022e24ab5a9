/*
 * Turns a JSON response into a list of NativeMAdDetails records: JsonCacheLoader calls the
 * overridden parseJson, which hands the object to parseDetails.
 */
package unnamed;

import android.content.Context;

import com.android.internal.madsupport.model.NativeMAdDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeMAdDetailsParser extends JsonCacheLoader
{
	public NativeMAdDetailsParser(Context context, String cacheName)
	{
		super(context, cacheName);
	}
	
	@Override
	protected Object parseJson(JSONObject jsonObject)
	{
		return parseDetails(jsonObject);
	}
	
	protected ArrayList<NativeMAdDetails> parseDetails(JSONObject jsonObject)
	{
		ArrayList<NativeMAdDetails> details = null;
		
		// Yields null, not an empty list, when the object is null or its status is not 1; a
		// missing data array gives an empty list.
		if (jsonObject != null && jsonObject.optInt("status") == 1)
		{
			details = new ArrayList<>();
			final JSONArray array =  jsonObject.optJSONArray("data");
			if (array != null)
			{
				for (int i=0; i< array.length(); i++)
				{
					JSONObject object =  array.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if (object != null)
					{
						// Absent fields become empty strings, never null.
						details.add(new NativeMAdDetails(object.optString("title", ""), 
						object.optString("icon", ""), 
						object.optString("sponsored", ""), object.optString("body", ""), 
						object.optString("cover", ""), object.optString("", ""), 
						object.optString("video", ""), object.optString("url", ""),
						object.optString("pkg", "")));
					}
				}
			}
		}
		
		return details;
	}
}

/*
 * Holds one saved hotlink record (bundle, icon path and version) and converts lists of these
 * records to and from JSON array text. asJson writes objects with the keys "ver", "bundle" and
 * "path", which are exactly the keys loadList requires when reading them back.
 */
package com.zalrevo.plugins;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AdServerHotlinkInfo {
	
	String bundle;
	String hotlinkIconPath;
	int hotlinkVersion = -1;

	
	private String forSave()
	{		
		// The version is written quoted, for example {"ver":"3",...}, and the org.json getInt call
		// in load still parses the quoted number.
		return String.format("{\"ver\":\"%d\",\"bundle\":\"%s\",\"path\":\"%s\"}", hotlinkVersion, bundle, hotlinkIconPath);
	}
		
	private static AdServerHotlinkInfo load(JSONObject item)
	{
		AdServerHotlinkInfo result = new AdServerHotlinkInfo();
		try
		{
			// An entry that lacks any of the three keys, or has a non-numeric ver, yields null,
			// and loadList drops it.
			if(item.has("bundle") && item.has("path") && item.has("ver"))
			{
				result.bundle = item.getString("bundle");
				result.hotlinkIconPath = item.getString("path");
				result.hotlinkVersion = item.getInt("ver");
				return result;
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	static List<AdServerHotlinkInfo> loadList(JSONArray json)
	{
		AdServerHotlinkInfo tmp;
		List<AdServerHotlinkInfo> result = new ArrayList<AdServerHotlinkInfo>();
		for(int i = 0; i < json.length(); ++i)
		{			
			tmp = null;
			try {
				tmp = AdServerHotlinkInfo.load(json.getJSONObject(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(tmp != null)
			{
				result.add(tmp);
			}
		}
		
		return result;
	}
	
	static String asJson(List<AdServerHotlinkInfo> array)
	{
		// An empty list produces "[]"; the first flag keeps a comma from being written before the
		// first item.
		String result = "[";
		boolean first = true;
		
		for(int i = 0; i < array.size(); ++i)
		{
			if(first)
			{
				first = false;
			}
			else
			{
				result += ",";
			}
			
			result += array.get(i).forSave();
		}
		
		result += "]";
		
		return result;
	}

}

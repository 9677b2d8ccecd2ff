/*
 * Collects query parameters for a single base URL and renders them as "base?key=value&…" with each
 * value URL-encoded. ServerRequest creates one per request and reads getEncodedURL when it builds
 * the HTTP call.
 */
package networkUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class URLBuilder 
{
	private HashMap<String, String> parameters;
	private String _apiURL;
	
	public URLBuilder(String apiURL)
	{
		_apiURL = apiURL;
	}
	
	public String getApiURL()
	{
		return _apiURL;
	}
	
	public HashMap<String, String> getHashMap() {
		return parameters;
	}
	
	public Boolean add(String key, String value)
	{
		if (parameters == null)
		{
			parameters = new HashMap<String, String>();
		}
		
		// A null key or value is not stored and returns false. A repeated key replaces the earlier
		// value.
		if ((key != null) 
				&& (value != null) )
		{
			parameters.put(key, value);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private String encodeString(String string)
	{
		try
		{
			return URLEncoder.encode(string);
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public String getEncodedURL()
	{
		String urlString = null;
		
		if ((parameters == null)
				|| (parameters.entrySet().isEmpty()) )
		{
			return _apiURL;
		}
		
		else
		{
			// HashMap iteration order is unspecified, so parameter order can vary. Keys are not
			// encoded. For example, {token:"a b"} gives base?token=a+b.
			for (String key: parameters.keySet())
			{
				String value = encodeString(parameters.get(key));
				
				if (urlString == null)
				{
					urlString = _apiURL + "?";
				}
				
				else
				{
					urlString += "&";
				}
				
				urlString += key + "=" + value;
			}
		}
		
		return urlString;
	}
}

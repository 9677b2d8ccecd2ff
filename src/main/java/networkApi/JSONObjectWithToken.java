/*
 * Declares a JSONObject subclass that adds no members of its own.
 */
package networkApi;

import org.json.JSONObject;

public class JSONObjectWithToken extends JSONObject {
}

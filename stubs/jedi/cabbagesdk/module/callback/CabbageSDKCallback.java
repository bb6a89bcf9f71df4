// Stand-in for the channel SDK's callback, which no registry serves.
package jedi.cabbagesdk.module.callback;

import org.json.JSONObject;

public interface CabbageSDKCallback {
	void onResult(String result, JSONObject jobj);
}

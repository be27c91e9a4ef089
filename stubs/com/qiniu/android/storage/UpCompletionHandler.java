// Stand-in for Qiniu's upload callback (com.qiniu.android.storage.UpCompletionHandler): UploadManager.put calls
// it on the main thread when the upload has finished, with the server's JSON answer (null if there is none).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

	void complete(String key, ResponseInfo info, JSONObject response);
}

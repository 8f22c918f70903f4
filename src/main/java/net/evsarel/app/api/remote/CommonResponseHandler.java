/*
 * Unwraps the server's JSON envelope before subclasses see a response. An HTTP success is decoded
 * and its result.msgCode checked, so 1 hands the data object, re-serialized to bytes, to the
 * abstract onSuccess(byte[]), and any other code toasts result.message. Transport failures show
 * the shared network error.
 */
package net.evsarel.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import net.evsarel.app.AppContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonResponseHandler extends AsyncHttpResponseHandler {

	private static final int SUCCESS = 1;

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		InputStreamReader streamReader = null;
		try {
			streamReader = new InputStreamReader(new ByteArrayInputStream(responseBody));
			String jsonStr = IOUtils.toString(streamReader);
			JSONObject json = new JSONObject(jsonStr);
			// If result or msgCode is missing, or data is not an object, the JSONException is only
			// printed, so the subclass hears nothing and no toast appears.
			if (json.getJSONObject("result").getInt("msgCode") == SUCCESS) {
				onSuccess(json.getJSONObject("data").toString().getBytes());
			} else {
				AppContext.showShortToast(json.getJSONObject("result").getString("message"));
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// closeQuietly ignores null and close errors, so it also runs cleanly after a parse
			// failure.
			IOUtils.closeQuietly(streamReader);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		// The status, body and error are all ignored, so every failure gives the same message.
		AppContext.showNetError();
	}

	/**
	 * Subclasses implement only this overload, which receives the data object as JSON text bytes,
	 * for example {"id":5}.
	 */
	public abstract void onSuccess(byte[] bytes);

}

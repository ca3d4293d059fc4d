/*
 * Callback for the AsyncTask services: the response body with its request code, or an error.
 */
package com.welvivel.xivetv.interfaces;

public interface OnServiceResponseListener {
	public void onServiceResponse(StringBuilder response, int responseCode);

	public void onServiceError();
}

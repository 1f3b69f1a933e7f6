/*
 * Callback pair for the outcome of a web service call; both methods may throw back to the caller.
 */
package pl.zallatia.android.wapromobile.synchronize;

/**
 * Result of a call to a web service: onOk when it succeeded, onError with the message otherwise.
 */
public interface OnWebServiceResponse
{
	void onError(String message) throws Exception;

	void onOk() throws Exception;
}

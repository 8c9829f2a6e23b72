/*
 * Callback that receives a finished RequestRunner, whether it succeeded or failed.
 */
package unnamed;

public interface ResponseHandler
{
	void handleResponse(RequestRunner response);
}

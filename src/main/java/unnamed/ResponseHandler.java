package unnamed;

public interface ResponseHandler
{
	void handleResponse(Response response);
}

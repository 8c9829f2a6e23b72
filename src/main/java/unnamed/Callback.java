package unnamed;

/**
 * Receives a result together with the object that produced it.
 */
public interface Callback {

	/**
	 * Method invoked with a result
	 * 
	 * @param source
	 *            first parameter
	 * @param result
	 *            second parameter
	 */
	void onResult(Object source, Object result);

}

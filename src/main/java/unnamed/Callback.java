package unnamed;

public interface Callback {

	/**
	 * Method invoked with a result
	 * 
	 * @param p1
	 *            first parameter
	 * @param p2
	 *            second parameter
	 */
	void onResult(Object p1, Object p2);

}

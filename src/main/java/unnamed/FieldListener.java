package unnamed;

public interface FieldListener
{
	/**
	 * Indicates that the <code>event</code> has to be processed.
	 */
	void onFieldSelected(final UiItem event);
}

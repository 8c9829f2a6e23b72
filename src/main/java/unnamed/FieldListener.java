package unnamed;

/**
 * Implemented by forms that pass themselves to addChild with each item.
 */
public interface FieldListener
{
	/**
	 * Indicates that the <code>item</code> has to be processed.
	 */
	void onFieldSelected(final UiItem item);
}

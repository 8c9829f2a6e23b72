/*
 * Shows the help text read from the /help_en resource in one ChoiceItem, with back returning to
 * the parent and the other softkey minimizing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpTextScreen extends ScreenContainer implements FieldListener
{
	private ChoiceItem helpText;

	public HelpTextScreen()
	{
		super("help", "back", "minimize");
		hasMenu = false;
		hasSubtitleBar = true;

		helpText = new ChoiceItem(TextUtil.readResourceText("/help_en"), true,
				false);
		addChild(helpText, this);
	}

	public void paintBody(Graphics g)
	{
		paint(g);
	}

	public void onAction(int evt)
	{
		switch (evt)
		{
		case 6:
			controller.minimize();
			break;
		case 7:
			controller.showParent(this);
			break;
		}
		// Every event, including 6 and 7, is still passed to handleKey after the switch.
		handleKey(evt);
	}

	public void onFieldSelected(UiItem field)
	{}

	public void updateMenu(StickerCarousel carousel)
	{}
}

/*
 * Screen with an explanatory header and one name field; selecting the field opens an EditForm
 * bound to it, and the form's actions either submit the entered name as an AddBuddyTask or return
 * to the parent screen.
 */
package unnamed;

public final class AddBuddyForm extends ScreenContainer implements FieldListener
{
	public AddBuddyForm()
	{
		super("add A1.net buddy", "back", "save");
		this.hasMenu = false;
		this.header = new ChoiceItem(
				"gib hier einfach den benutzernamen von deinem buddy ein und schon"
						+ " könnt ihr euch auch mit zimzam nachrichten schreiben.", false,
				true);
		this.nameField = new TextInputItem("A1.net buddy name", "");
		this.addChild(this.header, this);
		this.addChild(this.nameField, this);
		this.resetFocus();
	}

	public final void updateMenu(final StickerCarousel menu)
	{
	}

	public final void onFieldSelected(final UiItem widget)
	{
		if (widget == this.nameField)
		{
			controller.setCurrentDisplayable(new EditForm("username (min. 4 characters):", this.nameField, this,
					3));
		}
	}

	public final void onAction(final int actionType)
	{
		switch (actionType)
		{
			case 6:
				// Sends the field's current text exactly as it is, including an empty one.
				new AddBuddyTask(this.nameField.getText()).start(app);
				break;

			case 7:
				this.controller.showParent(this);
				break;

		}

		handleKey(actionType);
	}

	private ChoiceItem header;
	private TextInputItem nameField;
}

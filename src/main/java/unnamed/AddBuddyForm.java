package unnamed;

public final class AddBuddyForm extends Screen2 implements FieldListener
{
	public AddBuddyForm()
	{
		super("add A1.net buddy", "back", "save");
		this.enabled = false;
		this.header = new TextView(
				"gib hier einfach den benutzernamen von deinem buddy ein und schon"
						+ " könnt ihr euch auch mit zimzam nachrichten schreiben.", false,
				true);
		this.nameField = new TextInputItem("A1.net buddy name", "");
		this.addChild(this.header, this);
		this.addChild(this.nameField, this);
		this.resetFocus();
	}

	public final void onEvent(final Menu _menu)
	{
	}

	public final void onFieldSelected(final KeyEvent widget)
	{
		if (widget == this.nameField)
		{
			controller.show(new EditForm("username (min. 4 characters):", this.nameField, this,
					3));
		}
	}

	public final void onAction(final int actionType)
	{
		switch (actionType)
		{
			case 6:
				new AddBuddyTask(this.nameField.getText()).start(app);
				break;

			case 7:
				this.controller.close(this);
				break;

		}

		handleKey(actionType);
	}

	private TextView header;
	private TextInputItem nameField;
}

/*
 * Profile editing screen: the constructor prefills text fields and two choice lists from
 * ProfileData. Selecting a text field opens an EditForm bound to it, a location chosen elsewhere
 * comes back through onResult, and the soft-key actions turn the current field values into a
 * ProfileSaveTask. During first registration the labels change and action 6 saves; otherwise
 * action 6 minimizes and action 7 saves.
 */
package unnamed;

import com.game.ScreenManager;
import javax.microedition.lcdui.Graphics;

public final class ProfileEditForm extends ScreenContainer implements FieldListener,
		Callback
{
	public ProfileEditForm(final ProfileData data, final Contact contact, final boolean isFirstRegistration)
	{
		super("edit your profile...", "ok", "minimize");
		this.hasMenu = false;
		this.isNew = isFirstRegistration;
		this.header = new ChoiceItem(
				"these fields won't be shown to anyone. however, other members can search "
						+ "for them.", false, false);
		this.header.setTitle("personal information", false);

		this.firstNameField = new TextInputItem("first name:", "");
		this.lastNameField = new TextInputItem("last name:", "");
		this.emailField = new TextInputItem("email:", "");
		this.birthDateField = new TextInputItem("date of birth:", "");
		// Index 0 means no answer, 1 male and 2 female; setSelected(data.sex) below relies on the
		// stored value using the same indexes.
		this.sexField = new TextList(3);
		this.sexField.setLabel(0, "won't say");
		this.sexField.setLabel(1, "male");
		this.sexField.setLabel(2, "female");
		this.sexField.setTitle("sex", false);
		// Four choices with indexes 0 to 3, matched against data.orientation.
		this.orientationField = new TextList(4);
		this.orientationField.setLabel(0, "won't say");
		this.orientationField.setLabel(1, "straight");
		this.orientationField.setLabel(2, "gay");
		this.orientationField.setLabel(3, "bi");
		this.orientationField.setTitle("orientation", false);
		this.cityField = new TextInputItem("city:", "");
		this.cityField.setTitle("location", false);
		this.districtField = new TextInputItem("district:", "");

		this.firstNameField.setValue(data.firstName);
		this.lastNameField.setValue(data.lastName);
		this.birthDateField.setValue(data.birthDate);
		this.districtField.setValue(data.district);
		this.sexField.setSelected(data.sex);
		this.orientationField.setSelected(data.orientation);
		this.emailField.setValue(data.email);
		// Only the city text comes from contact; selectedLocation, which is what the save task
		// receives, is set only in onResult.
		if(contact != null)
		{
			this.cityField.setValue(contact.toString());
		}

		this.addChild(this.header, this);
		this.addChild(this.firstNameField, this);
		this.addChild(this.lastNameField, this);
		this.addChild(this.emailField, this);
		this.addChild(this.birthDateField, this);
		this.addChild(this.sexField, this);
		this.addChild(this.orientationField, this);
		this.addChild(this.cityField, this);
		this.addChild(this.districtField, this);
		this.resetFocus();

		// On first registration the left label is blanked and the right one reads next, matching
		// the actions below, where action 6 saves instead of minimizing.
		if (this.isNew)
		{
			this.leftLabel = "";
			this.rightLabel = "next";
		}
	}

	public final void updateMenu(final StickerCarousel menu)
	{
	}

	public final void onFieldSelected(final UiItem field)
	{
		// Each text field maps to its own EditForm prompt; the checks are independent ifs, but a
		// field matches at most one branch, and the two choice lists have no branch here.
		if (field == this.firstNameField)
		{
			controller.setCurrentDisplayable(new EditForm("first name:", this.firstNameField,
					this, 3));
		}

		if (field == this.lastNameField)
		{
			controller.setCurrentDisplayable(new EditForm("last name:", this.lastNameField, this,
					3));
		}

		if (field == this.birthDateField)
		{
			controller.setCurrentDisplayable(new EditForm("date of birth:", this.birthDateField,
					this, 10));
		}

		if (field == this.cityField)
		{
			controller.setCurrentDisplayable(new EditForm("city (min. 3 characters):",
					this.cityField, this, 9));
		}

		if (field == this.districtField)
		{
			controller.setCurrentDisplayable(new EditForm("district:", this.districtField, this,
					3));
		}

		if (field == this.emailField)
		{
			controller.setCurrentDisplayable(new EditForm("email:", this.emailField, this,
					3));
		}
	}

	public final void paintBody(final Graphics g)
	{
		// levelBar is optional; when it is present, its level is set before each paint.
		if (this.levelBar != null)
		{
			this.levelBar.setLevel(2);
		}
		paint(g);
	}

	public final void onAction(final int actionType)
	{
		switch (actionType)
		{
			case 6:
			// For a new profile this builds ProfileData from the current field texts and list
			// indexes and saves it with the picked location; for an existing profile it minimizes
			// instead.
			if (this.isNew)
			{
				new ProfileSaveTask(new ProfileData(this.firstNameField
						.getText(), this.lastNameField.getText(),
						this.birthDateField.getText(), this.sexField
								.getSelected(), this.orientationField
								.getSelected(), this.districtField.getText(),
						this.emailField.getText()), this.selectedLocation,
						this.isNew).execute(app);
				break;
			}
			controller.minimize();
			break;

			case 7:
			// Action 7 saves only when editing an existing profile; for a new one it does nothing
			// here apart from handleKey below.
			if (!this.isNew)
			{
				new ProfileSaveTask(new ProfileData(this.firstNameField
						.getText(), this.lastNameField.getText(),
						this.birthDateField.getText(), this.sexField
								.getSelected(), this.orientationField
								.getSelected(), this.districtField.getText(),
						this.emailField.getText()), this.selectedLocation,
						this.isNew).execute(app);
				break;
			}
			break;

		}

		// Runs for every action, after any save or minimize.
		handleKey(actionType);
	}

	public final void onResult(final Object source, final Object location)
	{
		// Results from other sources are ignored; a null location clears selectedLocation but
		// leaves the city text as it was.
		if (source instanceof ScreenManager)
		{
			this.selectedLocation = (Contact) location;
			if (this.selectedLocation != null)
			{
				this.cityField.setValue(this.selectedLocation.toString());
			}
		}
	}

	private ChoiceItem header;
	private TextInputItem firstNameField;
	private TextInputItem lastNameField;
	private TextInputItem emailField;
	private TextInputItem birthDateField;
	private TextList sexField;
	private TextList orientationField;
	private TextInputItem cityField;
	private TextInputItem districtField;

	private Contact selectedLocation;
	private boolean isNew;
}

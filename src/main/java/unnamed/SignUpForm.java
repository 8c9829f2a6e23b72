/*
 * Sign-up screen. onEnter builds the fields, links and checkboxes and adds them in display order.
 * Choosing a text field opens an EditForm for it. Choosing the country field opens a
 * TimeZoneScreen listing every OptionType entry. The terms and privacy rows show text read from
 * bundled resources. Submitting, through action 6 or the sign-up row, runs checkInput and then
 * starts a SignupRequest with the username, password, save flag and phone. onResult fills the
 * country field when a Category result comes back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.CredentialStore;

public final class SignUpForm extends ScreenContainer implements FieldListener, Callback {
    private TextInputItem usernameField;
    private TextInputItem passwordField;
    private TextInputItem countryField;
    private TextInputItem phoneField;
    private ListRow settingsLink;
    private ListRow memberLink;
    private ListRow signUpLink;
    private ChoiceItem infoText;
    private ListRow termsLink;
    private ListRow privacyLink;
    private CheckBoxItem termsCheck;
    private CheckBoxItem saveCheck;
    private ImageItem skylineItem;

    public SignUpForm() {
        super("sign up", "back", "sign up");
        this.hasMenu = false;
    }

    /**
     * Children are built here rather than in the constructor, and each is registered with this
     * form as its listener.
     */
    public final void onEnter() {
        Image skyline = ImageCache.getInstance().getSkylineImage();
        this.skylineItem = new ImageItem(skyline, 3);
        this.usernameField = new TextInputItem("username (min. 4 characters):", "");
        this.passwordField = new TextInputItem("password (min. 6 characters):", "", true);
        this.phoneField = new TextInputItem("mobile phone number:", "");
        // Created with null text, which checkInput treats the same as an empty field.
        this.countryField = new TextInputItem("country / time zone: ", null);
        this.termsLink = new ListRow((byte) 3);
        this.termsLink.title = "show terms and conditions";
        this.privacyLink = new ListRow((byte) 3);
        this.privacyLink.title = "view privacy policy";
        this.termsCheck = new CheckBoxItem("i accept the terms of service and the privacy policy", "/");
        this.termsCheck.setChecked(false);
        this.memberLink = new ListRow((byte) 2);
        this.memberLink.title = "i'm already a member";
        this.memberLink.icon = ImageCache.getInstance().getSymbol((byte) 14);
        this.settingsLink = new ListRow((byte) 2);
        this.settingsLink.title = "settings";
        this.settingsLink.icon = ImageCache.getInstance().getSymbol((byte) 0);
        this.saveCheck = new CheckBoxItem("save password", "1");
        this.signUpLink = new ListRow((byte) 2);
        this.signUpLink.title = "sign up";
        this.signUpLink.icon = ImageCache.getInstance().getSymbol((byte) 15);
        this.infoText = new ChoiceItem("\nmeetly will now create a new profile for you. please fill in all fields.", false, true);
        this.infoText.setStyle(5, 10);
        this.addChild(this.infoText, this);
        this.addChild(this.skylineItem, this);
        this.addChild(this.usernameField, this);
        this.addChild(this.passwordField, this);
        this.addChild(this.phoneField, this);
        this.addChild(this.countryField, this);
        this.addChild(this.termsLink, this);
        this.addChild(this.privacyLink, this);
        this.addChild(this.termsCheck, this);
        this.addChild(this.saveCheck, this);
        this.addChild(this.signUpLink, this);
        this.addChild(this.settingsLink, this);
        this.addChild(this.memberLink, this);
        this.resetFocus();
    }

    public final void onAction(int action) {
        switch (action) {
            // Action 6 submits and action 7 opens dialog 8. handleKey runs after the switch for
            // every action, these two included.
            case 6: {
                if (this.checkInput()) {
                    new SignupRequest(this.usernameField.getText(), this.passwordField.getText(), this.saveCheck.isChecked(), this.phoneField.getText()).start(this.app);
                }
                break;
            }
            case 7: {
                this.controller.showDialog(8, null);
                break;
            }
        }
        this.handleKey(action);
    }

    public final void onFieldSelected(UiItem item) {
        if (item == this.usernameField) {
            // Each field is edited on its own EditForm, which gets the field and this form along
            // with a per-field int: 3, 7 or 2.
            this.controller.setCurrentDisplayable(new EditForm("username (min. 4 characters):", this.usernameField, this, 3));
        }
        if (item == this.passwordField) {
            this.controller.setCurrentDisplayable(new EditForm("password (min. 6 characters):", this.passwordField, this, 7));
        }
        if (item == this.phoneField) {
            this.controller.setCurrentDisplayable(new EditForm("mobile phone number:", this.phoneField, this, 2));
        }
        if (item == this.countryField) {
            // Keys are consecutive numbers as strings, stored in order in v and as map keys for
            // the option items. For example, the third option is keyed "2".
            Vector v = new Vector();
            ParamMap map = new ParamMap();
            ItemEnumeration options = OptionType.enumerateAll();
            int counter = 0;
            while (options.hasNextItem()) {
                v.addElement(String.valueOf(counter));
                map.put(String.valueOf(counter++), options.nextItem());
            }
            TimeZoneScreen screen = new TimeZoneScreen();
            screen.showChoices(v, map);
            this.controller.navigate(screen);
        }
        // The terms and privacy rows are in an if/else chain. The member, settings and sign-up
        // checks run only for other items.
        if (item == this.termsLink) {
            this.controller.setCurrentDisplayable(new TextInfoForm("terms of service", TextUtil.readResourceText("/tos"), this));
        } else if (item == this.privacyLink) {
            this.controller.setCurrentDisplayable(new TextInfoForm("privacy policy", TextUtil.readResourceText("/privacy"), this));
        } else {
            if (item == this.memberLink) {
                this.controller.showLogin();
            }
            if (item == this.settingsLink) {
                this.controller.showScreenByCode(13);
            }
            // The sign-up row submits the same way as action 6. The request starts only after
            // checkInput passes.
            if (item == this.signUpLink && this.checkInput()) {
                new SignupRequest(this.usernameField.getText(), this.passwordField.getText(), this.saveCheck.isChecked(), this.phoneField.getText()).start(this.app);
            }
        }
    }

    public final void onResult(Object src, Object data) {
        if (data != null && data instanceof Category) {
            // The text shown is built from the CredentialStore instance, not from the data object
            // that came back.
            this.countryField.setValue(TextUtil.describeZone(CredentialStore.getInstance()));
        }
    }

    /**
     * Fields are checked in order: username, password, phone, country. The first one that is null
     * or only whitespace shows the generic message. The terms checkbox is checked last, with its
     * own message.
     */
    private boolean checkInput() {
        if (this.usernameField.getText() != null && !this.usernameField.getText().trim().equals("")) {
            if (this.passwordField.getText() != null && !this.passwordField.getText().trim().equals("")) {
                if (this.phoneField.getText() != null && !this.phoneField.getText().trim().equals("")) {
                    if (this.countryField.getText() != null && !this.countryField.getText().trim().equals("")) {
                        if (!this.termsCheck.isChecked()) {
                            this.controller.showMessage("error: you must accept the terms and conditions");
                            return false;
                        }
                        return true;
                    } else {
                        this.controller.showMessage("error: please fill in all fields");
                        return false;
                    }
                } else {
                    this.controller.showMessage("error: please fill in all fields");
                    return false;
                }
            } else {
                this.controller.showMessage("error: please fill in all fields");
                return false;
            }
        } else {
            this.controller.showMessage("error: please fill in all fields");
            return false;
        }
    }

    public final void paintBody(Graphics g) {
        // The level bar, when present, is set to 1 before each paint.
        if (this.levelBar != null) {
            this.levelBar.setLevel(1);
        }
        this.paint(g);
    }

    public final void updateMenu(StickerCarousel menu) {
    }
}

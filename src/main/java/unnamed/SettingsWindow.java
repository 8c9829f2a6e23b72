/*
 * Settings screen whose controls are built and prefilled from the shared credential store in the
 * constructor. onEnter selects the current connection type and may append a plug-in row.
 * onFieldSelected opens sub-screens for the region, the plug-in and the two service rows. Key 7
 * writes the visuals and discovery values, starts the save tasks and switches tab. A region picker
 * reports back through onResult, which refreshes the country label, and static accessors expose
 * the private controls to package code given a window instance.
 */
package unnamed;

import com.game.CredentialStore;

/**
 * Settings screen with items for discovery, signals, type of signal, signal
 * volume, other services (Twitter, A1-over-IP), bandwidth usage, connection
 * type, visuals, country / time zone and, where supported, the aka-aki plug-in.
*/
public final class SettingsWindow extends ScreenContainer
    implements FieldListener, Callback {
    private ListRow countryItem;
    private ListRow pluginItem;
    private ListRow twitterItem;
    private ListRow a1Item;
    private CheckBoxItem friendsNearbyItem;
    private CheckBoxItem membersNearbyItem;
    private CheckBoxItem newMessagesItem;
    private CheckBoxItem soundItem;
    private CheckBoxItem vibrationItem;
    private TextList volumeChoice;
    private CheckBoxItem wipeEffectItem;
    private TextList bandwidthChoice;
    private TextList connectionChoice;
    private TextList discoverChoice;
    /**
     * Discovery value read at construction; onAction compares against it so that "vs" is written
     * only when the choice changed.
     */
    private int discoverMode;
    /**
     * Kept from the constructor, so that the constructor, onAction and the static accessor all use
     * one store reference.
     */
    private CredentialStore settings;

    public SettingsWindow() {
        super("settings", "ok", "minimize");
        hasMenu = false;
        settings = CredentialStore.getInstance();

        // 3rd party services
        twitterItem = new ListRow((byte) 2);
        twitterItem.setTitle("other services", false);
        twitterItem.title = "twitter settings...";
        twitterItem.icon = ImageCache.getInstance().getExtService((byte) 0);
        twitterItem.backgroundColor = 15132390;
        a1Item = new ListRow((byte) 2);
        a1Item.title = "A1-over-IP settings...";
        a1Item.icon = ImageCache.getInstance().getExtService((byte) 1);
        a1Item.backgroundColor = 16777215;

        // connection type
        connectionChoice = new TextList(3);
        connectionChoice.setTitle("connection type", false);
        connectionChoice.setLabel(0, "automatic");
        connectionChoice.setLabel(1, "socket");
        // Label indexes 0 to 2 match the selection that onEnter makes from the network manager's
        // connection type.
        connectionChoice.setLabel(2, "http (if socket fails)");

        // signal types
        friendsNearbyItem = new CheckBoxItem("when friends are nearby ",
                settings.get("notifyFriendsClose"));
        friendsNearbyItem.setTitle("signal", false);
        membersNearbyItem = new CheckBoxItem("when other members are nearby",
                settings.get("notifyMembersClose"));
        membersNearbyItem.backgroundColor = 15132390;
        newMessagesItem = new CheckBoxItem("on new messages",
                settings.get("notifyNewMessages"));
        soundItem = new CheckBoxItem("sound", settings.get("notifyAudio"));
        soundItem.setTitle("type of signal", false);
        soundItem.backgroundColor = 15132390;
        vibrationItem = new CheckBoxItem("vibration", settings.get("notifyVibra"));

        bandwidthChoice = new TextList(2);
        bandwidthChoice.setLabel(0, "normal");
        bandwidthChoice.setLabel(1, "low (no photos and stickers)");
        bandwidthChoice.setTitle("bandwidth usage", false);
        // Only the exact string "1" selects low bandwidth; any other stored string selects normal.
        if (settings.get("data").equals("1")) {
            // low bandwidth
            bandwidthChoice.setSelected(1);
        } else {
            // normal bandwidth
            bandwidthChoice.setSelected(0);
        }

        volumeChoice = new TextList(2);
        volumeChoice.setLabel(0, "normal");
        volumeChoice.setLabel(1, "high");
        volumeChoice.setTitle("signal volume", false);
        // Same rule as bandwidth: "1" selects high, and anything else selects normal.
        if (settings.get("vol").equals("1")) {
            // high volume
            volumeChoice.setSelected(1);
        } else {
            // normal volume
            volumeChoice.setSelected(0);
        }

        wipeEffectItem = new CheckBoxItem("wipe effect",
                settings.get("notifyStickerClose"));
        wipeEffectItem.setTitle("visuals", false);

        discoverChoice = new TextList(3);
        discoverChoice.setTitle("who can discover me?", false);
        discoverChoice.setLabel(0, "all aka-aki members");
        discoverChoice.setLabel(1, "only my friends");
        discoverChoice.setLabel(2, "no one (invisible)");

        // A missing or non-numeric value makes parseInt throw, and the catch then treats the
        // setting as 2.
        try {
            // parse discovery setting
            discoverMode = Integer.parseInt(settings.get("vs"));
        } catch (Exception ignored) {
            // assume public discovery
            discoverMode = 2;
        }
        // Stored values map to list indexes in reverse: 2 selects index 0, 1 selects index 1, and
        // anything else, including 0 or out-of-range numbers, selects index 2.
        switch (discoverMode) {
            case 2:
                // public discovery
                discoverChoice.setSelected(0);
                break;
            case 1:
                // friends-only discovery
                discoverChoice.setSelected(1);
                break;
            default:
                // invisible
                discoverChoice.setSelected(2);
                break;
        }

        // Children are added in this order; the country row follows once its label is built, and
        // the optional plug-in row is appended later in onEnter.
        addChild(discoverChoice, this);
        addChild(friendsNearbyItem, this);
        addChild(membersNearbyItem, this);
        addChild(newMessagesItem, this);
        addChild(soundItem, this);
        addChild(vibrationItem, this);
        addChild(volumeChoice, this);
        addChild(twitterItem, this);
        addChild(a1Item, this);
        addChild(bandwidthChoice, this);
        addChild(connectionChoice, this);
        addChild(wipeEffectItem, this);

        countryItem = new ListRow((byte) 0);
        countryItem.setTitle("country / time zone", false);
        // The same label is recomputed from the store in onResult after the region picker returns.
        countryItem.title = TextUtil.describeZone(settings);
        countryItem.backgroundColor = 15132390;
        addChild(countryItem, this);

        resetFocus();
    }

    /**
     * Handle left/right action keys.
     */
    public void onAction(int key) {
        // Key 6 only minimizes; key 7 writes to the store and starts the save tasks.
        switch (key) {
            case 6:
                // leave settings
                controller.minimize();
                break;

            case 7:
                // save changes
                settings.put("notifyStickerClose",
                        wipeEffectItem.getStoredValue());
                // convert selection to discovery mode
                int newMode;
                // Inverse of the constructor's mapping: index 0 stores 2, index 1 stores 1, and
                // index 2 or any other value stores 0. For example, choosing "only my friends"
                // when 2 was stored writes "vs" = 1.
                switch (discoverChoice.getSelected()) {
                    default:
                        // invisible
                        newMode = 0;
                        break;
                    case 0:
                        // public discovery
                        newMode = 2;
                        break;
                    case 1:
                        // friends-only discovery
                        newMode = 1;
                        break;
                }
                // Compared with the value read when the screen was built, so an unchanged choice
                // leaves "vs" untouched.
                if (discoverMode != newMode) {
                    settings.put("vs", String.valueOf(newMode));
                }

                // apply and save settings
                new SettingsSaver().start(app);
                // Both store writes above are done before the save task starts and before the
                // notification saver is launched after this tab switch.
                controller.showTab(1);
                // save notification settings in background
                new NotifySettingsSaver(this, "SettingsWindow.notifyKeyEvent()")
                        .start();
                break;

        }
        // Both soft keys still reach the container after the screen's handling.
        handleKey(key);
    }

    public void onFieldSelected(UiItem item) {
        // region picker
        if (item == countryItem) {
            // The window is passed to the picker twice; onResult recognizes the reply by checking
            // for a RegionPicker target.
            controller.setCurrentDisplayable(new RegionPicker(this, this));
        }
        // plug-in installation
        if (item == pluginItem) {
            // pluginItem stays null unless onEnter created it, so this branch can match only after
            // that.
            controller.showDialog(118, null);
        }
        if (item == twitterItem) {
            controller.navigate(new TwitterSettingsScreen());
        }
        // A1 over IP configuration
        if (item == a1Item) {
            controller.navigate(new A1SettingsForm());
        }
    }

    public void onResult(Object target, Object payload) {
        // result of region picker update country label
        if (target != null && target instanceof RegionPicker) {
            countryItem.title = TextUtil.describeZone(CredentialStore.getInstance());
        }
    }

    public void updateMenu(StickerCarousel menu) {

    }

    /**
     * upon entering this screen: select the current connection mode
     * and, where supported, add the aka-aki plug-in item.
     */
    public void onEnter() {
        // Types -1 and 0 both select automatic; any other value leaves the current selection
        // unchanged.
        switch (app.networkManager.getConnectionType()) {
            case -1:
            case 0:
                // automatic
                connectionChoice.setSelected(0);
                break;

            case 2:
                // http
                connectionChoice.setSelected(2);
                break;

            case 1:
                // socket
                connectionChoice.setSelected(1);
                break;

        }
        // The plug-in row is appended after every child the constructor added, so it becomes the
        // last row.
        if (RuntimeInfo.isPrivateMidlet()) {
            pluginItem = new ListRow((byte) 2);
            pluginItem.icon = ImageCache.getInstance().getSymbol((byte) 0);
            pluginItem.setTitle("aka-aki plug-in", false);
            // The row text depends on whether "hai" equals "1" in the app preferences.
            if (app.prefs.get("hai").equals("1")) {
                pluginItem.title = "update the aka-aki plug-in";
            } else {
                pluginItem.title = "install aka-aki plug-in";
            }
            addChild(pluginItem, this);
        }
    }

    /**
     * These package-level accessors hand out the live store and control objects, not copies, so
     * changes made through them affect this window.
     */
    static CredentialStore getSettings(SettingsWindow host) {
        return host.settings;
    }

    static CheckBoxItem getFriendsItem(SettingsWindow host) {
        return host.friendsNearbyItem;
    }

    static CheckBoxItem getMembersItem(SettingsWindow host) {
        return host.membersNearbyItem;
    }

    static CheckBoxItem getMessagesItem(SettingsWindow host) {
        return host.newMessagesItem;
    }

    static CheckBoxItem getSoundItem(SettingsWindow host) {
        return host.soundItem;
    }

    static CheckBoxItem getVibrationItem(SettingsWindow host) {
        return host.vibrationItem;
    }

    static TextList getBandwidthChoice(SettingsWindow host) {
        return host.bandwidthChoice;
    }

    static TextList getVolumeChoice(SettingsWindow host) {
        return host.volumeChoice;
    }

    static TextList getConnectionChoice(SettingsWindow host) {
        return host.connectionChoice;
    }
}

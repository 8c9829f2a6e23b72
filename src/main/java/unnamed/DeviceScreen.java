/*
 * Shows one device entry as a single choice item and offers a three-entry menu of actions on that
 * device. Each entry starts a request keyed by the device's address. Command 6 minimizes the app
 * and command 7 goes back to the parent screen. Every command, handled or not, is then passed on
 * to handleKey.
 */
package unnamed;

public final class DeviceScreen extends ScreenContainer implements FieldListener{

	private UserData device;

	public DeviceScreen(UserData device, String text) {
		super("[device]", "back", "minimize");
		menuIndex = 1;
		this.device = device;
		ChoiceItem item = new ChoiceItem(text, true, false);
		addChild(item, this);
	}

	@Override
    public final void onAction(final int command) {
        switch (command) {
            case 6:
                controller.minimize();
                break;

            case 7:
                controller.showParent(this);
                break;
        }

        handleKey(command);
    }
   
    @Override
    public final void updateMenu(StickerCarousel menu) {
    	menu.setCount(3);
    	
    	menu.setItem(0, "show encounters", (byte) 35);
    	menu.setItem(1, "show stickers", (byte) 27);
    	menu.setItem(2, "stick sticker on...", (byte) 8);
	}

	@Override
	public final void onFieldSelected(UiItem item) {
		// The menu index picks the action; the order must match the entries set in updateMenu, and
		// indexes 1 and 2 differ only in the StickerLoader mode passed.
		switch(controller.getMenuSelection()){
		case 0:
			new FriendListRequest(this.device.address, 1).execute(app);
			break;
		case 1:
			new StickerLoader(device.address, 3).run(app);
			break;
		case 2:
			new StickerLoader(device.address, 1).run(app);
			break;
		}
	}

}

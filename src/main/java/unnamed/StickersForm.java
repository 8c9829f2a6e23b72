/*
 * Sticker hub screen with rows to create a sticker, view one's own stickers and browse popular
 * ones. The create row appears only when the device supports file access or video capture. Each
 * row starts its own loader or form when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StickersForm extends ScreenContainer implements FieldListener {
	private ListRow createItem;

	private ListRow myStickersItem;

	private ListRow popularItem;

	public StickersForm() {
		super("stickers", "back", "minimize");
		// Must run before the support checks below.
		PhotoSourceScreen.detectCapabilities();
		this.hasMenu = true;

		ImageCache images = ImageCache.getInstance();
		this.createItem = new ListRow((byte) 1, "create new sticker", null, images
				.getSymbol((byte) 17));
		this.createItem.backgroundColor = 15132390;
		this.myStickersItem = new ListRow((byte) 1, "my stickers", "0 sticker", images
				.getSymbol((byte) 7));
		this.myStickersItem.backgroundColor = 16777215;
		this.popularItem = new ListRow((byte) 1, "popular stickers",
				"the latest, the most popular", ImageCache
						.getInstance().getSymbol((byte) 7));
		this.popularItem.backgroundColor = 15132390;
		if (PhotoSourceScreen.isFileConnectionSupported() ||
PhotoSourceScreen.isVideoCaptureSupported()) {
			addChild(this.createItem, this);
		}
		addChild(this.myStickersItem, this);
		addChild(this.popularItem, this);
		resetFocus();
		this.showsAdBanner = true;
		this.adKey = "2130";
	}

	public final void onAction(int type) {
		switch (type) {
		case 7:
			this.controller.showParent(this);
			break;

		case 6:
			this.controller.minimize();
			break;
		}
		handleKey(type);
	}

	public final void updateMenu(StickerCarousel menu) {
		menu.setCount(0);
	}

	public final void onFieldSelected(UiItem itemView) {
		if (itemView == this.createItem) {
			CreateStickerForm form = new CreateStickerForm();
			// There is no return here, but the following checks cannot match createItem.
			form.onEnter();
		}
		if (itemView == this.myStickersItem) {
			StickerLoader action = new StickerLoader(this.app.state.ownName,
					2);
			action.run(this.app);
			return;
		}
		if (itemView == this.popularItem) {
			PopularStickersLoader action = new PopularStickersLoader(false);
			action.start(this.app);
			return;
		}
	}

	public final void paintBody(Graphics g) {
		// Set on every paint, so the row shows the current stickerCount in place of the initial "0
		// sticker".
		this.myStickersItem.subtitle = new StringBuffer().append(
				this.app.state.stickerCount).append(" stickers")
				.toString();
		paint(g);
	}
}

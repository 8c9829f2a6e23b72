package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StickersForm extends Screen2 implements Listener {
	private Tab createItem;

	private Tab myStickersItem;

	private Tab popularItem;

	public StickersForm() {
		super("stickers", "back", "minimize");
		PhotoSourceScreen.findFirstSelectable();
		this.enabled = true;

		ImageCache images = ImageCache.getInstance();
		this.createItem = new Tab((byte) 1, "create new sticker", null, images
				.getSymbol((byte) 17));
		this.createItem.bgColor = 15132390;
		this.myStickersItem = new Tab((byte) 1, "my stickers", "0 sticker", images
				.getSymbol((byte) 7));
		this.myStickersItem.bgColor = 16777215;
		this.popularItem = new Tab((byte) 1, "popular stickers",
				"the latest, the most popular", ImageCache
						.getInstance().getSymbol((byte) 7));
		this.popularItem.bgColor = 15132390;
		if (PhotoSourceScreen.navigateForward() ||
PhotoSourceScreen.navigateBack()) {
			addChild(this.createItem, this);
		}
		addChild(this.myStickersItem, this);
		addChild(this.popularItem, this);
		resetFocus();
		this.pendingSelect = true;
		this.key = "2130";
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

	public final void onEvent(Menu menu) {
		menu.setCount(0);
	}

	public final void onFieldSelected(KeyEvent itemView) {
		if (itemView == this.createItem) {
			CreateStickerForm form = new CreateStickerForm();
			form.onEnter();
		}
		if (itemView == this.myStickersItem) {
			StickerLoader action = new StickerLoader(this.app.state.username,
					2);
			action.start(this.app);
			return;
		}
		if (itemView == this.popularItem) {
			PopularStickersLoader action = new PopularStickersLoader(false);
			action.start(this.app);
			return;
		}
	}

	public final void paintBody(Graphics g) {
		this.myStickersItem.subtitle = new StringBuffer().append(
				this.app.state.stickerCount).append(" stickers")
				.toString();
		paint(g);
	}
}

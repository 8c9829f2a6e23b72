/*
 * Builds the signed-in user's own profile menu from shared app state. A header shows the name,
 * tagline and visit and encounter counts, followed by rows for photo, editing, comments, visitors
 * and friends. Selecting a row starts the matching loader task or screen. The photo flow picks its
 * source from what the device supports and reports back through onResult, which uploads a returned
 * image or just comes back here. The title and the friends row's online count are recomputed on
 * every paint, so they follow state changes without an explicit refresh.
 */
package unnamed;

import com.game.AppController;

import javax.microedition.lcdui.Graphics;

public final class ProfileScreen extends ScreenContainer implements FieldListener, Callback {

	private AdBannerItem profileHeader;

	private ListRow photoItem;

	private ListRow editItem;

	private ListRow commentsItem;

	private ListRow visitorsItem;

	private ListRow friendsItem;
	
  public ProfileScreen() {
    super("", "back", "minimize");
    hasMenu = false;
    hasSubtitleBar = true;
    final ImageCache images = ImageCache.getInstance();
		final String userName = AppController.getInstance().state.ownName;
		final String credits = AppController.getInstance().state.tagline;
		final String friends = String
				.valueOf(AppController.getInstance().state.encounterCount);
		final String visitors = String
				.valueOf(AppController.getInstance().state.visitCount);
		this.profileHeader = new AdBannerItem(userName, credits, visitors,
				friends, AppController.getInstance());
		// Row backgrounds alternate white and light grey down the list.
		this.photoItem = new ListRow((byte) 2);
		this.photoItem.title = "change profile photo...";
		this.photoItem.icon = ImageCache.getInstance().getSymbol((byte) 0);
		this.photoItem.backgroundColor = 0xffffff;
		this.editItem = new ListRow((byte) 2);
		this.editItem.title = "edit your profile...";
		this.editItem.icon = images.getSymbol((byte) 14);
		this.editItem.backgroundColor = 0xe6e6e6;
		// Clears the row's title band, so getHeightFor and paintItem add no space above it.
		this.editItem.setTitle("", false);
		this.commentsItem = new ListRow((byte) 2, "view profile comments", null,
				images.getIcon((byte) 29));
		this.commentsItem.backgroundColor = 0xffffff;
		this.visitorsItem = new ListRow((byte) 2, "view profile visitors", null,
				images.getIcon((byte) 39));
		this.visitorsItem.backgroundColor = 0xe6e6e6;
		// Starts at "0 online"; paintBody overwrites it with the live count.
		this.friendsItem = new ListRow((byte) 1, "my friends", "0 online",
				images.getSymbol((byte) 4));
		this.friendsItem.backgroundColor = 0xffffff;
		addChild(this.profileHeader, this);
		// The photo row is added only when at least one image source exists, the same two checks
		// onFieldSelected uses to choose a source.
		if (PhotoSourceScreen.isFileConnectionSupported()
				|| PhotoSourceScreen.isVideoCaptureSupported()) {
			addChild(this.photoItem, this);
		}
		addChild(this.editItem, this);
		addChild(this.commentsItem, this);
		addChild(this.visitorsItem, this);
		addChild(this.friendsItem, this);
		resetFocus();
  }

  public final void reloadHeader() {
    this.profileHeader.reset();
  }
  
  public final void onFieldSelected(final UiItem field) {
    if(field == this.visitorsItem) {
      new VisitorsLoader(this.app.state.ownName).start(this.app);
    } else if(field == this.commentsItem) {
      new ProfileLoadTask(this.app.state.ownName).execute(this.app);
    } else if(field == this.editItem) {
      new ProfileDataLoader(false).execute(this.app);
    } else if(field == this.photoItem) {
      boolean videoCaptureSupported = PhotoSourceScreen.isVideoCaptureSupported();
      boolean fileConnSupported = PhotoSourceScreen.isFileConnectionSupported();
      // With both sources the user chooses; camera only opens the viewfinder directly; files only
      // starts the picture loader; neither shows an error message.
      if(videoCaptureSupported && fileConnSupported) {
        final PhotoSourceScreen sourceScreen = new PhotoSourceScreen("change profile photo", "the picture should show a full sized picture of your face so that people can recognise you on their mobile phone display.\n ", this);
        controller.navigate(sourceScreen);
      }
      else if(videoCaptureSupported) {
        controller.pushScreen(new CameraViewfinder(this), false);
      }
      else if(fileConnSupported) {
        new PictureLoader(this).start();
      }
      else this.app.navigator.showMessage("API support error");
    }else  if(field == this.friendsItem){
      controller.showTab(5);
    }
  }

  public final void onResult(final Object info, final Object data) {
    // A null info brings the user back to this screen; a CachedImage is uploaded, and any other
    // type is ignored.
    if(info == null) {
      this.app.navigator.navigate(this);
      return;
    }
    if((info instanceof CachedImage)) {
      final CachedImage scaledImage = (CachedImage) info;
      new ProfilePicUploader(scaledImage, this).start(this.app);
    }
  }

  public final void updateMenu(final StickerCarousel menu) {
  }
  
  public final void onEnter() {
    this.title = TextUtil.format("my profile (%s)", app.state.ownName);
  }

  public final void paintBody(final Graphics g) {
    this.title = TextUtil.format("my profile (%s)", this.app.state.ownName);
    // Recomputed on every paint from the size of the contacts' online list.
    this.friendsItem.subtitle = String.valueOf(this.app.state.contacts.onlineList.size())+" online";
    paint(g);
  }
  public final void onAction(final int code) {
    switch(code)
    {
      case 6:
        controller.minimize();
        break;
      case 7:
        controller.showParent(this);
        break;
    }
    handleKey(code);
  }

}

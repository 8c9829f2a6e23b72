/*
 * Help menu screen with three rows, each opening its own screen. The rows are built once in the
 * constructor and attached in onEnter with this screen as their listener, so a selection comes
 * back through onFieldSelected, which matches the item by identity. Soft keys go to the
 * container's handleKey first and then either minimize or return to the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Displays information about aka-aki.
 */

public final class HelpScreen extends ScreenContainer implements FieldListener {
    private ListRow helpItem;
    private ListRow aboutItem;
    private ListRow systemInfoItem;
    private ImageCache imageLoader;

    public HelpScreen() {
        super("help and about aka-aki", "back", "minimize");
        hasSubtitleBar = false;
        hasMenu = false;
        imageLoader = ImageCache.getInstance();
        background = imageLoader.getSkylineImage();
        helpItem = new ListRow((byte) 2, "help", imageLoader
                .getIcon((byte) 38));
        // Consecutive rows alternate between two background colors, giving a striped list.
        helpItem.backgroundColor = 15132390;
        aboutItem = new ListRow((byte) 2, "about aka-aki", imageLoader
                .getSymbol((byte) 5));
        aboutItem.backgroundColor = 16777215;
        systemInfoItem = new ListRow((byte) 2, "system information", imageLoader
                .getSymbol((byte) 0));
        systemInfoItem.backgroundColor = 15132390;

    }

    /**
     * Once the screen has become visible, add help and about item.
     */
    public void onEnter() {
        // initialize and add help menu items
        addChild(helpItem, this);
        addChild(aboutItem, this);
        addChild(systemInfoItem, this);
        // Runs after the rows are added, so there are children to put focus on.
        resetFocus();
    }

    public void paintBody(Graphics g) {
        paint(g);
    }

    public void onAction(int key) {
        // The key reaches the container before the screen-level actions for keys 6 and 7 run.
        handleKey(key);
        switch (key) {
            case 6:
                // leave help
                controller.minimize();
                return;

            case 7:
                // minimize
                controller.showParent(this);
                break;
        }
    }

    public void onFieldSelected(UiItem item) {
        // if help was selected
        if (item == helpItem) {
            // Each selection builds a new screen instance rather than reusing an earlier one.
            controller.navigate(new HelpTextScreen());
        }
        // if about-aka-aki was selected
        if (item == aboutItem) {
            controller.navigate(new AboutScreen());
        }
        // if Info was selected
        if (item == systemInfoItem) {
            controller.navigate(new SystemInfoScreen());
        }
    }

    public void updateMenu(StickerCarousel menu) {
    }
}

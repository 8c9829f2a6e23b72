package unnamed;

/**
 * general purpose screen that shows a textlist and passes it to the
 * listener when ok is pressed
 */
public final class ChoiceScreen extends ScreenContainer implements FieldListener {
    
    private TextList list;
    private FieldListener listener;
    
    /**
     * creates a new choicescreen
     * 
     * @param title  the screen-title (for tab)
     * @param list  the textlist container to display
     */
    public ChoiceScreen(String title, TextList list, FieldListener listener) {
        super(title, "back", "ok");
        
        super.hasMenu = false;
        super.hasSubtitleBar = true;
        
        this.list = list;
        this.listener = listener;
        
        this.addChild(this.list, this);
        this.resetFocus();
    }
    
    public final void updateMenu(StickerCarousel sticker) {
    }

    public final void onFieldSelected(UiItem item) {
    }

    /**
     * uses soft-keys for close-command
     */
    public final void onAction(int id) {
        // Id 6 (ok) returns to the parent before handing over the list; id 7 (back) only returns.
        // Either way the key then goes on to the base handler.
        switch (id) {
        case 6:
            this.controller.showParent(this);
            // The listener gets the whole list, not a chosen value, and must read the selection
            // from it.
            this.listener.onFieldSelected(this.list);
            break;
        case 7:
            this.controller.showParent(this);
            break;
        }
        
        super.handleKey(id);
    }

}

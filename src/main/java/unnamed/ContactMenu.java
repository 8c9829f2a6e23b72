/*
 * Offers a context menu for one entry of a contacts list: sticker, profile, message and befriend
 * or unfriend actions on the user selected in updateList. The per-user data comes from the updates
 * map, keyed by the list's current value, so both public fields must be set before the menu is
 * built or an item is chosen. When the ad banner has focus, the menu is replaced by a single
 * "view" item.
 */
package unnamed;

public final class ContactMenu extends ScreenContainer implements FieldListener {

    /**
     * Its current value is the key used to look up the selected user in updates.
     */
    public StickerList updateList;
    /**
     * Maps each list key to a map holding at least the nickname "u" and the friend flag "f".
     */
    public ParamMap updates;

    public ContactMenu(String title) {
        super(title,"back","minimize");
        showsAdBanner=true;
    }

    public final void onAction(int key){

        switch(key){

            default:
                break;

            case 6:
                controller.minimize();
                break;

            case 7:
                controller.showParent(this);
                break;

        }

        handleKey(key);
    }

    public final void updateMenu(StickerCarousel menu){

        // With the banner focused, the menu shows "view" if a banner exists and is otherwise left
        // empty.
        if(controller.canvas.isAdBannerFocused()){
            if(controller.canvas.hasAdBanner()){
                menu.setItem(0,"view",(byte)0);
                menu.setCount(1);
                menu.scrollTo(0);
                return;
            }
            menu.setCount(0);
            return;
        }

        ParamMap user=updates.getMap((String)updateList.getValue());
        String nickname=user.getString("u");

        // Without a nickname the menu is left as it was, and no user actions are offered.
        if(nickname==null) return;

        menu.setItem(0,TextUtil.format("stick a sticker on %s",nickname),(byte)8);
        menu.setItem(1,"profile of ".concat(nickname),(byte)7);
        menu.setItem(2,TextUtil.format("send message to %s",nickname),(byte)5);
        // The friend flag "f" decides whether item 3 removes the friend or offers to befriend.
        if(user.getInt("f")==1){
            menu.setItem(3,TextUtil.format("remove friend?",nickname),(byte)23);
        }else{
            menu.setItem(3,TextUtil.format(" befriend with %s",nickname),(byte)9);
        }
        menu.setCount(4);
    }

    public final void onFieldSelected(UiItem option){

        ParamMap user=updates.getMap((String)updateList.getValue());
        String nickname=user.getString("u");

        // The selected index follows the item order built in updateMenu: 0 sticker, 1 profile, 2
        // message, 3 friend toggle.
        switch(controller.getMenuSelection()){

            case 0:
                new StickerLoader(nickname,0).run(app);
                break;

            case 1:
                new ProfileLoader(nickname).start(app);
                break;

            case 2:
                controller.showComposer(nickname,this,null,0);
                break;

            case 3:
                // The local "f" flag is flipped as soon as the dialog or composer opens, so the
                // next menu shows the opposite action without a reload.
                if(user.getInt("f")==1){

                    controller.showDialog(3,nickname);
                    updates.getMap(updateList.getValue()).remove("f");
                    updates.getMap(updateList.getValue()).put("f","0");

                }else{
                    controller.showComposer(nickname,this,null,4);
                    updates.getMap(updateList.getValue()).remove("f");
                    updates.getMap(updateList.getValue()).put("f","1");
                }
        }
    }
}

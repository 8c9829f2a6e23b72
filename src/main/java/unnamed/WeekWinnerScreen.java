/*
 * Builds a ranking list from the getAOW reply and opens the profile of the selected entry. The
 * EncounterListPanel holds the place keys together with the ranking map. updateMenu and
 * onFieldSelected both read its current value as a ParamMap and take its "u" string as the user
 * name.
 */
package unnamed;

import java.util.Vector;

/**
 * shows the aki of the week ranking
 */
public final class WeekWinnerScreen
extends ScreenContainer
implements FieldListener {

    private EncounterListPanel rankingList;

    /**
     * creates the screen from the getAOW reply: "r" maps the places
     * "1", "2", ... to {"u": user, "c": encounters, "p": rank}
     */
    public WeekWinnerScreen(ParamMap data) {
        super("aki of the week", "back", "minimize");

        ParamMap ranking = data.getMap("r");
        if (ranking == null) {
            ranking = new ParamMap();
        }

        Vector keys = new Vector();
        // Only places numbered 1 to size() are kept. With places "1", "2" and "4" the size is 3,
        // so "1" and "2" show and "4" is dropped.
        for (int i = 1; i <= ranking.size(); i++) {
            if (ranking.getMap(String.valueOf(i)) != null) {
                keys.addElement(String.valueOf(i));
            }
        }

        this.rankingList = new EncounterListPanel(this, 2);
        this.rankingList.setItems(keys, ranking);
        this.addChild(this.rankingList, this);
        this.resetFocus();
    }

    public final void onAction(int keyCode) {
        switch (keyCode) {
            case 6:
                controller.minimize();
                break;
            case 7:
                controller.showParent(this);
                break;
        }
        // Runs for every key, including the two handled above.
        handleKey(keyCode);
    }

    public final void updateMenu(StickerCarousel menu) {
        ParamMap entry = (ParamMap) this.rankingList.getValue();
        if (entry != null) {
            menu.setItem(0, "profile of ".concat(entry.getString("u")), (byte) 7);
            menu.setCount(1);
        } else {
            // With nothing selected, the menu gets no entries.
            menu.setCount(0);
        }
    }

    public final void onFieldSelected(UiItem item) {
        ParamMap entry = (ParamMap) this.rankingList.getValue();
        if (entry != null) {
            new ProfileLoader(entry.getString("u")).start(app);
        }
    }
}

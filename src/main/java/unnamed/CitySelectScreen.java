package unnamed;

import java.util.Vector;

/**
 * Lets the user pick a city from a list.
 **/
public final class CitySelectScreen extends ScreenContainer implements FieldListener {

    /** The current list of cities to display. */
    private RowListView cityList;

    /** Creates a new <tt>CitySelectScreen</tt>. */
    public CitySelectScreen() {
        super("which city exactly?", "back", "next");
        this.hasMenu = false;
    }

    /**
     * Key 6 confirms the highlighted city and key 7 returns to the parent. Every key is also
     * passed on to handleKey.
     */
    public final void onAction(int key) {
        switch (key) {
            case 6:
                this.cityList.getValue();
                selectCity();
                break;
            case 7:
                controller.showParent( this );
                break;
        }
        handleKey(key);
    }

    /**
     * Fills the city list.
     *
     * @param keys items to show
     * @param cities content to render
     **/
    public final void showCities(Vector keys, ParamMap cities) {
        // Must run before key 6 or a field selection, because selectCity reads cityList.
        cityList = new RowListView(this, "city list");
        cityList.setItems(keys, cities);
        addChild(cityList, this);
    }

    // unused
    public final void updateMenu(StickerCarousel c) {
    }

    public final void onFieldSelected(UiItem f) {
        if (f != null) {
            if (f instanceof RowListView) {
                f.getValue();
                selectCity();
            }
        }
    }

    /** Passes the selected city to the controller. */
    private void selectCity() {
        // The list values must be Contact objects, or this cast fails.
        Contact result = (Contact) cityList.getValue();
        controller.onCityChosen(result);
    }
}

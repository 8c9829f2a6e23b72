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
        this.enabled = false;
    }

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
     * @param countryList items to show
     * @param params content to render
     **/
    public final void showCities(Vector countryList, ParamMap params) {
        cityList = new RowListView(this, "city list");
        cityList.setItems(countryList, params);
        addChild(cityList, this);
    }

    // unused
    public final void onEvent(StickerCarousel c) {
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
        Contact result = (Contact) cityList.getValue();
        controller.onCityChosen(result);
    }
}

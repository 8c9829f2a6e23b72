/*
 * Walks the user through a time-zone choice. Picking a shown option may open a further
 * TimeZoneScreen listing that option's countries, or ask the controller for a region's zones, or
 * report a chosen category. Both the next key and selecting a row go through dispatchResult.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TimeZoneScreen extends ScreenContainer implements FieldListener 
{
    private RowListView list;
    
    public TimeZoneScreen() 
    {
        super("which time zone?", "back", "next");
        hasMenu = false;
    }
    
    public final void onAction(int action) 
    {
        switch (action) 
        {        
            case 6:				
						dispatchResult(list.getValue());
                break;
                
            case 7:
                controller.showParent(this);
                break;
        }
				
				handleKey(action);
    }

    public final void showChoices(Vector keys, ParamMap data) 
    {
        // The list exists only after this call, so it must precede any use of the next key.
        list = new RowListView(this, " ");
        list.setItems(keys, data);
        addChild(list, this);
    }

    public final void updateMenu(StickerCarousel menu) { }

    public final void onFieldSelected(UiItem field) 
    {
        if (field != null && field instanceof RowListView) 
        {
            dispatchResult(field.getValue());
        }
    }
	
	private void dispatchResult(Object obj) {
		if (obj instanceof OptionType) {
			OptionType continent = (OptionType)obj;
										
			Vector keys = new Vector();
			ParamMap data = new ParamMap();
			int idx = 0;
			Enumeration regions = continent.enumerateCountries();
			while (regions.hasMoreElements()) {
				// Keys are running indexes "0", "1" and so on, mapped to each region, so the list
				// keeps the enumeration order.
				keys.addElement(String.valueOf(idx));
				data.put(String.valueOf(idx++), regions.nextElement());
			}
			
			TimeZoneScreen tz = new TimeZoneScreen();
			tz.showChoices(keys, data);
			this.controller.navigate(tz);
		} else if (obj instanceof Region) {
			controller.showTimeZones((Region)obj);				
		} else if (obj instanceof Category) {
			controller.onTimeZoneChosen((Category)obj);		
		}
	}
}

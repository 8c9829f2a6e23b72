package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TimeZoneScreen extends ScreenContainer implements FieldListener 
{
    private RowListView list;
    
    public TimeZoneScreen() 
    {
        super("which time zone?", "back", "next");
        enabled = false;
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

    public final void showChoices(Vector offsets, ParamMap data) 
    {
        list = new RowListView(this, " ");
        list.setItems(offsets, data);
        addChild(list, this);
    }

    public final void onEvent(StickerCarousel menu) { }

    public final void onFieldSelected(UiItem field) 
    {
        if (field != null && field instanceof RowListView) 
        {
            dispatchResult(field.getValue());
        }
    }
	
	private void dispatchResult(Object obj) {
		if (obj instanceof OptionType) {
			OptionType currentCategory = (OptionType)obj;
										
			Vector keys = new Vector();
			ParamMap data = new ParamMap();
			int idx = 0;
			Enumeration regions = currentCategory.enumerateCountries();
			while (regions.hasMoreElements()) {
				Region region = (Region) regions.nextElement();
				keys.addElement(String.valueOf(idx));
				data.put(String.valueOf(idx++), region);
			}
			
			TimeZoneScreen tz = new TimeZoneScreen();
			tz.showChoices(keys, data);
			this.controller.navigate(tz);
		} else if (obj instanceof Region) {
			Region category = (Region)obj;										
			controller.showTimeZones(category);				
		} else if (obj instanceof Category) {
			Category category = (Category)obj;										
			controller.onTimeZoneChosen(category);		
		}
	}
}

package unnamed;

import com.game.AppController;
import com.game.TimeFormat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EncounterList extends ObjectList 
{
  public EncounterList(ScreenContainer host, String emptyText) 
  {
    super(host);
    setTitle(emptyText, false);
  }

	// row height of an entry, laid out in full when expanded
	private static int buildEncounterText(Object invitationData, boolean full) {
		if (full) {
			ParamMap em = (ParamMap)invitationData;
			String displayText = "has encountered this device " + em.get("c") + " times, ";
			if (em.get("w") != null) {
				long time = TimeFormat.identity(Integer.parseInt(String.valueOf(em.get("w"))) * 1000L);
				displayText += "last encounter " + TimeFormat.formatAgo(time);		
			}			
			displayText += ",\nat that time: " + "\'" + String.valueOf(em.get("h")) + "\'";	
			
			renderer.layout(1, displayText, 
				AppController.getInstance().navigator.canvasWidth - 8 - 55);
			int rh = 52;
			if ((rh = (renderer.getLineHeight() << 1)
				+ (renderer.getFontHeight(1) << 1) 
				+ (renderer.getFontHeight(1) * (renderer.getLineCount()))
				+ (renderer.getLineHeight() * renderer.getLineCount())) < 52) rh = 52;
				
			return rh;
		} else {			
			return 52;
		}
	}

  protected final int paintItem(int index, Graphics g, int y, int rowHeight) 
  {
    return drawRow(index, g, y, rowHeight);
  }

  private int drawRow(int index, Graphics g, int y, int rowHeight) 
  {
    try 
    {
			ParamMap em = (ParamMap)extras.get(items[index]);		
      int effectiveYOffset = offsets[index];
        
      // highlight selected item
			int pred = 5;
			
      if ((index == getSelected()) && isFocused()) {
        g.setColor(48905);
				pred = 1;
				effectiveYOffset = heights[index];
      }
		  else 
		  {
				if ((index % 2) == 0) {
					g.setColor(0xE6E6E6);
					pred = 5;
				} else {
					g.setColor(0xffffff);
					pred = 5;
				}
			}  
      g.fillRect(0, y, rowHeight, effectiveYOffset);
			
		  renderer.drawText(g, String.valueOf(items[index]), 47, y + 3, 0, 
			0, 20, pred);
			
        if (index == getSelected() && isFocused()) {
				String displayText = "has encountered this device " + em.get("c") + " times, ";
			if (em.get("w") != null) {		
				long time = TimeFormat.identity(Integer.parseInt(String.valueOf(em.get("w"))) * 1000L);
				displayText += "last encounter " + TimeFormat.formatAgo(time);					
			}			
			displayText += ",\nat that time: " + "\'" + String.valueOf(em.get("h")) + "\'";	
				
			renderer.layout(pred, displayText, form.width - 8 
				- 55);
			renderer.drawWrapped(g, 47, y + (renderer.getLineHeight() << 1) 
			+ renderer.getFontHeight(pred), rowHeight - 55, renderer.getLineHeight());
		} else {
		  renderer.drawText(g,
			"has encountered this device " + em.get("c") + " times, ",
			47, y + 16, 0, 0, 20, pred);
			if (em.get("w") != null) {
				long time = TimeFormat.identity(Integer.parseInt(String.valueOf(em.get("w"))) * 1000L);
				renderer.drawText(g, "last encounter " + TimeFormat.formatAgo(time), 47, 
					y + 28, 0, 0, 20, pred);	
			}		
				
			renderer.drawText(g, "at that time: " + "\'" + String.valueOf(em.get("h")) + "\'", 47, y + 40, 0, 0, 20, 
				pred);				

			}

			if (((EncountersScreen) form).imageKeys.contains(String.valueOf(items[index]))) {						
				if (((EncountersScreen) form).profileImages.containsKey(String.valueOf(items[index]))) {
					g.drawImage((Image)((EncountersScreen) form).profileImages.get(String.valueOf(items[index])), 2, y + 2, Graphics.TOP|Graphics.LEFT);		
				}
			} else {
				((EncountersScreen) form).imageKeys.addElement(String.valueOf(items[index]));
				AppController.getInstance().loadImage(false, String.valueOf(items[index]), 40, (EncountersScreen) form);
			}
			
			return effectiveYOffset;										
    } 
    catch (Exception e) {}

    return (index == getSelected() && isFocused()) ? heights[index] : offsets[index];
  }

	// recomputes row heights and the total height
  protected final synchronized void refresh()
  {	
		contentHeight = 0;
    heights = new int[items.length];
		offsets = new int[items.length];
    for (int i = 0; i < items.length; i++)
    {
			// needed heights
			heights[i] += buildEncounterText((Object)extras.get(items[i]), true);
			offsets[i] += buildEncounterText((Object)extras.get(items[i]), false);

			if (getSelected() == i && isFocused()) {
				this.selectedY = contentHeight;
				contentHeight += heights[i];
			} else {
				contentHeight += offsets[i];
			}				
    }
  }
}

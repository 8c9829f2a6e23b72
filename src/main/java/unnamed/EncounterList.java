/*
 * Draws a list of encounter rows; each item keys a ParamMap in extras that holds a count under
 * "c", an optional seconds value under "w" and a text under "h". refresh gives each row a fixed
 * collapsed height and a measured expanded height, and sums them into contentHeight. Only the row
 * that is both selected and focused counts at its expanded height. drawRow reads those heights
 * back and paints the row and its text. It shows a profile image once one is cached, and requests
 * the image the first time an item is seen.
 */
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
	private static int measureRow(Object encounter, boolean full) {
		// Collapsed rows take 52 pixels; expanded rows build the same text drawRow wraps and
		// measure it.
		if (full) {
			ParamMap em = (ParamMap)encounter;
			String displayText = "has encountered this device " + em.get("c") + " times, ";
			if (em.get("w") != null) {
				// Multiplying by 1000L converts seconds to milliseconds in long arithmetic, so
				// large second counts do not overflow int.
				long time = TimeFormat.identity(Integer.parseInt(String.valueOf(em.get("w"))) * 1000L);
				displayText += "last encounter " + TimeFormat.formatAgo(time);		
			}			
			displayText += ",\nat that time: " + "\'" + String.valueOf(em.get("h")) + "\'";	
			
			// The width subtracts 8 and 55 pixels from the canvas width, as drawRow does from the
			// form width.
			renderer.layout(1, displayText, 
				AppController.getInstance().navigator.canvasWidth - 8 - 55);
			int rh = 52;
			// Height is two line gaps plus two font heights plus one font height and one gap per
			// wrapped line, floored at 52; with gap 2 and font 12, three lines give 4+24+42=70,
			// one line gives 42 and is raised to 52.
			if ((rh = (renderer.getLineGap() << 1)
				+ (renderer.getFontHeight(1) << 1) 
				+ (renderer.getFontHeight(1) * (renderer.getLineCount()))
				+ (renderer.getLineGap() * renderer.getLineCount())) < 52) rh = 52;
				
			return rh;
		} else {			
			return 52;
		}
	}

  protected final int paintItem(int index, Graphics g, int y, int width) 
  {
    return drawRow(index, g, y, width);
  }

  private int drawRow(int index, Graphics g, int y, int width) 
  {
    try 
    {
			// The item itself is drawn as the row's name, and its extras map supplies the
			// encounter text.
			ParamMap em = (ParamMap)extras.get(items[index]);		
      int rowHeight = rowHeights[index];
        
      // highlight selected item
			int font = 5;
			
      // The condition must match the one in refresh, so the painted height equals the height
      // counted into contentHeight.
      if ((index == getSelected()) && isFocused()) {
        g.setColor(48905);
				font = 1;
				rowHeight = selectedHeights[index];
      }
		  else 
		  {
				// Unselected rows alternate their background by index parity.
				if ((index % 2) == 0) {
					g.setColor(0xE6E6E6);
					font = 5;
				} else {
					g.setColor(0xffffff);
					font = 5;
				}
			}  
      g.fillRect(0, y, width, rowHeight);
			
		  // The name sits on the first line at x 47, to the right of the image drawn at x 2.
		  renderer.drawText(g, String.valueOf(items[index]), 47, y + 3, 0, 
			0, 20, font);
			
        // Expanded rows wrap the full text below the name; collapsed rows draw three fixed lines
        // at y+16, y+28 and y+40 inside the 52-pixel row.
        if (index == getSelected() && isFocused()) {
				String displayText = "has encountered this device " + em.get("c") + " times, ";
			if (em.get("w") != null) {		
				long time = TimeFormat.identity(Integer.parseInt(String.valueOf(em.get("w"))) * 1000L);
				displayText += "last encounter " + TimeFormat.formatAgo(time);					
			}			
			displayText += ",\nat that time: " + "\'" + String.valueOf(em.get("h")) + "\'";	
				
			renderer.layout(font, displayText, form.width - 8 
				- 55);
			renderer.drawWrapped(g, 47, y + (renderer.getLineGap() << 1) 
			+ renderer.getFontHeight(font), width - 55, renderer.getLineGap());
		} else {
		  renderer.drawText(g,
			"has encountered this device " + em.get("c") + " times, ",
			47, y + 16, 0, 0, 20, font);
			if (em.get("w") != null) {
				long time = TimeFormat.identity(Integer.parseInt(String.valueOf(em.get("w"))) * 1000L);
				renderer.drawText(g, "last encounter " + TimeFormat.formatAgo(time), 47, 
					y + 28, 0, 0, 20, font);	
			}		
				
			renderer.drawText(g, "at that time: " + "\'" + String.valueOf(em.get("h")) + "\'", 47, y + 40, 0, 0, 20, 
				font);				

			}

			// imageKeys records each item whose image has been requested, so loadImage runs only
			// once per item; the image is drawn once profileImages holds it.
			if (((EncountersScreen) form).imageKeys.contains(String.valueOf(items[index]))) {						
				if (((EncountersScreen) form).profileImages.containsKey(String.valueOf(items[index]))) {
					g.drawImage((Image)((EncountersScreen) form).profileImages.get(String.valueOf(items[index])), 2, y + 2, Graphics.TOP|Graphics.LEFT);		
				}
			} else {
				((EncountersScreen) form).imageKeys.addElement(String.valueOf(items[index]));
				AppController.getInstance().loadImage(false, String.valueOf(items[index]), 40, (EncountersScreen) form);
			}
			
			return rowHeight;										
    } 
    catch (Exception e) {}

    // On any exception the stored height is still returned, so rows below keep their positions.
    return (index == getSelected() && isFocused()) ? selectedHeights[index] : rowHeights[index];
  }

	// recomputes row heights and the total height
  protected final synchronized void refresh()
  {	
		// All totals restart from zero and the arrays are resized to the current items on each
		// call.
		contentHeight = 0;
    selectedHeights = new int[items.length];
		rowHeights = new int[items.length];
    for (int i = 0; i < items.length; i++)
    {
			// needed heights
			selectedHeights[i] += measureRow(extras.get(items[i]), true);
			rowHeights[i] += measureRow(extras.get(items[i]), false);

			if (getSelected() == i && isFocused()) {
				// selectedY is the top offset of the expanded row within the content.
				this.selectedY = contentHeight;
				contentHeight += selectedHeights[i];
			} else {
				contentHeight += rowHeights[i];
			}				
    }
  }
}

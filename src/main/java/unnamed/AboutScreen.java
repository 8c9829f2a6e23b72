/*
 * Shows a read-only about screen whose single text item lists product, contact and company
 * details, followed by this session's and the accumulated data usage. The usage text is rebuilt
 * from the network manager's byte count and the "totalBytes" preference each time it is shown. The
 * right soft key clears the stored total and refreshes the text, and back returns to the parent
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends ScreenContainer implements FieldListener {

    private ChoiceItem infoText;


    public AboutScreen(){
        super("about nearmeet","back","reset");
        hasMenu=false;
        hasSubtitleBar=true;
        // The text is built once here and once again through setLabel below, so the network
        // manager and prefs must already be usable when this screen is constructed.
        infoText=new ChoiceItem(buildText(),true,false);
        addChild(infoText,this);
        infoText.setLabel(buildText());
    }

    private String buildText(){
        StringBuffer s=new StringBuffer();
        // The two format calls fill the placeholders in order, so the first %s becomes the version
        // and the second becomes the build name.
        s.append(TextUtil.format(TextUtil.format("nearmeet %s (%s) english beta\n","1.0"),"generic"));
        s.append("(C) 2007-2009\n");
        s.append("nearmeet labs Ltd\n");
        s.append("Sample Street 1\n");
        s.append("00000 Sampletown\n");
        s.append("Exampleland\n\n");
        s.append("http://www.nearmeet.example\n");
        s.append("support@nearmeet.example\n");
        s.append("+00(0)00-0000-0000\n\n");
        s.append("Register of commerce:\n");
        s.append("Example Court HRB 000000\n");
        s.append("Head Office: Sampletown\n");
        s.append("VAT: XX000000000\n\n\n");
        // Kilobytes are rounded up by adding one after the integer division, so 0 bytes shows as 1
        // kb and 2048 bytes shows as 3 kb.
        s.append(TextUtil.format("data usage (this session): %s kb\n",String.valueOf(app.networkManager.getBytesTransferred()/1024+1)));

        int totalBytes=0;
        // If the stored value is missing or not numeric, parseInt throws NumberFormatException and
        // the total stays 0, so only this session's bytes are counted.
        try{
            totalBytes=Integer.parseInt(app.prefs.get("totalBytes"));
        }catch (NumberFormatException nfe){}

        s.append(TextUtil.format("data usage (total): %s kb\n",String.valueOf((app.networkManager.getBytesTransferred()+totalBytes)/1024+1)));

        return s.toString();
    }

    public final void paintBody(Graphics g){
        paint(g);
    }

    public final void onAction(int key){

        switch(key){

            default:
                break;

            // Key 6 resets the accumulated counter to "0" and redraws the text, so the total then
            // equals this session's usage.
            case 6:
                app.prefs.put("totalBytes","0");
                infoText.setLabel(buildText());
                break;

            case 7:
                controller.showParent(this);
                break;
        }

        // Each key, including the two handled above, is still passed on to the container's default
        // key handling.
        handleKey(key);
    }

    public final void onFieldSelected(UiItem option){}

    public final void updateMenu(StickerCarousel menu){}
}

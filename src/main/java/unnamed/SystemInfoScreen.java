/*
 * Builds one diagnostics text at construction and shows it in a single ChoiceItem child. The text
 * covers the connection type name, VM memory, both backend URLs with their open-connection counts,
 * cell identifiers, coordinates, helper status, clock and timezone details, and platform and
 * camera properties. The values are snapshots and do not update while the screen is shown. The
 * menu is off and field selections are ignored, so soft keys in onAction are the only interaction.
 */
package unnamed;

import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;

/** 
 * SystemInfoScreen
 * <p>holds a choiceitem containing system-information.
 */

public final class SystemInfoScreen extends ScreenContainer implements FieldListener {
    
    private ChoiceItem info; // contains the system information text


    /**
     * creates systeminfoscreen
     */

    public SystemInfoScreen() {
        super("system information", "back", "minimize");
        
        super.hasMenu = false;
        super.hasSubtitleBar = true;
        
        StringBuffer text = new StringBuffer();
        
        // connection-type
        
        text.append(TextUtil.format("connection type: %s\n\n", NetworkClient.connectionTypeName(this.app.networkManager.getConnectionType())));
        
        // print vm memory-usage. total and free
        
        text.append(TextUtil.format(TextUtil.format("total memory: %s\n"
				   + "free memory: %s",String.valueOf(Runtime.getRuntime().totalMemory())),String.valueOf(Runtime.getRuntime().freeMemory())));
        
        // print http and socket-details
        text.append("\n\nhttp-URL (open: " + NetworkClient.getHttpOpenCount() + "x): " + NetworkClient.httpUrl);
	// socket-request
	text.append("\nsocket-URL (open: " + NetworkClient.getSocketOpenCount() + "x): " + NetworkClient.socketUrl);
        
        // write cell details
        text.append("\n\nCID,LAC,MCC,MNC:\n");
        // Element 0 comes first, then the entries at the RuntimeInfo LAC, MCC and MNC indexes,
        // joined by commas.
        int[] cell = this.app.cellInfo.getCell();
        text.append(cell[0]).append(",")
            .append(cell[RuntimeInfo.LAC]).append(",")
            .append(cell[RuntimeInfo.MCC]).append(",")
            .append(cell[RuntimeInfo.MNC]);
        
        // print raw cell-info
        if (RuntimeInfo.isPrivateMidlet()) {
            // Raw cell data appears only when isPrivateMidlet is true; the private directory
            // property is printed in both branches.
            text.append("\nraw data: \n" + this.app.cellInfo.getRawData());
            text.append("\nprivate dir = " + System.getProperty("fileconn.dir.private"));
        } else {
            text.append("\n(platform does not permit helper installation)");
            text.append("\nprivate dir = " + System.getProperty("fileconn.dir.private"));
        }
        
        text.append("\nLat: " + this.app.cellInfo.getLatitude());
        text.append("\nLong: " + this.app.cellInfo.getLongitude());
        
        // helper-infos
        if (!this.app.prefs.get("hai").equals("1")) {
            // Appended whenever the hai preference is anything other than 1.
            text.append("\n(").append("meetapp-helper not installed").append(")");
        }

        // time and timezone-details
        long vmStamp = System.currentTimeMillis();

        text.append("\n\nvm tstamp: " + vmStamp);
        text.append("\nvm timezone: " + TimeZone.getDefault().getID());
        text.append("\nvm local time: " + new Date(vmStamp).toString());

        text.append("\naki clock diff (ms): " + com.game.TimeFormat.getClockDiff());
        text.append("\naki timezone id: " + com.game.CredentialStore.getInstance().get("tz"));

        // microedition.platform
        text.append("\n\nmicroedition.platform: " + System.getProperty("microedition.platform"));

        // cam capabilities
        text.append("\n\nvideo.snapshot.encodings: " + System.getProperty("video.snapshot.encodings"));
        
        this.info = new ChoiceItem(text.toString(), true, false);
        
        this.addChild(this.info, this);
    }
    
    /**
     * The body is drawn by painting the whole container, including the info child.
     */
    public final void paintBody(Graphics g) {
        this.paint(g);
    }
    
    /**
     * onAction
     * handles device-keys
     */
    public final void onAction(int id) {
        switch (id) {
            case 6:
                this.controller.minimize();
                break;
            case 7:
                this.controller.showParent(this);
                break;
        }
        // Base key handling runs after the screen's own action, the reverse of the order in
        // EncountersScreen.
        this.handleKey(id);
    }
    
    /**
     * Left empty because the constructor turns the menu off.
     */
    public final void updateMenu(StickerCarousel sticker) {
    }
    
    /**
     * handles field select, anything clicked in the field-area is consumed but ignored.
     */
    
    public final void onFieldSelected(UiItem item) {
    }

}

// A stand-in for the JSR-135 (MMAPI) interface javax.microedition.media.control.VideoControl,
// which no registry serves and MicroEmulator does not ship; only the members this project calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Unlike this stub, MMAPI's VideoControl extends GUIControl rather than Control, and it also
 * declares getDisplayX, getDisplayY, getDisplayWidth and getDisplayHeight.
 */
public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}

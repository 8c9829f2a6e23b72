/*
 * Lets the user choose a JPEG or PNG picture from the device's file system. findPictures must run
 * before the screen is shown, since it builds pictureList: it walks the platform's photo folder,
 * drops files at or over maxFileSize and fills the list. Selecting an entry frees thumbnails and
 * loads the file on a new thread through FileLoader, and onDataReceived hands the bytes, their
 * MIME type and host to a PhotoPreviewScreen.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

public final class PicturePickerScreen extends ScreenContainer implements FieldListener, DataListener {
  private ThumbnailList pictureList;

  private Vector pictures;

  private Callback host;

  private ChoiceItem prompt;

  /**
   * The initial value is overwritten in the constructor.
   */
  private long maxFileSize = 480 * 1000;

  private String mimeType;

  /**
   * Counts images added across the whole scan; scanFolder stops adding at 512.
   */
  private int fileCount;

  public PicturePickerScreen(Callback host) {
    super("choose a picture", "back", "minimize");
    hasMenu = false;
    hasSubtitleBar = true;
    this.host = host;
    // limit the file size to half of the free memory
    maxFileSize = Runtime.getRuntime().freeMemory() / 2;
    fileCount = 0;
  }

  public boolean findPictures() throws IOException {
    pictureList = new ThumbnailList();
    pictures = new Vector();
    String rootFolder = PicturePickerScreen.getPictureFolder();
    String platform = System.getProperty("microedition.platform");
    // Only a SonyEricsson JP-8 platform gets a nonzero level, matching getPictureFolder returning
    // the roots folder there.
    int nestingLevel = 0;
    if (platform == null) {
      nestingLevel = 0;
    } else if (platform.indexOf("SonyEricsson") != -1) {
      String javaPlatform = System.getProperty("com.sonyericsson.java.platform");
      if (javaPlatform != null && javaPlatform.indexOf("JP-8") != -1) {
        nestingLevel = 1;
      } else {
        nestingLevel = 0;
      }
    } else if (platform.indexOf("Nokia") != -1) {
      nestingLevel = 0;
    } else if (platform.indexOf("LG") != -1) {
      nestingLevel = 0;
    }
    // scan deeper when starting at the file system roots
    if (nestingLevel != 0) {
      scanFolder(rootFolder, 16);
    } else {
      // Depth 1 lists only files directly in the folder; subfolders are entered with depth 0 and
      // return at once.
      scanFolder(rootFolder, 1);
    }
    // keep only files smaller than maxFileSize
    if (pictures == null) {
      return false;
    }
    Vector goodFiles = new Vector();
    // Each candidate is opened to check that it exists, read its size and record its modification
    // time; missing files are dropped, and with maxFileSize 400000 a 400000-byte file is dropped
    // too.
    for (int i = 0; i < pictures.size(); i++) {
      ContactInfo item = (ContactInfo) pictures.elementAt(i);
      FileConnection file = null;
      if ((file = (FileConnection) Connector.open(item.folder + item.fileName,
          Connector.READ)).exists()) {
        long fileSize = file.fileSize();
        item.lastModified = file.lastModified();
        if (fileSize < maxFileSize) {
          goodFiles.addElement(item);
        }
      }
      file.close();
    }
    pictures = goodFiles;
    System.gc();
    pictureList.setItems(pictures);
    // Returns false with no children added when no file qualified.
    if (pictures.size() > 0) {
      prompt = new ChoiceItem("please select picture", true, false);
      addChild(prompt, this);
      addChild(pictureList, this);
      //focus the pictures list, not the prompt
      focusIndex = 1;
      children[focusIndex].onShow();
      return true;
    }
    return false;
  }

  /**
   * Returns the folder to scan for pictures on this platform, or null if it is unknown.
   */
  public static String getPictureFolder() {
    String base = null;
    String platform = System.getProperty("microedition.platform");
    if (platform == null) {
      base = null;
    } else if (platform.indexOf("SonyEricsson") != -1) {
      String javaPlatform = System.getProperty("com.sonyericsson.java.platform");
      if (javaPlatform != null && javaPlatform.indexOf("JP-8") != -1) {
        base = "file://localhost/";
      } else {
        base = System.getProperty("fileconn.dir.photos");
      }
    } else if (platform.indexOf("Nokia") != -1) {
      base = System.getProperty("fileconn.dir.photos");
    } else if (platform.indexOf("LG") != -1) {
      base = System.getProperty("fileconn.dir.photos");
    }
    return base;
  }

  private void scanFolder(String folderName, int maxNestingLevel) throws IOException {
    // Depth drops by one per folder level; a null folder means the platform was not recognised.
    if (maxNestingLevel == 0 || folderName == null) {
      return;
    }
    FileConnection f = null;
    Enumeration files;
    try {
      // this folder stands for the list of file system roots
      if (folderName.equals("file://localhost/")) {
        files = FileSystemRegistry.listRoots();
      } else {
        f = (FileConnection) Connector.open(folderName, Connector.READ);
        files = f.list();
      }
      while (files.hasMoreElements()) {
        // The cap is checked per entry, so nested calls also stop at 512 and their callers stop at
        // their next entry.
        if (fileCount >= 512) {
          break;
        }
        String fileName = (String) files.nextElement();
        // Names ending in '/' are folders in a FileConnection listing.
        boolean isFolder = (fileName.charAt(fileName.length() - 1) == '/');
        if (isFolder) {
          scanFolder(folderName + fileName, maxNestingLevel - 1);
        } else {
          // add entry
          String lower = fileName.toLowerCase();
          // The extension check ignores case, so IMG.JPG counts.
          boolean isImage = lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
          if (isImage) {
            ContactInfo item = new ContactInfo(pictureList);
            item.fileName = fileName;
            item.folder = folderName;
            item.thumbnail = null;
            pictures.addElement(item);
            fileCount += 1;
          }
        }
      }
    } finally {
      // Only a folder opened here is closed; listing the roots opens no connection.
      if (f != null) {
        f.close();
      }
    }
  }

  public void paintBody(Graphics g) {
    paint(g);
  }

  public void onAction(int action) {
    switch (action) {
      case 6: {
        // The list is stopped before leaving by either minimize or back; the key then goes to the
        // container.
        pictureList.stop();
        controller.minimize();
        break;
      }
      case 7: {
        pictureList.stop();
        controller.showParent(this);
        break;
      }
    }
    handleKey(action);
  }

  public void onFieldSelected(UiItem field) {
    if (pictureList == field) {
      ContactInfo selected = (ContactInfo) pictureList.getValue();
      controller.showBusy("loading picture");
      String lower = selected.fileName.toLowerCase();
      // Every listed file ends in one of these extensions, so one branch always sets mimeType.
      if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
        mimeType = "image/jpeg";
      } else if (lower.endsWith(".png")) {
        mimeType = "image/png";
      }
      // release the loaded thumbnails
      for (int i = 0; i < pictures.size(); i++) {
        ContactInfo picture = (ContactInfo) pictures.elementAt(i);
        if (picture.thumbnail != null) {
          picture.thumbnail = null;
          picture.loading = false;
        }
      }
      // Collecting after freeing the thumbnails lets the free-memory reading include that space;
      // the loader's limit is the smaller of it and maxFileSize, so 300000 free against 400000
      // gives 300000.
      System.gc();
      long freeMem = Runtime.getRuntime().freeMemory();
      FileLoader loader = new FileLoader(selected.folder, selected.fileName, this, null,
          freeMem < maxFileSize ? freeMem : maxFileSize);
      Thread thread = new Thread(loader);
      thread.start();
    }
  }

  public void updateMenu(StickerCarousel menu) {
  }

  public void onDataReceived(boolean success, byte[] data, String key) {
    if (success) {
      try {
        PhotoPreviewScreen previewScreen;
        previewScreen = new PhotoPreviewScreen(data, mimeType, host);
        pictureList.stop();
        controller.navigate(previewScreen);
      } catch (Throwable t) {
        controller.showMessage("not enough memory to load the picture. please choose another one");
      }
    }
    // The busy indicator is hidden whether or not loading succeeded; a failed load shows no
    // message.
    controller.canvas.hideBusy();
  }
}

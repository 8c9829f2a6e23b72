/*
 * A focusable profile row that paints an avatar, the name, a list of entries, a tagline, a status
 * block and visit and encounter counts. It lets the user move a highlight over the name and the
 * entries. The avatar is requested on the first paint and delivered through onDataReceived, which
 * triggers a repaint. lineData "0" or "1" means there is no entry list, and "0" prints a
 * no-connection line. Any other value is split on commas into lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;
import com.game.TimeFormat;

public final class ProfileRow extends UiItem implements DataListener {
    /**
     * Size passed to the image loader and the height of the avatar band. The status block starts
     * at y + 90 + 2 + 2.
     */
    private static final int AVATAR_SIZE = 90;
    private boolean highlighted;
    private String lineData;
    private String name;
    private String tagline;
    private String[] lines;
    /**
     * 0 highlights the name row. A value k > 0 highlights lines[k-1], which is what getValue
     * returns.
     */
    private int selectedLine = 0;
    private TextRenderer textPainter;
    /**
     * Set as soon as loadImage is called, so repaints before the reply do not request again. It is
     * never reset, so a failed load is not retried.
     */
    private boolean avatarRequested;
    private Image avatar;
    private AppController app;
    private String userId;
    private boolean useCache;
    private UserData person;
    private Image pinImage;

    public ProfileRow(String lineData, String name, String tagline, UserData person, AppController app, boolean useCache) {
        this.useCache = useCache;
        this.textPainter = TextRenderer.getInstance();
        this.avatarRequested = false;
        this.userId = person.nickname;
        this.person = person;
        try {
            this.pinImage = Image.createImage("/perlen.png");
        } catch (Exception ignored) {
        }
        this.app = app;
        this.lineData = lineData;
        this.name = name;
        this.tagline = tagline;
        this.useCache = useCache;
        // The entry count is the number of commas plus one. For example, "a,b,c" has two commas
        // and gives 3 slots.
        if (!this.lineData.equals("0") && !this.lineData.equals("1")) {
            int lineCount = 1;
            int startIndex = 0;
            while ((startIndex = lineData.indexOf(",", startIndex)) != -1) {
                ++lineCount;
                ++startIndex;
            }
            this.lines = new String[lineCount];
            int startIndex2 = 0;
            startIndex = 0;
            // comma-separated entries are stored from the last slot backwards
            for (int i = this.lines.length - 1; i >= 0; --i) {
                // The last segment has no comma after it, so its end is the string length. For
                // example, "a,b,c" fills lines as {"c","b","a"}.
                if ((startIndex = lineData.indexOf(",", startIndex2)) == -1) {
                    startIndex = lineData.length();
                }
                this.lines[i] = lineData.substring(startIndex2, startIndex);
                // Skips past the comma so the next segment starts after it.
                startIndex2 = ++startIndex;
            }
        }
    }

    public final void paintContent(Graphics g, int y, int x, int h, int width) {
        int baseY = y;
        if (this.avatar != null) {
            g.drawImage(this.avatar, 2, y + 2, 20);
        } else if (!this.avatarRequested) {
            // useCache decides the first loadImage argument: false when the cache is used, true
            // otherwise.
            if (this.useCache) {
                this.app.loadImage(false, this.userId, AVATAR_SIZE, this);
            } else {
                this.app.loadImage(true, this.userId, AVATAR_SIZE, this);
            }
            this.avatarRequested = true;
        }
        if (this.pinImage != null) {
            // The pin image is drawn in slices at x 96: source rows 0–16 beside the name, rows
            // 15–34 beside each entry, and rows 37–48 beside the tagline.
            g.drawRegion(this.pinImage, 0, 0, 10, 17, 0, 96, baseY + 4, 20);
        }
        if (this.highlighted && this.selectedLine == 0) {
            g.setColor(0xBF09);
            g.fillRect(107, baseY + 2, width - 90, 14);
        }
        this.textPainter.drawText(g, this.name, 109, baseY + 4, 0, 0, 20, 5);
        // Moves below the name: 4 pixels of top padding, the font height, then 2 more.
        baseY += 4 + this.textPainter.getFontHeight(5) + 2;
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                if (this.pinImage != null) {
                    g.drawRegion(this.pinImage, 0, 15, 10, 20, 0, 96, baseY, 20);
                }
                if (this.highlighted && this.selectedLine - 1 == i) {
                    g.setColor(0xBF09);
                    g.fillRect(107, baseY, width - 90, 14);
                }
                this.textPainter.drawText(g, this.lines[i], 108, baseY + 3, 0, 0, 20, 5);
                baseY += 14;
            }
        } else if (this.lineData.equals("0")) {
            this.textPainter.drawText(g, "(no connection found)", 104, baseY + 3, 0, 0, 20, 5);
            baseY += 14;
        }
        if (this.pinImage != null) {
            g.drawRegion(this.pinImage, 0, 37, 10, 12, 0, 96, baseY + 3, 20);
        }
        this.textPainter.drawText(g, this.tagline, 109, baseY + 3, 0, 0, 20, 5);
        // The status block always starts below the avatar band, however far the text column above
        // reached.
        baseY = y + AVATAR_SIZE + 2 + 2;
        int style = 5;
        // An onlineState of 0 switches the status text from style 5 to style 3.
        if (this.person.onlineState == 0) {
            style = 3;
        }
        StringBuffer status = new StringBuffer();
        if (this.person.statusText.length() > 0) {
            status.append(this.person.statusText);
            status.append("\n");
        }
        int agoPos;
        switch (this.person.category) {
            case 3: {
                status.append("nearby since");
                status.append(" ");
                // If the formatted time contains " ago" after position 0, only the text before it
                // is kept, so it reads "nearby since <time>".
                agoPos = TimeFormat.formatAgo(this.person.firstSeenTime).indexOf(" ago");
                if (agoPos > 0) {
                    status.append(TimeFormat.formatAgo(this.person.firstSeenTime).substring(0, agoPos));
                } else {
                    status.append(TimeFormat.formatAgo(this.person.firstSeenTime));
                }
                status.append(" ");
                break;
            }
            case 4: {
                String from = TimeFormat.formatAgo(this.person.firstSeenTime);
                String until = TimeFormat.formatAgo(this.person.lastSeenTime);
                // When both formatted times are equal, one time is shown instead of a range.
                if (from.equals(until)) {
                    status.append("nearby at ".concat(from));
                } else {
                    status.append("within waling distance ".concat(from).concat(" until ").concat(until));
                }
                status.append(" ");
                break;
            }
        }
        switch (this.person.onlineState) {
            case 0: {
                status.append("online");
                break;
            }
            case 1: {
                status.append("offline");
                break;
            }
        }
        this.textPainter.layout(style, status.toString(), AppController.getInstance().navigator.canvas.getWidth() - 20);
        // The wrapped height returned is added to baseY, so the counts are drawn just below the
        // status text.
        baseY += this.textPainter.drawWrapped(g, 5, y + 2 + AVATAR_SIZE + 2, AppController.getInstance().navigator.canvas.getWidth() - 20, 2);
        StringBuffer stats = new StringBuffer();
        stats.append(this.person.visitCount);
        stats.append(" visits, ");
        stats.append(this.person.encounterCount);
        stats.append(" encounters\n");
        this.textPainter.layout(5, stats.toString(), AppController.getInstance().navigator.canvas.getWidth() - 20);
        this.textPainter.drawWrapped(g, 5, baseY, AppController.getInstance().navigator.canvas.getWidth() - 20, 2);
    }

    public final boolean isFocusable() {
        return true;
    }

    public final int getSelectedHeight() {
        return 0;
    }

    /**
     * Height is 94 for the avatar band plus the wrapped heights of the counts text (with a leading
     * newline) and the status text. Both are laid out at canvas width minus 20, as in
     * paintContent.
     */
    public final int measureHeight(int width) {
        this.textPainter.layout(5, "\n" + this.person.visitCount + " visits, " + this.person.encounterCount + " encounters\n", AppController.getInstance().navigator.canvas.getWidth() - 20);
        int desiredHeight = 94 + this.textPainter.getTextHeight();
        this.textPainter.layout(5, this.person.statusText, AppController.getInstance().navigator.canvas.getWidth() - 20);
        desiredHeight += this.textPainter.getTextHeight();
        return desiredHeight;
    }

    public final int getSelectedY() {
        return 0;
    }

    public final Object getValue() {
        if (this.lines != null && this.selectedLine != 0) {
            return this.lines[this.selectedLine - 1];
        }
        return null;
    }

    public final boolean canMove(boolean forward) {
        // For "0" and "1" lines is null, so this check must come before lines.length is read.
        if (this.lineData.equals("0") || this.lineData.equals("1")) {
            return false;
        }
        if (forward) {
            // Forward is allowed while selectedLine < lines.length, and backward while
            // selectedLine > 0. This keeps the index in 0..lines.length.
            if (this.selectedLine + 1 <= this.lines.length) {
                return true;
            }
            return false;
        } else if (this.selectedLine - 1 >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void notifyChanged() {
        this.notifyListener();
    }

    public final void onHide() {
        this.highlighted = false;
    }

    public final void onShow() {
        this.highlighted = true;
    }

    /**
     * If decoding fails, the app icon is used instead. If success is false, the avatar stays null
     * and is not requested again. A refresh is requested in every case.
     */
    public final void onDataReceived(boolean success, byte[] data, String imageId) {
        if (success) {
            try {
                this.avatar = Image.createImage(data, 0, data.length);
            } catch (Exception ignored) {
                if (this.avatar == null) {
                    this.avatar = ImageCache.getInstance().getAppIcon();
                }
            }
        }
        AppController.getInstance().navigator.refresh();
    }

    /**
     * Uses the same bounds as canMove but has no "0"/"1" check, so lines must be non-null when
     * this runs. canMove returns false whenever it is null.
     */
    public final void moveSelection(boolean forward) {
        if (forward) {
            if (this.selectedLine + 1 <= this.lines.length) {
                ++this.selectedLine;
            }
        } else if (this.selectedLine - 1 >= 0) {
            --this.selectedLine;
        }
    }
}

/*
 * Full-screen two-column language picker. initLayout builds one LanguageEntry per row from
 * TranslatorCanvas.currentLabels, so left cells are language indexes 0 to 29 and right cells 30 to
 * 58. It then starts run, which polls key flags every 50 ms and moves the selection. The key and
 * pointer callbacks only set fields that run or paint read. Confirming or cancelling goes through
 * confirmSelection, which writes the chosen index into TranslatorCanvas's source or target field
 * and stops run through the static running flag. It also restarts the Main.canv thread, shows the
 * previous screen and starts the Main.T thread.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic extends Canvas implements Runnable {
    /**
     * One slot per language code; loadFlags fills slot i with the image for code i + 1, so the
     * last slot stays null.
     */
    private Image[] flags = new Image[TranslatorCanvas.languageCodes.length];
    /**
     * LanguageEntry rows, rebuilt by each initLayout call.
     */
    private Vector entries;
    private int columnWidth;
    private int lastWidth;
    /**
     * Drawn behind the selected cell; it is 22 px tall and columnWidth wide.
     */
    private Image highlightImage;
    /**
     * Screen-wide 24 px bar, drawn at both the top and the bottom.
     */
    private Image headerImage;
    /**
     * Static so that confirmSelection can end the run loop; nothing in this class sets it back to
     * true.
     */
    public static boolean running = true;
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean firePressed;
    private boolean softKeyPressed;
    /**
     * Set by the input handlers and consumed by run, which calls repaint only while it is true.
     */
    private boolean needsRepaint = true;
    private String title;
    private int visibleRows;
    /**
     * Index of the first row shown.
     */
    private int scrollOffset;
    private int selectedIndex = 0;
    private int selectedColumn = 0;
    private int scrollbarHeight;
    /**
     * Thumb top, recomputed in paint and read by pointerPressed when a drag starts.
     */
    private int scrollbarY;
    private boolean dragging = false;
    private int dragStartY;
    /**
     * Screen shown again when the picker closes.
     */
    private Displayable returnScreen;
    /**
     * Selected language index, or -1 after a cancel.
     */
    private int chosenIndex = 0;

    private void addEntry(LanguageEntry entry) {
        entries.addElement(entry);
    }

    /**
     * A missing image prints a stack trace and leaves that slot null, and paint then draws no flag
     * for it.
     */
    private void loadFlags() {
        System.out.println("inig");
        for (int i = 0; i < TranslatorCanvas.languageCodes.length - 1; i++) {
            try {
                flags[i] = Image.createImage("/countries/" + TranslatorCanvas.languageCodes[i + 1] + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public GameLogic() {
        // Without an argument, the picker returns to whatever screen is shown when it is built.
        this.returnScreen = Display.getDisplay(Main.m).getCurrent();
        loadFlags();
        initLayout();
    }

    public GameLogic(Displayable returnScreen) {
        this.returnScreen = returnScreen;
        loadFlags();
        initLayout();
    }

    /**
     * Only sets flags; the run loop acts on them within about 50 ms.
     */
    protected final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                upPressed = true;
                break;
            case LEFT:
                leftPressed = true;
                break;
            case RIGHT:
                rightPressed = true;
                break;
            case DOWN:
                downPressed = true;
                break;
            case FIRE:
                firePressed = true;
                break;
        }

        // soft key
        if (keyCode == -7) {
            softKeyPressed = true;
        }
    }

    /**
     * Clearing here is what ends a held left or right, since run does not clear those flags
     * itself.
     */
    protected final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                upPressed = false;
                break;
            case LEFT:
                leftPressed = false;
                break;
            case RIGHT:
                rightPressed = false;
                break;
            case DOWN:
                downPressed = false;
                break;
            case FIRE:
                firePressed = false;
                break;
        }

        // soft key
        if (keyCode == -7) {
            softKeyPressed = false;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // The list area lies between the 26 px top and bottom bands, and its rightmost 20 px grab
        // the scrollbar.
        if (y >= 26 && y < getHeight() - 26) {
            if (x < getWidth() - 20) {
                // Undoes paint's row placement: it subtracts the band and the centering gap,
                // divides by the 22 px row height and adds the scroll offset. With height 320 (12
                // rows, gap 2), y = 72 gives (72 - 2 - 26) / 22 = 2, the third visible row.
                int itemIndex = (y - (getHeight() - 52 - 22 * visibleRows) / 2 - 26) / 22 + scrollOffset;
                itemIndex = Math.max(0, itemIndex);
                itemIndex = Math.min(itemIndex, entries.size() - 1);

                // A tap on the cell that is already selected confirms it; a first tap only
                // selects.
                if (itemIndex == selectedIndex && (x > columnWidth ? 1 : 0) == selectedColumn) {
                    confirmSelection(true);
                }

                selectedIndex = itemIndex;
                selectedColumn = x > columnWidth ? 1 : 0;

                // The last row has an empty right label, so a tap there falls back to the left
                // column.
                if (((LanguageEntry) entries.elementAt(selectedIndex)).texts[1].length() == 0) {
                    selectedColumn = 0;
                }

                needsRepaint = true;
            } else {
                dragging = true;
                // Stores the grip point inside the thumb, so y - dragStartY during the drag is the
                // thumb's new top.
                dragStartY = y - scrollbarY;
                needsRepaint = true;
            }
        }

        // In the bottom bar the right third cancels and the middle third confirms; the left third
        // does nothing.
        if (y >= getHeight() - 24 && x >= getWidth() / 3 * 2) {
            confirmSelection(false);
        }

        if (y >= getHeight() - 24 && x < getWidth() / 3 * 2 && x > getWidth() / 3) {
            confirmSelection(true);
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (dragging) {
            int newScrollOffset = 0;
            // When every row fits on screen the offset stays 0.
            if (entries.size() > visibleRows) {
                int totalHeight = getHeight() - 26 - 26;
                int scrollbarAreaHeight = totalHeight - scrollbarHeight;
                newScrollOffset = y - dragStartY - 26;
                int maxScroll = entries.size() - visibleRows;
                // Pixels of thumb travel per row. With height 320 the track is 268 and the thumb
                // 106, leaving 162; 30 rows with 12 visible give 18 steps of 9 px, so a thumb
                // 45 px below the top band gives offset 5.
                int stepSize = scrollbarAreaHeight / maxScroll;
                newScrollOffset = newScrollOffset / stepSize;

                // Clamp the new scroll offset
                newScrollOffset = Math.max(0, newScrollOffset);
                newScrollOffset = Math.min(newScrollOffset, entries.size() - visibleRows);
            }

            System.out.println("s=" + newScrollOffset);
            scrollOffset = newScrollOffset;
            needsRepaint = true;
        }
    }

    protected final void pointerReleased(int x, int y) {
        dragging = false;
        needsRepaint = true;
    }

    protected final void paint(Graphics graphics) {
        // A width change, such as a rotation, rebuilds the layout, entries and images before
        // drawing.
        if (lastWidth != getWidth()) {
            initLayout();
        }

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        graphics.setColor(0xD9EED0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0x000000);
        int rowSpacing = 22;
        // Splits the leftover height evenly above and below the rows: height 320 leaves 268 - 264
        // = 4, so the gap is 2.
        int verticalOffset = (getHeight() - 26 - 26 - 22 * visibleRows) / 2;

        int endRow = Math.min(scrollOffset + visibleRows, entries.size());
        for (int row = scrollOffset; row < endRow; row++) {
            for (int col = 0; col < 2; col++) {
                // Unselected cells get the dark text color; the selected cell gets the highlight
                // image and white text.
                if (row != selectedIndex || col != selectedColumn) {
                    graphics.setColor(0x306125);
                } else {
                    graphics.drawImage(highlightImage, 1 + columnWidth * col, 26 + (row - scrollOffset) * rowSpacing + verticalOffset, 0);
                    graphics.setColor(0xFFFFFF);
                }

                // Centers the text in the 22 px row; the flag below is centered the same way by
                // its own height.
                int textVerticalOffset = (rowSpacing - graphics.getFont().getHeight()) / 2;

                if (((LanguageEntry) entries.elementAt(row)).flags[col] != null) {
                    int flagVerticalOffset = (rowSpacing - ((LanguageEntry) entries.elementAt(row)).flags[col].getHeight()) / 2;
                    graphics.drawImage(((LanguageEntry) entries.elementAt(row)).flags[col], 2 + columnWidth * col, flagVerticalOffset + 26 + (row - scrollOffset) * rowSpacing + verticalOffset, 0);
                }

                String buttonText = ((LanguageEntry) entries.elementAt(row)).texts[col];
                // Text starts 19 px into the column, after the flag, and is limited to columnWidth
                // - 20 px.
                drawTextWithEllipsis(graphics, buttonText, 19 + columnWidth * col, textVerticalOffset + 26 + (row - scrollOffset) * rowSpacing + verticalOffset, columnWidth - 20);
            }
        }

        graphics.drawImage(headerImage, 0, 0, 0);
        // The same bar image is drawn again, anchored by its bottom edge at the screen's bottom.
        graphics.drawImage(headerImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);

        graphics.setColor(0xFFFFFF);
        int centerX = getWidth() / 2;
        int centerY = (24 - graphics.getFont().getHeight()) / 2;
        graphics.drawString(title, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
        // The bottom label is UI string 21, centered vertically in the 24 px bar like the title.
        graphics.drawString(TranslatorCanvas.uiStrings[21], centerX, getHeight() - 24 + (24 - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

        int scrollbarColor;
        if (!dragging) {
            scrollbarColor = 0x799E6E;
        } else {
            scrollbarColor = 0x99C68B;
        }

        graphics.setColor(scrollbarColor);
        scrollbarY = 26;
        if (scrollOffset != 0) {
            // Uses the same step as pointerDragged: the thumb moves (track - thumb) / (rows -
            // visible) px per scrolled row.
            scrollbarY = 26 + (getHeight() - 26 - 26 - scrollbarHeight) / (entries.size() - visibleRows) * scrollOffset;
        }

        graphics.fillRect(getWidth() - 4, scrollbarY, 3, scrollbarHeight);

        if (!dragging) {
            scrollbarColor = 0xA0BF96;
        } else {
            scrollbarColor = 0xBDDCB2;
        }

        graphics.setColor(scrollbarColor);
        // Paints the thumb's four corner pixels in a lighter tone.
        graphics.fillRect(getWidth() - 4, scrollbarY, 1, 1);
        graphics.fillRect(getWidth() - 2, scrollbarY, 1, 1);
        graphics.fillRect(getWidth() - 4, scrollbarY + scrollbarHeight - 1, 1, 1);
        graphics.fillRect(getWidth() - 2, scrollbarY + scrollbarHeight - 1, 1, 1);
    }

    private void drawTextWithEllipsis(Graphics gr, String text, int x, int y, int maxWidth) {
        // Saves the caller's clip so it can be restored after drawing.
        int clipX = gr.getClipX();
        int clipY = gr.getClipY();
        int clipWidth = gr.getClipWidth();
        int clipHeight = gr.getClipHeight();

        // Clips to one text line of maxWidth, so the text never spills into the next column.
        gr.setClip(x, y, maxWidth, gr.getFont().getHeight());
        int ellipsisIndex = -1;

        // Finds the first prefix that no longer fits once "..." is added and keeps one char less:
        // if "Portug..." is too wide, "Portu..." is drawn. Only prefixes shorter than length - 1
        // are tested, so text of two chars or fewer is always drawn whole.
        for (int i = 1; i < text.length() - 1; i++) {
            if (gr.getFont().stringWidth(text.substring(0, i) + "...") > maxWidth) {
                ellipsisIndex = i - 1;
                break;
            }
        }

        if (ellipsisIndex != -1) {
            gr.drawString(text.substring(0, ellipsisIndex) + "...", x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            gr.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        }

        gr.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void confirmSelection(boolean confirm) {
        if (confirm) {
            // The inverse of selectIndex: row 11 in the right column gives 11 + 30 = 41.
            chosenIndex = selectedIndex + 30 * selectedColumn;
            // isLeftDirection decides whether the source or the target language is set.
            if (TranslatorCanvas.isLeftDirection) {
                TranslatorCanvas.sourceLanguageIndex = chosenIndex;
            } else {
                TranslatorCanvas.targetLanguageIndex = chosenIndex;
            }
        } else {
            chosenIndex = -1; // Cancel selection
        }

        // Stops this picker's run loop and lets the Main.canv loop run again.
        running = false;
        TranslatorCanvas.running = true;

        // When there is text, UI string 18 is shown until the new translation arrives.
        if (TranslatorCanvas.sourceText.length() != 0) {
            TranslatorCanvas.translatedText = TranslatorCanvas.uiStrings[18];
        }

        new Thread(Main.canv).start();
        Display.getDisplay(Main.m).setCurrent(returnScreen);
        // TextLoader translates again with the current pair, even after a cancel; it does nothing
        // for blank text.
        new Thread(Main.T).start();
    }

    /**
     * Selects the cell for a language index: 0 to 29 pick a left cell and 30 to 58 a right cell,
     * so 41 picks row 11 on the right. While searching, scrollOffset grows each time the rows
     * already passed fill the view, which keeps the found row visible: with 12 rows shown, row 12
     * ends at offset 1. An index with no match falls back to the first cell at the top.
     */
    public final void selectIndex(int index) {
        scrollOffset = 0;
        selectedIndex = -1;
        selectedColumn = 0;

        int itemCount = 0;
        boolean indexFound = false;

        for (int i = 0; i < entries.size(); i++) {
            for (int col = 0; col < 2; col++) {
                if (i + col * 30 == index) {
                    selectedIndex = i;
                    selectedColumn = col;
                    indexFound = true;
                }
            }

            if (indexFound) {
                break;
            }

            itemCount++;
            if (itemCount == scrollOffset + visibleRows) {
                scrollOffset++;
            }
        }

        if (selectedIndex == -1) {
            scrollOffset = 0;
            selectedIndex = 0;
            selectedColumn = 0;
        }

        needsRepaint = true;
    }

    /**
     * Reads TranslatorCanvas.uiStrings and currentLabels, so both must be filled before the picker
     * is built or resized.
     */
    public final void initLayout() {
        setFullScreenMode(true);
        title = TranslatorCanvas.uiStrings[20];
        // The two columns share the width minus 6 px; a width of 240 gives 117 each.
        columnWidth = (getWidth() - 6) / 2;
        lastWidth = getWidth();
        entries = new Vector();

        try {
            // Each row pairs label n with label n + 30, matching confirmSelection's index = row +
            // 30 * column.
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[0], "auto", 0, TranslatorCanvas.currentLabels[30], "lv", 30));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[1], "az", 1, TranslatorCanvas.currentLabels[31], "lt", 31));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[2], "sq", 2, TranslatorCanvas.currentLabels[32], "mk", 32));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[3], "en", 3, TranslatorCanvas.currentLabels[33], "ms", 33));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[4], "ar", 4, TranslatorCanvas.currentLabels[34], "mt", 34));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[5], "hy", 5, TranslatorCanvas.currentLabels[35], "de", 35));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[6], "af", 6, TranslatorCanvas.currentLabels[36], "no", 36));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[7], "eu", 7, TranslatorCanvas.currentLabels[37], "fa", 37));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[8], "be", 8, TranslatorCanvas.currentLabels[38], "pl", 38));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[9], "bg", 9, TranslatorCanvas.currentLabels[39], "pt", 39));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[10], "cy", 10, TranslatorCanvas.currentLabels[40], "ro", 40));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[11], "hu", 11, TranslatorCanvas.currentLabels[41], "ru", 41));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[12], "vi", 12, TranslatorCanvas.currentLabels[42], "sr", 42));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[13], "gl", 13, TranslatorCanvas.currentLabels[43], "sk", 43));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[14], "nl", 14, TranslatorCanvas.currentLabels[44], "sl", 44));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[15], "el", 15, TranslatorCanvas.currentLabels[45], "sw", 45));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[16], "ka", 16, TranslatorCanvas.currentLabels[46], "tl", 46));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[17], "da", 17, TranslatorCanvas.currentLabels[47], "th", 47));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[18], "iw", 18, TranslatorCanvas.currentLabels[48], "tr", 48));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[19], "yi", 19, TranslatorCanvas.currentLabels[49], "uk", 49));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[20], "id", 20, TranslatorCanvas.currentLabels[50], "ur", 50));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[21], "ga", 21, TranslatorCanvas.currentLabels[51], "fi", 51));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[22], "is", 22, TranslatorCanvas.currentLabels[52], "fr", 52));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[23], "es", 23, TranslatorCanvas.currentLabels[53], "hi", 53));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[24], "it", 24, TranslatorCanvas.currentLabels[54], "hr", 54));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[25], "ca", 25, TranslatorCanvas.currentLabels[55], "cs", 55));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[26], "zh-CN", 26, TranslatorCanvas.currentLabels[56], "sv", 56));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[27], "ko", 27, TranslatorCanvas.currentLabels[57], "et", 57));
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[28], "ht", 28, TranslatorCanvas.currentLabels[58], "ja", 58));
            // The last row has only a left cell; its empty right label keeps the selection out of
            // column 1.
            addEntry(new LanguageEntry(this, TranslatorCanvas.currentLabels[29], "la", 29, "", "", -1));


            Image selectionImage = Image.createImage("/res/el.png");
            highlightImage = Image.createImage(columnWidth, 22);
            Graphics selectionGraphics = highlightImage.getGraphics();

            // Tiles the source image across the width one pixel column at a time.
            for (int i = 0; i < columnWidth; i++) {
                selectionGraphics.drawImage(selectionImage, i, 0, 0);
            }

            // Repaints the four corners in the background color to round off the highlight.
            selectionGraphics.setColor(0xD9EED0);
            selectionGraphics.fillRect(0, 0, 1, 1);
            selectionGraphics.fillRect(0, 21, 1, 1);
            selectionGraphics.fillRect(columnWidth - 1, 0, 1, 1);
            selectionGraphics.fillRect(columnWidth - 1, 21, 1, 1);

            Image topHeaderImage = Image.createImage("/res/head.png");
            headerImage = Image.createImage(getWidth(), 24);
            Graphics headerGraphics = headerImage.getGraphics();

            for (int x = 0; x < headerImage.getWidth(); x++) {
                headerGraphics.drawImage(topHeaderImage, x, 0, 0);
            }

            // Number of 22 px rows that fit between the 26 px bands: height 320 gives 268 / 22 =
            // 12.
            visibleRows = (getHeight() - 26 - 26) / 22;
            scrollbarHeight = getHeight() / 3;
            System.out.println("Max items:" + visibleRows);
            // Reached only when the layout above succeeded; an exception skips starting the loop
            // and just prints its trace.
            new Thread(this).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Each initLayout starts this loop; a later one waits until the running one ends, so that
    // one loop at a time takes the key flags.
    public final synchronized void run() {
        while (running) {
            // Up and down are cleared after one step, so each press moves one row, while left and
            // right stay set until the key is released.
            if (upPressed) {
                selectedIndex--;
                // Wrapping from the top jumps to the last row and scrolls so it is the bottom
                // visible row: 30 rows with 12 shown gives offset 18.
                if (selectedIndex < 0) {
                    selectedIndex = entries.size() - 1;
                    scrollOffset = Math.max(0, -(visibleRows - entries.size()));
                }
                if (selectedIndex < scrollOffset) {
                    scrollOffset--;
                }
                if (((LanguageEntry) entries.elementAt(selectedIndex)).texts[1].length() == 0) {
                    selectedColumn = 0;
                }
                needsRepaint = true;
                upPressed = false;
            }

            if (downPressed) {
                selectedIndex++;
                // Wrapping past the bottom returns to the first row and scrolls back to the top.
                if (selectedIndex > entries.size() - 1) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
                // Scrolls by one row once the selection moves just below the view.
                if (selectedIndex == scrollOffset + visibleRows) {
                    scrollOffset++;
                }
                if (((LanguageEntry) entries.elementAt(selectedIndex)).texts[1].length() == 0) {
                    selectedColumn = 0;
                }
                needsRepaint = true;
                downPressed = false;
            }

            if (leftPressed) {
                selectedColumn = 0;
                needsRepaint = true;
            }

            if (rightPressed) {
                // Moves to the right cell only when that cell has a label.
                selectedColumn = ((LanguageEntry) entries.elementAt(selectedIndex)).texts[1].length() == 0 ? 0 : 1;
                needsRepaint = true;
            }

            if (firePressed) {
                confirmSelection(true);
                firePressed = false;
            }

            if (softKeyPressed) {
                confirmSelection(false);
                softKeyPressed = false;
            }

            if (needsRepaint) {
                repaint();
                needsRepaint = false;
            }

            // Polling interval for key flags and pending repaints.
            long sleepTime = 50;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets LanguageEntry read this picker's private flags array while initLayout builds the rows.
     */
    static Image[] getFlags(GameLogic container) {
        return container.flags;
    }
}

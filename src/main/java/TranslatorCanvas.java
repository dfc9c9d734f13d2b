/*
 * Draws and drives a translator's main screen: a source text panel, a translation panel, two
 * language fields with a swap icon, a bottom bar, and overlays for the menu, the speak panel, the
 * microphone dialog, About, credits, a language picker and a wait dialog. keyPressed stores key
 * codes in pendingKey, and the run loop acts on them; pointerPressed acts on taps at once. Both
 * paths only change the static mode flags and selection fields, and paint reads those fields to
 * choose what to draw. Other work is started as new threads on runnables held in Main (T, MP3,
 * spe, upd, gl). Leaving for another screen sets running to false, which ends the key loop. The
 * interface language is stored as one byte under the key "GTSet" and selects between the
 * Vietnamese and English string tables.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Canvas paint and the pointer callbacks run on the display's event thread, and run is the
 * Runnable body for the separate key-polling thread. As CommandListener, the class receives OK and
 * Back from the two full-screen text boxes it creates.
 */
public final class TranslatorCanvas
extends Canvas
implements Runnable, CommandListener {
    /**
     * Cached canvas size. paint compares screenWidth with getWidth on every call and, when they
     * differ, rescales the header and shadow images and clamps the dialog size again.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set just before Main.gl is shown: true when the user opens the source language field, false
     * for the target field.
     */
    public static boolean isLeftDirection;
    private Image headerImage;
    private Image swapImage;
    private Image swapBackground;
    private Image labelTile;
    private Image openImage;
    private Image openIconScaled;
    private Image menuBackground;
    private Image continueImage;
    private Image continueSelectedImage;
    private Image tempImage;
    private Image waitImage;
    private Image shadowImage;
    private Image micImage;
    private Image buttonImage;
    /**
     * A strip of 38-pixel-wide bottom-bar buttons. The constructor copies each strip cell into one
     * of the six 38x24 images below, and paint draws those images in the two bottom-bar cells.
     */
    private Image smallButtonsSheet;
    private Image cellImage0;
    private Image cellImage1;
    private Image cellImage2;
    private Image cellImage3;
    private Image cellImage4;
    private Image cellImage5;
    /**
     * Written by keyPressed and keyReleased on the event thread and read by the run loop on its
     * own thread; volatile makes each write visible to the loop on its next pass.
     */
    private volatile int pendingKey;
    /**
     * Size of the centred speech and wait dialogs. The size is clamped to the screen on start and
     * on resize, and paint widens dialogWidth when the "Click Start" string would not fit.
     */
    private int dialogWidth = 149;
    private int dialogHeight = 215;
    /**
     * menuState, translatePanelState and speechOverlayState are 0/1 flags for the menu, the speak
     * panel and the microphone dialog. The main-screen key and tap handlers act only while all of
     * them and aboutMode are 0.
     */
    private static int menuState;
    private static int translatePanelState;
    private static int speechOverlayState;
    /**
     * Focused item on the main screen: 1 source panel, 2 source language field, 3 target language
     * field, 4 translation panel, 5 left bottom cell (speak panel), 6 right bottom cell
     * (microphone dialog). 0 means nothing has focus.
     */
    private static int selectedItem;
    /**
     * The same index selects a name in currentLabels and a code in languageCodes. The defaults 3
     * and 41 are "en" and "ru" in languageCodes.
     */
    public static int sourceLanguageIndex;
    public static int targetLanguageIndex;
    /**
     * These geometry values are written by paint and read by pointerPressed for hit tests. A tap
     * that arrives before the first paint sees the default value 0.
     */
    private static int menuLabelWidth;
    private static int panelHeight;
    private static int translationRowY;
    private static int leftFieldWidth;
    private static int rightFieldX;
    private static int fieldRowY;
    private static int fieldRowHeight;
    /**
     * Speak panel row: 1 plays sourceText in the source language, 2 plays translatedText in the
     * target language.
     */
    private static int directionChoice;
    /**
     * Width of the right-hand or Back label in the bottom bar, set by whichever paint branch last
     * drew such a label. The tap handlers for credits, About and the speak panel all read this one
     * value.
     */
    private static int bottomBarWidth;
    /**
     * Highlighted menu row, 1 to 5 from top: File, Change direction, About, Settings, Exit.
     */
    private static int menuSelection;
    /**
     * Both name tables list languages in the same order as languageCodes, so switching the
     * interface language keeps every index valid.
     */
    private String[] languageNamesVi = new String[]{"T\u01b0\u0323 \u0111\u00f4\u0323ng", "Azerbaijan", "Albania", "Anh", "\u1ea2 R\u1eadp", "Armenia", "Afrikaans", "Basque", "Belorussia", "Bun-ga-ri", "Welsh", "Hungary", "Vi\u1ec7t Nam v\u00f4 \u0111\u00f4\u0301i", "Galicia", "H\u00e0 Lan", "Hy L\u1ea1p", "Gruzia", "\u0110an M\u1ea1ch", "Do Th\u00e1i", "Yiddish", "Indonesia", "Ireland", "Iceland", "T\u00e2y Ban Nha", "\u00dd", "Catalan", "Trung Qu\u1ed1c", "H\u00e0n Qu\u1ed1c", "Creole (Haiti)", "Latin", "Latvian", "Lithuania", "Македонский", "Malay", "Maltese", "\u0110\u1ee9c", "Na Uy", "Ba T\u01b0", "Ba Lan", "B\u1ed3 \u0110\u00e0o Nha", "Rumani", "Nga", "Serbia", "Slovak", "Sloven", "Swahili", "Tagalog", "Th\u00e1i Lan", "Th\u1ed5 Nh\u0129 K\u1ef3", "Ukraina", "Urdu", "Ph\u1ea7n Lan", "Ph\u00e1p", "Hin-ddi", "Croatia", "S\u00e9c", "Th\u1ee5y \u0110i\u1ec3n", "D\u00e2n Eston", "Nh\u1eadt B\u1ea3n"};
    /**
     * Points at either languageNamesVi or languageNamesEn and is used to draw the two language
     * fields.
     */
    public static String[] currentLabels = null;
    /**
     * Codes handed to SpeechPlayer.lang when speech playback starts.
     */
    public static String[] languageCodes = new String[]{"auto", "az", "sq", "en", "ar", "hy", "af", "eu", "be", "bg", "cy", "hu", "vi", "gl", "nl", "el", "ka", "da", "iw", "yi", "id", "ga", "is", "es", "it", "ca", "zh-CN", "ko", "ht", "la", "lv", "lt", "mk", "ms", "mt", "de", "no", "fa", "pl", "pt", "ro", "ru", "sr", "sk", "sl", "sw", "tl", "th", "tr", "uk", "ur", "fi", "fr", "hi", "hr", "cs", "sv", "et", "ja"};
    private String[] languageNamesEn = new String[]{"Auto", "Azerbaijani", "Albanian", "English", "Arabic", "Armenian", "Afrikaans", "Basque", "Belorussian", "Bulgarian", "Welsh", "Hungarian", "Vietnamese", "Galisijskij", "Dutch", "Greek", "Georgian", "Danish", "Hebrew", "Yiddish", "Indonesian", "Irish", "Icelandic", "Spanish", "Italian", "Catalan", "Chinese", "Korean", "Creole", "Latin", "Latvian", "Lithuanian", "Macedonian", "Malay", "Maltese", "German", "Norwegian", "Persian", "Polish", "Portuguese", "Romanian", "Russian", "Serbian", "Slovak", "Slovenian", "Swahili", "Tagalog", "Thai", "Turkish", "Ukrainian", "Urdu", "Finnish", "French", "Hindi", "Croatian", "Czech", "Swedish", "Estonian", "Japanese"};
    /**
     * Replaced in the constructor by one of the two tables below. Every label is then read as
     * uiStrings[i], so both tables must keep the same index meaning.
     */
    public static String[] uiStrings = new String[0];
    /**
     * Index meanings shared with uiStringsEn include 4 Change direction, 8 Original, 9
     * Translation, 10 Menu, 13 Click Start and 17 the About title. Index 18 is written into the
     * text fields as a placeholder while work runs, and 31 and 32 are the update-check lines.
     */
    private static String[] uiStringsVi = new String[]{"Ok", "Quay la\u0323i", "Nh\u1eadp v\u0103n b\u1ea3n d\u1ecbch:", "Translation:", "Hoa\u0301n \u0111\u00f4\u0309i", "T\u1eadp tin", "Gi\u1edbi thi\u1ec7u", "Thoa\u0301t", "Nguy\u00ean", "D\u1ecbch", "Menu", "Bo\u0309 qua.", "H\u1ee7y", "Cho\u0323n b\u1eaft \u0111\u1ea7u", "Ha\u0303y n\u00f3i", "D\u01b0\u0300ng", "B\u1eaft \u0111\u1ea7u", "Google di\u0323ch", "Xin ch\u01a1\u0300...", "M\u00e1y ch\u1ee7 qu\u00e1 t\u1ea3i. H\u00e3y th\u1eed l\u1ea1i sau", "Ch\u1ecdn ng\u00f4n ng\u1eef", "Cho\u0323n", "L\u01b0u ...", "M\u01a1\u0309", "L\u01b0u.", "Nh\u1eadp t\u00ean cho t\u1eadp tin (kh\u00f4ng c\u00f3 ph\u1ea7n m\u1edf r\u1ed9ng):", "Ch\u1ecdn", "C\u00e0i \u0111\u1eb7t", "T\u1ea3i v\u1ec1", "Ph\u00e2\u0300m m\u00ea\u0300m", "T\u01b0\u0300 \u0111i\u00ea\u0309n Mod by \"Minh Tran\"", "Ki\u00ea\u0309m tra", "c\u1eadp nh\u1eadt .."};
    private static String[] uiStringsEn = new String[]{"Ok", "Back", "Enter the text:", "Translation:", "Change direction", "File", "About", "Exit", "Original", "Translation", "Menu", "Canc.", "Cancel", "Click Start", "Speak", "Stop", "Start", "Google Translate", "translator.example", "The server is overloaded. Try again later", "Select a language", "Choose", "Saving...", "Open", "Save", "Enter the file name (without extension):", "Select", "Settings", "Download", "There is a new version", "of program available", "Check", "updates.."};
    /**
     * sourceTextBox has OK and Back; targetTextBox has only Back and is used to read the
     * translation in full.
     */
    private TextBox sourceTextBox;
    private TextBox targetTextBox;
    private Command okCommand;
    private Command backCommand;
    /**
     * Static so that the runnables in Main can read and replace the texts. paint draws whatever
     * they hold on the next repaint.
     */
    public static String sourceText;
    public static String translatedText;
    /**
     * Last drag point in About mode. It is the start of the random lines paint draws there.
     */
    private int dragX;
    private int dragY;
    /**
     * 1 while the About screen is shown. It is reset to 0 by the left soft key or by tapping the
     * Back label.
     */
    private int aboutMode;
    /**
     * Row highlighted in the language picker: 0 the upper (Vietnamese) row, 1 the lower (English)
     * row. Key handling keeps it in 0..1.
     */
    private int langChoice = 0;
    /**
     * Set to 1 by dragging on the About screen. paint then skips the background fill, so the
     * random lines build up. It is cleared on leaving About and on a size change.
     */
    private int dragging;
    /**
     * Set when the speak panel is confirmed. The next paint consumes it: it shows the wait dialog
     * and starts playback.
     */
    private boolean translateRequested = false;
    /**
     * True while the microphone dialog is recording. It selects the Speak/Stop labels instead of
     * Click Start/Start.
     */
    private boolean speakActive = false;
    /**
     * True while the interface-language picker is shown. It is true at start only when no "GTSet"
     * store exists, or when Settings is chosen from the menu.
     */
    private boolean languageSelectMode = false;
    private static Random random;
    private static FileBrowserCanvas fileBrowser;
    /**
     * Condition of the key loop. Handlers set it to false before handing the display or the work
     * to another runnable, which ends run; pointerPressed also ignores taps while it is false.
     */
    public static boolean running;
    private Image flagEnglish;
    private Image flagVietnamese;
    public static int versionCode;
    /**
     * While true, every paint starts a new thread on Main.upd. This class sets the flag but does
     * not clear it.
     */
    public static boolean updateCheckPending;
    /**
     * Shows the wait dialog with the two update-check lines instead of the index 18 text.
     */
    public static boolean loadingVisible;
    /**
     * Credits screen flag. It takes priority over every other mode in both the key loop and the
     * tap handler.
     */
    public static boolean creditsVisible;

    public TranslatorCanvas() {
        // Full-screen mode removes the system title and command bar, so the class draws its own
        // 24-pixel header and bottom bar.
        this.setFullScreenMode(true);
        // Vietnamese is the default interface language, overridden below when a saved setting says
        // English.
        currentLabels = this.languageNamesVi;
        uiStrings = uiStringsVi;
        // An existing store means a language was chosen before, so the picker is skipped and an
        // update check is queued for the first paint.
        if (TranslatorCanvas.hasRecordStore("GTSet")) {
            updateCheckPending = true;
            this.languageSelectMode = false;
            byte[] setting;
            // The first byte of the saved record is 1 for English. Any other value, or no record,
            // keeps the Vietnamese defaults.
            if ((setting = TranslatorCanvas.loadRecord("GTSet")) != null && setting[0] == 1) {
                currentLabels = this.languageNamesEn;
                uiStrings = uiStringsEn;
                System.out.println(new String(setting));
            }
        } else {
            // No saved setting: the picker is shown, and paint and the key loop handle it before
            // anything else.
            this.languageSelectMode = true;
            System.out.println("Set Lang");
        }
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // Starting state: English to Russian by index, the speak panel on its first row, the menu
        // on File, and all overlays closed.
        sourceLanguageIndex = 3;
        targetLanguageIndex = 41;
        directionChoice = 1;
        menuSelection = 1;
        this.aboutMode = 0;
        menuState = 0;
        translatePanelState = 0;
        selectedItem = 0;
        speechOverlayState = 0;
        try {
            this.flagEnglish = Image.createImage("/eng.png");
            this.flagVietnamese = Image.createImage("/rus.png");
            this.headerImage = Image.createImage("/res/head.png");
            this.smallButtonsSheet = Image.createImage("/res/small_buttons.png");
            this.cellImage0 = Image.createImage(38, 24);
            this.cellImage1 = Image.createImage(38, 24);
            this.cellImage2 = Image.createImage(38, 24);
            this.cellImage3 = Image.createImage(38, 24);
            this.cellImage4 = Image.createImage(38, 24);
            this.cellImage5 = Image.createImage(38, 24);
            this.micImage = Image.createImage("/res/micr.png");
            this.buttonImage = Image.createImage("/res/button.png");
            this.shadowImage = Image.createImage("/res/shadow.png");
            this.waitImage = Image.createImage("/res/wait.png");
            this.swapImage = Image.createImage("/res/to.png");
            this.labelTile = Image.createImage("/res/el.png");
            this.openImage = Image.createImage("/res/open.png");
            this.continueImage = Image.createImage("/res/cont.png");
            this.continueSelectedImage = Image.createImage("/res/contt.png");
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Each 38x24 cell is cut from the button strip by drawing the strip shifted left by 38
        // times the cell number. For example, cellImage3 is drawn at -114 and so shows strip
        // columns 114 to 151.
        this.cellImage0.getGraphics().drawImage(this.smallButtonsSheet, 0, 0, 0);
        this.cellImage1.getGraphics().drawImage(this.smallButtonsSheet, -38, 0, 0);
        this.cellImage2.getGraphics().drawImage(this.smallButtonsSheet, -76, 0, 0);
        this.cellImage3.getGraphics().drawImage(this.smallButtonsSheet, -114, 0, 0);
        this.cellImage4.getGraphics().drawImage(this.smallButtonsSheet, -152, 0, 0);
        this.cellImage5.getGraphics().drawImage(this.smallButtonsSheet, -190, 0, 0);
        // Header and shadow are stretched once to the current screen and stretched again in paint
        // when the width changes.
        this.headerImage = TranslatorCanvas.scaleImage(this.headerImage, this.screenWidth, 24);
        this.shadowImage = TranslatorCanvas.scaleImage(this.shadowImage, this.screenWidth, this.screenHeight);
        // The dialog keeps its default size on screens that can hold it and shrinks to the screen
        // otherwise, so a 128-pixel-wide screen gets a 128-pixel-wide dialog.
        if (this.dialogWidth > this.getWidth()) {
            this.dialogWidth = this.getWidth();
        }
        if (this.dialogHeight > this.getHeight()) {
            this.dialogHeight = this.getHeight();
        }
        // The text boxes accept up to 1024 characters with no input constraint.
        this.okCommand = new Command(uiStrings[0], Command.OK, 1);
        this.backCommand = new Command(uiStrings[1], Command.BACK, 2);
        this.sourceTextBox = new TextBox(uiStrings[2], "", 1024, TextField.ANY);
        this.targetTextBox = new TextBox(uiStrings[3], "", 1024, TextField.ANY);
        this.sourceTextBox.addCommand(this.okCommand);
        this.sourceTextBox.addCommand(this.backCommand);
        this.targetTextBox.addCommand(this.backCommand);
        // Both boxes report to this canvas, and commandAction tells them apart by object identity.
        this.sourceTextBox.setCommandListener(this);
        this.targetTextBox.setCommandListener(this);
    }

    /**
     * Called after the interface language changes. Commands and text boxes take their titles when
     * they are created, so they are rebuilt from the new uiStrings. The cached menu and
     * speak-panel backgrounds are dropped so they are rebuilt to the new string widths. menuState
     * is also cleared, which closes the menu that led to the picker.
     */
    private void resetMenu() {
        menuState = 0;
        this.menuBackground = null;
        this.swapBackground = null;
        this.okCommand = new Command(uiStrings[0], Command.OK, 1);
        this.backCommand = new Command(uiStrings[1], Command.BACK, 2);
        this.sourceTextBox = new TextBox(uiStrings[2], "", 1024, TextField.ANY);
        this.targetTextBox = new TextBox(uiStrings[3], "", 1024, TextField.ANY);
        this.sourceTextBox.addCommand(this.okCommand);
        this.sourceTextBox.addCommand(this.backCommand);
        this.targetTextBox.addCommand(this.backCommand);
        this.sourceTextBox.setCommandListener(this);
        this.targetTextBox.setCommandListener(this);
    }

    /**
     * The store name is the key's hashCode as a decimal string, the same rule saveRecord and
     * loadRecord use. The method returns false only when opening the existing store throws.
     */
    private static boolean hasRecordStore(String key) {
        try {
            RecordStore recordStore;
            if ((recordStore = RecordStore.openRecordStore(new StringBuffer().append(key.hashCode()).append("").toString(), false)) != null) {
                recordStore.closeRecordStore();
            }
            return true;
        }
        catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Keeps exactly one record per key: any old store is opened, closed and deleted, then a new
     * store is created with the data as its only record.
     */
    private static void saveRecord(String key, byte[] data) {
        RecordStore recordStore;
        try {
            // Opening with create true makes sure the delete below has a store to remove, even on
            // first save. A failure here is ignored and the write below still runs.
            recordStore = RecordStore.openRecordStore(new StringBuffer().append(key.hashCode()).append("").toString(), true);
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(new StringBuffer().append(key.hashCode()).append("").toString());
        }
        catch (Throwable throwable) {
            // empty catch block
        }
        try {
            // The store was just deleted, so the record added here is the first in a fresh store
            // and gets record ID 1, which is the ID loadRecord reads.
            recordStore = RecordStore.openRecordStore(new StringBuffer().append(key.hashCode()).append("").toString(), true);
            recordStore.addRecord(data, 0, data.length);
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        }
        catch (Throwable throwable) {
            return;
        }
    }

    /**
     * Returns record 1, or null if the store or record is missing. The store is closed either
     * way.
     */
    private static byte[] loadRecord(String key) {
        RecordStore recordStore;
        byte[] data = null;
        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer().append(key.hashCode()).append("").toString(), false);
            try {
                // Record 1 is the single record written by saveRecord. For "GTSet" its first byte
                // is the language choice.
                data = recordStore.getRecord(1);
            }
            finally {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            }
        }
        catch (Throwable throwable) {
            // empty catch block
        }
        return data;
    }

    /**
     * Draws the five-row menu above the bottom bar on the left. Each row is 22 pixels high, so the
     * rows start 110, 88, 66, 44 and 22 pixels above the bar. menuSelection picks which row gets
     * the highlight bar and white text.
     */
    private void drawMenu(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        graphics.setColor(163, 226, 131);
        // The menu width follows the "Change direction" label, the widest entry, plus 5 pixels.
        // With a label 120 pixels wide, the highlight bar is 125 wide and the outline 128.
        int n = graphics.getFont().stringWidth(uiStrings[4]) + 5;
        // The highlight bar is built once and cached; resetMenu clears it so a language change
        // rebuilds it to the new width.
        if (this.menuBackground == null) {
            this.tempImage = Image.createImage(n, 22);
            Graphics graphics2 = this.tempImage.getGraphics();
            // The tile image is drawn at every x position to fill the bar. The four corner pixels
            // are then painted in the panel colour to round the bar.
            for (int i = 0; i < n; ++i) {
                graphics2.drawImage(this.labelTile, i, 0, Graphics.TOP | Graphics.LEFT);
                graphics2.setColor(163, 226, 131);
                graphics2.fillRect(0, 0, 1, 1);
                graphics2.fillRect(n - 1, 0, 1, 1);
                graphics2.fillRect(0, 21, 1, 1);
                graphics2.fillRect(n - 1, 21, 1, 1);
            }
            this.menuBackground = this.tempImage;
            this.tempImage = null;
        }
        // Panel outline, 113 pixels high, starting 112 pixels above the bottom bar, which is
        // enough for the five 22-pixel rows plus a margin.
        graphics.fillRoundRect(1, this.screenHeight - 24 - 112, n + 3, 113, 5, 5);
        // Top of the highlight bar for the selected row. Row k starts at 110 - 22*(k-1) pixels
        // above the bar, for example row 3 at 66.
        int n2 = this.screenHeight - 24 - 110;
        if (menuSelection == 2) {
            n2 = this.screenHeight - 24 - 88;
        }
        if (menuSelection == 3) {
            n2 = this.screenHeight - 24 - 66;
        }
        if (menuSelection == 4) {
            n2 = this.screenHeight - 24 - 44;
        }
        if (menuSelection == 5) {
            n2 = this.screenHeight - 24 - 22;
        }
        graphics.drawImage(this.menuBackground, 3, n2, 0);
        // The arrow beside the File row switches image depending on whether File is the
        // highlighted row.
        if (menuSelection == 1) {
            graphics.drawImage(this.continueImage, this.menuBackground.getWidth() - this.continueImage.getWidth() - 5, this.screenHeight - 24 - 112 + this.continueImage.getHeight(), 0);
        } else {
            graphics.drawImage(this.continueSelectedImage, this.menuBackground.getWidth() - this.continueImage.getWidth() - 5, this.screenHeight - 24 - 112 + this.continueImage.getHeight(), 0);
        }
        graphics.setColor(33, 112, 0);
        graphics.drawRoundRect(1, this.screenHeight - 24 - 112, n + 3, 113, 5, 5);
        // If the medium font is taller than a 22-pixel row, the labels fall back to the small font
        // so they stay inside their rows.
        if (graphics.getFont().getHeight() <= 22) {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        } else {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        if (menuSelection == 1) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(33, 112, 0);
        }
        // Labels are drawn 2 pixels below each row top, in row order File, Change direction,
        // About, Settings, Exit, and match the menuSelection numbers 1 to 5.
        graphics.drawString(uiStrings[5], 4, this.screenHeight - 24 - 108, 0);
        if (menuSelection == 2) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(33, 112, 0);
        }
        graphics.drawString(uiStrings[4], 4, this.screenHeight - 24 - 86, 0);
        if (menuSelection == 3) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(33, 112, 0);
        }
        graphics.drawString(uiStrings[6], 4, this.screenHeight - 24 - 64, 0);
        if (menuSelection == 4) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(33, 112, 0);
        }
        graphics.drawString(uiStrings[27], 4, this.screenHeight - 24 - 42, 0);
        if (menuSelection == 5) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(33, 112, 0);
        }
        graphics.drawString(uiStrings[7], 4, this.screenHeight - 24 - 20, 0);
    }

    /**
     * Draws the speak panel: a two-row box centred above the bottom bar with Original on top and
     * Translation below. The left bottom cell is shown in its pressed image while the panel is
     * open.
     */
    private void drawTranslateButtons(Graphics graphics) {
        int n2;
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // cellImage2 is the pressed form of the left bottom cell and covers cellImage0 or
        // cellImage1 already drawn by paint.
        graphics.drawImage(this.cellImage2, this.screenWidth / 2 - this.cellImage0.getWidth(), this.screenHeight - 24, 0);
        // The panel width is the width of the Original label plus 50 pixels, and it is cached in
        // swapBackground until resetMenu clears it.
        int n3 = graphics.getFont().stringWidth(uiStrings[8]) + 50;
        if (this.swapBackground == null) {
            this.tempImage = Image.createImage(n3, 22);
            Graphics graphics2 = this.tempImage.getGraphics();
            for (n2 = 0; n2 < n3; ++n2) {
                graphics2.drawImage(this.labelTile, n2, 0, Graphics.TOP | Graphics.LEFT);
                graphics2.setColor(217, 238, 208);
                graphics2.fillRect(0, 0, 1, 1);
                graphics2.fillRect(n3 - 1, 0, 1, 1);
                graphics2.fillRect(0, 21, 1, 1);
                graphics2.fillRect(n3 - 1, 21, 1, 1);
            }
            this.swapBackground = this.tempImage;
            this.tempImage = null;
        }
        graphics.setColor(163, 226, 131);
        // Background box 47 pixels high, starting 46 pixels above the bottom bar, 2 pixels wider
        // on each side than the highlight bar.
        graphics.fillRoundRect(this.screenWidth / 2 - this.swapBackground.getWidth() / 2 - 2, graphics.getClipHeight() - 24 - 46, graphics.getFont().stringWidth(uiStrings[8]) + 53, 47, 5, 5);
        // A line in the panel colour across the top of the left cell joins the panel to the cell
        // below it.
        graphics.drawLine(this.screenWidth / 2 - 38, this.screenHeight - 23, this.screenWidth / 2, this.screenHeight - 23);
        graphics.setColor(33, 112, 0);
        // The highlight sits 44 pixels above the bar for row 1 and 22 pixels above it for row 2,
        // matching the tap bands pointerPressed uses.
        if (directionChoice == 1) {
            graphics.drawImage(this.swapBackground, this.screenWidth / 2 - this.swapBackground.getWidth() / 2, graphics.getClipHeight() - 24 - 44, 0);
        } else {
            graphics.drawImage(this.swapBackground, this.screenWidth / 2 - this.swapBackground.getWidth() / 2, graphics.getClipHeight() - 24 - 22, 0);
        }
        graphics.drawRoundRect(this.screenWidth / 2 - this.swapBackground.getWidth() / 2 - 2, graphics.getClipHeight() - 24 - 46, graphics.getFont().stringWidth(uiStrings[8]) + 53, 47, 5, 5);
        if (directionChoice == 1) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(33, 112, 0);
        }
        if (graphics.getFont().getHeight() <= 22) {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        } else {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        // Both labels are centred on the screen; the highlighted row is drawn in white and the
        // other in dark green.
        graphics.drawString(uiStrings[8], this.screenWidth / 2 - graphics.getFont().stringWidth(uiStrings[8]) / 2, this.screenHeight - 24 - 42, 0);
        if (directionChoice == 2) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(33, 112, 0);
        }
        graphics.drawString(uiStrings[9], this.screenWidth / 2 - graphics.getFont().stringWidth(uiStrings[9]) / 2, this.screenHeight - 24 - 20, 0);
        graphics.setColor(163, 226, 131);
        graphics.drawLine(this.screenWidth / 2 - 37, this.screenHeight - 23, this.screenWidth / 2 - 1, this.screenHeight - 23);
    }

    /**
     * Shortens text so that text plus "..." fits maxWidth pixels. Blank or whitespace-only input
     * gives "". Input that already fits is returned unchanged.
     */
    private static String ellipsize(String text, int maxWidth, Graphics graphics) {
        // The loop stops at the first prefix that no longer fits with "..." and keeps one
        // character less. If "Portugu..." is too wide but "Portug..." fits, the loop stops at i =
        // 7 and the result is "Portug...". Only prefixes shorter than the whole text are measured.
        // If even one character plus "..." is too wide, the result is just "...".
        int cutIndex = -1;
        if (text.trim().length() != 0) {
            for (int i = 1; i < text.length(); ++i) {
                if (graphics.getFont().stringWidth(new StringBuffer().append(text.substring(0, i)).append("...").toString()) <= maxWidth) continue;
                cutIndex = i - 1;
                break;
            }
            if (cutIndex != -1) {
                return new StringBuffer().append(text.substring(0, cutIndex)).append("...").toString();
            }
            return text;
        }
        return "";
    }

    /**
     * Draws text in lines of the given width starting at (x, y). It continues onto further lines
     * while more than two font lines of the given height remain; otherwise it ends the current
     * line with "...". Blank text draws nothing.
     */
    private void drawWrappedText(String text, int x, int y, int width, int height, Graphics graphics) {
        // Each line is measured with ".." appended, and the text is then cut one character before
        // the first prefix that overflows. Example: panelHeight 121 with a 16-pixel font calls
        // with heights 121, 105, 89, 73, 57, 41 and 25. The last call stops recursing because 25
        // is not above 32, so at most seven lines are drawn and the seventh ends in "...".
        int cutIndex = -1;
        if (text.trim().length() != 0) {
            for (int i = 1; i < text.length(); ++i) {
                if (graphics.getFont().stringWidth(new StringBuffer().append(text.substring(0, i)).append("..").toString()) <= width) continue;
                cutIndex = i - 1;
                break;
            }
            if (cutIndex != -1) {
                graphics.drawString(text.substring(0, cutIndex), x, y, 0);
                // Each recursive call passes height reduced by one line height. This caps the
                // number of lines at the panel height.
                if (height > graphics.getFont().getHeight() << 1) {
                    this.drawWrappedText(text.substring(cutIndex, text.length()), x, y + graphics.getFont().getHeight(), width, height - graphics.getFont().getHeight(), graphics);
                    return;
                }
                graphics.drawString("...", x + graphics.getFont().stringWidth(text.substring(0, cutIndex)), y, 0);
                return;
            }
            graphics.drawString(text, x, y, 0);
            return;
        }
    }

    /**
     * Nearest-neighbour resize. Destination pixel (j, i) takes source pixel
     * (j*srcW/width, i*srcH/height); for example, halving a width of 100 reads every second
     * column. Alpha is kept.
     */
    private static Image scaleImage(Image image, int width, int height) {
        // All source pixels are read at once; each destination row then reads one source row. For
        // the header, a 240x24 source stretched to 320x24 repeats every third source column, since
        // column j reads 240*j/320.
        int[] sourcePixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(sourcePixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; ++i) {
            int sourceY = i * sourceHeight / height;
            for (int j = 0; j < width; ++j) {
                pixels[width * i + j] = sourcePixels[sourceWidth * sourceY + j * sourceWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Redraws the whole screen from the static state. It draws the header and bottom bar, then
     * either the full-screen modes (About, language picker, credits) or the main screen with its
     * overlays, then the wait dialog. paint also starts the playback and update threads when their
     * flags are set, so those threads start only when a repaint happens.
     */
    protected final void paint(Graphics graphics) {
        // A width change, such as a rotation, refreshes the cached size, ends the About drawing,
        // rescales the header and shadow, and clamps the dialog again. A change of height alone is
        // not detected.
        if (this.screenWidth != this.getWidth()) {
            this.screenWidth = this.getWidth();
            dragging = 0;
            this.screenHeight = this.getHeight();
            this.headerImage = TranslatorCanvas.scaleImage(this.headerImage, this.screenWidth, 24);
            this.shadowImage = TranslatorCanvas.scaleImage(this.shadowImage, this.screenWidth, this.screenHeight);
            if (this.dialogWidth > this.getWidth()) {
                this.dialogWidth = this.getWidth();
            }
            if (this.dialogHeight > this.getHeight()) {
                this.dialogHeight = this.getHeight();
            }
        }
        // The Menu label's tap width is measured with the font the Graphics has at entry, before
        // the medium font is set below.
        menuLabelWidth = graphics.getFont().stringWidth(uiStrings[10]) + 10;
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        graphics.setColor(217, 238, 208);
        // While dragging on the About screen, the old frame is left in place so each new random
        // line adds to the ones already drawn.
        if (dragging != 1) {
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        // The same header image is used for the top bar and the bottom bar, each 24 pixels high.
        graphics.drawImage(this.headerImage, 0, 0, 0);
        graphics.drawImage(this.headerImage, 0, this.screenHeight - 24, 0);
        graphics.setColor(255, 255, 255);
        // Header title, cut from the left with "..." when it is too wide
        String string = "TRANSLATOR.EXAMPLE";
        int cutIndex = -1;
        for (int i = string.length(); i > 0; --i) {
            if (graphics.getFont().stringWidth(new StringBuffer().append("...").append(string.substring(i)).toString()) <= this.getWidth() - 4) continue;
            cutIndex = i + 1;
            break;
        }
        if (cutIndex != -1) {
            graphics.drawString(new StringBuffer().append("...").append(string.substring(cutIndex)).toString(), this.getWidth() / 2, (24 - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString(string, this.getWidth() / 2, (24 - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        // About, the language picker and credits replace the main screen. They share the header
        // and bottom bar but draw none of the panels.
        if (this.aboutMode == 1 || languageSelectMode || creditsVisible) {
            int n;
            if (this.aboutMode == 1) {
                // Back is drawn at the left of the bar. Its width plus 10 is what pointerPressed
                // uses to detect a tap on it.
                bottomBarWidth = graphics.getFont().stringWidth(uiStrings[1]) + 10;
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                graphics.drawString(uiStrings[1], 2, graphics.getClipHeight() - 24 + (24 - graphics.getFont().getHeight()) / 2 + 1, 0);
                String string2 = uiStrings[17];
                String string3 = "by Lan Pham";
                String string4 = "\u00a9 translator.example, 2012";
                String string14 = "http://translator.example";
                // The four About lines start a quarter of the way down the screen, one font line
                // apart.
                n = this.screenHeight / 4 - graphics.getFont().getHeight() / 2;
                if (dragging == 1) {
                    int n2;
                    int n3;
                    // Each colour component is a remainder of a non-negative random int modulo
                    // 200, cast to byte, plus 55. Remainders 0 to 127 give 55 to 182. Remainders
                    // of 128 and above wrap negative through the cast and end below 0, so they are
                    // clamped to 0.
                    if ((n3 = (byte)(((random = new Random()).nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
                        n3 = 0;
                    }
                    if ((n2 = (byte)((random.nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
                        n2 = 0;
                    }
                    int n4;
                    if ((n4 = (byte)((random.nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
                        n4 = 0;
                    }
                    graphics.setColor(n3, n2, n4);
                    int n5;
                    // The line's far end is built the same way from the screen size, and a
                    // negative result is clamped to 0; the line runs from the last drag point to
                    // that end.
                    if ((n5 = (byte)((random.nextInt() & Integer.MAX_VALUE) % this.screenWidth - 100) + 100) < 0) {
                        n5 = 0;
                    }
                    int n6;
                    if ((n6 = (byte)((random.nextInt() & Integer.MAX_VALUE) % this.screenHeight - 100) + 100) < 0) {
                        n6 = 0;
                    }
                    graphics.drawLine(this.dragX, this.dragY, n5, n6);
                }
                graphics.setColor(33, 112, 0);
                graphics.drawString(string2, this.screenWidth / 2 - graphics.getFont().stringWidth(string2) / 2, n, 0);
                graphics.drawString(string3, this.screenWidth / 2 - graphics.getFont().stringWidth(string3) / 2, n + graphics.getFont().getHeight(), 0);
                graphics.drawString(string4, this.screenWidth / 2 - graphics.getFont().stringWidth(string4) / 2, n + (graphics.getFont().getHeight() << 1), 0);
                graphics.drawString(string14, this.screenWidth / 2 - graphics.getFont().stringWidth(string14) / 2, n + graphics.getFont().getHeight() * 3, 0);
            }
            // Two rows, each a flag followed by the language name 3 pixels to its right, with the
            // pair centred. The upper row ends 5 pixels above mid-screen and the lower row starts
            // 5 pixels below it. The row matching langChoice is drawn in red.
            if (languageSelectMode) {
                graphics.setColor(33, 112, 0);
                if (this.langChoice == 0) {
                    graphics.setColor(255, 0, 0);
                }
                graphics.drawString("Nga", (this.screenWidth - this.flagVietnamese.getWidth() - graphics.getFont().stringWidth("Nga") - 3) / 2 + this.flagVietnamese.getWidth() + 3, this.screenHeight / 2 - 5 - this.flagVietnamese.getHeight() + (this.flagVietnamese.getHeight() - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.flagVietnamese, (this.screenWidth - this.flagVietnamese.getWidth() - graphics.getFont().stringWidth("Nga") - 3) / 2, this.screenHeight / 2 - 5 - this.flagVietnamese.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.setColor(33, 112, 0);
                if (this.langChoice == 1) {
                    graphics.setColor(255, 0, 0);
                }
                graphics.drawString("English", (this.screenWidth - this.flagEnglish.getWidth() - graphics.getFont().stringWidth("English") - 3) / 2 + this.flagEnglish.getWidth() + 3, this.screenHeight / 2 + 5 + (this.flagEnglish.getHeight() - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.flagEnglish, (this.screenWidth - this.flagEnglish.getWidth() - graphics.getFont().stringWidth("English") - 3) / 2, this.screenHeight / 2 + 5, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(16777215);
                graphics.drawString("OK", this.getWidth() / 2, this.getHeight() - 24 + (24 - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            }
            // The four credit lines are laid out like the About lines. The bottom bar shows a
            // cancel label on the right, whose width is kept in bottomBarWidth, and the Download
            // label in the middle.
            if (creditsVisible) {
                String string5;
                graphics.setColor(33, 112, 0);
                String string6 = uiStrings[29];
                String string7 = uiStrings[30];
                String string8 = "Class 12i [ THPT Sample] ";
                String string15 = "Truy c\u00e2\u0323p: translator.example";
                n = this.screenHeight / 4 - graphics.getFont().getHeight() / 2;
                graphics.drawString(string6, this.screenWidth / 2 - graphics.getFont().stringWidth(string6) / 2, n, 0);
                graphics.drawString(string7, this.screenWidth / 2 - graphics.getFont().stringWidth(string7) / 2, n + graphics.getFont().getHeight(), 0);
                graphics.drawString(string8, this.screenWidth / 2 - graphics.getFont().stringWidth(string8) / 2, n + (graphics.getFont().getHeight() << 1), 0);
                graphics.drawString(string15, this.screenWidth / 2 - graphics.getFont().stringWidth(string15) / 2, n + graphics.getFont().getHeight() * 3, 0);
                graphics.setColor(16777215);
                // Screens narrower than 180 pixels get the short cancel label, uiStrings[11],
                // instead of uiStrings[12].
                if (this.screenWidth < 180) {
                    string5 = uiStrings[11];
                } else {
                    string5 = uiStrings[12];
                }
                bottomBarWidth = graphics.getFont().stringWidth(string5) + 10;
                graphics.drawString(string5, this.getWidth() - 2, this.getHeight() - 24 + (24 - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(uiStrings[28], this.getWidth() / 2, this.getHeight() - 24 + (24 - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            // The left bottom cell shows its focused image when selectedItem is 5, and the right
            // cell when it is 6.
            if (selectedItem == 5) {
                graphics.drawImage(this.cellImage1, this.screenWidth / 2 - this.cellImage0.getWidth(), this.screenHeight - 24, 0);
            } else {
                graphics.drawImage(this.cellImage0, this.screenWidth / 2 - this.cellImage0.getWidth(), this.screenHeight - 24, 0);
            }
            if (selectedItem == 6) {
                graphics.drawImage(this.cellImage4, this.screenWidth / 2, this.screenHeight - 24, 0);
            } else {
                graphics.drawImage(this.cellImage3, this.screenWidth / 2, this.screenHeight - 24, 0);
            }
            graphics.drawImage(this.swapImage, this.screenWidth / 2 - this.swapImage.getWidth() / 2, this.screenHeight / 2 - this.swapImage.getHeight() / 2, 0);
            graphics.setColor(164, 202, 148);
            // The two language fields fill the space left and right of the centred swap icon. Each
            // is one font height plus 3 pixels tall and centred vertically.
            graphics.fillRoundRect(2, this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 2, (this.screenWidth - this.swapImage.getWidth()) / 2 - 2, graphics.getFont().getHeight() + 3, 5, 5);
            graphics.fillRoundRect(this.screenWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() + 1, this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 2, (this.screenWidth - this.swapImage.getWidth()) / 2 - 3, graphics.getFont().getHeight() + 3, 5, 5);
            if (selectedItem == 2) {
                graphics.setColor(255, 112, 0);
            } else {
                graphics.setColor(33, 112, 0);
            }
            graphics.drawRoundRect(2, this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 2, (this.screenWidth - this.swapImage.getWidth()) / 2 - 2, graphics.getFont().getHeight() + 3, 5, 5);
            // The field geometry is stored for pointerPressed. The left field spans x = 2 to
            // leftFieldWidth, and the right field starts at rightFieldX, just past the swap icon.
            leftFieldWidth = (this.screenWidth - this.swapImage.getWidth()) / 2 - 2;
            fieldRowHeight = graphics.getFont().getHeight() + 3;
            fieldRowY = this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 2;
            if (selectedItem == 3) {
                graphics.setColor(255, 112, 0);
            } else {
                graphics.setColor(33, 112, 0);
            }
            graphics.drawRoundRect(this.screenWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() + 1, this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 2, (this.screenWidth - this.swapImage.getWidth()) / 2 - 3, graphics.getFont().getHeight() + 3, 5, 5);
            rightFieldX = this.screenWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() + 1;
            if (selectedItem == 1) {
                graphics.setColor(255, 112, 0);
            } else {
                graphics.setColor(33, 112, 0);
            }
            // Source panel height. With a 320-pixel screen and a 16-pixel font it is 160 - 8 - 31
            // = 121, starting at y = 26 just under the header.
            panelHeight = this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 31;
            graphics.drawRoundRect(2, 26, this.screenWidth - 5, panelHeight, 5, 5);
            graphics.drawRoundRect(1, 25, this.screenWidth - 3, panelHeight + 2, 8, 8);
            if (selectedItem == 4) {
                graphics.setColor(255, 112, 0);
            } else {
                graphics.setColor(33, 112, 0);
            }
            // The translation panel starts 6 pixels below the field row and reaches 27 pixels
            // above the bottom. For 320 pixels and a 16-pixel font it starts at y = 172 and is 121
            // high, the same as the source panel.
            int n = this.screenHeight - 27 - (this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 2 + graphics.getFont().getHeight() + 6);
            // Each panel is outlined twice, an inner and an outer rounded box, both in the focus
            // colour chosen just above.
            graphics.drawRoundRect(2, this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 2 + graphics.getFont().getHeight() + 6, this.screenWidth - 5, n, 5, 5);
            graphics.drawRoundRect(1, this.screenHeight / 2 - graphics.getFont().getHeight() / 2 - 2 + graphics.getFont().getHeight() + 5, this.screenWidth - 3, n + 2, 8, 8);
            translationRowY = this.screenHeight / 2 + graphics.getFont().getHeight() / 2 + 5;
            graphics.setColor(255, 255, 255);
            // The Menu button background is scaled once to the Menu label width plus 3 and is not
            // rebuilt on a language change.
            if (this.openIconScaled == null) {
                this.openIconScaled = TranslatorCanvas.scaleImage(this.openImage, graphics.getFont().stringWidth(uiStrings[10]) + 3, 22);
            }
            if (menuState == 1 && this.screenWidth > 170) {
                graphics.drawImage(this.openIconScaled, 0, this.screenHeight - 24, 0);
            }
            // The Menu label is hidden on screens 170 pixels wide or less. While the speak panel
            // is open, the bar shows a cancel label on the right instead.
            if (translatePanelState != 1) {
                if (this.screenWidth > 170) {
                    graphics.drawString(uiStrings[10], 2, this.getHeight() - 24 + (24 - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                String string9 = this.screenWidth < 180 ? uiStrings[11] : uiStrings[12];
                bottomBarWidth = graphics.getFont().stringWidth(string9) + 10;
                graphics.drawString(string9, this.getWidth() - 2, this.getHeight() - 24 + (24 - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
            }
            graphics.setColor(33, 112, 0);
            // Both panels use the same height limit and start 1 pixel below their outlines.
            // sourceText and translatedText must not be null here, which the static initialiser
            // ensures.
            this.drawWrappedText(sourceText, 5, 27, this.screenWidth - 10, panelHeight, graphics);
            this.drawWrappedText(translatedText, 5, translationRowY + 1, this.screenWidth - 10, panelHeight, graphics);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // Language names are drawn in small bold and cut with "..." to the width of their
            // field. Each is centred in its half of the screen.
            String string10 = TranslatorCanvas.ellipsize(currentLabels[sourceLanguageIndex], (this.screenWidth - this.swapImage.getWidth()) / 2 - 3, graphics);
            String string11 = TranslatorCanvas.ellipsize(currentLabels[targetLanguageIndex], (this.screenWidth - this.swapImage.getWidth()) / 2 - 3, graphics);
            graphics.drawString(string10, this.screenWidth / 4 - graphics.getFont().stringWidth(string10) / 2, this.screenHeight / 2 - graphics.getFont().getHeight() / 2, 0);
            graphics.drawString(string11, this.screenWidth / 4 - graphics.getFont().stringWidth(string11) / 2 + this.screenWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() - 2, this.screenHeight / 2 - graphics.getFont().getHeight() / 2, 0);
            // Overlays are drawn last, in the order speak panel, menu, microphone dialog, so a
            // later overlay covers an earlier one.
            if (translatePanelState == 1) {
                this.drawTranslateButtons(graphics);
            }
            if (menuState == 1) {
                this.drawMenu(graphics);
            }
            // The microphone dialog dims the screen with the shadow image, draws a centred box
            // with the microphone icon, and places the button near its bottom. The prompt and
            // button labels follow speakActive.
            if (speechOverlayState == 1) {
                graphics.drawImage(this.cellImage5, this.screenWidth / 2, this.screenHeight - 24, 0);
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                if (this.dialogWidth < graphics.getFont().stringWidth(uiStrings[13])) {
                    this.dialogWidth = graphics.getFont().stringWidth(uiStrings[13]) + 5;
                }
                graphics.drawImage(this.shadowImage, 0, 0, 0);
                graphics.setColor(16053492);
                graphics.fillRect((this.screenWidth - this.dialogWidth) / 2 + 1, (this.screenHeight - this.dialogHeight) / 2 + 1, this.dialogWidth, this.dialogHeight);
                graphics.setColor(8421504);
                graphics.drawRoundRect((this.screenWidth - this.dialogWidth) / 2, (this.screenHeight - this.dialogHeight) / 2, this.dialogWidth + 1, this.dialogHeight + 1, 4, 4);
                graphics.drawImage(this.micImage, (this.screenWidth - this.micImage.getWidth()) / 2, (this.screenHeight - this.micImage.getHeight()) / 2, 0);
                graphics.drawImage(this.buttonImage, (this.screenWidth - this.buttonImage.getWidth()) / 2, (this.screenHeight + this.dialogHeight) / 2 - this.buttonImage.getHeight() - 5, 0);
                if (speakActive) {
                    graphics.setColor(100, 100, 100);
                    graphics.drawString(uiStrings[14], this.screenWidth / 2 - graphics.getFont().stringWidth(uiStrings[14]) / 2, (this.screenHeight - this.dialogHeight) / 2 + 15, 0);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(uiStrings[15], this.screenWidth / 2 - graphics.getFont().stringWidth(uiStrings[15]) / 2, (this.screenHeight + this.dialogHeight) / 2 - this.buttonImage.getHeight() - 5 + (24 - graphics.getFont().getHeight()) / 2, 0);
                } else {
                    graphics.setColor(100, 100, 100);
                    graphics.drawString(uiStrings[13], this.screenWidth / 2 - graphics.getFont().stringWidth(uiStrings[13]) / 2, (this.screenHeight - this.dialogHeight) / 2 + 15, 0);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(uiStrings[16], this.screenWidth / 2 - graphics.getFont().stringWidth(uiStrings[16]) / 2, (this.screenHeight + this.dialogHeight) / 2 - this.buttonImage.getHeight() - 5 + (24 - graphics.getFont().getHeight()) / 2, 0);
                }
            }
        }
        // The wait dialog is drawn over any screen, including the full-screen modes, while a
        // playback request is pending or loadingVisible is set.
        if (this.translateRequested | loadingVisible) {
            if (this.dialogWidth < graphics.getFont().stringWidth(uiStrings[13])) {
                this.dialogWidth = graphics.getFont().stringWidth(uiStrings[13]) + 10;
            }
            graphics.drawImage(this.shadowImage, 0, 0, 0);
            graphics.setColor(16053492);
            graphics.fillRect((this.screenWidth - this.dialogWidth) / 2 + 1, (this.screenHeight - this.dialogHeight) / 2 + 1, this.dialogWidth, this.dialogHeight);
            graphics.setColor(8421504);
            graphics.drawRoundRect((this.screenWidth - this.dialogWidth) / 2, (this.screenHeight - this.dialogHeight) / 2, this.dialogWidth + 1, this.dialogHeight + 1, 4, 4);
            graphics.drawImage(this.waitImage, this.screenWidth / 2 - this.waitImage.getWidth() / 2, this.screenHeight / 2 - this.waitImage.getHeight() / 2, 0);
            graphics.setColor(100, 100, 100);
            if (loadingVisible) {
                String string12 = uiStrings[31];
                String string13 = uiStrings[32];
                graphics.drawString(string12, this.screenWidth / 2 - graphics.getFont().stringWidth(string12) / 2, this.screenHeight / 2 - this.waitImage.getHeight() / 2 + 35, 0);
                graphics.drawString(string13, this.screenWidth / 2 - graphics.getFont().stringWidth(string13) / 2, this.screenHeight / 2 - this.waitImage.getHeight() / 2 + 35 + graphics.getFont().getHeight(), 0);
            } else {
                graphics.drawString(uiStrings[18], this.screenWidth / 2 - graphics.getFont().stringWidth(uiStrings[18]) / 2, this.screenHeight / 2 - this.waitImage.getHeight() / 2 + 35, 0);
            }
            // The flag is cleared first, so this paint starts at most one playback thread. The
            // wait dialog drawn above stays on screen while Main.MP3 runs. With empty text nothing
            // starts, and the extra repaint redraws the screen without the dialog.
            if (this.translateRequested) {
                this.translateRequested = false;
                if (directionChoice == 1) {
                    if (!"".equals(sourceText)) {
                        // The key loop is ended before playback starts, so keys are not handled
                        // while Main.MP3 runs.
                        running = false;
                        SpeechPlayer.text = sourceText;
                        SpeechPlayer.lang = languageCodes[sourceLanguageIndex];
                        new Thread(Main.MP3).start();
                    } else {
                        this.repaint();
                    }
                } else if (!"".equals(translatedText)) {
                    running = false;
                    SpeechPlayer.text = translatedText;
                    SpeechPlayer.lang = languageCodes[targetLanguageIndex];
                    new Thread(Main.MP3).start();
                } else {
                    this.repaint();
                }
            }
        }
        // A new update thread starts on every paint while the flag stays set.
        if (updateCheckPending) {
            new Thread(Main.upd).start();
        }
        // paint asks for garbage collection on every frame because each frame creates strings and
        // fonts.
        System.gc();
    }

    /**
     * Key loop that polls pendingKey every 10 ms. Modes are checked in priority order: credits,
     * language picker, speech, About, speak panel, menu, main screen. Negative codes are device
     * soft and arrow keys; the '2', '8', '4', '6' and '5' keys act as the arrows and fire.
     * A thread started while another still runs the loop waits for it to end,
     * so that one key loop runs at a time and no key is handled twice.
     */
    public final synchronized void run() {
        // Modes are tested in a fixed order within one pass. Credits and the picker end the pass
        // with continue, which skips the pendingKey reset and the 10 ms sleep at the bottom, so
        // those branches clear pendingKey themselves for each key they handle.
        while (running) {
            // Left or right soft key closes the credits; fire opens the web page through the
            // MIDlet's platformRequest and then closes them.
            if (creditsVisible) {
                switch (this.pendingKey) {
                    case -7: {
                        creditsVisible = false;
                        this.pendingKey = 0;
                        this.repaint();
                        break;
                    }
                    case -6: {
                        creditsVisible = false;
                        this.pendingKey = 0;
                        this.repaint();
                        break;
                    }
                    case KEY_NUM5: 
                    case -5: {
                        try {
                            Main.m.platformRequest("http://translator.example");
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        creditsVisible = false;
                        this.pendingKey = 0;
                        this.repaint();
                    }
                }
                continue;
            }
            // Up and down move between the two rows, and fire confirms. For example, from row 0,
            // down sets langChoice to 1, and a second down leaves it at 1 because the increment
            // only runs while langChoice is 0 or less.
            if (languageSelectMode) {
                switch (this.pendingKey) {
                    case KEY_NUM2: 
                    case -1: {
                        if (this.langChoice > 0) {
                            --this.langChoice;
                        }
                        this.pendingKey = 0;
                        this.repaint();
                        break;
                    }
                    case KEY_NUM8: 
                    case -2: {
                        if (this.langChoice <= 0) {
                            ++this.langChoice;
                        }
                        this.pendingKey = 0;
                        this.repaint();
                        break;
                    }
                    case KEY_NUM5: 
                    case -5: {
                        byte[] setting = new byte[1];
                        // The labelled block lets the first-run Vietnamese case skip the string
                        // reload and resetMenu but still reach the save. Vietnamese from the menu
                        // reloads the Vietnamese tables, since English may be active.
                        saveBlock0: {
                            if (this.langChoice == 0) {
                                setting[0] = 0;
                                if (menuState != 1) {
                                    languageSelectMode = false;
                                    updateCheckPending = true;
                                    this.repaint();
                                    break saveBlock0;
                                }
                                uiStrings = uiStringsVi;
                                currentLabels = this.languageNamesVi;
                                Main.gl.initLayout();
                            } else {
                                setting[0] = 1;
                                uiStrings = uiStringsEn;
                                currentLabels = this.languageNamesEn;
                                Main.gl.initLayout();
                                if (menuState != 1) {
                                    // An update check is queued only when the picker was shown at
                                    // start. When it came from the menu (menuState 1), no check is
                                    // queued.
                                    updateCheckPending = true;
                                }
                            }
                            this.resetMenu();
                            this.repaint();
                            languageSelectMode = false;
                            this.repaint();
                        }
                        // The choice is saved as a single byte, 0 or 1, which the constructor
                        // reads on the next launch.
                        TranslatorCanvas.saveRecord("GTSet", setting);
                        this.pendingKey = 0;
                    }
                }
                continue;
            }
            // This branch has no continue, so later branches in the same pass also see pendingKey.
            // The fire case clears it for that reason.
            if (speechOverlayState == 1) {
                switch (this.pendingKey) {
                    case KEY_NUM5: 
                    case -5: {
                        // Fire first starts recording; a second fire stops it, puts the
                        // placeholder into sourceText, starts Main.spe on a new thread and closes
                        // the dialog.
                        if (!speakActive) {
                            speakActive = true;
                            Main.spe.startRecording();
                        } else {
                            speakActive = false;
                            Main.spe.stopRecording();
                            sourceText = uiStrings[18];
                            new Thread(Main.spe).start();
                            speechOverlayState = 0;
                        }
                        this.pendingKey = 0;
                        this.repaint();
                        break;
                    }
                    case -7: {
                        // Closing the dialog ends a recording without sending it.
                        speakActive = false;
                        Main.spe.stopRecording();
                        speechOverlayState = 0;
                        this.repaint();
                        break;
                    }
                }
            }
            // Only the left soft key leaves About, and it also closes the menu and speak panel
            // behind it. Every other key is dropped.
            if (this.aboutMode == 1) {
                switch (this.pendingKey) {
                    case -6: {
                        this.aboutMode = 0;
                        translatePanelState = 0;
                        menuState = 0;
                        dragging = 0;
                        this.repaint();
                        break;
                    }
                }
                this.pendingKey = 0;
            }
            // Up and down pick the row; fire closes the panel and sets translateRequested, so the
            // next paint starts playback. pendingKey is cleared afterwards so the menu and
            // main-screen branches below do not act on the same key, for example opening the menu
            // on the soft key that just closed this panel.
            if (translatePanelState == 1) {
                switch (this.pendingKey) {
                    case KEY_NUM2: 
                    case -1: {
                        if (directionChoice > 1) {
                            --directionChoice;
                        }
                        this.repaint();
                        break;
                    }
                    case KEY_NUM8: 
                    case -2: {
                        if (directionChoice < 2) {
                            ++directionChoice;
                        }
                        this.repaint();
                        break;
                    }
                    case KEY_NUM5: 
                    case -5: {
                        translatePanelState = 0;
                        this.translateRequested = true;
                        this.repaint();
                        break;
                    }
                    case -6: {
                        translatePanelState = 0;
                        this.repaint();
                        break;
                    }
                    case -7: {
                        translatePanelState = 0;
                        this.repaint();
                        break;
                    }
                }
                this.pendingKey = 0;
            }
            if (menuState == 1) {
                switch (this.pendingKey) {
                    case KEY_NUM2: 
                    case -1: {
                        // Up from row 1 wraps to row 5, and down from row 5 wraps to row 1.
                        menuSelection = menuSelection > 1 ? --menuSelection : 5;
                        this.repaint();
                        break;
                    }
                    case KEY_NUM8: 
                    case -2: {
                        menuSelection = menuSelection < 5 ? ++menuSelection : 1;
                        this.repaint();
                        break;
                    }
                    case KEY_NUM5: 
                    case -5: {
                        // Change direction swaps the two language indices and clears the menu.
                        // When there is source text, it shows the placeholder as the translation.
                        // Main.T is started after the swap, so it sees the new pair.
                        if (menuSelection == 2) {
                            int previousSource;
                            if (sourceText.trim().length() != 0) {
                                translatedText = uiStrings[18];
                            }
                            previousSource = sourceLanguageIndex;
                            sourceLanguageIndex = targetLanguageIndex;
                            targetLanguageIndex = previousSource;
                            menuState = 0;
                            this.repaint();
                            new Thread(Main.T).start();
                        }
                        // File hands the display to a new file browser that starts at the root.
                        // The key loop ends because running becomes false.
                        if (menuSelection == 1) {
                            fileBrowser = new FileBrowserCanvas(this);
                            new Thread(fileBrowser).start();
                            fileBrowser.navigateTo("/");
                            running = false;
                            Main.d.setCurrent(fileBrowser);
                            menuState = 0;
                        }
                        // Settings reopens the picker while menuState is still 1. The picker uses
                        // that to reload strings and call resetMenu instead of queuing an update
                        // check.
                        if (menuSelection == 4) {
                            languageSelectMode = true;
                            this.repaint();
                        }
                        if (menuSelection == 5) {
                            Main.m.destroyApp(true);
                        }
                        if (menuSelection == 3) {
                            this.aboutMode = 1;
                            this.repaint();
                        }
                        break;
                    }
                    case -6: {
                        menuState = 0;
                        this.repaint();
                        break;
                    }
                }
                this.pendingKey = 0;
            }
            // Main-screen keys apply only when no overlay or About is open. Star and pound open
            // the speak panel and the microphone dialog directly and move focus to their cells.
            if (translatePanelState == 0 && menuState == 0 && this.aboutMode == 0 && speechOverlayState == 0) {
                switch (this.pendingKey) {
                    case KEY_STAR: {
                        translatePanelState = 1;
                        selectedItem = 5;
                        this.repaint();
                        break;
                    }
                    case KEY_POUND: {
                        speechOverlayState = 1;
                        selectedItem = 6;
                        this.repaint();
                        break;
                    }
                }
                // Left and right move only between the pairs 2/3 (language fields) and 5/6 (bottom
                // cells). Up and down step through 1 to 6 and stop at the ends.
                switch (this.pendingKey) {
                    case KEY_NUM4: 
                    case -3: {
                        if (selectedItem == 3) {
                            selectedItem = 2;
                        }
                        if (selectedItem == 6) {
                            selectedItem = 5;
                        }
                        this.repaint();
                        break;
                    }
                    case KEY_NUM6: 
                    case -4: {
                        if (selectedItem == 2) {
                            selectedItem = 3;
                        }
                        if (selectedItem == 5) {
                            selectedItem = 6;
                        }
                        this.repaint();
                        break;
                    }
                    case KEY_NUM8: 
                    case -2: {
                        if (selectedItem < 6) {
                            ++selectedItem;
                        }
                        this.repaint();
                        break;
                    }
                    case KEY_NUM2: 
                    case -1: {
                        if (selectedItem > 1) {
                            --selectedItem;
                        }
                        this.repaint();
                        break;
                    }
                    case -6: {
                        menuState = 1;
                        this.repaint();
                        break;
                    }
                    case KEY_NUM5: 
                    case -5: {
                        if (selectedItem == 1) {
                            Main.d.setCurrent(this.sourceTextBox);
                            this.sourceTextBox.setString(sourceText);
                        }
                        // The translation box opens only when there is a translation, while the
                        // source box opens even when empty.
                        if (selectedItem == 4 && translatedText.trim().length() != 0) {
                            Main.d.setCurrent(this.targetTextBox);
                            this.targetTextBox.setString(translatedText);
                        }
                        // Choosing a language field ends this loop and starts Main.gl on its own
                        // thread. isLeftDirection and selectIndex tell Main.gl which field it
                        // serves and which entry to start on, before it is shown.
                        if (selectedItem == 2) {
                            running = false;
                            GameLogic.running = true;
                            new Thread(Main.gl).start();
                            isLeftDirection = true;
                            Main.gl.selectIndex(sourceLanguageIndex);
                            Display.getDisplay(Main.m).setCurrent(Main.gl);
                        }
                        if (selectedItem == 3) {
                            running = false;
                            GameLogic.running = true;
                            new Thread(Main.gl).start();
                            isLeftDirection = false;
                            Main.gl.selectIndex(targetLanguageIndex);
                            Display.getDisplay(Main.m).setCurrent(Main.gl);
                        }
                        if (selectedItem == 5) {
                            translatePanelState = 1;
                            this.repaint();
                        }
                        // Focus 6 falls through to open the microphone dialog; any other value
                        // stops here.
                        if (selectedItem != 6) break;
                        speechOverlayState = 1;
                        this.repaint();
                    }
                }
            }
            // Every pass that reaches the end drops the key and sleeps 10 ms, so a held key is
            // handled once per press even though keyReleased has not yet run.
            this.pendingKey = 0;
            try {
                Thread.sleep(10L);
                continue;
            }
            catch (InterruptedException interruptedException) {
                continue;
            }
        }
    }

    /**
     * Only the latest code is kept, so a second press before the loop's next pass replaces the
     * first.
     */
    public final void keyPressed(int keyCode) {
        this.pendingKey = keyCode;
    }

    /**
     * Release clears the key, so the loop sees a press only if it polls before the key is let go.
     */
    public final void keyReleased(int keyCode) {
        this.pendingKey = 0;
    }

    /**
     * Drags count only on the About screen and only at positive coordinates. Each accepted drag
     * point becomes the start of a new random line in the next paint.
     */
    protected final void pointerDragged(int x, int y) {
        if (this.aboutMode == 1 && x > 0 && y > 0) {
            dragging = 1;
            this.dragX = x;
            this.dragY = y;
            this.repaint();
        }
    }

    /**
     * Touch handler. After a branch acts, it sets x and y to 0 so the later hit tests in the same
     * call miss, because most of those tests need coordinates greater than 0.
     */
    protected final void pointerPressed(int x, int y) {
        // Taps are handled only while the key loop would run, so they are ignored while the
        // display belongs to playback or another screen.
        if (running) {
            if (creditsVisible) {
                // In the credits bottom bar, the right part of width bottomBarWidth closes the
                // screen, and the rest of the bar opens the web page. x is zeroed after the close,
                // so the same tap cannot also match the second test.
                if (x < this.screenWidth && x > this.screenWidth - bottomBarWidth && y > this.getHeight() - 24) {
                    creditsVisible = false;
                    x = 0;
                    this.repaint();
                }
                if (x > 0 && x < this.screenWidth - bottomBarWidth && y > this.getHeight() - 24) {
                    try {
                        Main.m.platformRequest("http://translator.example");
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                    creditsVisible = false;
                    this.repaint();
                    return;
                }
            } else if (languageSelectMode) {
                // The upper band is the Vietnamese row, from the flag's top to 5 pixels above
                // mid-screen. A first tap selects the row and a second tap confirms it, with the
                // same from-menu and first-run cases as the fire key. y is zeroed so the lower-row
                // test misses.
                if (y > this.screenHeight / 2 - 5 - this.flagVietnamese.getHeight() && y < this.screenHeight / 2 - 5 - this.flagVietnamese.getHeight() + this.flagVietnamese.getHeight()) {
                    if (this.langChoice == 0) {
                        if (menuState == 1) {
                            byte[] setting;
                            (setting = new byte[1])[0] = 0;
                            uiStrings = uiStringsVi;
                            currentLabels = this.languageNamesVi;
                            Main.gl.initLayout();
                            this.resetMenu();
                            this.repaint();
                            languageSelectMode = false;
                            TranslatorCanvas.saveRecord("GTSet", setting);
                        } else {
                            languageSelectMode = false;
                            updateCheckPending = true;
                            byte[] setting;
                            (setting = new byte[1])[0] = 0;
                            TranslatorCanvas.saveRecord("GTSet", setting);
                        }
                    } else {
                        this.langChoice = 0;
                    }
                    y = 0;
                    this.repaint();
                }
                // The lower band is the English row, from 5 pixels below mid-screen to the flag's
                // height below that. A first tap selects it and a second tap confirms, reloading
                // the English tables and saving 1.
                if (y > this.screenHeight / 2 + 5 && y < this.screenHeight / 2 + 5 + this.flagEnglish.getHeight()) {
                    if (this.langChoice == 1) {
                        byte[] setting;
                        (setting = new byte[1])[0] = 1;
                        uiStrings = uiStringsEn;
                        currentLabels = this.languageNamesEn;
                        Main.gl.initLayout();
                        if (menuState != 1) {
                            updateCheckPending = true;
                        }
                        this.resetMenu();
                        this.repaint();
                        languageSelectMode = false;
                        this.repaint();
                        TranslatorCanvas.saveRecord("GTSet", setting);
                    } else {
                        this.langChoice = 1;
                    }
                    this.repaint();
                    return;
                }
            } else {
                // A tap inside the dialog starts or stops recording as the fire key does; a tap
                // anywhere else ends any recording without sending it and closes the dialog.
                if (speechOverlayState == 1) {
                    if (x > (this.screenWidth - this.dialogWidth) / 2 + 1 && y > (this.screenHeight - this.dialogHeight) / 2 + 1 && x < (this.screenWidth - this.dialogWidth) / 2 + 1 + this.dialogWidth && y < (this.screenHeight - this.dialogHeight) / 2 + 1 + this.dialogHeight) {
                        if (!speakActive) {
                            speakActive = true;
                            Main.spe.startRecording();
                        } else {
                            speakActive = false;
                            Main.spe.stopRecording();
                            sourceText = uiStrings[18];
                            new Thread(Main.spe).start();
                            speechOverlayState = 0;
                            selectedItem = 0;
                        }
                    } else {
                        speakActive = false;
                        Main.spe.stopRecording();
                        speechOverlayState = 0;
                    }
                    x = 0;
                    y = 0;
                    this.repaint();
                }
                // Back on the About screen is the left part of the bottom bar, as wide as the Back
                // label plus 10.
                if (this.aboutMode == 1 && x > 0 && x < bottomBarWidth && y > this.getHeight() - 24) {
                    this.aboutMode = 0;
                    dragging = 0;
                    menuState = 0;
                    this.repaint();
                    x = 0;
                    y = 0;
                }
                // A tap left, right or above the panel closes it. The panel spans from 68 pixels
                // above the bottom to the bottom, horizontally the width of the highlight bar.
                if (translatePanelState == 1) {
                    if (x < this.screenWidth / 2 - this.swapBackground.getWidth() / 2 || y < this.screenHeight - 24 - 44 || x > this.screenWidth / 2 - this.swapBackground.getWidth() / 2 + this.swapBackground.getWidth()) {
                        translatePanelState = 0;
                        x = 0;
                        y = 0;
                        this.repaint();
                    }
                    // A tap on the middle bottom cell or the left label area also closes the
                    // panel.
                    if (x > this.screenWidth / 2 - this.cellImage0.getWidth() / 2 && x < this.screenWidth / 2 - this.cellImage0.getWidth() / 2 + this.cellImage0.getWidth() && y > this.screenHeight - 24) {
                        translatePanelState = 0;
                        this.repaint();
                        x = 0;
                        y = 0;
                    }
                    if (x > 0 && x < bottomBarWidth && y > this.getHeight() - 24) {
                        translatePanelState = 0;
                        this.repaint();
                        x = 0;
                        y = 0;
                    }
                    // Each row needs two taps: the first selects it and the second plays it. The
                    // Translation band runs from 46 to 24 pixels above the bottom and the Original
                    // band from 68 to 46, so on a 320-pixel screen Original is y 253 to 273.
                    if (x > this.screenWidth / 2 - this.swapBackground.getWidth() / 2 && x < this.screenWidth / 2 - this.swapBackground.getWidth() / 2 + this.swapBackground.getWidth() && y > this.screenHeight - 46 && y < this.screenHeight - 24) {
                        if (directionChoice == 2) {
                            translatePanelState = 0;
                            this.translateRequested = true;
                            this.repaint();
                        } else {
                            directionChoice = 2;
                        }
                        x = 0;
                        y = 0;
                        this.repaint();
                    }
                    if (x > this.screenWidth / 2 - this.swapBackground.getWidth() / 2 && x < this.screenWidth / 2 - this.swapBackground.getWidth() / 2 + this.swapBackground.getWidth() && y > this.screenHeight - 68 && y < this.screenHeight - 24 - 22) {
                        if (directionChoice == 1) {
                            translatePanelState = 0;
                            this.translateRequested = true;
                            this.repaint();
                        } else {
                            directionChoice = 1;
                        }
                        x = 0;
                        y = 0;
                        this.repaint();
                    }
                }
                // Menu taps use the same 22-pixel rows as drawMenu. A tap right of the menu or
                // above its top row closes it, as does a tap on the Menu label.
                if (menuState == 1 && this.aboutMode == 0) {
                    if (x > 0 && x < menuLabelWidth && y > this.getHeight() - 24) {
                        menuState = 0;
                        this.repaint();
                        x = 0;
                        y = 0;
                    }
                    if (x > this.menuBackground.getWidth() + 2 || y < this.screenHeight - 24 - 110) {
                        menuState = 0;
                        x = 0;
                        y = 0;
                        this.repaint();
                    }
                    // A first tap on a row highlights it and a second tap on the highlighted row
                    // acts: File opens the browser, About opens About, Settings opens the picker,
                    // Exit ends the MIDlet.
                    if (x > 0 && x < this.menuBackground.getWidth() + 2 && y > this.screenHeight - 24 - 110 && y < this.screenHeight - 24 - 88) {
                        if (menuSelection == 1) {
                            fileBrowser = new FileBrowserCanvas(this);
                            new Thread(fileBrowser).start();
                            fileBrowser.navigateTo("/");
                            running = false;
                            Main.d.setCurrent(fileBrowser);
                            menuState = 0;
                            x = 0;
                            y = 0;
                        } else {
                            menuSelection = 1;
                        }
                        this.repaint();
                    }
                    // Change direction acts on the second tap the same way as the fire key, then
                    // stays highlighted.
                    if (x > 0 && x < this.menuBackground.getWidth() + 2 && y > this.screenHeight - 24 - 88 && y < this.screenHeight - 24 - 66) {
                        int previousSource;
                        if (menuSelection == 2) {
                            if (sourceText.trim().length() != 0) {
                                translatedText = uiStrings[18];
                            }
                            previousSource = sourceLanguageIndex;
                            sourceLanguageIndex = targetLanguageIndex;
                            targetLanguageIndex = previousSource;
                            new Thread(Main.T).start();
                            menuState = 0;
                            x = 0;
                            y = 0;
                        }
                        menuSelection = 2;
                        this.repaint();
                    }
                    if (x > 0 && x < this.menuBackground.getWidth() + 2 && y > this.screenHeight - 24 - 66 && y < this.screenHeight - 24 - 44) {
                        if (menuSelection == 3) {
                            this.aboutMode = 1;
                        }
                        menuSelection = 3;
                        this.repaint();
                    }
                    if (x > 0 && x < this.menuBackground.getWidth() + 2 && y > this.screenHeight - 24 - 44 && y < this.screenHeight - 24 - 22) {
                        if (menuSelection == 4) {
                            languageSelectMode = true;
                        }
                        menuSelection = 4;
                        this.repaint();
                    }
                    if (x > 0 && x < this.menuBackground.getWidth() + 2 && y > this.screenHeight - 24 - 22 && y < this.screenHeight - 24) {
                        if (menuSelection == 5) {
                            Main.m.destroyApp(true);
                        }
                        menuSelection = 5;
                        this.repaint();
                    }
                }
                // Taps on the main screen: the Menu label opens the menu, and the left and right
                // bottom cells open the speak panel and the microphone dialog. Each panel or field
                // needs a first tap to focus it and a second to open its box or the language list.
                if (translatePanelState == 0 && menuState == 0 && this.aboutMode == 0 && speechOverlayState == 0) {
                    if (x > 0 && x < menuLabelWidth && y > this.getHeight() - 24) {
                        menuState = 1;
                        this.repaint();
                        x = 0;
                        y = 0;
                    }
                    if (x > this.screenWidth / 2 - this.cellImage0.getWidth() && x < this.screenWidth / 2 && y > this.screenHeight - 24) {
                        translatePanelState = 1;
                        selectedItem = 5;
                        this.repaint();
                        x = 0;
                        y = 0;
                    }
                    if (x > this.screenWidth / 2 && x < this.screenWidth / 2 + this.cellImage0.getWidth() && y > this.screenHeight - 24) {
                        selectedItem = 6;
                        speechOverlayState = 1;
                        x = 0;
                        y = 0;
                        this.repaint();
                    }
                    // The source panel band runs from just under the header to panelHeight below
                    // it. The box text is refreshed on every tap, but the box is shown only when
                    // the panel already had focus.
                    if (x > 2 && x < this.screenWidth - 2 && y > 24 && y < panelHeight + 24) {
                        x = 0;
                        y = 0;
                        if (selectedItem == 1) {
                            Main.d.setCurrent(this.sourceTextBox);
                        }
                        this.sourceTextBox.setString(sourceText);
                        selectedItem = 1;
                        this.repaint();
                    }
                    // The translation band starts at translationRowY. As with the fire key, the
                    // box opens only if the panel had focus and a translation exists.
                    if (x > 2 && x < this.screenWidth - 2 && y > translationRowY && y < panelHeight + translationRowY) {
                        if (selectedItem == 4 && translatedText.trim().length() != 0) {
                            Main.d.setCurrent(this.targetTextBox);
                        }
                        this.targetTextBox.setString(translatedText);
                        selectedItem = 4;
                        this.repaint();
                        x = 0;
                        y = 0;
                    }
                    // The language field hit areas come from the geometry saved by the last paint,
                    // so they follow the current font and screen width.
                    if (x > 2 && x < leftFieldWidth && y > fieldRowY && y < fieldRowY + fieldRowHeight) {
                        x = 0;
                        y = 0;
                        if (selectedItem == 2) {
                            isLeftDirection = true;
                            running = false;
                            GameLogic.running = true;
                            new Thread(Main.gl).start();
                            Main.gl.selectIndex(sourceLanguageIndex);
                            Display.getDisplay(Main.m).setCurrent(Main.gl);
                        } else {
                            selectedItem = 2;
                            this.repaint();
                        }
                    }
                    if (x > rightFieldX && x < this.screenWidth - 2 && y > fieldRowY && y < fieldRowY + fieldRowHeight) {
                        x = 0;
                        y = 0;
                        if (selectedItem == 3) {
                            running = false;
                            GameLogic.running = true;
                            new Thread(Main.gl).start();
                            isLeftDirection = false;
                            Main.gl.selectIndex(targetLanguageIndex);
                            Display.getDisplay(Main.m).setCurrent(Main.gl);
                        } else {
                            selectedItem = 3;
                            this.repaint();
                        }
                    }
                    // The swap icon acts on a single tap: it swaps the indices, shows the
                    // placeholder if there is source text, and starts Main.T with the new pair.
                    if (x > this.screenWidth / 2 - this.swapImage.getWidth() / 2 && x < this.screenWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() && y > this.screenHeight / 2 - this.swapImage.getHeight() / 2 && y < this.screenHeight / 2 - this.swapImage.getHeight() / 2 + this.swapImage.getHeight()) {
                        int previousSource;
                        if (sourceText.trim().length() != 0) {
                            translatedText = uiStrings[18];
                        }
                        previousSource = sourceLanguageIndex;
                        sourceLanguageIndex = targetLanguageIndex;
                        targetLanguageIndex = previousSource;
                        this.repaint();
                        new Thread(Main.T).start();
                    }
                }
            }
        }
    }

    /**
     * OK stores the box text in sourceText. When the text is not blank, it shows the placeholder
     * as the translation and returns to Main.canv. Main.T is started in either case, so with blank
     * text the box stays on screen while Main.T runs.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this.sourceTextBox) {
            if (command == this.backCommand) {
                Main.d.setCurrent(Main.canv);
            }
            if (command == this.okCommand) {
                if ((sourceText = this.sourceTextBox.getString()).trim().length() != 0) {
                    translatedText = uiStrings[18];
                    Main.d.setCurrent(Main.canv);
                    this.repaint();
                }
                this.repaint();
                new Thread(Main.T).start();
            }
        }
        // The translation box is read-only in practice: its only command returns to the canvas
        // without copying the text back.
        if (displayable == this.targetTextBox && command == this.backCommand) {
            Main.d.setCurrent(Main.canv);
        }
    }

    static {
        // Empty strings rather than null let trim, length and drawWrappedText work before any text
        // is entered. running starts true so the first key loop runs.
        sourceText = "";
        translatedText = "";
        running = true;
        versionCode = 303;
        updateCheckPending = false;
        loadingVisible = false;
        creditsVisible = false;
    }
}

/*
 * Shows a full-screen, scrollable browser over the device file system for picking a .txt file to
 * load, or a folder to save the translated text into. Key events only raise flags, and the run
 * loop polls them every 50 ms. It moves the selection, opens files or enters folders through
 * navigateTo and reloadEntries, and asks for repaints, so run must be running on its own thread
 * for keys to act. Pointer events partly act at once. Every way out goes through closeBrowser,
 * which ends the loop, restarts the translator canvas thread and restores the previous screen.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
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

public final class FileBrowserCanvas extends Canvas implements Runnable, CommandListener {
	private int lastWidth;
	private TextBox nameBox;
	private Command saveCommand;
	private Command backCommand;
	/**
	 * Rows in display order, each a MenuItem with text and icon; after reloadEntries the first row
	 * is always "..".
	 */
	private Vector items = new Vector();
	/**
	 * Width of the highlight bar, the canvas width minus 6; row text gets this minus 20 pixels.
	 */
	private int itemWidth;
	/**
	 * Cleared by closeBrowser to end the run loop.
	 */
	private boolean running = true;

	private Image selectionHighlight;
	private Image headerImage;
	private Image upImage;
	private Image folderImage;
	private Image fileImage;
	private Image diskImage;
	
	/**
	 * Set by the key and pointer handlers and cleared by run once it has acted, so they are shared
	 * between the event thread and the run thread.
	 */
	private boolean upPressed;
	private boolean downPressed;
	private boolean selectPressed;
	private boolean backPressed;
	private boolean menuPressed;
	/**
	 * run repaints only while this is set, then clears it.
	 */
	private boolean repaintNeeded = true;

	/**
	 * Header text, replaced by currentDir on every reload.
	 */
	private String pathTitle = TranslatorCanvas.uiStrings[26];
	
	/**
	 * Number of 22 px rows that fit between the two 26 px bands.
	 */
	private int visibleRows;
	/**
	 * Index of the first drawn row.
	 */
	private int scrollOffset;
	private int selectedIndex = 0;
	/**
	 * A third of the canvas height; scrollbarY is recomputed in paint and read by pointerPressed
	 * when a drag starts.
	 */
	private int scrollbarHeight;
	private int scrollbarY;
	private boolean dragging = false;
	/**
	 * Distance from the thumb's top to the pointer when a drag starts, so the thumb keeps its grab
	 * point instead of jumping.
	 */
	private int dragStartOffset;
	private String currentDir = "/";
	/**
	 * Set false at the root, and true inside an opened folder when the translated text is
	 * non-empty; it gates the save label, the left footer tap and the menu key.
	 */
	private boolean saveAllowed = false;
	/**
	 * Screen that closeBrowser returns to.
	 */
	private Displayable previousDisplayable;
	
	/**
	 * Rebuilds items for currentDir and resets selection and scroll to the top. At "/" it lists
	 * roots as disk rows. Elsewhere it opens the folder, keeps names ending in '/' as folders and
	 * names ending in ".txt" as files, sorts each group, and appends folders before files, so
	 * other files are not listed. If the folder cannot be opened only ".." is left and it returns
	 * before the repaint. Being synchronized like paint, it is never drawn half-built.
	 */
	private synchronized void reloadEntries() {
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		boolean rootFolder = false;
		this.pathTitle = this.currentDir;
		Enumeration enu = null;
		FileConnection fc = null;
		this.items.removeAllElements();
		// At the root no connection is opened; roots come from FileSystemRegistry and saving is
		// disabled there.
		if ("/".equals(this.currentDir)) {
			this.addEntry("..", this.upImage);
			enu = FileSystemRegistry.listRoots();
			rootFolder = true;
			this.saveAllowed = false;
		}
		else {
			try {
				System.out.println("file:///" + this.currentDir + this.nameBox);
				fc = (FileConnection)Connector.open("file:///" + this.currentDir);
				enu = fc.list();
				rootFolder = false;
				if ( !"".equals(TranslatorCanvas.translatedText) ) {
					this.saveAllowed = true;
				}
			}
			catch (IOException e) {
			}
			// ".." is added after the try so it is there even when the folder fails to open,
			// letting the user go back.
			this.addEntry("..", 	this.upImage);
		}
		if (enu == null) {
			try {
				if (fc != null) {
					fc.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		Vector folders = new Vector();
		Vector textFiles = new Vector();
		while (enu.hasMoreElements()) {
			String itemString;
			// Names ending in '/' are directories; at the root they are drives, added directly in
			// listing order without sorting.
			if ((itemString = (String)enu.nextElement()).charAt(itemString.length() - 1) == '/') {
				if (rootFolder) {
					this.addEntry(itemString, this.diskImage);
					continue;
				}
				folders.addElement(itemString);
				continue;
			}
			else if ( itemString.endsWith(".txt") ) {
				textFiles.addElement(itemString);
			}
		}
		// Gnome sort; "next" is where to resume after stepping back
		int gnome;
		int next;
		String tmp;
		gnome = 1;
		next = 2;
		// Sorts ascending by String.compareTo, which orders by char code. Example [b/, a/, c/]: at
		// gnome 1, b/ > a/ so they swap, gnome drops to 0 and jumps to next 2; b/ <= c/ moves
		// gnome to 3 and the loop stops. Lists of zero or one entry skip the loop.
		while (gnome < folders.size()) {
			if (folders.elementAt(gnome - 1).toString().compareTo(folders.elementAt(gnome).toString()) <= 0) {
				gnome = next;
				next++;
				continue;
			}
			tmp = folders.elementAt(gnome - 1).toString();
			folders.setElementAt(folders.elementAt(gnome).toString(), gnome - 1);
			folders.setElementAt(tmp, gnome);
			if (--gnome == 0) {
				gnome = next;
				next++;
			}
		}
		// Same sort for the text files.
		gnome = 1;
		next = 2;
		while (gnome < textFiles.size()) {
			if (textFiles.elementAt(gnome - 1).toString().compareTo(textFiles.elementAt(gnome).toString()) <= 0) {
				gnome = next;
				next++;
				continue;
			}
			tmp = textFiles.elementAt(gnome - 1).toString();
			textFiles.setElementAt(textFiles.elementAt(gnome).toString(), gnome - 1);
			textFiles.setElementAt(tmp, gnome);
			if (--gnome == 0) {
				gnome = next;
				next++;
			}
		}
		for (int i = 0; i < folders.size(); i++) {
			this.addEntry((String)folders.elementAt(i), this.folderImage);
		}
		for (int i = 0; i < textFiles.size(); i++) {
			this.addEntry((String)textFiles.elementAt(i), this.fileImage);
		}
		System.gc();
		this.repaint();
		// At the root fc was never opened, so there is nothing to close.
		if (fc == null) {
			return;
		}
		try {
			fc.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves currentDir one step for the chosen row name and reloads. At the root, ".." leaves the
	 * browser without reloading, and any other name, such as "E:/", becomes the whole path.
	 * Elsewhere ".." cuts back to the '/' before the trailing one, e.g. "E:/a/b/" to "E:/a/", and
	 * "E:/" to "/" because no earlier '/' exists; other names are appended.
	 */
	public final void navigateTo(String itemName) {
		boolean exitBrowser = false;
		if (this.currentDir.equals("/")) {
			if (itemName.equals("..")) {
				closeBrowser(false);
				exitBrowser = true;
			}
			this.currentDir = itemName;
		}
		else if (itemName.equals("..")) {
			int index;
			if ((index = this.currentDir.lastIndexOf('/', this.currentDir.length() - 2)) != -1) {
				this.currentDir = this.currentDir.substring(0, index + 1);
			}
			else {
				this.currentDir = "/";
			}
		}
		else {
			this.currentDir = this.currentDir + itemName;
		}
		if (!exitBrowser) {
			this.reloadEntries();
		}
	}
	
	private void addEntry(String text, Image icon) {
		this.items.addElement(new MenuItem(this, text, icon));
	}
	
	/**
	 * Handles the name box commands. Back returns to this canvas. Save, for a non-empty name,
	 * writes the translated text, encoded by ByteConverter, to currentDir + name + ".txt", and
	 * then leaves the browser whatever the outcome. An empty name does nothing and the box stays
	 * shown.
	 */
	public final void commandAction(Command command, Displayable d) {
		if ( d == nameBox ) {
			if ( command == backCommand ) {
				Main.d.setCurrent(this);
			}
			if ( command == saveCommand ) {
				if ( !"".equals(nameBox.getString()) ) {
					nameBox.setTitle(TranslatorCanvas.uiStrings[22]);
					String path = "file:///" + currentDir;
					String fileName = path + nameBox.getString() + ".txt";
					byte[] textBytes = ByteConverter.encode(TranslatorCanvas.translatedText);
					FileConnection fc = null;
					try {
						fc = (FileConnection) Connector.open(fileName);
						// An existing file is never overwritten; the finally block closes the
						// connection and the browser either way.
						if ( !fc.exists() ) {
							fc.create();
						    DataOutputStream dos = fc.openDataOutputStream();
						    
						    /*Write the translated text to the file*/
						    dos.write(textBytes, 0, textBytes.length);
	
						    dos.flush();
						    dos.close();
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					finally {
						/*Close file connection*/
						try {
							fc.close();
						}
						catch (Exception e) {
						}
						this.closeBrowser(false);
					}
				}
			}
		}
	}
	
	/**
	 * Returns on close to whatever screen is current at construction.
	 */
	public FileBrowserCanvas() {
		previousDisplayable = Display.getDisplay(Main.m).getCurrent();
		initUi();
	}
	
	/**
	 * Returns on close to the given screen.
	 */
	public FileBrowserCanvas(Displayable d) {
		previousDisplayable = d;
		initUi();
	}
	
	/**
	 * Maps keys to flags for run: UP, DOWN and FIRE by game action, and raw key codes -6 and -7 to
	 * the menu and back flags. Repeated presses before run's next poll count once.
	 */
	protected final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case UP: {
			this.upPressed = true;
			break;
		}
		case FIRE: {
			this.selectPressed = true;
			break;
		}
		case DOWN: {
			this.downPressed = true;
			break;
		}
		}
		if (keyCode == -6) {
			this.menuPressed = true;
		}
		if (keyCode == -7) {
			this.backPressed = true;
		}
	}
	
	protected final void keyReleased(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case UP: {
			this.upPressed = false;
			break;
		}
		case FIRE: {
			this.selectPressed = false;
			break;
		}
		case DOWN: {
			this.downPressed = false;
			break;
		}
		}
		if (keyCode == -6) {
			this.menuPressed = false;
		}
		if (keyCode == -7) {
			this.backPressed = false;
		}
	}
	
	/**
	 * Splits the canvas into a list area between the 26 px bands, a 20 px scrollbar strip at its
	 * right, and a footer in thirds: right closes, middle selects, and left opens the name box
	 * when saving is allowed. A tap on the row already selected also selects it, so a second tap
	 * opens an item.
	 */
	protected final void pointerPressed(int x, int y) {
		if (y >= 26 && y < this.getHeight() - 26) {
			if (x < this.getWidth() - 20) {
				int selectedIndex;
				// Undoes paint's layout: subtract the centring gap and the 26 px header, divide by
				// 22, add scrollOffset, and clamp to 0..items-1. Example: height 320 gives 12 rows
				// and a gap of (320-52-264)/2=2, so y=70 at offset 0 is (70-2-26)/22=1, the second
				// row.
				if ((selectedIndex = Math.min(Math.max(0, (y - (this.getHeight() - 52 - 22 * this.visibleRows) / 2 - 26) / 22 + this.scrollOffset), this.items.size() - 1)) == this.selectedIndex) {
					this.selectPressed = true;
				}
				this.selectedIndex = selectedIndex;
				this.repaintNeeded = true;
			}
			else {
				// A press in the right strip starts a thumb drag that pointerDragged follows.
				this.dragging = true;
				this.dragStartOffset = y - this.scrollbarY;
				this.repaintNeeded = true;
			}
		}
		// (getWidth()/3)<<1 is two thirds of the width; the footer band is the bottom 24 px.
		if (y >= this.getHeight() - 24 && x >= (this.getWidth() / 3) << 1) {
			this.closeBrowser(false);
		}
		if (y >= this.getHeight() - 24 && x < (this.getWidth() / 3) << 1 && x > this.getWidth() / 3) {
			this.selectPressed = true;
		}
		if (y >= this.getHeight() - 24 && x <= this.getWidth() / 3 && saveAllowed) {
			Main.d.setCurrent(this.nameBox);
		}
	}
	
	protected final void pointerDragged(int x, int y) {
		if (this.dragging) {
			int newScrollOffset = 0;
			if (this.items.size() > this.visibleRows) {
				// Uses the same pixels-per-step as the scrollbar position in paint, but at least 1
				// when there are more steps than free track pixels, and counts the thumb's top from
				// below the 26 px band, clamped to 0..items-visibleRows. Example: height 320, bar
				// 106, 20 items, 12 rows gives a step of (320-52-106)/8=20 pixels.
				newScrollOffset = Math.min(Math.max(0, (y - this.dragStartOffset - 26) / Math.max(1, (this.getHeight() - 52 - this.scrollbarHeight) / (this.items.size() - this.visibleRows))), this.items.size() - this.visibleRows);
			}
			System.out.println("s=" + newScrollOffset);
			this.scrollOffset = newScrollOffset;
			this.repaintNeeded = true;
		}
	}
	
	/**
	 * Ends any drag and repaints the thumb in its idle colour.
	 */
	protected final void pointerReleased(int x, int y) {
		this.dragging = false;
		this.repaintNeeded = true;
	}
	
	/**
	 * Draws the rows, then the header and footer over them, then the scrollbar. Rows are 22 px
	 * tall starting below the 26 px header, shifted by yOffset so the block of visibleRows rows
	 * sits centred in the space between the bands.
	 */
	protected final synchronized void paint(Graphics g) {
		// A font 22 pixels or taller would not fit a row, so the small font is used.
		if (g.getFont().getHeight() >= 22) {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		}
		g.setColor(0xD9EED0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0);
		int yOffset = (this.getHeight() - 52 - 22 * this.visibleRows) / 2;
		int end = Math.min(this.scrollOffset + this.visibleRows, this.items.size());
		for (int currentRow = this.scrollOffset; currentRow < end; currentRow++) {
			if (currentRow == this.selectedIndex) {
				g.drawImage(this.selectionHighlight, 1, 26 + (currentRow - this.scrollOffset) * 22 + yOffset, 0);
				g.setColor(0xFFFFFF);
			}
			else {
				g.setColor(0x306125);
			}
			// Centres the font in the 22 px row; icons are centred the same way.
			int textOffset = (22 - g.getFont().getHeight()) / 2;
			if (((MenuItem) this.items.elementAt(currentRow)).icon != null) {
				int iconOffset = (22 - ((MenuItem) this.items.elementAt(currentRow)).icon.getHeight()) / 2;
				g.drawImage(((MenuItem) this.items.elementAt(currentRow)).icon, 2, iconOffset + 26 + (currentRow - this.scrollOffset) * 22 + yOffset, 0);
			}
			String menuText = ((MenuItem) this.items.elementAt(currentRow)).text;
			int y = textOffset + 26 + (currentRow - this.scrollOffset) * 22 + yOffset;
			int maxLength = this.itemWidth - 20;
			int oldClipX0 = g.getClipX();
			int oldClipY0 = g.getClipY();
			int oldClipWidth = g.getClipWidth();
			int oldClipHeight = g.getClipHeight();
			int textHeight = g.getFont().getHeight();
			// Clips text to the area right of the 19 px icon margin and within maxLength; the old
			// clip is restored after each row.
			g.setClip(19, y, maxLength, textHeight);
			// Finds the longest prefix that still fits with "..." appended: i is one less than the
			// first prefix length that overflows, so if "abcd..." is too wide, "abc..." is drawn.
			// Names that fit, or that have two characters or fewer, are drawn whole and the clip
			// cuts any overflow.
			int i = -1;
			for (int cutTo = 1; cutTo < menuText.length() - 1; cutTo++) {
				if (g.getFont().stringWidth(menuText.substring(0, cutTo) + "...") > maxLength) {
					i = cutTo - 1;
					break;
				}
			}
			if (i != -1) {
				g.drawString(menuText.substring(0, i) + "...", 19, y, Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.drawString(menuText, 19, y, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(oldClipX0, oldClipY0, oldClipWidth, oldClipHeight);
		}
		g.drawImage(this.headerImage, 0, 0, 0);
		// Anchored by its bottom edge, the second header copy is the footer.
		g.drawImage(this.headerImage, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		drawScrollingText(this.pathTitle, this.getWidth() / 2, (24 - g.getFont().getHeight()) / 2, this.getWidth() - 4, g);
		// Footer labels sit in the thirds that pointerPressed uses: centre selects, right closes,
		// and left saves, shown only while saving is allowed.
		g.drawString(TranslatorCanvas.uiStrings[23], this.getWidth() / 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(TranslatorCanvas.uiStrings[1], this.getWidth() - 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
		if ( this.saveAllowed ) {
			g.drawString(TranslatorCanvas.uiStrings[24], 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		if (!this.dragging) {
			g.setColor(0x799E6E);
		}
		else {
			g.setColor(0x99C68B);
		}
		// Moves the thumb a whole number of pixels per scroll step: the free track height divided
		// by the extra rows, times scrollOffset. Example: height 320, bar 106, 20 items and 12
		// rows give 26 + 20 * scrollOffset. A list that fits always has offset 0, so it never
		// reaches the division.
		this.scrollbarY = 26;
		if (this.scrollOffset == 0) {
			this.scrollbarY = 26;
		}
		else {
			this.scrollbarY = 26 + (this.getHeight() - 52 - this.scrollbarHeight) / (this.items.size() - this.visibleRows) * this.scrollOffset;
		}
		g.fillRect(this.getWidth() - 4, this.scrollbarY, 3, this.scrollbarHeight);
		if (!this.dragging) {
			g.setColor(0xA0BF96);
		}
		else {
			g.setColor(0xBDDCB2);
		}
		// Corner pixels in a lighter shade round the thumb's ends.
		g.fillRect(this.getWidth() - 4, this.scrollbarY, 1, 1);
		g.fillRect(this.getWidth() - 2, this.scrollbarY, 1, 1);
		g.fillRect(this.getWidth() - 4, this.scrollbarY + this.scrollbarHeight - 1, 1, 1);
		g.fillRect(this.getWidth() - 2, this.scrollbarY + this.scrollbarHeight - 1, 1, 1);
	}
	
	/**
	 * Draws text centred at x. If it is too wide, it keeps the end of the text behind a "..."
	 * prefix, so a long path shows its last folders. It scans suffixes from shortest to longest
	 * and stops at the first one that overflows, then drops one more character: if
	 * "..."+text.substring(4) is too wide, "..."+text.substring(5) is drawn.
	 */
	private static void drawScrollingText(String text, int x, int y, int maxLength, Graphics g) {
		boolean somethingCut = false;
		int cutFrom = -1;
		for (int i = text.length(); i > 0; i--) {
			if (g.getFont().stringWidth("..." + text.substring(i)) > maxLength) {
				somethingCut = true;
				cutFrom = i + 1;
				break;
			}
		}
		if (somethingCut) {
			g.drawString("..." + text.substring(cutFrom), x, y, Graphics.TOP | Graphics.HCENTER);
		}
		else {
			g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	/**
	 * Stops this browser's loop after its current pass, sets the translator canvas running flag
	 * and starts a new thread on it, then switches back to previousDisplayable.
	 */
	private void closeBrowser(boolean playNewFile) {
		this.running = false;
		TranslatorCanvas.running = true;
		new Thread(Main.canv).start();
		Display.getDisplay(Main.m).setCurrent(this.previousDisplayable);
	}
	
	/**
	 * Builds everything that depends on screen size, so run calls it again when the width changes:
	 * widths, the name box and its commands, the tiled highlight and header images, the icons,
	 * visibleRows and scrollbarHeight. Each tile image is drawn at every x column across the
	 * width. Resetting lastWidth here makes the resize check fire once.
	 */
	private void initUi() {
		this.setFullScreenMode(true);
		this.lastWidth = this.getWidth();
		this.itemWidth = this.getWidth() - 6;
		this.nameBox = new TextBox(TranslatorCanvas.uiStrings[25], "", 1024, TextField.ANY);
		this.saveCommand = new Command(TranslatorCanvas.uiStrings[0], Command.OK, 1);
		this.backCommand = new Command(TranslatorCanvas.uiStrings[1], Command.BACK, 2);
		this.nameBox.addCommand(this.saveCommand);
		this.nameBox.addCommand(this.backCommand);
		this.nameBox.setCommandListener(this);
		try {
			Image itemTile = Image.createImage("/res/el.png");
			this.selectionHighlight = Image.createImage(this.itemWidth, 22);
			Graphics highlightGraphics = this.selectionHighlight.getGraphics();
			for (int i = 0; i < this.itemWidth; ++i) {
				highlightGraphics.drawImage(itemTile, i, 0, 0);
			}
			// Corner pixels in the background colour round the highlight's corners.
			highlightGraphics.setColor(0xD9EED0);
			highlightGraphics.fillRect(0, 0, 1, 1);
			highlightGraphics.fillRect(0, 21, 1, 1);
			highlightGraphics.fillRect(this.itemWidth - 1, 0, 1, 1);
			highlightGraphics.fillRect(this.itemWidth - 1, 21, 1, 1);
			Image headerTile = Image.createImage("/res/head.png");
			this.headerImage = Image.createImage(this.getWidth(), 24);
			Graphics headerGraphics = this.headerImage.getGraphics();
			for (int i = 0; i < this.headerImage.getWidth(); ++i) {
				headerGraphics.drawImage(headerTile, i, 0, 0);
			}
			this.upImage = Image.createImage("/res/up.png");
			this.diskImage = Image.createImage("/res/disk.png");
			this.folderImage = Image.createImage("/res/folder.png");
			this.fileImage = Image.createImage("/res/mp3.png");
			// For example, height 320 gives (320-52)/22=12 rows.
			this.visibleRows = (this.getHeight() - 52) / 22;
			this.scrollbarHeight = this.getHeight() / 3;
			System.out.println("Max items:" + Integer.toString(this.visibleRows));
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Polls the flags every 50 ms until closeBrowser clears running. Each pass handles at most one
	 * up step and one down step, then select, back and menu, and repaints only if something set
	 * repaintNeeded.
	 */
	public final void run() {
		while (this.running) {
			if (this.lastWidth != this.getWidth()) {
				this.initUi();
				this.repaint();
			}
			if (this.upPressed) {
				--this.selectedIndex;
				// Up from the first row wraps to the last and scrolls to show the last page; 20
				// items and 12 rows give offset 8.
				if (this.selectedIndex < 0) {
					this.selectedIndex = this.items.size() - 1;
					this.scrollOffset = Math.max(0, -(this.visibleRows - this.items.size()));
				}
				if (this.selectedIndex < this.scrollOffset) {
					--this.scrollOffset;
				}
				this.repaintNeeded = true;
				this.upPressed = false;
			}
			if (this.downPressed) {
				++this.selectedIndex;
				// Down past the last row wraps to the top; moving to the row just below the page
				// scrolls it by one.
				if (this.selectedIndex > this.items.size() - 1) {
					this.selectedIndex = 0;
					this.scrollOffset = 0;
				}
				if (this.selectedIndex == this.scrollOffset + this.visibleRows) {
					++this.scrollOffset;
				}
				this.repaintNeeded = true;
				this.downPressed = false;
			}
			if (this.selectPressed) {
				// Rows that do not end in '/' and are not ".." are text files. They are read and
				// decoded as UTF-8 and, if not blank, become the source text while translatedText
				// is reset to a fixed UI string and TextLoader runs on a new thread. A blank file
				// or any failure just leaves the browser.
				if (!((MenuItem) this.items.elementAt(this.selectedIndex)).text.endsWith("/") && !((MenuItem) this.items.elementAt(this.selectedIndex)).text.equals("..")) {
					String filename = "file:///" + this.currentDir + ((MenuItem) this.items.elementAt(this.selectedIndex)).text;
					FileConnection fc = null;
					try {
						fc = (FileConnection) Connector.open(filename);
						DataInputStream is = fc.openDataInputStream();
						// The buffer is sized from the file's size and filled by readFully, since
						// available() and a single read may give less.
						byte[] fileBytes = new byte[(int) fc.fileSize()];
						is.readFully(fileBytes);
						is.close();
						fc.close();
						String fileText = ByteConverter.decode(fileBytes, "UTF-8");
						if ( !"".equals(fileText.trim()) ) {
							TranslatorCanvas.sourceText = fileText;
							TranslatorCanvas.translatedText = TranslatorCanvas.uiStrings[18];
							this.closeBrowser(false);
							new Thread(Main.T).start();
						}
						else {
							this.closeBrowser(false);
						}
					}
					catch (Exception e) {
						this.closeBrowser(false);
					}
				}
				else {
					this.navigateTo(((MenuItem) this.items.elementAt(this.selectedIndex)).text);
				}
				this.selectPressed = false;
			}
			if (this.backPressed) {
				this.closeBrowser(false);
				this.backPressed = false;
			}
			// Opens the name box only while saving is allowed; otherwise the flag stays set until
			// the key is released.
			if (this.menuPressed && this.saveAllowed) {
				Main.d.setCurrent(this.nameBox);
				this.menuPressed = false;
			}
			if (this.repaintNeeded) {
				this.repaint();
				this.repaintNeeded = false;
			}
			try {
				Thread.sleep(50L);
			}
			catch (InterruptedException e) {
			}
			System.gc();
		}
	}
}

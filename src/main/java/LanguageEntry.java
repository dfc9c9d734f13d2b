/*
 * Holds one row of the two-column language list: a label, a language code and a flag image per
 * column. There is no flag for the code "auto" or for flag index -1.
 */
import javax.microedition.lcdui.Image;

public final class LanguageEntry {
    public String[] texts;
    private String[] codes;
    public Image[] flags;

    public LanguageEntry(GameLogic container, String label1, String code1, int flagIndex1,
                         String label2, String code2, int flagIndex2) {
        System.out.println(code1 + ":" + code2);
        this.texts = new String[2];
        this.codes = new String[2];
        this.flags = new Image[2];

        this.texts[0] = label1;
        this.texts[1] = label2;
        this.codes[0] = code1;
        this.codes[1] = code2;

        if (this.codes[0].equals("auto")) {
            this.flags[0] = null;
        } else {
            // Slot n - 1 holds the image loadFlags loaded for languageCodes[n], so flag index n
            // picks that language's flag.
            this.flags[0] = GameLogic.getFlags(container)[flagIndex1 - 1];
        }

        if (flagIndex2 == -1) {
            this.flags[1] = null;
        } else {
            this.flags[1] = GameLogic.getFlags(container)[flagIndex2 - 1];
        }
    }
}

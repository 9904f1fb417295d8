import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends GameCanvas
{
    public static boolean sound = true;
    public static boolean paused = false;
    public Graphics baseGraphics;
    public int keyLeft = 0;
    public int keyRight = 0;
    public int deathTimer = 0;
    public int key0Pressed = 0;
    public int keyHoldFrames = 0;
    public int mode = 1;
    private int baseY;
    public int keyPressed;
    public int levelIndex = 0;
    public int soundId = 0;
    public byte[] cellTypes = { 2, 3, 3, 3, 3, 1, 1, 3, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2 };
    public int demoMode = 2;
    public String demoMode2 = ((MIDlet)Shell.instance).getAppProperty("ms-demoMode");
    public static String buyUrl;
    public static String audioFlag;
    public int[] frameIndices;
    public int startY;
    public int hintTimer;
    public static String[] messages;
    public int cellIndex;
    public int cellType;
    
    // Replaces only the first occurrence of search in source.
    public static final String replace(final String source, final String search, final String replace) {
        String result;
        final int indexOf;
        if ((indexOf = source.indexOf(search)) != -1) {
            result = String.valueOf(source.substring(0, indexOf)) + replace + source.substring(indexOf + search.length());
        }
        else {
            result = source;
        }
        return result;
    }
    
    public final void loadDataFile(final int language) {
        String filename = "";
        switch (language) {
            case 1: {
                filename = "pt.dat";
                break;
            }
            case 2: {
                filename = "es.dat";
                break;
            }
        }
        this.loadStrings(filename);
    }
    
    public final void initLayout() {
        this.frameIndices = new int[] { 1, 0, 0, 73, -1, 2, 0, 0, 73, -1 };
    }
    
    public final void onStart() {
        this.setRowMask(1);
        this.levelIndex = 0;
        // A soundId of -1 fails the soundId > 0 check in handleEvent, so no cell sound plays.
        if (this.keyPressed != -1) {
            this.soundId = -1;
        }
        // The hint shows only when audioFlag is missing or "0"; buyUrl and demoMode2 choose which
        // message is wrapped.
        if (GameCanvas2.audioFlag == null || GameCanvas2.audioFlag.equals("0") || GameCanvas2.audioFlag == "") {
            this.hintTimer = 190;
            this.startY = this.baseY - 56;
            if (GameCanvas2.buyUrl == null || GameCanvas2.buyUrl == "") {
                this.wrapText(GameCanvas2.messages[185]);
            }
            else if ("2".equals(this.demoMode2)) {
                this.wrapText(GameCanvas2.messages[183]);
            }
            else {
                this.wrapText(GameCanvas2.messages[182]);
            }
        }
    }
    
    public final void handleEvent(final int event, final int priority, final int data) {
        if (GameCanvas2.sound) {
            switch (event) {
                case 0: {
                    final int state;
                    // A zero result from loadTracks sets demoMode to 0, which stops all later
                    // playback in cases 1 and 2.
                    if ((state = MidiPlayer.loadTracks()) == 0) {
                        this.demoMode = 0;
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.demoMode != 0 && this.mode != 0 && this.soundId > 0) {
                        this.cellIndex = this.soundId;
                        // Ids from 100 map down by 96 (101 gives 5), so valid ids are 1..18 and
                        // 100..114; any other id indexes outside cellTypes.
                        if (this.cellIndex >= 100) {
                            this.cellIndex -= 96;
                        }
                        this.cellType = this.cellTypes[this.cellIndex - 1];
                        // Mode 1 skips cells of type 2 and mode 2 skips type 1, so type 3 plays in
                        // both modes; mode 0 plays nothing.
                        if (this.mode == 1 && this.cellType != 2) {
                            MidiPlayer.play(priority, data);
                        }
                        if (this.mode == 2 && this.cellType != 1) {
                            MidiPlayer.play(priority, data);
                        }
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.demoMode != 0 && this.mode != 0) {
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.demoMode != 0) {
                        MidiPlayer.play(0, 1);
                    }
                    break;
                }
            }
        }
        // Runs even when sound is off, so activity is marked for every event.
        Shell.markActive();
    }
    
    public final int getState() {
        return MidiPlayer.getStatus();
    }
}

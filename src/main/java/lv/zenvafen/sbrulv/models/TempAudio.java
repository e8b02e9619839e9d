package lv.zenvafen.sbrulv.models;

/**
 * A sound still to download: its file name, the letter index it is stored under and the URL folder.
 */
public class TempAudio {
    private String name;
    private int audioId;
    private int dialog;

    public TempAudio(String name, int audioId, int dialog) {
        this.name = name;
        this.audioId = audioId;
        this.dialog = dialog;
    }

    public String getName() {
        return name;
    }

    public int getAudioId() {
        return audioId;
    }

    public int getDialog() {
        return dialog;
    }
}

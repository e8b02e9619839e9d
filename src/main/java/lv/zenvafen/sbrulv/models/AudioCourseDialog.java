/*
 * Stores one audio dialog as a Sugar ORM row: its dictionary id, title, text, sound name, an int
 * bought flag and, when given, the audio bytes. A selected state sits beside these for list
 * display but is never written to the table. Text, sound name and bought can change after
 * creation, while dictionary id and title are fixed by the constructor.
 */
package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

/**
 * Sugar ORM entity for an audio dialog; the row id is the server's dialog id.
 */
public class AudioCourseDialog extends SugarRecord {

    @Ignore
    private boolean selected;

    private int dictionaryId;
    private String title;
    private String text;
    private String soundName;
    private int bought;
    private byte[] audio;

    public AudioCourseDialog() {

    }

    public AudioCourseDialog(int dictionaryId, String title, String text, String soundName, int bought) {
        this.dictionaryId = dictionaryId;
        this.title = title;
        this.text = text;
        this.soundName = soundName;
        this.bought = bought;
    }

    /**
     * Delegates to the five-argument constructor and then attaches the audio bytes; the shorter
     * constructor leaves audio null.
     */
    public AudioCourseDialog(int dictionaryId, String title, String text, String soundName, int bought, byte[] audio) {
        this(dictionaryId, title, text, soundName, bought);
        this.audio = audio;
    }

    public int getDictionaryId() {
        return dictionaryId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public int getBought() {
        return bought;
    }

    public void setBought(int bought) {
        this.bought = bought;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Stores one line of an audio dialog as a Sugar ORM row, tied to its dialog through dialogId, with
 * the word, its translation and a type string. An unsaved selected flag marks the line in lists.
 */
package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

/**
 * Sugar ORM entity for one line of an audio dialog; type is "TYPE_ITEM" or "TYPE_TITLE".
 */
public class AudioCourseDialogItem extends SugarRecord {

    /**
     * Not a column, so rows loaded back from the database are always unselected.
     */
    @Ignore
    private boolean selected;

    private int dialogId;
    private String word;
    private String translation;
    private String type;

    public AudioCourseDialogItem() {

    }

    /**
     * Leaves type null; the four-argument constructor delegates here and then sets it.
     */
    public AudioCourseDialogItem(int dialogId, String word, String translation) {
        this.dialogId = dialogId;
        this.word = word;
        this.translation = translation;
    }

    public AudioCourseDialogItem(int dialogId, String word, String translation, String type) {
        this(dialogId, word, translation);
        this.type = type;
    }

    public String getWord() {
        return word;
    }

    public String getTranslation() {
        return translation;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

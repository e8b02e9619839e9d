/*
 * Word is a Sugar ORM record for one vocabulary entry: its text, translation, sound reference,
 * transcription and optional audio bytes, plus the dictionary, division and module it belongs to.
 * Progress is kept as the int flags tested, orthography and hide, and Dictionary counts a word as
 * learned when tested equals 1. Fields marked @Ignore hold in-memory state only and are not
 * written to the table.
 */
package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Word extends SugarRecord {

    @Ignore
    public static final String WORD = "WORD";

    @Ignore
    public static final String TITLE = "TITLE";

    @Ignore
    private boolean selected, isPlay;

    /**
     * type starts as WORD in every instance, because the field initializer runs under each
     * constructor. setType can switch it to TITLE or to any other string.
     */
    @Ignore
    private String type = WORD;

    /**
     * wordId is this entry's own number, separate from SugarRecord's row id. dictionary holds the
     * dictionaryId of the owning Dictionary and is the column that its count queries filter on.
     */
    private int wordId, dictionary, division, moduleId, tested, orthography, hide, timeStamp;
    private String word, translation, sound, transcription;
    private byte[] audio;



    public Word(){

    }

    /**
     * The short form leaves dictionary, division, moduleId and the flags at 0, and sound,
     * transcription and audio at null.
     */
    public Word(int wordId, String word, String translation){
        this.wordId = wordId;
        this.word = word;
        this.translation = translation;
    }

    public Word(int wordId, String word, String translation, String sound, String transcription,
                int dictionary, int division, int moduleId){
        this.wordId = wordId;
        this.word = word;
        this.translation = translation;
        this.sound = sound;
        this.transcription = transcription;
        this.dictionary = dictionary;
        this.division = division;
        this.moduleId = moduleId;

        // Setting the three flags to 0 gives the same result as the int defaults, which are
        // already 0.
        this.tested = 0;
        this.orthography = 0;
        this.hide = 0;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Despite the "is" prefix, isOrthography, isTested and isHide return the raw int flag, not a
     * boolean.
     */
    public int isOrthography() {
        return orthography;
    }

    public void setOrthography(int orthography) {
        this.orthography = orthography;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int isTested() {
        return tested;
    }

    public void setTested(int tested) {
        this.tested = tested;
    }

    public int isHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public String getTranscription() {
        return transcription;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public int getDictionary() {
        return dictionary;
    }

    public void setDictionary(int dictionary) {
        this.dictionary = dictionary;
    }

    public int getDivision() {
        return division;
    }

    public void setDivision(int division) {
        this.division = division;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getAudio() {
        return audio;
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public int getWordId() {
        return wordId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}

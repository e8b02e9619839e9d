/*
 * Dictionary is a Sugar ORM record for one word list: its own dictionaryId, the moduleId it
 * belongs to, a name, and a set of int settings per mode, plus two counters that are set from
 * outside. Through WordProgressInterface it reports its total and learned word counts by querying
 * Word records whose dictionary field equals dictionaryId. Those counts therefore hold only while
 * Word.dictionary carries the same number as this record's dictionaryId.
 */
package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;

public class Dictionary extends SugarRecord implements WordProgressInterface {

    /**
     * No constructor argument fills currentWordProgress or wordsCount, so they stay 0 until a
     * setter is called. wordsCount is separate from getWordCount, which counts rows in the
     * database on each call.
     */
    private int currentWordProgress;
    private int wordsCount;

    /**
     * dictionaryId is this record's own number, distinct from the row id that SugarRecord keeps,
     * and the Word queries below match on it.
     */
    private int dictionaryId;
    private int moduleId, mode_dialogs, mode_memo, mode_teacher, mode_reverse, mode_archive,
            mode_orthography, mode_pronunciation, transcription, article;
    private String name;

    /**
     * The no-argument constructor has an empty body, so every field stays at 0 or null.
     */
    public Dictionary() {

    }

    public Dictionary(int dictionaryId, int moduleId, String name, int mode_dialogs, int mode_memo,
                      int mode_teacher, int mode_reverse, int mode_archive, int mode_orthography, int mode_pronunciation,
                      int transcription, int article) {
        this.dictionaryId = dictionaryId;
        this.moduleId = moduleId;
        this.name = name;
        this.mode_dialogs = mode_dialogs;
        this.mode_memo = mode_memo;
        this.mode_teacher = mode_teacher;
        this.mode_reverse = mode_reverse;
        this.mode_archive = mode_archive;
        this.mode_orthography = mode_orthography;
        this.mode_pronunciation = mode_pronunciation;
        this.transcription = transcription;
        this.article = article;

    }

    public int getWordsCount() {
        return wordsCount;
    }

    public void setWordsCount(int wordsCount) {
        this.wordsCount = wordsCount;
    }

    public int getCurrentWordProgress() {
        return currentWordProgress;
    }

    public void setCurrentWordProgress(int currentWordProgress) {
        this.currentWordProgress = currentWordProgress;
    }

    public int getDictionaryId() {
        return dictionaryId;
    }

    public void setDictionaryId(int dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode_dialogs() {
        return mode_dialogs;
    }

    public void setMode_dialogs(int mode_dialogs) {
        this.mode_dialogs = mode_dialogs;
    }

    public int getMode_memo() {
        return mode_memo;
    }

    public void setMode_memo(int mode_memo) {
        this.mode_memo = mode_memo;
    }

    public int getMode_teacher() {
        return mode_teacher;
    }

    public void setMode_teacher(int mode_teacher) {
        this.mode_teacher = mode_teacher;
    }

    public int getMode_reverse() {
        return mode_reverse;
    }

    public void setMode_reverse(int mode_reverse) {
        this.mode_reverse = mode_reverse;
    }

    public int getMode_archive() {
        return mode_archive;
    }

    public void setMode_archive(int mode_archive) {
        this.mode_archive = mode_archive;
    }

    public int getMode_orthography() {
        return mode_orthography;
    }

    public void setMode_orthography(int mode_orthography) {
        this.mode_orthography = mode_orthography;
    }

    public int getMode_pronunciation() {
        return mode_pronunciation;
    }

    public void setMode_pronunciation(int mode_pronunciation) {
        this.mode_pronunciation = mode_pronunciation;
    }

    public int getTranscription() {
        return transcription;
    }

    public void setTranscription(int transcription) {
        this.transcription = transcription;
    }

    public int getArticle() {
        return article;
    }

    public void setArticle(int article) {
        this.article = article;
    }

    @Override
    public int getWordCount() {
        // Loads every Word whose dictionary column equals dictionaryId and returns the list size.
        // For dictionaryId 7 the query runs with the argument "7", and when no row matches the
        // result is 0.
        return Word.find(Word.class, "dictionary = ?", String.valueOf(dictionaryId)).size();
    }

    @Override
    public int getLearnedWordCount() {
        // Runs the same query narrowed to tested = 1, so only words whose tested flag was set to
        // exactly 1 count as learned. A flag of 0 or any other value is left out.
        return Word.find(Word.class, "dictionary = ? and tested = ?", String.valueOf(dictionaryId), "1").size();
    }
}

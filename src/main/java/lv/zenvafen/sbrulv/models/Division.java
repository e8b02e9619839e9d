package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;

/**
 * Sugar ORM entity for a part of a dictionary; stored with the server's division id as its row id.
 */
public class Division extends SugarRecord implements WordProgressInterface {

    private int divisionId;
    private int dictionaryId;
    private String name;
    private String translation;

    public Division() {

    }

    public Division(int divisionId, int dictionaryId, String name, String translation) {
        this.divisionId = divisionId;
        this.dictionaryId = dictionaryId;
        this.name = name;
        this.translation = translation;
    }

    public int getDivisionId() {
        return divisionId;
    }

    public int getDictionaryId() {
        return dictionaryId;
    }

    public String getName() {
        return name;
    }

    /**
     * Counts Word rows whose division column equals divisionId, as Dictionary does for its words.
     */
    @Override
    public int getWordCount() {
        return Word.find(Word.class, "division = ?", String.valueOf(divisionId)).size();
    }

    @Override
    public int getLearnedWordCount() {
        return Word.find(Word.class, "division = ? and tested = ?", String.valueOf(divisionId), "1").size();
    }
}

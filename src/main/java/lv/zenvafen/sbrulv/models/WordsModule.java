/*
 * WordsModule is a Sugar ORM record for one word module. It holds its own wordsModuleId, short and
 * long names, a description, an androidId string, parent and sub type codes, and the int flags
 * enabled and bought. The constructor fills those fields, while color, wordsCount and
 * currentWordProgress are set only through setters and stay 0 until then.
 */
package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;

public class WordsModule extends SugarRecord{
    /**
     * wordsModuleId is the module's own number, distinct from the row id that SugarRecord keeps.
     */
    private int wordsModuleId;
    private int type_parent;
    private int type_sub;
    /**
     * enabled and bought are ints taken as given from the constructor or setters, and nothing here
     * limits them to 0 and 1.
     */
    private int enabled;
    private int bought;
    private String name;
    private String longName;
    private int color;
    private String description;
    private String androidId;
    /**
     * wordsCount and currentWordProgress are plain stored numbers with no query behind them.
     * Unlike Dictionary.getWordCount, reading them does not look at any Word rows.
     */
    private int wordsCount;

    private int currentWordProgress;

    /**
     * The no-argument constructor has an empty body, so every field stays at 0 or null.
     */
    public WordsModule(){

    }

    public WordsModule(int wordsModuleId, String name, String longName, String description,
                       String androidId, int type_parent, int type_sub, int enabled, int bought){
        this.wordsModuleId = wordsModuleId;
        this.name = name;
        this.longName = longName;
        this.description = description;
        this.androidId = androidId;
        this.type_parent = type_parent;
        this.type_sub = type_sub;
        this.enabled = enabled;
        this.bought = bought;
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

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getType_sub() {
        return type_sub;
    }

    public void setType_sub(int type_sub) {
        this.type_sub = type_sub;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public int getBought() {
        return bought;
    }

    public void setBought(int bought) {
        this.bought = bought;
    }

    public String getLongName() {
        return longName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public int getWordsModuleId() {
        return wordsModuleId;
    }

    public void setWordsModuleId(int wordsModuleId) {
        this.wordsModuleId = wordsModuleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType_parent() {
        return type_parent;
    }

    public void setType_parent(int type_parent) {
        this.type_parent = type_parent;
    }
}

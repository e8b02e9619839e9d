/*
 * Stores one grammar topic as a Sugar ORM row: its dictionary and parent as strings, its name, its
 * content and an int bought flag, plus an in-memory selected state. Name, content and bought have
 * setters; dictionary and parent are set only by the constructor, and parent is never read back
 * here.
 */
package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

/**
 * Sugar ORM entity for a grammar topic; the row id is the server's help id.
 */
public class GrammarDialog extends SugarRecord {

    @Ignore
    private boolean selected;

    private String dictionary;
    private String name;
    private String content;
    private String parent;
    private int bought;

    public GrammarDialog() {

    }

    /**
     * Argument order is dictionary, name, content, parent, bought; PhoneticsDialog takes the same
     * strings in a different order.
     */
    public GrammarDialog(String dictionary, String name, String content, String parent, int bought) {
        this.dictionary = dictionary;
        this.name = name;
        this.content = content;
        this.parent = parent;
        this.bought = bought;
    }

    public String getDictionary() {
        return dictionary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

package lv.zenvafen.sbrulv.models;

/**
 * One row of the module's list: a section header or a Dictionary or Division row.
 */
public class WordListViewItem {
    private int type;
    private String title;
    private Object object;

    public WordListViewItem(int type, String title, Object object) {
        this.type = type;
        this.title = title;
        this.object = object;
    }

    public WordListViewItem(int type, String title) {
        this(type, title, null);
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }
}

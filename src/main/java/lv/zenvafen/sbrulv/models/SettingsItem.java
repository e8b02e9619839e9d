package lv.zenvafen.sbrulv.models;

/**
 * One row of the settings list; type is one of "title", "list", "3G", "space", "email",
 * "restore_purchases".
 */
public class SettingsItem {
    private String type;
    private String title;

    public SettingsItem(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}

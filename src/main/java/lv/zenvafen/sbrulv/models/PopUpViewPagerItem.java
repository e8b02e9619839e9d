/*
 * Immutable holder of a title, a description and an int image resource, all set in the constructor
 * and only read afterwards.
 */
package lv.zenvafen.sbrulv.models;

/**
 * One page of the premium pop-up.
 */
public class PopUpViewPagerItem {
    private String title;
    private String description;
    private int imageResources;

    /**
     * No null checks; the values are stored exactly as given.
     */
    public PopUpViewPagerItem(String title, String description, int imageResources) {
        this.title = title;
        this.description = description;
        this.imageResources = imageResources;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResources() {
        return imageResources;
    }
}

package in.bravebex.social.model;

/**
 * How many gave one reaction to a resource, and whether the signed-in user is among them.
 */
public class SummaryReactionItem {
    private final String tag;
    private final int count;
    private final boolean selected;

    public SummaryReactionItem(String tag, int count, boolean selected) {
        this.tag = tag;
        this.count = count;
        this.selected = selected;
    }

    public String getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }
}

package help;

/**
 * One question of the help screen with its answer; the index is its place in fetch order.
 */
public class HelpItem {
    private final String title;
    private final String answer;
    private final int index;

    public HelpItem(String title, String answer, int index) {
        this.title = title;
        this.answer = answer;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }

    public int getIndex() {
        return index;
    }
}

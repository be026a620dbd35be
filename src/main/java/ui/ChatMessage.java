/*
 * Holds one message as ChatStore returns it: its text, its date and time already formatted, and an
 * in-memory selected flag that ChatAdapter flips.
 */
package ui;

/**
 * One captured message; id is its row in the store.
 */
public class ChatMessage {
    public final long id;
    private final String text, date, time;
    /**
     * Starts false and is never stored, so a reload drops the selection.
     */
    private boolean selected;

    public ChatMessage(long id, String text, String date, String time) {
        this.id = id;
        this.text = text;
        this.date = date;
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package model;

/**
 * One chat of a package: its name and the date and time of its newest message.
 */
public class ChatItem {
    private final String name, date, time;
    private boolean selected;

    public ChatItem(String name, String date, String time) {
        this.name = name;
        this.date = date;
        this.time = time;
    }

    public String getName() {
        return name;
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

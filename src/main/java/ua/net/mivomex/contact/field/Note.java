package ua.net.mivomex.contact.field;

/**
 * A titled text note. Notes are stored with Gson as a list, so the fields keep their names.
 */
public class Note implements Comparable<Note> {
    private String title;
    private String text;

    public Note(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    // Notes are ordered alphabetically by title.
    // A note with null title goes after any other note.
    @Override
    public int compareTo(Note otherNote) {
        if(this == otherNote) return 0;

        String thisTitle = getTitle();
        String otherTitle = otherNote.getTitle();

        if(thisTitle == null && otherTitle == null) return 0;
        if(thisTitle == null) return 1;
        if (otherTitle == null) return -1;

        return thisTitle.compareTo(otherTitle);
    }
}

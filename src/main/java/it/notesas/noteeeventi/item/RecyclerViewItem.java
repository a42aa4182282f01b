package it.notesas.noteeeventi.item;

/**
 * One cell of a carousel row. The id is the action code of a category cell (1 to 13) or the event
 * id of a main or highlight cell. The image uri is "" or "n.d." (placeholder), TAGMAIN / TAGHL
 * (image from Favorites), or a drawable name. An empty title means no caption. The event is set
 * only on main and highlight cells.
 */
public class RecyclerViewItem {

    private int itemId;
    private String imageUri;
    private String title;
    private Event event = null;

    public RecyclerViewItem(int itemId, String imageUri, String title) {
        this.itemId = itemId;
        this.imageUri = imageUri;
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getTitle() {
        return title;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}

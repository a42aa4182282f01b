package it.notesas.noteeeventi.item.tracking;

/**
 * Class that represents the Event class per JSON translation.
 */
public class SurrogateData {
    /**
     * Public fields, because Gson serialises this directly. type is set by CacheEvent to the
     * surrogate event type.
     */
    public int id;
    public int type;
    public boolean isFavourite;
    public int sharedCounter;

    //TODO possibilmente da rivedere la classe in funzione agli attributi di Event
}

package flipboard.data;

/** An object stored as a row of a table (its collection), by row index. */
public interface Persistable {
    int getIndex();

    String getCollectionName();

    void onClear();
}

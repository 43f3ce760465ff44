/*
 * Wraps a raw list behind an abstract item accessor through a static factory, and builds a JSON
 * data encoder that uses ItemListEncoder's configuration and skips null values.
 */
package app.data;

import java.util.List;

public abstract class ItemList {
    public abstract List getItems();

    public static ItemList of(List list) {
        return new DefaultItemList(list);
    }

    public static com.google.firebase.encoders.DataEncoder createDataEncoder() {
        return new com.google.firebase.encoders.json.JsonDataEncoderBuilder().configureWith(ItemListEncoder.CONFIG).ignoreNullValues(true).build();
    }
}

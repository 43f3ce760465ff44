package app.data;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * How an ItemList is encoded: an object whose "items" field holds its list.
 */
final class ItemListEncoder implements Configurator {
    static final ItemListEncoder CONFIG = new ItemListEncoder();

    private ItemListEncoder() {
    }

    @Override
    public void configure(EncoderConfig<?> config) {
        ObjectEncoder<DefaultItemList> encoder = (list, context) -> context.add("items", list.getItems());
        config.registerEncoder(DefaultItemList.class, encoder);
    }
}

package app.data;

import java.util.List;

public abstract class ItemList {
    public abstract List getItems();

    public static ItemList of(List list) {
        return new DefaultItemList(list);
    }

    public static w3.a_2 createDefaultConfig() {
        return new y3.d_2().j(Device.DEFAULT).k(true).i();
    }
}

/*
 * Declares how Home rows are counted, saved, removed, looked up by name and observed.
 */
package app.model;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface HomeDao {
    public int getCount();

    public void insert(Home home);

    public void delete(Home home);

    public Home findByName(String name);

    public LiveData<List<Home>> observeAll();
}

/*
 * Declares the Division storage operations: observe by dns, fetch by id, insert, delete one and
 * delete all.
 */
package app.model;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface DivisionDao {
    LiveData<List<Division>> observeByDns(String dns);

    void delete(Division division);

    void insert(Division division);

    void deleteAll();


    Division get(int id);
}

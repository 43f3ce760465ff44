/*
 * Represents a division with a floor, an id, a name and a dns string, built either from explicit
 * values or from JSON.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Division {
    private Integer floor;

    private Integer id;

    private String name;

    private String dns;

    public Division(Integer floor, Integer id, String name, String dns) {
        this.floor = floor;
        this.id = id;
        this.name = name;
        this.dns = dns;

    }



    public final String getDns() {
        return dns;
    }

    public final Integer getFloor() {
        return this.floor;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setDns(String dns) {
        this.dns = dns;
    }

    /**
     * Requires floor, id and name, because getInt and getString throw JSONException when a key is
     * missing. dns is not read, so it stays null until setDns is called.
     */
    public Division(JSONObject json) throws JSONException {
        this.floor = json.getInt("floor");
        this.id = json.getInt("id");
        this.name = json.getString("name");
    }

}

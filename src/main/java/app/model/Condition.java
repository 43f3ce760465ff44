/*
 * Holds a condition's id, name and description; the constructor reads them from a JSON object and
 * toJson writes them back, with null fields as JSON null.
 */
package app.model;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class Condition {
    private Integer id;
    private String name;
    private String description;

    public Condition(@NonNull JSONObject json) {
        // A missing id, a non-numeric id and -1 all become null, the same sentinel rule Automation
        // uses.
        Integer parsedId = json.optInt("id", -1);
        id = parsedId != -1 ? parsedId : null;
        name = json.optString("name",null);
        description = json.optString("description", null);

    }

    @NonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject put = new JSONObject().put("id", this.id != null ? this.id : JSONObject.NULL);
        JSONObject put2 = put.put("name", this.name != null ? this.name : JSONObject.NULL);
        JSONObject put3 = put2.put("description", this.description != null ? this.description : JSONObject.NULL);
        return put3;
    }


}

/*
 * MyPurchase is a Sugar ORM record that stores a product id with its purchase token and can turn
 * the pair into a JSON object.
 */
package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPurchase extends SugarRecord {
    public String productId;
    public String purchaseToken;

    public MyPurchase(){

    }

    public MyPurchase(String productId, String purchaseToken){
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    /**
     * The getProductToken and setProductToken pair reads and writes purchaseToken, the same field
     * the constructor fills.
     */
    public String getProductToken() {
        return purchaseToken;
    }

    public void setProductToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Builds an object with the keys "product" and "token". On a JSONException it prints the stack
     * trace and returns null, so callers must handle a null result.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", this.productId);
            jsonObject.put("token", this.purchaseToken);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}

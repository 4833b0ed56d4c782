/*
 * Parses one product's JSON string into fields that are set once in the constructor. It rejects
 * input that is not valid JSON or whose productId is missing or empty, and toString prints the
 * text fields together with the raw JSON.
 */
package app.core;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final ItemType itemType;
    public final String productId;
    private final String type;
    public final String price;
    private final String title;
    private final String description;
    public final String priceCurrencyCode;
    public final long priceAmountMicros;
    private String json;

    public SkuDetails(String skuDetailsJson) throws JSONException {
        this.json = skuDetailsJson;
        // Malformed JSON throws JSONException here, before any field is read.
        JSONObject jsonObject = new JSONObject(this.json);
        this.productId = jsonObject.optString("productId");
        // The empty check covers a missing key too, because optString returns an empty string
        // rather than null when the key is absent.
        if (TextUtils.isEmpty(this.productId)) {
            throw new JSONException("SKU cannot be empty");
        }
        // The other text fields are not checked, so absent keys simply leave them as empty
        // strings.
        this.type = jsonObject.optString("type");
        this.price = jsonObject.optString("price");
        this.title = jsonObject.optString("title");
        this.description = jsonObject.optString("description");
        this.priceCurrencyCode = jsonObject.optString("price_currency_code");
        // A missing price_amount_micros gives 0.
        this.priceAmountMicros = jsonObject.optLong("price_amount_micros");
        // The item type is derived from the parsed type string only after every other field has
        // been read.
        this.itemType = ItemType.fromType(this.type);
    }

    @Override
    public final String toString() {
        return "SkuDetails{mItemType='" + this.itemType + "', mSku='" + this.productId + "', mType='" + this.type + "', mPrice='" + this.price + "', mTitle='" + this.title + "', mDescription='" + this.description + "', mJson='" + this.json + "'}";
    }
}

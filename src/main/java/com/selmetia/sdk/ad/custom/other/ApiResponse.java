/*
 * Parses the JSON reply envelope into status, message and the raw data JSON, and decodes data into
 * a model on demand. parse() must run before getBody or parse(type), since both read the data
 * field it fills.
 */
package com.selmetia.sdk.ad.custom.other;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmetia.sdk.other.ResponseData;
import com.selmetia.sdk.other.ResponseException;

/**
 * The reply envelope {"status", "message", "data"}; getBody() is the data JSON.
 */
public class ApiResponse extends ResponseData {

    public ServerStatus status;
    public String message;
    private String data;

    @Override
    public void parse() throws ResponseException {
        try {
            // A malformed reply, a body that is not an object or a missing status throws a
            // RuntimeException here, which is wrapped as ResponseException with the full reply
            // text.
            JsonObject json = JsonParser.parseString(super.getBody()).getAsJsonObject();
            status = ServerStatus.fromCode(json.get("status").getAsInt());
            JsonElement msg = json.get("message");
            message = msg == null || msg.isJsonNull() ? null : msg.getAsString();
            JsonElement d = json.get("data");
            // Kept as JSON text; for example "data":{"total":100} gives the text {"total":100},
            // ready for JsonCodec.decode.
            data = d == null || d.isJsonNull() ? null : d.toString();
        }
        catch (RuntimeException e) {
            throw new ResponseException("bad reply: " + super.getBody(), e);
        }
    }

    /** The data JSON, null if none. */
    @Override
    public String getBody() {
        // After parse, callers see only the data part; super.getBody() still holds the whole
        // reply.
        return data;
    }

    public <T> T parse(Class<T> type) throws ParseException {
        return JsonCodec.decode(data, type);
    }
}

/*
 * Builds one HTTP request for the API server. The command number, client id and platform id go in
 * headers, and the body is the model encoded as JSON. The platform id is read from CustomAdManager
 * at construction, so it must be set before a request is made.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;

import com.selmetia.sdk.other.RequestData;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One API call: the command, client id and platform id go in headers, the model as a JSON body.
 */
public class ApiRequest extends RequestData {

    public ApiRequest(short command, byte version) {
        headers = new ArrayList<Header>();
        setHeader("X-Command", String.valueOf(command));
        // Starts empty so the header is always present; setClientId("abc") then leaves a single
        // X-Client-Id of abc.
        setHeader("X-Client-Id", "");
        setHeader("X-Platform-Id", CustomAdManager.getInstance().getPlatformId());
    }

    public void setClientId(String clientId) {
        setHeader("X-Client-Id", clientId);
    }

    public void setBody(Object model) {
        entity = new StringEntity(JsonCodec.encode(model), ContentType.APPLICATION_JSON);
    }

    public void setClientInfo(Context context, InitRequest clientInfo) {
        setBody(clientInfo);
    }

    private void setHeader(String name, String value) {
        // Drops any header of that name first, so each name appears once and later setters replace
        // earlier values.
        for (Iterator<Header> it = headers.iterator(); it.hasNext();) {
            if (it.next().getName().equals(name)) {
                it.remove();
            }
        }
        // A null value is sent as an empty string rather than dropping the header.
        headers.add(new BasicHeader(name, value == null ? "" : value));
    }
}

/*
 * Holds one process-wide queue of ad events and sends it as a single batch per flush through
 * NetworkTaskBase.execute. flushEvents moves the whole queue into a batch and empties it, so
 * events added while the request runs form a new tail. When the reply comes, the events the server
 * did not take are put back ahead of that tail, keeping their order. Every access to the queue is
 * synchronized on the instance.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queue of AdEvents sent to the server with command 106. Events leave the queue only when the
 * server takes them; the rest are sent again with the next flush.
 */
public class ReportManager extends NetworkTaskBase {
    private static ReportManager instance;
    private final List<AdEvent> queue = new ArrayList<AdEvent>();

    public static synchronized ReportManager getInstance() {
        if (null == instance) {
            instance = new ReportManager();
        }
        return instance;
    }

    public synchronized void addEvent(AdEvent event) {
        queue.add(event);
    }

    /** Sends the queued events; those the server does not take go back to the queue's head. */
    public synchronized void flushEvents(Context cxt) {
        if (queue.isEmpty()) {
            return;
        }
        // The copy is taken before clearing so that the callback can requeue exactly the events
        // that were sent.
        final List<AdEvent> batch = new ArrayList<AdEvent>(queue);
        queue.clear();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("events", batch);
        ApiRequest request = new ApiRequest((short) 106, (byte) 0);
        request.setBody(body);
        execute(cxt, request, new ApiCallback<Reply>() {
            @Override
            public void onResponse(Reply reply, ApiResponse result, Object additional) {
                // accepted counts the events taken from the start of the batch: if 5 were sent and
                // accepted is 3, events 4 and 5 go back to the head of the queue.
                requeue(batch.subList(reply.accepted, batch.size()));
            }

            @Override
            public void onFailure(Reply reply, ApiResponse result, ServerStatus status) {
                // A refused reply, like an exception, returns the whole batch, so no event is lost
                // until a later flush succeeds.
                requeue(batch);
            }

            @Override
            public void onException(Exception e) {
                requeue(batch);
            }
        });
    }

    /** Sends what is queued, with the context that CustomAdManager.finishInit kept. */
    public void finishPending() {
        Context cxt = CustomAdManager.getInstance().context;
        // With no kept context nothing is sent, and the events wait for a later flush.
        if (null != cxt) {
            flushEvents(cxt);
        }
    }

    private synchronized void requeue(List<AdEvent> events) {
        // Index 0 puts unsent events ahead of any that were added during the request.
        queue.addAll(0, events);
    }

    /** Data of the reply to command 106. */
    static class Reply {
        @SerializedName("accepted")
        int accepted;
    }
}

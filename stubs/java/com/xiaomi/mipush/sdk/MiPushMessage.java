// Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk): one pushed message, as
// PushMessageReceiver hands it to the app.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Holds only six fields; the MiPush SDK's class also carries more, such as a message id and an
 * extra map.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String content;
    private final String topic;
    private final String alias;
    private final String title;
    private final String description;
    private final int passThrough;

    public MiPushMessage(String content, String topic, String alias, String title, String description, int passThrough) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.title = title;
        this.description = description;
        this.passThrough = passThrough;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** 1 for a pass-through message, 0 for a notification. */
    public int getPassThrough() {
        return passThrough;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + topic + ", alias=" + alias + ", title=" + title + ", description="
                + description + ", passThrough=" + passThrough + ", content=" + content + "}";
    }
}

package com.valvobex.candeiasandroid.models;

import org.json.JSONObject;

import java.util.Date;

/**
 * A push message kept in the in-app inbox. The list is stored in SharedPreferences as Gson JSON,
 * so this class holds plain fields only. The receipt time is kept as epoch milliseconds, which
 * Gson writes and reads back the same on any locale, and is handed out as a Date.
 */
public class Notification {
    private String id;
    private String title;
    private String body;
    private JSONObject data;
    private boolean read;
    private Long receivedAt;
    private boolean checkBoxVisible;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Date getReceivedAt() {
        return receivedAt != null ? new Date(receivedAt) : null;
    }

    public void setReceivedAt(Date receivedAt) {
        this.receivedAt = receivedAt != null ? receivedAt.getTime() : null;
    }

    public boolean isCheckBoxVisible() {
        return checkBoxVisible;
    }

    public void setCheckBoxVisible(boolean checkBoxVisible) {
        this.checkBoxVisible = checkBoxVisible;
    }
}

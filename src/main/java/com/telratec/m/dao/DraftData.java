/*
 * Holds one saved draft: a string id set by the caller, the account it belongs to, a time value
 * and the draft content as text. DraftDataDao maps it to DRAFT_DATA, where the id is a NOT NULL
 * text primary key, so a draft needs its id set before it is inserted.
 */
package com.telratec.m.dao;

/**
 * 草稿，data 为 ModeContext 的 json，按账号保存
 */
public class DraftData {

    private String id;
    private String account;
    private Long time;
    private String data;

    public DraftData() {
    }

    public DraftData(String id) {
        this.id = id;
    }

    public DraftData(String id, String account, Long time, String data) {
        this.id = id;
        this.account = account;
        this.time = time;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}

/*
 * Plain holder for one account list entry: a numeric id, a validation status, an account string
 * and a created value, with getters and setters only.
 */
package com.telratec.m.model;

/**
 * 账户列表信息
 */
public class AccountListData {

    private int id;
    private int valid_status;

    private String account;
    /**
     * No unit or format for created is set in this class.
     */
    private int created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getValid_status() {
        return valid_status;
    }

    public void setValid_status(int valid_status) {
        this.valid_status = valid_status;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }
}

/*
 * Three binding flags for an account; per the comment below, each is 0 when not bound or not
 * verified and 1 when it is.
 */
package com.telratec.m.model;

public class AccountState {

    /**
     *  "status": 1,
     "tips": {
     "phone_status": 1,   0:未绑定手机 1:已绑定手机
     "valid_status": 0,   0:未认证 1:已认证
     "id_num_status": 0   0:未绑定身份证 1:已绑定身份证
     }
     }
     */
    private int id_num_status;
    /**
     * Only the inner tips object of that response maps to this class; status is not a field here.
     */
    private int phone_status;
    private int valid_status;
    public int getId_num_status() {
        return id_num_status;
    }

    public void setId_num_status(int id_num_status) {
        this.id_num_status = id_num_status;
    }

    public int getPhone_status() {
        return phone_status;
    }

    public void setPhone_status(int phone_status) {
        this.phone_status = phone_status;
    }

    public int getValid_status() {
        return valid_status;
    }

    public void setValid_status(int valid_status) {
        this.valid_status = valid_status;
    }
}

/*
 * Phone and id-number binding flags; the fields use underscore names while their getters and
 * setters use camel case, such as getIdNumStatus.
 */
package com.telratec.m.model;

public class BindData {
    /**
     * phone_status : 1
     * id_num_status : 1
     */
    private int id_num_status;
    private int phone_status;

    public int getIdNumStatus() {
        return id_num_status;
    }

    public void setIdNumStatus(int id_num_status) {
        this.id_num_status = id_num_status;
    }

    public int getPhoneStatus() {
        return phone_status;
    }

    public void setPhoneStatus(int phone_status) {
        this.phone_status = phone_status;
    }
}

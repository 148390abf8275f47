/*
 * Holds a queue of token strings; the setter stores the given queue reference itself.
 */
package com.telratec.m.model;

import java.util.Queue;

public class TokenListModel {
    private Queue<String> token;

    public Queue<String> getToken() {
        return token;
    }

    public void setToken(Queue<String> token) {
        this.token = token;
    }

}

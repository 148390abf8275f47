/*
 * Wraps one public string, set at construction and open to change.
 */
package com.telratec.m.model;

public class TextModel {
    public String text;

    public TextModel(String text) {
        this.text = text;
    }
}

/*
 * BaseModel response carrying a TaskListData payload through getData.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

public class TaskListModel extends BaseModel {
    private TaskListData data;

    public TaskListData getData() {
        return data;
    }
}

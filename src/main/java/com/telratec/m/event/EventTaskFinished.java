/*
 * Event carrying the id of a finished task, fixed at construction.
 */
package com.telratec.m.event;

/**
 * 任务完成
 */
public class EventTaskFinished {

    public EventTaskFinished(int taskId) {
        this.taskId = taskId;
    }

    private int taskId;

    public int getTaskId() {
        return taskId;
    }
}

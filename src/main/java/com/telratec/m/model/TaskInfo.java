/*
 * Describes one task: its text, images, timing, progress counts, period, credit and reward
 * strings. Equality compares tid alone, so two instances with the same tid are equal whatever
 * their other fields hold. This decides which entry list lookups such as contains and remove
 * match. Apart from setStatus, the named accessors only read fields.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class TaskInfo implements Serializable{
    public String task_name;
    public String task_desc;
    public String action_name;
    public int tid;
    /**
     * Held as an int rather than a string; getUrl returns it unchanged.
     */
    public int url;
    public String pic_url;
    public long start_time;
    public long end_time;
    public int status;//任务状态
    public int current_num;//当前完成次数
    public int num;//任务计划完成次数
    public int sort;//排序
    public String condition;//完成任务条件
    public int period;//任务周期
    public int task_status;
    public String source;
    public String new_task_desc;
    public int credit;
    public String accept_num;
    public String days;
    public int income_num;
    public int share_num;
    public int share_status;
    public int click_num;
    public Reward reward;
    public String create_time;
    public long publish_time;
    public long receive_time;
    public String format_day;
    public int exp;
    public String graph_id;

    public int getTid() {
        return tid;
    }

    public int getUrl() {
        return url;
    }

    public String getPicUrl() {
        return pic_url;
    }

    public String getTaskName() {
        return task_name;
    }

    public String getTaskDesc() {
        return task_desc;
    }

    public String getActionName() {
        return action_name;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentNum() {
        return current_num;
    }

    public int getNum() {
        return num;
    }

    public int getSort() {
        return sort;
    }

    public int getPeriod() {
        return period;
    }

    public String getCreateTime() {
        return create_time;
    }

    public String getFormatDay() {
        return format_day;
    }

    public int getExp() {
        return exp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCondition() {
        return condition;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof already yields false for null, and a task with tid 7 equals any other
        // TaskInfo whose tid is 7.
        return obj != null && obj instanceof TaskInfo && tid == ((TaskInfo) obj).tid;
    }

    /**
     * Share and click reward values, both kept as strings.
     */
    public class Reward implements Serializable{
        public String share;
        public String click;
    }
}

/*
 * Signs in a new user and does the custom task once through TaskData. It then checks that the
 * total experience rose by 50, that the experience history lists the task first, and that
 * SNSData's task list marks the task with tid 5 as done.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telratec.m.model.TaskHistoryModel;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.model.TaskListModel;
import com.telratec.m.net.model.NetModelSNSTask;

import org.junit.Test;

public class TaskDataTest extends StandInTest {

    @Test
    public void aCustomTaskIsDoneOnceAndPaysItsExperience() {
        loginNewUser();
        // The experience before the task is kept so the rise can be measured, whatever the
        // starting value is.
        TaskListModel before = ok(call(a -> TaskData.userTaskList(1, a)));
        Answer done = call(a -> TaskData.doCustomTask(2, "custom_bind_linglong_lock", a));
        ok(done);
        // The raw reply comes through onCache into done.json and must mention "_task"; the JSON is
        // also the assertion's message.
        assertTrue(done.json, done.json.contains("_task"));

        TaskListModel after = ok(call(a -> TaskData.userTaskList(3, a)));
        // This custom task is expected to pay exactly 50 experience.
        assertEquals(before.getData().exp_all + 50, after.getData().exp_all);
        TaskHistoryModel history = ok(call(a -> TaskData.userExpHistoryList(4, 1, a)));
        assertEquals("绑定密保", history.getData().getList().get(0).task_name);
        NetModelSNSTask tasks = ok(call(a -> SNSData.getTaskList(5, 1, 1, a)));
        for (TaskInfo t : tasks.data.disposable) {
            // Only the disposable task with tid 5 is checked; its status must read 1 after the
            // custom task.
            if (t.tid == 5) {
                assertEquals(1, t.status);
            }
        }
    }
}

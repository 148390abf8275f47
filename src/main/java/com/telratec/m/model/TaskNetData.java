/*
 * Wraps a list of ModelTask entries under the _task field.
 */
package com.telratec.m.model;

import java.util.List;

public class TaskNetData {
	public List<ModelTask> _task;
}

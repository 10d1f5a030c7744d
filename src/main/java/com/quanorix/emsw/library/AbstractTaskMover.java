package com.quanorix.emsw.library;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Finds this application's task that shows a given activity and brings a task to the front.
 * The index is the task's id, -1 when no task shows the activity.
 */
public abstract class AbstractTaskMover implements ItemIndex
{
	public static AbstractTaskMover createTaskMover(Context context)
	{
		return new AppTaskMover(context);
	}

	public abstract void moveTaskToFront(int taskId);

	@Override
	public void selectIndex(int index)
	{
		moveTaskToFront(index);
	}

	private static class AppTaskMover extends AbstractTaskMover
	{
		private final ActivityManager myActivityManager;

		AppTaskMover(Context context)
		{
			myActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}

		@Override
		public int getIndexByName(String name)
		{
			List<ActivityManager.AppTask> tasks = myActivityManager.getAppTasks();
			for (ActivityManager.AppTask task : tasks)
			{
				ActivityManager.RecentTaskInfo info = task.getTaskInfo();
				if (matches(info.topActivity, name) || matches(info.baseActivity, name))
					return info.taskId;
			}
			return -1;
		}

		private static boolean matches(ComponentName component, String name)
		{
			return component != null && component.getClassName().equals(name);
		}

		@Override
		public void moveTaskToFront(int taskId)
		{
			if (taskId != -1)
				myActivityManager.moveTaskToFront(taskId, 0);
		}
	}
}

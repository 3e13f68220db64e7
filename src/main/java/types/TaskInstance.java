/*
 * Entity holding a task's data and status entries as the very lists passed in.
 */
package types;

import java.util.List;

import javax.persistence.Entity;

@Entity
public class TaskInstance
{
	public List<Data> TaskData;
	public List<Status> TaskStatus;
	
	public TaskInstance(List<Data> data, List<Status> status)
	{
		TaskData = data;
		TaskStatus = status;
	}
}

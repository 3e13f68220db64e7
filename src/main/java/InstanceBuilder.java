/*
 * Builds one fixed-size test object graph: ten task instances, each with ten name/value data
 * entries and ten status entries, are wrapped in an instance and passed to the Graph constructor,
 * which derives the linked task nodes.
 */
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import types.Data;
import types.Graph;
import types.Instance;
import types.Status;
import types.TaskInstance;

public class InstanceBuilder
{
	
	public static Graph getGraph()
	{
		// create 10 tasks
		List<TaskInstance> tasks = new LinkedList<TaskInstance>();
		for (int i = 0; i < 10; i++)
		{
			// populate task data
			List<Data> data = new LinkedList<Data>();
			for (int j = 0; j < 10; j++)
			{
				data.add(new Data("d" + j, "v" + j));
			}
			
			// populate task status
			List<Status> status = new LinkedList<Status>();
			for (int j = 0; j < 10; j++)
			{
				// Each status takes its own timestamp at the moment it is created.
				status.add(new Status("s" + j, new Date()));
			}
			
			// create task
			tasks.add(new TaskInstance(data, status));
		}
		
		// create instance
		Instance instance = new Instance(tasks);
		
		// create graph
		return new Graph(instance);
	}
}

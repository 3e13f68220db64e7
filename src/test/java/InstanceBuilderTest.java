/*
 * Checks the graph from InstanceBuilder.getGraph: ten tasks, each holding ten data entries
 * "d0".."d9" with values "v0".."v9" and ten statuses "s0".."s9", set in a chain of ten nodes. A
 * second test expects a Graph built over an empty task list to have no nodes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;

import org.junit.Test;

import types.Graph;
import types.Instance;
import types.TaskInstance;
import types.TaskNode;

public class InstanceBuilderTest
{
	@Test
	public void buildsTenTasksChainedByLinks()
	{
		Graph graph = InstanceBuilder.getGraph();
		assertEquals(10, graph.MasterInstance.Tasks.size());
		assertEquals(10, graph.TaskNodes.size());
		
		for (int i = 0; i < 10; i++)
		{
			TaskInstance task = graph.MasterInstance.Tasks.get(i);
			for (int j = 0; j < 10; j++)
			{
				assertEquals("d" + j, task.TaskData.get(j).Name);
				assertEquals("v" + j, task.TaskData.get(j).Value);
				assertEquals("s" + j, task.TaskStatus.get(j).State);
				// The timestamp value is not compared, only required to be set.
				assertNotNull(task.TaskStatus.get(j).Timestamp);
			}
			assertEquals(10, task.TaskData.size());
			assertEquals(10, task.TaskStatus.size());
			
			// node i holds task i and links to the next node, the last holds none
			TaskNode node = graph.TaskNodes.get(i);
			assertSame(task, node.Task);
			assertEquals(i < 9 ? 1 : 0, node.Nodes.size());
			if (i < 9)
			{
				// assertSame requires the link to refer back to this very node object.
				assertSame(node, node.Nodes.get(0).FromNode);
				assertSame(graph.TaskNodes.get(i + 1), node.Nodes.get(0).ToNode);
			}
		}
	}
	
	@Test
	public void emptyInstanceGivesNoNodes()
	{
		// Zero tasks must give zero nodes.
		assertTrue(new Graph(new Instance(new LinkedList<TaskInstance>())).TaskNodes.isEmpty());
	}
}

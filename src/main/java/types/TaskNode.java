/*
 * Entity wrapping one task instance with its outgoing links; each added link always starts at this
 * node.
 */
package types;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Entity;

@Entity
public class TaskNode
{
	public TaskInstance Task;
	public List<Node> Nodes;
	
	public TaskNode(TaskInstance task)
	{
		Task = task;
		Nodes = new LinkedList<Node>();
	}
	
	public void addLink(TaskNode toNode)
	{
		Nodes.add(new Node(this, toNode));
	}
}

/*
 * Embeddable directed link from one task node to another.
 */
package types;

import javax.persistence.Embeddable;

@Embeddable
public class Node
{
	public TaskNode FromNode;
	public TaskNode ToNode;
	
	public Node(TaskNode from, TaskNode to)
	{
		FromNode = from;
		ToNode = to;
	}
}

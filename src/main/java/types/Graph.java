/*
 * Entity that owns a master instance and one task node per task; persisting it cascades to both.
 */
package types;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
public class Graph
{	
	@OneToOne(cascade=CascadeType.ALL)
	public Instance MasterInstance;
	
	@OneToMany(cascade=CascadeType.ALL)
	public List<TaskNode> TaskNodes;
	
	public Graph(Instance instance)
	{
		// set master instance
		MasterInstance = instance;
		
		// create nodes
		TaskNodes = new LinkedList<TaskNode>();
		for (TaskInstance i : instance.Tasks)
		{
			TaskNodes.add(new TaskNode(i));
		}
		
		// create links
		for (int i = 1; i < TaskNodes.size(); i++)
		{
			// Starting at 1 links each node to the next one, so ten tasks give nine links and zero
			// or one task gives none.
			TaskNodes.get(i - 1).addLink(TaskNodes.get(i));
		}
	}
}

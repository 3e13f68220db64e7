/*
 * Entity holding task instances; it keeps the caller's list itself, and the cascade persists each
 * task.
 */
package types;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

@Entity
public class Instance
{
	@OneToMany(cascade=CascadeType.ALL)
	public List<TaskInstance> Tasks;
	
	public Instance(List<TaskInstance> tasks)
	{
		Tasks = tasks;
	}
}

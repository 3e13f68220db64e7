/*
 * Embeddable name/value pair stored in a task instance's data list.
 */
package types;

import javax.persistence.Embeddable;

@Embeddable
public class Data
{
	public String Name;
	public String Value;
	
	public Data(String name, String value)
	{
		Name = name;
		Value = value;
	}
}

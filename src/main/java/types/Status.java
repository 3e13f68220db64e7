/*
 * Embeddable pair of a state name and the time it was recorded.
 */
package types;

import java.util.Date;

import javax.persistence.Embeddable;

@Embeddable
public class Status
{
	public String State;
	public Date Timestamp;
	
	public Status(String state, Date time)
	{
		State = state;
		Timestamp = time;
	}
}

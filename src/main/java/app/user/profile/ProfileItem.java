/*
 * Plain holder for a label, a value and an integer status, each with a getter and setter.
 */
package app.user.profile;

public class ProfileItem
{

    public int status;
    public String label;
    public String value;

    public ProfileItem()
    {
        // Status starts at -1 until setStatus assigns another value.
        status = -1;
    }

	public String getLabel()
	{
		return label;
	}

	public String getValue()
	{
		return value;
	}

	public int getStatus()
	{
		return status;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}

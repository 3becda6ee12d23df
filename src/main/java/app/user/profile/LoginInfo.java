/*
 * Holds the token and user id parsed from the login reply as the payload of AccountSubmitTask's
 * TData.
 */
package app.user.profile;

public class LoginInfo
{

    public String token;
    public String userId;

    public LoginInfo()
    {
    }

	public void setUserId(String uid)
	{
		userId = uid;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getToken()
	{
		return token;
	}
}

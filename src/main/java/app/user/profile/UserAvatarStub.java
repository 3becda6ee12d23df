/*
 * Empty class: only a no-argument constructor, with no fields or behavior.
 */
package app.user.profile;

public class UserAvatarStub
{

    public UserAvatarStub()
    {
    }
}

/*
 * Mutable bean carrying the account fields that AccountSubmitTask's buildRequestParams turns into
 * request parameters. Every field is public and also has a plain getter and setter.
 */
package app.user.profile;

public class AccountInfo2
{

    public String username;
    /**
     * Sent as upwd only when non-empty; otherwise the request carries no new password.
     */
    public String newPassword;
    public String phone;
    public String email;
    public String password;
    /**
     * schoolId and accountTypeId are always sent, even when they are still at their default of 0.
     */
    public int schoolId;
    public int accountTypeId;
    /**
     * Zero counts as unset here: the request includes areaid only for a nonzero value.
     */
    public int areaId;

    public AccountInfo2()
    {
    }

    public String getUsername()
    {
        return username;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getEmail()
    {
        return email;
    }

    public String getPassword()
    {
        return password;
    }

    public String getNewPassword()
    {
        return newPassword;
    }

    public int getSchoolId()
    {
        return schoolId;
    }

    public int getAreaId()
    {
        return areaId;
    }

    public int getAccountTypeId()
    {
        return accountTypeId;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setNewPassword(String newPassword)
    {
        this.newPassword = newPassword;
    }

    public void setSchoolId(int schoolId)
    {
        this.schoolId = schoolId;
    }

    public void setAreaId(int areaId)
    {
        this.areaId = areaId;
    }

    public void setAccountTypeId(int accountTypeId)
    {
        this.accountTypeId = accountTypeId;
    }
}

/*
 * Holds the app name and credential for the office API, base addresses for the support and test
 * hosts, and approval-reminder endpoints built on the support host, each ending in "?" so query
 * parameters can be appended directly.
 */
package oa.approval;

public class OaConstants {

    public static final String APP_NAME = "officeApp";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static final String SUPPORT_BASE_URL = "http://support.office.campus.example/";
    public static final String TEST_BASE_URL = "http://testapi.office.campus.example/";

    public static final String REMIND_LIST_URL = SUPPORT_BASE_URL + "api/approve/remind/list?";
    public static final String REMIND_TIP_URL = SUPPORT_BASE_URL + "api/approve/remind/tip?";
    public static final String REMIND_TIP_READ_URL = SUPPORT_BASE_URL + "api/approve/remind/tip/read/update?";
    public static final String REMIND_STATUS_URL = SUPPORT_BASE_URL + "api/approve/remind/status?";

}

package app.punch.daily;

import com.elnoren.study.account.AccountManager;

/**
 * Get WfwFid
 */
public class WfwFidResolver {

    /**
     * Get wfwfid from the cached unit config, else from the account
     * @return the fid, or 0 on failure
     */
    public static int resolveFid() {
        // 0 is the failure value, returned whenever parsing or any lookup throws.
        int fid = 0;
        try {
            // wfwfid from the cached unit config
            if (WfwUnitConfigHolder.getInstance().hasWfwFid()) {
                String strFifd = WfwUnitConfigHolder.getInstance().getConfig().getWfwfid();
                fid = Integer.parseInt(strFifd);
            } else {
                // 优先走wfwfid
                // 如果wfwfid的值是null或者"0",有的话优先取wfwfid,没有的话取unitfid
                if (AccountManager.getInstance().getUnitAccount().getWfwfid() <= 0) {
                    fid = Integer.parseInt(AccountManager.getInstance().getUnitAccount().getFid());
                } else {
                    fid = (int) AccountManager.getInstance().getUnitAccount().getWfwfid();
                }
            }
        } catch (Exception e) {
            // Any exception, such as a parse failure or a null account, is swallowed and 0 is
            // returned.
            e.printStackTrace();
            fid = 0;
        }

        return fid;
    }
}

package app.api;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.ArrayList;
import java.util.List;

import app.misavio.ServerUrls;

/**
 * Units that run their own copy of the servers (a mirror): finds a unit's mirror in the account,
 * and points the course servers at it, or back at the default servers.
 */
public class DomainSwitcher {

    /** The mirror of the unit with this fid among the account's units, or null. */
    public static Mirror findUnitMirror(String fid) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        List<UnitConfigInfo> units = new ArrayList<>();
        if (account.getUnitConfigInfos() != null) {
            units.addAll(account.getUnitConfigInfos());
        }
        if (account.getUnitConfigInfo() != null) {
            units.add(account.getUnitConfigInfo());
        }
        for (UnitConfigInfo unit : units) {
            if (String.valueOf(unit.getFid()).equals(fid) && AccountManager.getInstance().isUnitAvailable(unit)) {
                return unit.getMirror();
            }
        }
        return null;
    }

    public static Mirror getDomain(String fid) {
        return findUnitMirror(fid);
    }

    public static void applyUnitMirror(String fid) {
        apply(findUnitMirror(fid));
    }

    /** The mirror of the account's own unit, or the default servers when it has none. */
    public static void applyCurrentMirror() {
        UnitConfigInfo unit = AccountManager.getInstance().getCurrentAccount().getUnitConfigInfo();
        apply(unit != null && AccountManager.getInstance().isUnitAvailable(unit) ? unit.getMirror() : null);
    }

    private static void apply(Mirror mirror) {
        if (mirror == null) {
            ServerUrls.setUrls(null, null, null, null, null, null);
        } else {
            ServerUrls.setUrls(mirror.getCourseDomain(), mirror.getMisavioAppDomain(), mirror.getMoocDomain(),
                    mirror.getPassport2Domain(), mirror.getStatisticalWebDomain(), mirror.getStudyStatisticalDomain());
        }
    }
}

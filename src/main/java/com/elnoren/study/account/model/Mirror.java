/*
 * Plain holder of the domains a unit's mirror uses for its course, app, mooc, passport, statistics
 * and study-statistics servers. All six are Strings with no checks and no defaults, so a missing
 * domain stays null. Any fallback to other servers is left to whoever reads this.
 */
package com.elnoren.study.account.model;

/**
 * The server domains of a unit's own mirror.
 */
public class Mirror {
    private String courseDomain;
    private String misavioAppDomain;
    private String moocDomain;
    /**
     * Kept exactly as given: no scheme or trailing slash is added or removed here.
     */
    private String passport2Domain;
    private String statisticalWebDomain;
    private String studyStatisticalDomain;

    public String getCourseDomain() {
        return courseDomain;
    }

    public void setCourseDomain(String courseDomain) {
        this.courseDomain = courseDomain;
    }

    public String getMisavioAppDomain() {
        return misavioAppDomain;
    }

    public void setMisavioAppDomain(String misavioAppDomain) {
        this.misavioAppDomain = misavioAppDomain;
    }

    public String getMoocDomain() {
        return moocDomain;
    }

    public void setMoocDomain(String moocDomain) {
        this.moocDomain = moocDomain;
    }

    public String getPassport2Domain() {
        return passport2Domain;
    }

    public void setPassport2Domain(String passport2Domain) {
        this.passport2Domain = passport2Domain;
    }

    public String getStatisticalWebDomain() {
        return statisticalWebDomain;
    }

    public void setStatisticalWebDomain(String statisticalWebDomain) {
        this.statisticalWebDomain = statisticalWebDomain;
    }

    public String getStudyStatisticalDomain() {
        return studyStatisticalDomain;
    }

    public void setStudyStatisticalDomain(String studyStatisticalDomain) {
        this.studyStatisticalDomain = studyStatisticalDomain;
    }
}

/*
 * Mutable holder for three string tokens (customer, packages and services) that is filled either
 * by the three-argument constructor or by the no-argument constructor followed by the setters. No
 * value is checked, so any token may be null.
 */
package com.vallenex.android.models;

public class CustomerTokens {
    private String customerToken;
    private String packagesToken;
    private String servicesToken;

    /**
     * Leaves all three tokens null until their setters run.
     */
    public CustomerTokens() {
    }

    public CustomerTokens(String customerToken, String packagesToken, String servicesToken) {
        this.customerToken = customerToken;
        this.packagesToken = packagesToken;
        this.servicesToken = servicesToken;
    }

    public String getCustomerToken() {
        return customerToken;
    }

    public void setCustomerToken(String customerToken) {
        this.customerToken = customerToken;
    }

    public String getPackagesToken() {
        return packagesToken;
    }

    public void setPackagesToken(String packagesToken) {
        this.packagesToken = packagesToken;
    }

    public String getServicesToken() {
        return servicesToken;
    }

    public void setServicesToken(String servicesToken) {
        this.servicesToken = servicesToken;
    }
}

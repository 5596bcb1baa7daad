/*
 * Plain record of a user's login data, with ratings, flags and dates all kept as strings.
 */
package com.rennezo.model;

public class LoginBeans
{
    public String USER_ID, FULL_NAME, EMAIL, OTC_PROVIDERS_ID, PROVIDER_SERVICE_STATUS, CELL_COUNTRY_CODE;
    public String AVG_STAR_RATING, MEMBER_SINCE, LOGIN_STATUS;
    public String ADDRESS;
    public String ACCEPT_NON_SCHEDULE_TAXI;

    public String BUSINESS_NAME;
    public String STATUS, created_on_dt;
    public String OTP_CODE;


    public String IS_SUPER_ADMIN, STRIPE_CUSTOMER_ID, OTP_VERIFIED;
    public String OTC_REF_LANGUAGES_ID, PROFILE_IMAGE_LINK, OTB_STORES_ID, OTB_STO_BRANCHES_ID, OTC_REF_COUNTRIES_ID;
    public String PASSWORD;
    public String status;

    /**
     * Only these three fields start as empty strings; every other field stays null until assigned.
     */
    public String PHONE_COUNTRY_CODE = "";
    public String CELL_NUMBER = "";
    public String CUSTOMER_ID = "";
}

/*
 * Plain record of one language row; all seven strings start null.
 */
package com.rennezo.model;

public class LanguageBeans {
    public String ID,OTC_REF_COUNTRIES_ID,local_name,ISO_CODE,status,created_on_dt,last_updated_dt;
}

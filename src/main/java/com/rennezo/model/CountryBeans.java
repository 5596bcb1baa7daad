/*
 * Plain string record for one country; every field starts null.
 */
package com.rennezo.model;

public class CountryBeans
{
    public String ID,NAME,CURRENCY_CODE,CURRENCY_SYMBOL,DATE_FORMAT,distance_unit,flag_image,
                  country_tel_code,country_code;
}

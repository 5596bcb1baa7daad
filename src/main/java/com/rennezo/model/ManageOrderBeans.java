/*
 * Serializable order record in which every value is a string. The same type is reused for customer
 * details and delivery address, so one object carries the order and both sub-records.
 */
package com.rennezo.model;

import java.io.Serializable;

public class ManageOrderBeans implements Serializable
{
    public String HASH_ID, ID, OTP_STORES_BRANCHES_SHOPPERS_ID, OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID, OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID,
            STORE_ORDER_PLACED_DATETIME, CUST_NAME, STORE_TOTAL_AMT, STORE_GRAND_TOTAL_AMOUNT,
            STORE_TOTAL_NUM_OF_ITEMS, CUST_CELL_NUMBER,
            ORDER_PAYMENT_STATUS_FOR_STORE, STORE_PROVIDE_DELIVERY, STORE_PICKUP_DATE_TIME, STORE_DELIVERY_DATE_TIME,  ADD_UTENSILS_PLATE,
            READY_FOR_PROCESS, IS_DRIVE_THRU_ORDER, KIOSK_ORDER_TYPE, IS_KIOSK_ORDER, ORDER_SELECTED_DELIVERY_OR_PICKUP,
            CARD_CVC, CARD_NUMBER, PAYMENT_METHOD, SPECIAL_DELIVERY_INSTRUCTIONS, ORDER_CONTAINS_ALCOHOLIC_ITEM,
            STORE_CURRENCY_SYMBOL, STORE_CURRENCY_CODE, OTB_CUSTOMERS_ORDERS_STORES_ID, OTB_CUSTOMERS_ID,
            ALCOHOLIC_ITEM_AGE_VERIFIED_BY, AGE_VERIFIED_IMAGE, STORE_ORDER_INSTRUCTION, CARD_EXP_MM, CARD_EXP_YYYY,
            ADDRESS, CARD_TYPE, ZIP_CODE, CUST_TOTAL_ORDERS, ORDER_CURRENCY_SYMBOL, ORDER_READY_MSG;


    /**
     * These nested objects are serialized together with the order; either may be null when not
     * set.
     */
    public ManageOrderBeans custDetails;
    public ManageOrderBeans deliveryAddress;

    /**
     * These five fields start as empty strings, unlike the null fields above, so they read as
     * blank when never set.
     */
    public String ORDER_FROM_TABLE_NUMBER="";
    public String KIOSK_ORDER_CUST_NAME="";
    public String ORDER_REF_ID="";
    public String STORE_LEVEL_ORDER_STATUS="";
    public String confirmation_number="";
}

/*
 * Serializable cart record whose fields are all public Strings or lists of CartBeans, so one class
 * serves at every level: a whole cart, a store group or a single line item. Amounts, quantities,
 * flags and dates are kept as text and must be parsed by the reader.
 */
package com.rennezo.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so adding or removing any field changes the computed one, and
 * older serialized copies no longer read back.
 */
public class CartBeans implements Serializable {
    /**
     * None of these fields is initialized, so any value left unfilled stays null; check for null
     * before parsing or comparing.
     */
    public String ID, ORDER_REF_ID,
            STORE_NAME, KIOSK_ORDER_TYPE, KIOSK_EATIN_TAKEOUT, IS_DELIVERED, PRODUCT_ID,
            ITEM_NAME, ITEM_DESC, QUANTITY, PRICE_PER_ITEM, PRICE,
            MEASUREMENT_UNIT, TITLE, SUB_TITLE, PROD_ICON_IMAGE, PROD_TITLE, PROD_SUBTITLE,
            SIZE_NAME, FLAVOUR_NAME, STORE_CURRENCY_SYMBOL, SPECIAL_INSTRUCTION, SOLD_BY, DELIVERY_PICKUP, DONE_SHOPPING,
            ITEM_FALV_ID, ITEM_SIZE_ID, DEAL_IMAGE, CART_ITEM_STATUS, ORDER_TOTAL_NUM_OF_ITEMS, ORDER_TOTAL_AMT, ORDER_PLACED_DATETIME,
            STORE_TOTAL_NUM_OF_ITEMS, STORE_TOTAL_AMT, STORE_TAX, STORE_SVC_FEE,
            STORE_DELIVERY_FEE, STORE_PICKUP_FEE, STORE_PROMOTIONAL_DISCOUNT,
            MIN_ORDER_VALUE, STORE_GRAND_TOTAL_AMOUNT, ORDER_GRAND_TOTAL_AMOUNT, PICKUP_OR_DELIVERY_DATE, STORE_PICKUP_DATE_TIME, STORE_DELIVERY_DATE_TIME,
            FROM_TIME, TO_TIME,
            ADDRESS, ORDER_CURRENCY_SYMBOL, ALCOHOLIC_ITEM, ALCOHOLIC_ITEM_AGE_CONFIRMED_BY_CUSTOMER,
            IS_KIOSK_ORDER, STORE_LEVEL_ORDER_STATUS, CONTAINS_ALCOHOLIC_ITEM,
            ORDER_DATE_FORMAT, PURCHASE_LIMIT, REPLACEMENT_PRODUCT, ORIGINAL_ORDERED_QTY,
            SELECTED_OPTIONS_DETAILS, SELECTED_OPTIONS_DETAILS_IDS, SELECTED_OPTIONS_TOTAL_AMT,
            OTB_CUSTOMERS_ORDERS_ID,
            OTB_CUSTOMERS_ORDERS_COUPONS_ID, OTB_COUPON_STORES_BRANCHES_DEALS_PRICES_ID,
            OTB_COUPON_STORES_BRANCHES_BRANCH_DEALS_ID,
            selected_option_name_title, PROMOTION_DISCOUNT, PROMOTION_DISCOUNT_TYPE,
            selected_option_name_sub_title, OTB_CUSTOMERS_ORDERS_STORES_ID,
            OTB_CUSTOMERS_ORDERS_STORES_COUPONS_ID, OTB_CUSTOMERS_ORDERS_STORES_HOMEFOODS_ID, OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID,
            OTB_CUSTOMERS_ORDERS_HOMEFOODS_ID, OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID,
            OTB_STORES_BRANCHES_PRODUCTS_ID, OTB_REF_COMP_BRAN_PRODUCTS_ID,
            OTB_STORES_ID, OTB_STO_BRANCHES_ID, OTB_REF_COMP_BRAN_PROD_SIZES_ID,
            OTB_STO_BRAN_COMP_BRAND_PROD_SIZES_ID, OTB_STO_BRAN_COMP_BRAND_PROD_FLAVOURS_ID,
            OTB_STO_BRAN_COMP_BRAND_PROD_PRICES_ID, MENU_ITEM_ID,
            MENU_ITEM_PRICE_ID, MENU_ITEM_SIZE_ID, MENU_ITEM_FLAV_ID,
            regular_price, deal_sale_price, STORE_LOGO;
    /**
     * Serialization includes these lists, so it succeeds only when the assigned List objects and
     * their elements are serializable, as an ArrayList of CartBeans is.
     */
    public List<CartBeans> cartItems;
    public List<CartBeans> all_store_from_cart;
    public List<CartBeans> deliveryAddressList;

    public String remainingAmtForMin;
    public String meetMinAmtReq;
}

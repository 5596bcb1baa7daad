/*
 * Serializable restaurant and menu record. Lists of the same type hold sizes, flavours, menu items
 * and add-on options, so one class serves at every level of that tree.
 */
package com.rennezo.model;

import java.io.Serializable;
import java.util.List;

public class RestaurantBeans implements Serializable
{
    /**
     * In a Java declaration list an initializer applies only to its own name, so here only
     * OPTION_NAME and OTB_REST_ITEMS_ADDONS_CAT_OPT_ID start as empty strings and the rest start
     * null.
     */
    public String menu_name, menu_cat_name, menu_cat_id, menu_item_img, menu_item_id, menu_item_name,menu_item_desc, AVAILABLE_NUM_OF_SIZES, AVAILABLE_NUM_OF_FLAVOURS, AVAILABLE_NUM_OF_FLAVOUR_N_SIZESS,
                   FLAVOUR_NAME, SIZE_NAME, PRICE, ID, FLAVOUR_NAME_DESC, SIZE_NAME_DESC, FLAVOUR_ID, SIZE_ID, IMAGE_FILE_NAME, STATUS, HAS_ADDONS,
                   IMAGE,OTB_RESTAURANT_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID, OTB_HOMEFOOD_BRANCH_MENU_CATEGORIES_ITEMS_PRICES_ID, DISPLAY_ORDER, HAS_DIFF_FLAVOURS, HAS_DIFF_SIZES,
                   SELECTION_OPTION_TYPE, IS_PURE_VEG, REST_IS_CLOSED, ALCOHOLIC_ITEM,PRICE_PER_ITEM,
                   CURRENCY_CODE,OTB_STORES_ID,OTB_STO_BRANCHES_ID,OTB_REST_ITEMS_ADDONS_CAT_ID,
                   USER_SELECTED_CAT_OPT_DETAIL_FROM_APP,OPTION_NAME="", OTB_REST_ITEMS_ADDONS_CAT_OPT_ID="",
                   EXIST_IN_CART,FOUND_IN_CART,EXISTING_CART_ITEM_QTY ,EXISTING_CART_ITEM_PRICE ,EXIST_IN_CART_QTY,OPTION_FOUND_IN_CART,SPECIAL_INSTRUCTION;
    public List<RestaurantBeans> item_sizes_list,item_flavs_list,item_flavs_sizes_list,menu_item_list,menuitem_addon_list,menu_item_addon_options_list;
    public List<String>branch_image_list;
    /**
     * Defaults are mixed here. DISCLAIMER, DESCRIPTION, IS_FEATURED, selected_size_flav_price,
     * ITEM_FALV_ID, ITEM_SIZE_ID, DELIVERY_PICKUP, DONE_SHOPPING, REST_IS_OPEN_BETWEEN and
     * INCOMPLETE_ORDER_ITEM start null, and every other field on this line starts empty.
     */
    public String DISCLAIMER,DESCRIPTION,OTB_RESTAURANT_BRANCH_CUISINES_ID="",STORE_ID="",NAME="",BRANCH_ID="",IS_24HRS="",ADDRESS="",
            MIN_ORDER_VALUE="",distance="",CURRENCY_SYMBOL="",IS_FEATURED,
            selected_size_flav_price,ITEM_FALV_ID,ITEM_SIZE_ID,
            DELIVERY_PICKUP,DONE_SHOPPING,DISTANCE_UNIT="",
            REST_IS_OPEN_BETWEEN,INCOMPLETE_ORDER_ITEM,
            DATE_FORMAT="";
}

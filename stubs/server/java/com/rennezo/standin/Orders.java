// Part of the backend stand-in: the kiosks' orders, each with its cart, table link and status,
// kept in memory for the run.
package com.rennezo.standin;

import com.rennezo.standin.BackendStandIn.Refusal;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Orders {

    /** Status of an order whose cart is still being filled, before it is placed. */
    public static final String SHOPPING = "Shopping";
    /** Status of a placed order, the first one the store's order screens show. */
    public static final String RECEIVED = "Received";
    public static final String CANCELLED = "Cancelled";
    /** Status of an order the store cancelled or dismissed. */
    public static final String CANCELLED_BY_STORE = "Cancelled by Store";
    public static final String COMPLETE = "Complete";
    /** The id and hash the app keeps while it has no order. */
    public static final String NO_ORDER = "-99", NO_HASH = "NA";

    /** One chosen add-on option of a cart line. */
    public static class Option {
        public final String categoryId, optionId, name;
        public final double price;

        public Option(String categoryId, String optionId, String name, double price) {
            this.categoryId = categoryId;
            this.optionId = optionId;
            this.name = name;
            this.price = price;
        }
    }

    /** One cart line: a menu item in one flavour and size, with its add-ons and quantity. */
    public static class Line {
        /** OTB_CUSTOMERS_ORDERS_STORES_DETAILS_RESTAURANTS_ID. */
        public final String id;
        public final String itemId, itemName, alcoholic;
        /** "-99" when the item has no flavour or size. */
        public final String flavourId, flavourName, sizeId, sizeName;
        public String priceId;
        /** Price of one unit of the flavour and size, without add-ons. */
        public double unitPrice;
        public int quantity;
        public List<Option> options = new ArrayList<>();
        /** "NA" when none was given. */
        public String specialInstruction = "NA", spicyLevel = "Medium", ageConfirmed = "NA";
        public String doneShopping = "No";
        /** IS_DELIVERED: "Yes" once the kitchen has handed the cooked item over. */
        public String delivered = "No";

        public Line(String id, String itemId, String itemName, String alcoholic,
                    String flavourId, String flavourName, String sizeId, String sizeName) {
            this.id = id;
            this.itemId = itemId;
            this.itemName = itemName;
            this.alcoholic = alcoholic;
            this.flavourId = flavourId;
            this.flavourName = flavourName;
            this.sizeId = sizeId;
            this.sizeName = sizeName;
        }

        /** Price of the add-ons of one unit. */
        public double optionsTotal() {
            double total = 0;
            for (Option option : options) {
                total += option.price;
            }
            return total;
        }

        public double total() {
            return (unitPrice + optionsTotal()) * quantity;
        }

        /** The add-ons as the app sends them: "catId:optId|name|price,...", or "NA". */
        public String optionsText() {
            StringBuilder text = new StringBuilder();
            for (Option option : options) {
                text.append(text.length() == 0 ? "" : ",").append(option.categoryId).append(':').append(option.optionId)
                        .append('|').append(option.name).append('|').append(money(option.price));
            }
            return text.length() == 0 ? "NA" : text.toString();
        }
    }

    /** One kiosk order, from its first cart line on. */
    public static class Order {
        /** OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID and OTB_CUSTOMERS_ORDERS_STORES_RESTAURANTS_ID. */
        public final String id, hashId, storeOrderId;
        public final String kioskId, kioskType, customerId, storeId, branchId;
        /** The table the order is for; "-99" when it has none. */
        public String tableNumbersId = NO_ORDER, tableTypesId = NO_ORDER;
        /** STORE_LEVEL_ORDER_STATUS. */
        public String status = SHOPPING;
        public String paymentMethod = "";
        public final List<Line> lines = new ArrayList<>();
        /**
         * Set when the order is placed, from the placing call: KIOSK_ORDER_TYPE,
         * KIOSK_EATIN_TAKEOUT, ADD_UTENSILS_PLATE, KIOSK_ORDER_CUST_NAME, ORDER_FROM_TABLE_NUMBER,
         * ORDER_INSTRUCTION, and the confirmation number and time given to it.
         */
        public String kioskOrderType = "", eatInTakeOut = "NA", addUtensils = "NA", customerName = "NA",
                fromTableNumber = NO_ORDER, instruction = "NA", confirmationNumber = "", placedAt = "";
        /** ORDER_PAYMENT_STATUS_FOR_STORE: "Unpaid" until a payment is recorded, then "Paid". */
        public String paymentStatus = "Unpaid";
        /** The tip and the amount charged, recorded with a payment. */
        public double tip, amountPaid;
        /** The customer's review (postReviewByCustomerForRestaurant); empty until one is posted. */
        public String reviewRating = "", reviewTitle = "", reviewDetails = "", reviewPostedAs = "";

        private final double taxRate, serviceFeeRate;

        Order(String id, String storeOrderId, String kioskId, String kioskType, String customerId, String storeId, String branchId,
              double taxRate, double serviceFeeRate) {
            this.taxRate = taxRate;
            this.serviceFeeRate = serviceFeeRate;
            this.id = id;
            this.hashId = UUID.randomUUID().toString().replace("-", "");
            this.storeOrderId = storeOrderId;
            this.kioskId = kioskId;
            this.kioskType = kioskType;
            this.customerId = customerId;
            this.storeId = storeId;
            this.branchId = branchId;
        }

        /** ORDER_REF_ID: the reference the store and the customer quote for the order. */
        public String refId() {
            return "ORD-" + id;
        }

        /** The line of the item in that flavour and size, or null. */
        public Line line(String itemId, String flavourId, String sizeId) {
            for (Line line : lines) {
                if (line.itemId.equals(itemId) && line.flavourId.equals(flavourId) && line.sizeId.equals(sizeId)) {
                    return line;
                }
            }
            return null;
        }

        /** The first line of the item in any flavour and size, or null. */
        public Line firstLine(String itemId) {
            for (Line line : lines) {
                if (line.itemId.equals(itemId)) {
                    return line;
                }
            }
            return null;
        }

        /** Units of the item in the cart, over all its flavours and sizes. */
        public int quantityOf(String itemId) {
            int quantity = 0;
            for (Line line : lines) {
                quantity += line.itemId.equals(itemId) ? line.quantity : 0;
            }
            return quantity;
        }

        public int itemCount() {
            int count = 0;
            for (Line line : lines) {
                count += line.quantity;
            }
            return count;
        }

        /** ORDER_TOTAL_AMT: the lines with their add-ons. */
        public double subtotal() {
            double total = 0;
            for (Line line : lines) {
                total += line.total();
            }
            return total;
        }

        /** ORDER_TAX and ORDER_SVC_FEE: the store's rates on the subtotal, in cents. */
        public double tax() {
            return Math.round(subtotal() * taxRate * 100) / 100.0;
        }

        public double serviceFee() {
            return Math.round(subtotal() * serviceFeeRate * 100) / 100.0;
        }

        /** ORDER_GRAND_TOTAL_AMOUNT, without any tip. */
        public double grandTotal() {
            return subtotal() + tax() + serviceFee();
        }

        /** Placed orders that are neither completed nor cancelled. */
        public boolean placedAndOpen() {
            return !status.equals(SHOPPING) && !cancelled() && !status.equals(COMPLETE);
        }

        public boolean closed() {
            return cancelled() || status.equals(COMPLETE);
        }

        /** Cancelled by the kiosk or by the store. */
        public boolean cancelled() {
            return status.equals(CANCELLED) || status.equals(CANCELLED_BY_STORE);
        }
    }

    private final StandInData data;
    /** Every order of the run, by OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID. */
    public final Map<String, Order> byId = new LinkedHashMap<>();

    /** The store's tax and service-fee rates. */
    private final double taxRate, serviceFeeRate;

    Orders(StandInData data) {
        this.data = data;
        JSONObject store = data.seed.optJSONObject("store");
        taxRate = store.optDouble("TAX_RATE");
        serviceFeeRate = store.optDouble("SERVICE_FEE_RATE");
    }

    /** A new, empty order of the kiosk. */
    public Order create(String kioskId, String kioskType, String customerId, String storeId, String branchId) {
        Order order = new Order(data.newId(), data.newId(), kioskId, kioskType, customerId, storeId, branchId,
                taxRate, serviceFeeRate);
        byId.put(order.id, order);
        return order;
    }

    /** The order with that id and hash, or null. */
    public Order find(String id, String hashId) {
        Order order = byId.get(id);
        return order != null && order.hashId.equals(hashId) ? order : null;
    }

    /** The order with that id and hash for that customer, refusing the call otherwise. */
    public Order get(String id, String hashId, String customerId) {
        Order order = find(id, hashId);
        if (order == null || !order.customerId.equals(customerId)) {
            throw new Refusal("Unknown order");
        }
        return order;
    }

    /** Moves the order to the table, taking the table from any order that had it. */
    public void link(Order order, String tableNumbersId, String tableTypesId) {
        unlink(tableNumbersId);
        order.tableNumbersId = tableNumbersId;
        order.tableTypesId = tableTypesId;
    }

    /** Frees the table. */
    public void unlink(String tableNumbersId) {
        for (Order order : byId.values()) {
            if (order.tableNumbersId.equals(tableNumbersId)) {
                order.tableNumbersId = NO_ORDER;
                order.tableTypesId = NO_ORDER;
            }
        }
    }

    public static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}

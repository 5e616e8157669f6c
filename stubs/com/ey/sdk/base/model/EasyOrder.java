/*
 * Holds one order's fields as get/set pairs; pay fills state, token, code and message before
 * handing the order to the listener.
 */
package com.ey.sdk.base.model;

/**
 * Stand-in for the billing SDK's order.
 */
public class EasyOrder {
    private String productID;
    private String productName;
    private String productDesc;
    private int price;
    private String cpOrderID;
    private boolean state;
    private String token;
    private int code;
    private String msg;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

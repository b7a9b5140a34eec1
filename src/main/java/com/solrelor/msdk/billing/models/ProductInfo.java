/*
 * Serializable holder of a purchase's fields, filled through setters and read through getters.
 * Being Serializable lets it travel as an Intent extra, as the tests do under the key ProductInfo.
 */
package com.solrelor.msdk.billing.models;

import java.io.Serializable;

/**
 * 购买的商品信息
 */
public class ProductInfo implements Serializable {
    private String code;
    /**
     * String fields stay null until set, but count and totalPrice are ints and read 0 when never
     * set.
     */
    private int count;
    private String name;
    private String description;
    private String billNo;
    private String sign;
    /**
     * The tests set 6 here with the name 金币 and expect the pay center to show that name.
     */
    private int totalPrice;
    private String areaId;
    private String origin;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}

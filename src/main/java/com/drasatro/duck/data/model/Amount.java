/*
 * Holds pricing data as plain strings: a current and a PrePrice value for each of four periods
 * (month, half year, year, forever), plus a tip string and an int seconds count. It implements
 * Serializable, so an instance can be sent through Java serialization with all ten fields, and no
 * method here parses, formats or checks any value.
 */
package com.drasatro.duck.data.model;

import java.io.Serializable;

public class Amount implements Serializable {

    /**
     * Prices are kept as Strings, so any arithmetic or currency formatting happens in the caller;
     * a price that is never set stays null.
     */
    private String monthPrice;
    private String halfYearPrice;
    private String yearPrice;
    private String foreverPrice;
    private String tip;
    private String monthPrePrice;
    private String halfYearPrePrice;
    private String yearPrePrice;
    private String foreverPrePrice;
    /**
     * The only numeric field; it stays 0 when never set.
     */
    private int seconds;

    public String getMonthPrice() {
        return monthPrice;
    }

    public void setMonthPrice(String monthPrice) {
        this.monthPrice = monthPrice;
    }

    public String getHalfYearPrice() {
        return halfYearPrice;
    }

    public void setHalfYearPrice(String halfYearPrice) {
        this.halfYearPrice = halfYearPrice;
    }

    public String getYearPrice() {
        return yearPrice;
    }

    public void setYearPrice(String yearPrice) {
        this.yearPrice = yearPrice;
    }

    public String getForeverPrice() {
        return foreverPrice;
    }

    public void setForeverPrice(String foreverPrice) {
        this.foreverPrice = foreverPrice;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getMonthPrePrice() {
        return monthPrePrice;
    }

    public void setMonthPrePrice(String monthPrePrice) {
        this.monthPrePrice = monthPrePrice;
    }

    public String getHalfYearPrePrice() {
        return halfYearPrePrice;
    }

    public void setHalfYearPrePrice(String halfYearPrePrice) {
        this.halfYearPrePrice = halfYearPrePrice;
    }

    public String getYearPrePrice() {
        return yearPrePrice;
    }

    public void setYearPrePrice(String yearPrePrice) {
        this.yearPrePrice = yearPrePrice;
    }

    public String getForeverPrePrice() {
        return foreverPrePrice;
    }

    public void setForeverPrePrice(String foreverPrePrice) {
        this.foreverPrePrice = foreverPrePrice;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}

/*
 * One price option: id, name, number of months and price. id and months are boxed Integers that
 * may be null, while price is a primitive float that reads 0 when unset. Unboxing months into an
 * int therefore needs a null check.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class PriceModel implements Serializable {
    private Integer id;
    private Integer months;
    private String name;
    private float price;

    public Integer getId() {
        return id;
    }

    public Integer getMonths() {
        return months;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMonths(Integer months) {
        this.months = months;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}

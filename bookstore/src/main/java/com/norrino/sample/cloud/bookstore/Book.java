package com.norrino.sample.cloud.bookstore;

/**
 * A book of the sample shop: a name and a price.
 */
public class Book {

    private final String name;
    private final Double price;

    public Book(String name, Double price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }
}

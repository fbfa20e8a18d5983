/*
 * Mutable record of one order: client name, book, quantity, transaction id, purchase date and
 * canceled flag. Ids come from one static counter shared by every instance, and initializeIds sets
 * it back to 0. The constructor fills a random quantity, a random UUID and the current time.
 */
package com.norrino.sample.cloud.bookstore;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class Order {

    private final int id;
    private String client;
    private Book book;
    private boolean canceled;
    /**
     * Post-incremented in the constructor, so the first order gets 0, the second 1, and so on.
     */
    private static int nextId = 0;
    private int quantity;
    private String transactionIdentifier;
    private Date purchaseDate;

    public Order(String client, Book book) {
        this.client = client;
        this.book = book;
        this.id = nextId++;

        Random generator = new Random();

        // nextInt(50) yields 0–49, so a new order can have quantity 0.
        this.quantity = generator.nextInt(50);
        this.transactionIdentifier = UUID.randomUUID().toString();
        this.purchaseDate = new Date();
    }

    public int getId() {
        return id;
    }

    public String getClient() {
        return client;
    }

    public Book getBook() {
        return book;
    }

    public Date getPurchaseDate()
    {
        return purchaseDate;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setPurchaseDate(Date date) {
        this.purchaseDate = date;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Orders that already exist keep their ids. The reset command clears the order list before
     * calling this, so new orders do not repeat ids still in use.
     */
    public static void initializeIds() 
    {
        nextId = 0; 
    }
}

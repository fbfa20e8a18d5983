package com.norrino.sample.cloud.bookstore;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Ids come from one static counter shared by every order.
 */
public class Order {

    private final int id;
    private String client;
    private Book book;
    private boolean canceled;
    private static int lastID = 0;
    private int Quantity;
    private String TransactionIdentifier;
    private Date PurchaseDate;

    public Order(String client, Book book) {
        this.client = client;
        this.book = book;
        // Post-increment, so the first order gets id 0, then 1, and so on.
        this.id = lastID++;

        Random generator = new Random();

        // Quantity starts between 0 and 49 inclusive.
        this.Quantity = generator.nextInt(50);
        this.TransactionIdentifier = UUID.randomUUID().toString();
        this.PurchaseDate = new Date();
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
        return PurchaseDate;
    }

    public int getQuantity() {
        return Quantity;
    }

    public String getTransactionIdentifier() {
        return TransactionIdentifier;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setPurchaseDate(Date date) {
        this.PurchaseDate = date;
    }

    public void setQuantity(int Quantity) {
        this.Quantity = Quantity;
    }

    public void setTransactionIdentifier(String TransactionIdentifier) {
        this.TransactionIdentifier = TransactionIdentifier;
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
     * Only later orders are affected: ids restart at 0, and orders already created keep theirs.
     */
    public static void initializeIds() 
    {
        lastID = 0; 
    }
}

/*
 * Entry point: constructing a BookShop performs all setup and starts the service.
 */
package com.norrino.sample.cloud.bookstore;

public class App 
{
    public static void main( String[] args )
    {
        new BookShop();
    }
}

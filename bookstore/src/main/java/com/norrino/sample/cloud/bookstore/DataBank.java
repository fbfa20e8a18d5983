/*
 * Builds random sample data: 50 distinct client names and 50 distinct books. Each item joins one
 * random word from each of three arrays, and repeats are dropped and redrawn until 50 are
 * collected. Names have 12 × 12 × 12 = 1728 combinations and book titles 11 × 5 × 5 = 275, so 50
 * unique values are always reachable. Each call uses a fresh Random, so every reset yields new
 * data.
 */
package com.norrino.sample.cloud.bookstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class DataBank {

    private static final String FIRST_NAMES[] = {
        "Sergio", "Daniel", "Carolina", "David", "Reina", "Saul", "Bernard", "Danny", "Dimas", "Yuri", "Ivan", "Laura"
    };
    private static final String LAST_NAMES_A[] = {
        "Tapia", "Gutierrez", "Rueda", "Galviz", "Yuli", "Rivera", "Mamami", "Saucedo", "Dominguez", "Escobar", "Martin", "Crespo"
    };

    private static final String LAST_NAMES_B[] = {
        "Johnson", "Williams", "Jones", "Brown", "David", "Miller", "Wilson", "Anderson", "Thomas", "Jackson", "White", "Robinson"
    };

    private static final String FIRST_BOOK_NAME[] = {
        "The", "One", "In a", "After the", "And another", "Really", "Seven", "From", "Forcefully", "Cleverly", "Created",
    };

    private static final String SECOND_BOOK_NAME[] = {
        "Hated", "Scared", "Feared", "Loved", "Entertaining",
    };

    private static final String THIRD_BOOK_NAME[] = {
        "Bird", "Man", "Woman", "Hero", "Cat"
    };

    /**
     * Duplicates are found by a linear contains check. The list keeps insertion order.
     */
    public static ArrayList<String> generateClientNames() {
        ArrayList<String> generatedNames = new ArrayList<String>();

        Random random = new Random();

        while (generatedNames.size() < 50) {

            StringBuilder sb = new StringBuilder();

            sb.append(FIRST_NAMES[random.nextInt(FIRST_NAMES.length)]).append(" ");
            sb.append(LAST_NAMES_A[random.nextInt(LAST_NAMES_A.length)]).append(" ");
            sb.append(LAST_NAMES_B[random.nextInt(LAST_NAMES_B.length)]);

            String name = sb.toString();

            if (!generatedNames.contains(name)) {
                generatedNames.add(name);
            }
        }

        return generatedNames;
    }

    /**
     * The map keyed by title drops duplicates. The returned list follows HashMap iteration order,
     * and that order decides each book's pick list value.
     */
    public static ArrayList<Book> generateBooks() {
        HashMap<String, Book> generatedBooks = new HashMap<String, Book>();

        Random random = new Random();

        while (generatedBooks.size() < 50) {

            StringBuilder sb = new StringBuilder();

            sb.append(FIRST_BOOK_NAME[random.nextInt(FIRST_BOOK_NAME.length)]).append(" ");
            sb.append(SECOND_BOOK_NAME[random.nextInt(SECOND_BOOK_NAME.length)]).append(" ");
            sb.append(THIRD_BOOK_NAME[random.nextInt(THIRD_BOOK_NAME.length)]);

            String bookName = sb.toString();

            if (!generatedBooks.containsKey(bookName)) {
                // nextFloat lies in [0, 1), so prices fall in [1, 10); for example 0.5 gives 5.5.
                generatedBooks.put(bookName, new Book(bookName, 1d + (random.nextFloat() * 9d)));
            }
        }
        return new ArrayList<Book>(generatedBooks.values());
    }
}

/*
 * Immutable row model for the list demo, holding just the text that a row shows.
 */
package PACKAGE_NAME.models;

public class Item {

    private final String name;

    public Item(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

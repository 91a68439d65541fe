/*
 * Common base for rows saved through BaseDAO, which keys on itemId.
 */
package com.galrotec.database;

public abstract class Data {
    public int itemId ;
    public int sortOrder;
}

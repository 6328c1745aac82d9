/*
 * Plain id and name pair with public fields and no behaviour.
 */
package com.cyrano.zaozao.adapter.model;

public class ListItem {
    public String id;
    public String name;
}

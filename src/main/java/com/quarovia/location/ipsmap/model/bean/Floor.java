package com.quarovia.location.ipsmap.model.bean;

/**
 * One entry of the floor picker: the engine's floor name and its label.
 */
public class Floor {

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

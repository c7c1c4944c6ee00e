package com.quarovia.location.ipsmap.model.parse;

/**
 * Which transfer the route preview offers first, read with Gson from the project's
 * showElevatorEscalatorFirst JSON (not a Parse class).
 */
public class ShowElevatorEscalatorFirst {

    public boolean escalator;
    public boolean elevator;
}

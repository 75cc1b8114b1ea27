// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): the price floors of a request.
package io.bidmachine;

import java.util.ArrayList;
import java.util.List;

public class PriceFloorParams {
    private final List<Double> floors = new ArrayList<>();

    public PriceFloorParams addPriceFloor(double price) {
        floors.add(price);
        return this;
    }

    public double getHighestFloor() {
        double max = 0.0;
        for (double f : floors) max = Math.max(max, f);
        return max;
    }
}

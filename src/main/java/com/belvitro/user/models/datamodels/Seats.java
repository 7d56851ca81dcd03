package com.belvitro.user.models.datamodels;

/**
 * A seat of a bus; the seat map holds a list of them for its empty cells.
 */
public class Seats {
}

package com.lanbetec.driver.Constants;

public class Constants {
    /** Row type of BlockDriverAdapter that shows the block switch. */
    public static final int ITEM_TYPE_BLOCK_USER = 1;
}

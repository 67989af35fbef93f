package com.lanbetec.driver.model

interface BaseItem {
    fun getItemType():Int//for housing DOC_ITEM or EMPTY_ITEM

    /**
     * getItemType should return one of these two codes, which must differ.
     */
    fun getEMPTY_ITEM():Int{
        return 10001
    }
    fun getDOC_ITEM():Int{
        return 10002
    }
}

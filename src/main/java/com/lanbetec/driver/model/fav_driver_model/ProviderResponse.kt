/*
 * The users list of a favDriver answer; Gson leaves it null when the key is absent.
 */
package com.lanbetec.driver.model.fav_driver_model

class ProviderResponse(val users: List<User>?)

/*
 * Declares a class with no properties or members at all.
 */
package com.lanbetec.driver.model.vehicle_model

class Vehicle

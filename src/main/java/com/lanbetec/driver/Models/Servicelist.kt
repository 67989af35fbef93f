/*
 * Holds one service's id and name, as Gson decodes them.
 */
package com.lanbetec.driver.Models

class Servicelist(val id: String, val name: String)

/*
 * Gson reads the "serviceslist" array of the services answer into this.
 */
package com.lanbetec.driver.Models

class Servicelistresponse(val serviceslist: List<Servicelist>)

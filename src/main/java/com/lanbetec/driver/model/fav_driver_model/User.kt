package com.lanbetec.driver.model.fav_driver_model

/**
 * One row of the blocked or favourite list: the record's id, the user's id and the user.
 */
class User(val id: Int?, val user_id: Int?, val user: Person?) {
    class Person(val first_name: String?, val last_name: String?, val avatar: String?, val service: Service?)

    class Service(
        val service_model: String?,
        val service_number: String?,
        val status: String?,
        val service_type: ServiceType?
    )

    class ServiceType(val name: String?)
}

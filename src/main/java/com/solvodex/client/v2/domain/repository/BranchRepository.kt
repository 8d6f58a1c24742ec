package com.solvodex.client.v2.domain.repository

import com.solvodex.client.v2.domain.model.BranchStartup
import org.json.JSONObject

/**
 * Turns the data of a deep link into the place the app should open.
 */
interface BranchRepository {

    /**
     * Null when the link data is not understood.
     */
    fun parse(json: JSONObject): BranchStartup?
}

/*
 * Turns a screen's domain state into the state its view shows.
 */
package com.solvodex.client.base

interface ScreenStateMapper<D : State.Domain, U : State.Ui> {
    fun mapState(domain: D): U
}

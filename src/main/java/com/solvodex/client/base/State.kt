package com.solvodex.client.base

/**
 * Markers for a screen's two states: what the model knows and what the view shows.
 */
interface State {
    /**
     * Empty markers; they only bound the type parameters of ScreenStateMapper.
     */
    interface Domain
    interface Ui
}

/*
 * Shape applied to an image, with Circle as its only subtype.
 */
package com.solvodex.client.uikit

sealed class ShapeTransformation {
    object Circle : ShapeTransformation()
}

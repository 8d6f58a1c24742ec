/*
 * Each call constructs a new screen info holder or image mapper.
 */
package com.solvodex.client.v2.di

import com.solvodex.client.base.ScreenInfoHolder
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.ui.image.ImageMapperImpl

fun createScreenInfoHolder(): ScreenInfoHolder = ScreenInfoHolder()

fun createImageMapper(): ImageMapper = ImageMapperImpl()

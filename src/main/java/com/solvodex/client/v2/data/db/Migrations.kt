package com.solvodex.client.v2.data.db

import androidx.room.migration.Migration

// The schemas of versions 1 to 13 are not part of the code, so these steps carry no SQL.
object Migration1to2 : Migration(1, 2)
object Migration2to3 : Migration(2, 3)
object Migration3to4 : Migration(3, 4)
object Migration4to5 : Migration(4, 5)
object Migration5to6 : Migration(5, 6)
object Migration6to7 : Migration(6, 7)
object Migration7to8 : Migration(7, 8)
object Migration8to9 : Migration(8, 9)
object Migration9to10 : Migration(9, 10)
object Migration10to11 : Migration(10, 11)
object Migration11to12 : Migration(11, 12)
object Migration12to13 : Migration(12, 13)
/**
 * Room chains consecutive steps. One per version takes a database from any version from 1 up to
 * 14.
 */
object Migration13to14 : Migration(13, 14)

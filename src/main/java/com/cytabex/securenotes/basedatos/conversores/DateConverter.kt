/*
 * Room converters between a nullable Date and its epoch-millisecond Long; null maps to null both
 * ways.
 */
package com.cytabex.securenotes.basedatos.conversores

import android.arch.persistence.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun dateToMillis(date: Date?) = date?.time
    @TypeConverter
    fun millisToDate(l: Long?) = l?.let{Date(it)}
}
